package com.almetix.commonrequestauthority;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class KGSealAuth implements k {
	public static final String TAG = "KGSealAuth";

	/**
	 * Passed to f.b together with the request string in buildAuthRequest.
	 */
	private String url = "http://register.example:8080/iWebRegister/register/buildSigignatureTimes.htm";
	
	/**
	 * Stays -1 until parseExtContent finds a sealAuthType entry, and keeps its value across later
	 * calls on the same instance; any value but 1 makes auth return true without a request.
	 */
	private int sealAuthType = -1;
	private String companySn;
	private String extContent;
	
	/**
	 * Stays -1 until a reply is parsed, so a call that never reaches parseAuthResponse leaves the
	 * previous value in place.
	 */
	private int errorCode = -1;
	
	public KGSealAuth() {
	}
	
	public int getErrorCode() {
		return errorCode;
	}
	
	
	/**
	 * Returns false when the type is 1 but keysn is empty, or when any step throws, such as bad
	 * XML, a non-numeric sealAuthType or an unreadable reply.
	 */
	public boolean auth(Context ct, String cr, String keysn, long signdate, String signname, int times) {
		try {
			
			String dcr = h.b(cr, "COPYRIGHT_DECRYPT_KEY", 0);
			if (!TextUtils.isEmpty(dcr)) {
				SAXParserFactory spf = SAXParserFactory.newInstance();
			    SAXParser parser = spf.newSAXParser();
			    XMLReader xr = parser.getXMLReader();
			    SAXXMLParser xmlParser = new SAXXMLParser("1");
		        xr.setContentHandler(xmlParser);  
		        xr.parse(new InputSource(new StringReader(dcr)));  
		        companySn = xmlParser.getCompanySn();
		        extContent = xmlParser.getExtContent();
		        
		        parseExtContent(extContent);
			}
		    
		    
			if (sealAuthType == 1) {
				if (!TextUtils.isEmpty(keysn)) {
					// signdate is taken as epoch milliseconds and formatted in local time into the
					// pattern.
					String signdateStr = DateFormat.format("yyyy-MM-dd HH:mm:ss", signdate).toString();
					// Argument order must match the args indexes in buildAuthRequest; the empty
					// string fills logip.
					String authReqStr =  buildAuthRequest(times, companySn, keysn, signdateStr, signname, "");
					return parseAuthResponse(authReqStr);
				}
			}
			else {
				return true;
			}
		} catch (Exception e) {
			Log.e(TAG, "auth(...) error:" + e.toString());
		}
		
		return false;
	}
	
	/**
	 * args must hold five values in the order csn, keysn, signdate, signname, logip, or args[4]
	 * throws; that throw is caught here and null is returned.
	 */
	private String buildAuthRequest(int remainTimes, String ... args) {
		
		c commonCaller = new c();
		commonCaller.a("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789@*-");
    	
    	try {
    		JSONObject signature = new JSONObject();
    		signature.put("csn", args[0]);
    		signature.put("keysn", args[1]);
    		signature.put("signdate", args[2]);
    		signature.put("signname", args[3]);
    		signature.put("times", remainTimes);
    		signature.put("logip", args[4]);
    		
    		Log.d(TAG, "json = " + signature.toString());
    		
    		byte[] json = signature.toString().getBytes("UTF-8");

    		String requestStr = c.a(json);
			String returnLic = f.b(requestStr, url, "requestStr=");
			
			return returnLic;
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
		// A null return makes parsing in parseAuthResponse throw, so auth ends with false.
		return null;
	}
	
	
	private boolean parseAuthResponse(String res) {
    	try {
    		JSONObject root = new JSONObject(res); 
    		
    		// A missing or non-boolean result key throws, which also yields false.
    		boolean result = root.getBoolean("result");
    		
    		String errcode = null;
    		if (!result) {
    			// errcode is read only on failure; on success it stays null, so errorCode is reset
    			// to -1.
    			errcode = root.getString("errcode");
    		}
    		
    		Log.d(TAG, "success = " + result + ", error = " + errcode);
    		
    		errorCode = toErrorCode(errcode);
    		
    		return result;
    	}catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	return false;
    }
	
	private int toErrorCode(String errcode) {
		// Maps reply codes, for example "02" to 402; an unknown, empty or missing code gives -1.
		if (!TextUtils.isEmpty(errcode)) {
			if (errcode.equals("01")) {
				return 401;
			}
			else if (errcode.equals("02")) {
				return 402;
			}
			else if (errcode.equals("03")) {
				return 403;
			}
		}
		
		return -1;
	}
	
	private void parseExtContent(String content) {
		if (TextUtils.isEmpty(content))
			return;
		
		// For "x=0;sealAuthType=1" the loop sets sealAuthType to 1; if the key appears twice, the
		// later entry wins.
		String[] contentArray = content.split(";");
		for (int i = 0; i < contentArray.length; i++) {
			String[] kv = contentArray[i].split("=");
			if (!TextUtils.isEmpty(kv[0])) {
				if (kv[0].equals("sealAuthType")) {
					sealAuthType = Integer.parseInt(kv[1]);
				}
			}
		}
		
	}

}
