/*
 * Stand-in for com.ibm.misc.BASE64Encoder, a class of IBM's JDK that other JDKs lack.
 * It hands on to java.util.Base64.
 */
package com.ibm.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
