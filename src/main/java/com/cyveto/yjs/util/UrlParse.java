/*
 * Splits a URL's query into a map of lowercased, trimmed keys and trimmed values, with no URL
 * decoding; getParameter looks keys up exactly as given, so they must be passed lowercase.
 */
package com.cyveto.yjs.util;

import java.util.HashMap;
import java.util.Map;

public class UrlParse {
	private Map<String, String> parameterMap = new HashMap<String, String>();
	
	public static final String CILIENT_ACTION = "client_action";
	
	public UrlParse(String url){
		parse(url);
	}
	
	public void parse(String url){
		if(url != null){
			int index = url.indexOf("?");
			if(index >= 0 && index < url.length() -1){
				String mapStr = url.substring(index + 1);
				if(mapStr.length() > 0){
					String[] mapStrs = mapStr.split("&");
					for(int i = 0;i < mapStrs.length;i++){
						// Only the text up to a second '=' is kept, so a=b=c stores b; a repeated
						// key overwrites the earlier value.
						String[] parameter = mapStrs[i].split("=");
						if(parameter.length > 1){
							parameterMap.put(parameter[0].toLowerCase().trim(), parameter[1].trim());
						} else {
							parameterMap.put(parameter[0].toLowerCase().trim(), "");
						}
							
					}
				}
			}
		}
	}
	
	public String getParameter(String key){
		return parameterMap.get(key);
	}
}
