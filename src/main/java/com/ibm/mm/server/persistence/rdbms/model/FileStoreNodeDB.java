/*
 * File-store node that adds a size and a byte content to the common node fields. The size is
 * stored separately and is not derived from the content length.
 */
package com.ibm.mm.server.persistence.rdbms.model;

public class FileStoreNodeDB extends CommonFileNode {
	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "	//$NON-NLS-1$
		+ ", "//$NON-NLS-1$
	    + "(C) 5724-U69 Copyright Examplesoft Inc. 2008, 2010 - "	//$NON-NLS-1$
	    + "All Rights reserved. US Government Users Restricted Rights - "	//$NON-NLS-1$
	    + "Use, duplication or disclosure restricted by GSA ADP Schedule "	//$NON-NLS-1$
	    + "Contract with Examplesoft Inc.";	//$NON-NLS-1$
	
	private long size;
	private byte[] content = EMPTY_BYTE_ARRAY;
	/**
	 * Static, so it is set when the class loads; the content field above can therefore use it even
	 * though it is declared first.
	 */
	private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
	
	public FileStoreNodeDB() {}
	
	public FileStoreNodeDB(String id) {
		super(id);
	}
	
	public long getSize() {
		return this.size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}
	
	public final byte[] getContent() {
		return this.content;
	}
	
	/**
	 * Null becomes the shared empty array, so getContent never returns null. Other arrays are kept
	 * by reference.
	 */
	public final void setContent(byte[] content) {
		if (content == null)
			this.content = EMPTY_BYTE_ARRAY;
		else
			this.content = content;
	}
}
