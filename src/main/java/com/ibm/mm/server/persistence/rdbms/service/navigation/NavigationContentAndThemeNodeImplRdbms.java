/*
 * Holds one page's id, content bytes and theme name, copied from a NavNodeContentAndThemeDB row by
 * the package-private constructor; getters return the stored references.
 */
package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mm.framework.persistence.navigation.PageContentAndThemeInstance;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentAndThemeDB;

public class NavigationContentAndThemeNodeImplRdbms implements PageContentAndThemeInstance
{

	public final static byte[] EMPTY_BYTE_ARRAY = new byte[0];

	private String oid;
	/**
	 * Defaults to the shared empty array, but the constructor overwrites it with whatever the row
	 * returns.
	 */
	private byte[] content = EMPTY_BYTE_ARRAY;
	private String themeName;


	NavigationContentAndThemeNodeImplRdbms(NavNodeContentAndThemeDB db) {
		setPageID(db.getOid());
		setContent(db.getContent());
		setThemeName(db.getThemeName());
	}

	public byte[] getContent() {
		return content;
	}

	public String getPageID() {
		return oid;
	}

	public String getThemeName() {
		return themeName;
	}

	/**
	 * Stores the given array itself, not a copy.
	 */
	public void setContent(byte[] content) {
		this.content = content;
	}

	public void setPageID(String pageID) {
		oid = pageID;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

}
