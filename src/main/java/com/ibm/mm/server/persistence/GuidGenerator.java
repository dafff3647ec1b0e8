package com.ibm.mm.server.persistence;

import java.security.SecureRandom;

/**
 * Generates the object ids of the persistence layer: strings of 36 decimal digits, the width of
 * the fixed oids in the schema (e.g. the schema version oid). The first 13 digits are the
 * creation time in milliseconds, the other 23 are random.
 */
public class GuidGenerator
{
	/** Length of every generated id. */
	public static final int GUID_LENGTH = 36;

	private static final int TIME_DIGITS = 13;

	private static final SecureRandom RANDOM = new SecureRandom();

	private GuidGenerator() {
	}

	/**
	 * @return a new id of GUID_LENGTH decimal digits
	 */
	public static String getNewGuid() {
		StringBuilder buf = new StringBuilder(GUID_LENGTH);
		String time = Long.toString(System.currentTimeMillis());
		for (int i = time.length(); i < TIME_DIGITS; i++) {
			buf.append('0');
		}
		buf.append(time, Math.max(0, time.length() - TIME_DIGITS), time.length());
		while (buf.length() < GUID_LENGTH) {
			buf.append((char) ('0' + RANDOM.nextInt(10)));
		}
		return buf.toString();
	}

	/**
	 * Same as getNewGuid().
	 */
	public static String next() {
		return getNewGuid();
	}
}
