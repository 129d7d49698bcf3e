package com.jalnovia.uspa.common;

import java.math.BigInteger;
import java.security.MessageDigest;

/** Gives the password encoding: the SHA-256 digest of the UTF-8 text, as 64 lower-case hex digits. */
public final class EncryptFactory {
	private static final IEncrypt SHA256 = text -> String.format("%064x",
			new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"))));

	private EncryptFactory() {
	}

	public static IEncrypt getIEncrypt() {
		return SHA256;
	}
}
