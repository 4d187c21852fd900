package bingo.sso.client.android.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads the SSO server's OpenID key-value answers: one "key:value" a line, split at the first
 * colon.
 */
public class OpenIdUtils {

	public static Map<String, String> parseResult(InputStream in) throws IOException {
		Map<String, String> result = new HashMap<String, String>();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		String line;
		while ((line = reader.readLine()) != null) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				result.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
		}
		return result;
	}

	public static Map<String, String> parseResponse(InputStream in) throws IOException {
		return parseResult(in);
	}
}
