package com.lorlemex.web.utilities;

import java.security.SecureRandom;
import java.util.HexFormat;

/**
 * Creates the keys under which generated resources are stored.
 * Each key is new, hard to guess, and made of hexadecimal digits
 * only, so that it can stand in a URL path.
 *
 */
public class IdentifierGenerator {
	
	private static final int NbBytes = 16;
	
	private SecureRandom random = new SecureRandom();
	
	public String create() {
		byte[] bytes = new byte[NbBytes];
		random.nextBytes(bytes);
		return HexFormat.of().formatHex(bytes);
	}

}
