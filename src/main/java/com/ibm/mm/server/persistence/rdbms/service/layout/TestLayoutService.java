/*
 * Runs a manual round trip against the relational navigation and layout stores from main. It
 * removes any earlier page with a fixed id and creates and stores a fresh page instance for a stub
 * user. It then loads the fragment instance for that page id, writes two metadata entries, stores
 * it, reloads it and prints the stored values before deleting the page again. Any exception in the
 * run is printed, and main still reports the end. The inner user and group classes are stubs that
 * only carry an object id.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.layout.FragmentInstance;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.util.Collection;
import java.util.Date;

/** 
 * The <code>TestLayout</code> test the JRDBMS layout service.
 */
public class TestLayoutService
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp., , " +
		"(C) 5724-U69 Copyright Example Corp. " +
			"2008 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Corp.";

	public static void main(String[] args)
	{
		System.out.println("Starting test"); //$NON-NLS-1$
		
		try 
		{
			// An exception from the run is printed here rather than propagated, so the closing
			// message appears whether the run passed or failed.
			new TestLayoutService().metadataTest();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		System.out.println("Finished test"); //$NON-NLS-1$
	}
	private void metadataTest() throws Exception
	{
		NavigationHomeImplRdbms navHome = new NavigationHomeImplRdbms();
		LayoutResourceHomeImplRdbms layoutHome = new LayoutResourceHomeImplRdbms();

		
		// define the user and get the page instance
		User user = new TestUser(new ObjectIDImplRdbms("user1grouptest", ""));
		ObjectIDImplRdbms instanceoid = new ObjectIDImplRdbms("page1", ""); //$NON-NLS-1$

		ObjectIDImplRdbms parentoid = new ObjectIDImplRdbms("page1parent", ""); //$NON-NLS-1$
		// A page left by an earlier or interrupted run is removed first, so the create below
		// starts from a fresh row with the same id.
		PageInstance pageInstance = navHome.find(user, null,instanceoid);
		if (pageInstance != null)
		{
			pageInstance.delete();
		}
		
		// create a page instance
		pageInstance = navHome.create(null, null, 1);
		// The page gets the fixed id, the stub user and a parent before store; the fragment load
		// and the final find below look it up by this same id and user.
		pageInstance.setObjectID(instanceoid);
		pageInstance.setUser(user.getObjectID());
		pageInstance.setParentObjectID(parentoid);
		pageInstance.store();
		
		
		FragmentInstance portlet = layoutHome.loadFragmentInstance(instanceoid, user);

		portlet.setMetaData("testmetadata1","testmetadatavalue1");
		portlet.setMetaData("testmetadata2","testmetadatavalue2");
		portlet.store();

		
		// now retrieve the fragment and the metadata
		portlet = layoutHome.loadFragmentInstance(instanceoid, user);
		Collection<String> values  = portlet.getMetaData().values();
		for (String value : values)
		{
			System.out.println("metadata value: " + value);	
		}
		
		// page1 is also used by other drivers, so it is removed again.
		navHome.find(user, null, instanceoid).delete();
		System.out.println("Completed successfully");
	}
	
	/**
	 * Stub user: every getter returns an empty string or null except getObjectID, which returns
	 * the id given to the constructor.
	 */
	public class TestUser implements User
	{
		ObjectID oid = null;
		public TestUser(ObjectID id)
		{
			oid = id;
		}
		public String getEmail() {
			return "";
		}

		public String getLoginName() {
			return "";
		}

		public String getCN() {
			return "";
		}

		public String getSN() {
			return "";
		}

		public Date getCreated() {
			return null;
		}

		public Date getLastModified() {
			return null;
		}

		public MetaData getMetaData() {
			return null;
		}

		public ModifiableMetaData getModifiableMetaData() {
			return null;
		}

		public ObjectID getObjectID() {
			return oid;
		}
		
	}
	/**
	 * Same stub shape for a group: only getObjectID returns something other than null.
	 */
	public class TestGroup implements Group
	{
		ObjectID oid = null;
		public TestGroup(ObjectID id)
		{
			oid = id;
		}
		public ObjectID getObjectID() {
			return oid;
		}
		public Date getCreated() {
			return null;
		}
		public Date getLastModified() {
			return null;
		}
		public MetaData getMetaData() {
			return null;
		}
		public ModifiableMetaData getModifiableMetaData() {
			return null;
		}
	}
}
