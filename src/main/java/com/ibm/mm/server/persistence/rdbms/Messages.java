package com.ibm.mm.server.persistence.rdbms;

/**
 * Constants shared by the rdbms classes. The log and exception texts live in
 * resources/Messages.properties.
 */
public class Messages {

	public static final String Copyright = "Licensed Materials - (C) Copyright Example Corp. 2008, 2010 - All Rights reserved.";

	private Messages() {
	}
}
