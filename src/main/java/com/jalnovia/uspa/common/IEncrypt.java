package com.jalnovia.uspa.common;

/** One-way encoding of passwords. */
public interface IEncrypt {
	/** The digest of text, as stored in SEC_USER.PASSWORD. */
	String encrypt(String text) throws Exception;
}
