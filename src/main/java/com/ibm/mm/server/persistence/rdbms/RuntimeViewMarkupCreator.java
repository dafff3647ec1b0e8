/*
 * Fetches a list of page ids from a new NavigationHomeImplRdbms and writes a total and one
 * progress line per page id to standard output. No state is kept between calls, and any failure
 * inside is passed to the caller as a SAXException.
 */
package com.ibm.mm.server.persistence.rdbms;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.xml.sax.SAXException;

public class RuntimeViewMarkupCreator {

	private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", RuntimeViewMarkupCreator.class); //$NON-NLS-1$

	private static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$
	
	/**
	 * Any Exception raised inside is wrapped in a SAXException with the original as its cause.
	 * This includes a ClassCastException from a list element that is not a String.
	 */
	public static void create(HttpServletRequest request, HttpServletResponse response) throws SAXException {
		NavigationHomeImplRdbms service = new NavigationHomeImplRdbms();
		try
		{
			List pages = service.readAllPages();
			// A null list prints only the not-found message. An empty list prints a total of 0 and
			// no page lines.
			if (pages != null){
				System.out.println("Total pages to be processed to create runtime view markup: " + pages.size());
				for (int i=0; i<pages.size(); i++){
					String pageId = (String) pages.get(i);
					System.out.println("create runtime view markup for page: " + pageId);
				}
			}
			else{
				System.out.println("Can not find any pages to create runtime view markup!");
			}
		}
		catch(Exception e)
		{
			// re-throw the exception
			throw new SAXException(e);
		}
	}	
}
