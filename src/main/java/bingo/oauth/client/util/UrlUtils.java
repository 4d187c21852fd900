package bingo.oauth.client.util;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class UrlUtils {
	/** scheme://host[:port]/contextPath of the request (the port is left out when it is the scheme's default). */
	public static String buildServerBaseUrl(HttpServletRequest request) {
		String scheme = request.getScheme();
		int port = request.getServerPort();
		boolean defaultPort = ("http".equals(scheme) && port == 80) || ("https".equals(scheme) && port == 443);
		return scheme + "://" + request.getServerName() + (defaultPort ? "" : ":" + port) + request.getContextPath();
	}

	/** Whether the request was made by script (XMLHttpRequest). */
	public static boolean isAjax(HttpServletRequest request) {
		return "XMLHttpRequest".equalsIgnoreCase(request.getHeader("X-Requested-With"));
	}

	/** The request's form parameters, each name with its values. */
	public static Map<String, String[]> buildPostData(HttpServletRequest request) {
		Map<String, String[]> data = new LinkedHashMap<String, String[]>();
		Enumeration<String> names = request.getParameterNames();
		while (names.hasMoreElements()) {
			String name = names.nextElement();
			data.put(name, request.getParameterValues(name));
		}
		return data;
	}

	/** An HTML page that posts the saved form data to the URL again as soon as it loads. */
	@SuppressWarnings("unchecked")
	public static String preparePostForm(String url, Object postData) {
		StringBuilder html = new StringBuilder("<html><body onload=\"document.forms[0].submit()\"><form method=\"post\" action=\"")
				.append(escape(url)).append("\">");
		for (Map.Entry<String, String[]> entry : ((Map<String, String[]>) postData).entrySet()) {
			for (String value : entry.getValue()) {
				html.append("<input type=\"hidden\" name=\"").append(escape(entry.getKey()))
						.append("\" value=\"").append(escape(value)).append("\"/>");
			}
		}
		return html.append("</form></body></html>").toString();
	}

	private static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
