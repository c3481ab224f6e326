/*
 * Produces random identifiers as UUID text with every hyphen removed and the characters reversed,
 * giving 32 hex characters per UUID.
 */
package com.ibm.data.tools.shared.util;

import java.util.UUID;

public class UUIDHelper {

	public static synchronized String createGUIDStr(){
		return replaceSymbol(UUID.randomUUID().toString());
	}
	
	/**
	 * Concatenates num UUIDs before stripping, so a num of 0 gives an empty string.
	 */
	private static synchronized String createMultiGUIDStr(int num){
		String str =	"";
		for(int j=0;j < num;j ++){
			UUID id = UUID.randomUUID();
			str = str + id.toString();
		}
		return replaceSymbol(str);
	}
	
	// Drops the '-' separators, building the result from the last character backwards.
	private static String replaceSymbol( String id ){
		String str = "";
		for(int i = id.length() - 1; i >= 0; i -- ){
			if( id.charAt(i) != '-'){
				str = str + id.charAt(i);
			}	
		}
		
		return str;
	}
}
