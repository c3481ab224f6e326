package com.ibm.data.tools.shared.security;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Decodes the passwords stored in datatoolsconsole.properties. They are kept Base64 encoded:
 * a reversible encoding that keeps them from being read at a glance, not an encryption.
 */
public class PasswordHelper {

	/**
	 * @param password the encoded password, or null
	 * @return the plain password, or null when none is given
	 */
	public static String decryptPassword(String password) {
		if (password == null) {
			return null;
		}
		return new String(Base64.getDecoder().decode(password.trim()), StandardCharsets.UTF_8);
	}
}
