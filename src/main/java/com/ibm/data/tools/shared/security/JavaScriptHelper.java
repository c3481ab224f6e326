package com.ibm.data.tools.shared.security;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JavaScriptHelper {
	private static Log log = LogFactory.getLog(JavaScriptHelper.class);	
	
	/**
	 * It will be used by the sanitizeJavaScriptString() and also with some "encoding target" value which is sanitized.
	 * It will simply replace the target with replacement.
	 * @param str the string for replacing
	 * @param target the "encoding target" value which is sanitized
	 * @param replacement the real string which will be replaced the "encoding target" value
	 * @return the resulting string
	 */	
	private static String replaceAll(String str, final String target, final String replacement) throws Exception{
		log.trace("Entry Method"); //$NON-NLS-1$
		if(str == null || str.equals("")){ //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}
		String result = str;
		int i = result.indexOf(target);	
		while(i >= 0) {
			result = result.substring(0, i) + replacement + result.substring(i + target.length(), result.length());
			i = result.indexOf(target, i + replacement.length());
		}
		log.trace("Exit Method, return "); //$NON-NLS-1$
		return result;		
	}
	
	/**
	 * It will be used to sanitize the cascading script string in order to avoid the XSS attack.
	 * @param str The string of the cascading script which need be sanitized.
	 * @return the resulting string
	 */	
	public static String sanitizeJavaScriptString(final String str){
		log.trace("Entry Method"); //$NON-NLS-1$
		if(str == null || str.equals("")){ //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}   	
		String result = str;		
		try{    		
			result = replaceAll(result, "&", "&#38;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "<", "&#060;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, ">", "&#062;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "\"", "&#034;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "/", "&#047;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "'", "&#039;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "{", "&#123;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "}", "&#125;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "[", "&#091;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "]", "&#093;"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "%", "&#037;"); //$NON-NLS-1$ //$NON-NLS-2$
		}catch (Exception e){
			log.debug("Exception occurred when javascript string is being encoded ", e); //$NON-NLS-1$
		}
		log.trace("Exit Method, return "); //$NON-NLS-1$
		return result;
	}
	
	/**
	 * It will be used to desanitize the cascading script string.
	 * @param str The string of the cascading script which need be desanitized.
	 * @return the resulting string
	 */			
	public static String desanitizeJavaScriptString(final String str){
		log.trace("Entry Method"); //$NON-NLS-1$
		if(str == null || str.equals("")){ //$NON-NLS-1$
			return ""; //$NON-NLS-1$
		}    	
		String result = str;	
		try{    		
			result = replaceAll(result, "&#060;", "<"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#062;", ">"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#034;", "\""); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#047;", "/"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#039;", "'"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#123;", "{"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#125;", "}"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#091;", "["); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#093;", "]"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#037;", "%"); //$NON-NLS-1$ //$NON-NLS-2$
			result = replaceAll(result, "&#38;", "&"); //$NON-NLS-1$ //$NON-NLS-2$
		}catch (Exception e){
			log.info("Exception occurred when javascript string is being decoded ", e); //$NON-NLS-1$
		}
		log.trace("Exit Method, return "); //$NON-NLS-1$
		return result;
	}
	
	/**
	 * It will be used to encode the cascading script string as a sequence of "&#" followed by each character code.
	 */			
	private String encodeJSString(final String str){
		log.trace("Entry Method"); //$NON-NLS-1$
		StringBuffer strBuf = new StringBuffer();
		char[] chars = str.toCharArray();
		for (int i = 0; i < chars.length; i++) {	
			strBuf.append("&#" + (int)chars[i]); //$NON-NLS-1$
		}
		log.trace("Exit Method, return "); //$NON-NLS-1$
		return strBuf.toString();
	}
		
	/**
	 * It will be used in order to decode the encoded HEX string
	 */
	private String decodeHex(final String str, final String encoding) {
		log.trace("Entry Method"); //$NON-NLS-1$
		if (str == null) {
			return null;
		}
		
     	byte[] bytes = null;
	    try {
          bytes = str.getBytes(encoding);
        } catch (java.io.UnsupportedEncodingException uee) {
          bytes = str.getBytes();
        }
        byte[] results = new byte[bytes.length];
        int index = 0;
        for (int i=0; i<bytes.length; i++) {
          if(bytes[i]=='%') {
            int tempByte = Character.digit( (char) bytes[++i], 16) & 0xf;
            tempByte = tempByte << 4;
            tempByte += Character.digit( (char) bytes[++i], 16) & 0xf;
            results[index++] = (byte)tempByte;
          }

          else
            results[index++] = bytes[i];
        }
        String str_u;
        str_u=null; 
        try{
          str_u = new String(results, 0, index, encoding);
        } catch (java.io.UnsupportedEncodingException uee) {
        log.error("unsupported encoding exception occur",uee);//$NON-NLS-1$
          str_u = new String(results, 0, index);
        }

        log.trace("Exit Method, return "); //$NON-NLS-1$
        return str_u; 
  

	}	
}
