package com.quaviro.sled;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import com.quaviro.sled.exception.DefaultUncaughtExceptionHandler;
import com.quaviro.sled.io.InputStreamUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public class LogNetworkInfo {
	protected static final int MAX_LOG_FILE_COUNT = 10;
	/**
	 * Writes the DNS servers, the host and port, the resolved addresses and the stack trace to one
	 * log file. It is synchronized, so concurrent calls cannot pick the same file slot. A failed
	 * lookup is written to the file; any other failure is only printed.
	 */
	public static synchronized void log(Throwable e, String uri)
	{
		try
		{
			// The uri must be "host:port". Either an ASCII or a full-width colon works. If there
			// is no port, the parse throws and the call is caught below.
			String[] ss = uri.split(":|：");
			String host = ss[0];
			int port = Integer.parseInt(ss[1]);
	        File floder = new File(AppGlobal.sdcardDir + "NetworkLog/");
	        if(!floder.exists())
	        	floder.mkdir();
        	File[] childList = floder.listFiles();
        	// Files log1 to log10 are filled in order. Once log10 exists, the oldest matching file
        	// is reused.
        	File theFile = new File(floder.getAbsolutePath() + "/log" + (MAX_LOG_FILE_COUNT) + ".txt");
        	if(theFile.exists())
        	{
        		// all slots used: overwrite the least recently modified log file
	        	Pattern p = Pattern.compile("^log(\\d+).txt$");
	        	if(childList != null)
	        	{
	        		for(int i = 0; i < childList.length; i++)
	        		{
	        			File f = childList[i];
	        			String name = f.getName();
	        			if(Pattern.matches(p.pattern(), name))
	        			{
	        				// theFile is never null at this point, because it starts as log10. So
	        				// only a file strictly older than log10 replaces it.
	        				if(theFile == null)
	        					theFile = f;
	        				else if(f.lastModified() < theFile.lastModified())
	        				{
	        					theFile = f;
	        				}
	        			}
	        		}
	        	}
        	}
        	else
        	{
        		// Picks the first missing index. Index 10 exists only once every slot has been
        		// used.
        		int index = 1;
        		while(true)
        		{
	        		File f = new File(floder.getAbsolutePath() + "/log" + index + ".txt");
	        		if(!f.exists())
	        		{
	        			theFile = f;
	        			break;
	        		}
	        		index++;
        		}
        	}
        	
        	StringBuilder builder = new StringBuilder();
	        WifiManager wifiMgr = (WifiManager) BaseApplication.Instance.getSystemService(Context.WIFI_SERVICE);
			DhcpInfo dhcpInfo = wifiMgr.getDhcpInfo();
			
			// DhcpInfo holds the address as an int in little-endian order. For example 0x0101A8C0
			// becomes 192.168.1.1.
			String dns1 = intToIp(dhcpInfo.dns1);
			String dns2 = intToIp(dhcpInfo.dns2);
			builder.append("dns1:" + dns1 + "\n"); 
			builder.append("dns2:" + dns2 + "\n"); 
			builder.append("host:" + host + "\n"); 
			builder.append("port:" + port + "\n"); 
			
			// Runs a DNS lookup, which blocks. If the host cannot be resolved, the failure is
			// written in place of the addresses.
			try
			{
				InetAddress[] address = InetAddress.getAllByName(host);
				for(int i = 0; i < address.length; i++)
					builder.append("address" + (i + 1) + ": " + address[i].getHostAddress() + "\n");  
			}
			catch(UnknownHostException uhe)
			{
				builder.append("address: " + uhe + "\n");
			}
			
			String errorMsg = DefaultUncaughtExceptionHandler.getStackMessage(e);
			builder.append(errorMsg);
	        
	        if(!theFile.exists())
	        {
	        	theFile.createNewFile();
        	}
        	InputStreamUtil.saveToFile(new ByteArrayInputStream(builder.toString().getBytes()), theFile.getAbsolutePath());
	        		
		}
		catch(Throwable et)
		{
			et.printStackTrace();
		}
	}
	
	protected static String intToIp(int i) {
		  return (i & 0xFF)+ "." +
				 ((i >> 8) & 0xFF) + "." +
				 ((i >> 16) & 0xFF) + "." +
				 (i >> 24 & 0xFF) ;
	}
}
