/*
 * Splits a Cookie header value into name/value pairs on semicolons and equals signs, ignoring
 * spaces around them, and keeps the last new pair as user and token. A name repeated with a
 * different value makes the whole cookie invalid, and then both getters return null.
 */
package com.lorlemex.web.auth;

import java.util.HashMap;
import java.util.regex.Pattern;

public class UserCookie {

	private static final String COOKIE_DELIMITER = " *; *";
	private static final Pattern COOKIE_PATTERN = Pattern.compile(COOKIE_DELIMITER);
	private static final String KEY_VALUE_DELIMITER = " *= *";
	private static final Pattern KEY_VALUE_PATTERN = Pattern.compile(KEY_VALUE_DELIMITER);
	private HashMap<String, String> userTokens = new HashMap<String, String>();
	private String user, token;

	public UserCookie(String inCookie) {
		String[] cookie = COOKIE_PATTERN.split(inCookie);
		for (String subcookie: cookie) {
			String[] words = KEY_VALUE_PATTERN.split(subcookie);
			// Pieces without exactly one separator are skipped: "b" gives one word and "a==1"
			// gives three.
			if (words.length == 2) {
				// A repeat with the same value changes nothing, so "gj=x; pc=y; gj=x" leaves user
				// pc and token y.
				if (userTokens.get(words[0]) != null) {
					// the same name with a different value invalidates the cookie
					if (!userTokens.get(words[0]).equals(words[1])) {
						// A null map is the invalid marker that both getters test.
						userTokens = null;
						return;
					}
				} else {
					userTokens.put(words[0], words[1]);
					user = words[0];
					token = words[1];
				}
			}
		}
	}

	public String getUser() {
		if (userTokens != null) {
			return user;
		}
		return null;
	}

	public String getToken() {
		if (userTokens != null) {
			return token;
		}
		return null;
	}

}
