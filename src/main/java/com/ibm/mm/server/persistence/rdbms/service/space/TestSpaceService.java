/*
 * Runs a manual check of space listing from the command line. main sets the configuration path and
 * platform class as system properties, assigns a PersistenceIdentificationServiceImpl to
 * Activator.MOCK_ID_SERVICE, and then calls runTest. runTest takes the home from a fresh
 * SpacePersistenceProviderImplRdbms and prints the identifier of every system space returned for
 * an admin test user. The inner classes are stub users and groups whose getters return fixed empty
 * strings or null, so only their object IDs carry data.
 */
package com.ibm.mm.server.persistence.rdbms.service.space;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.AdminUser;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.space.SpaceInstance;
import com.ibm.mm.server.persistence.PersistenceIdentificationServiceImpl;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;

import java.util.Date;
import java.util.Iterator;

public class TestSpaceService {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
			+ ", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Vendor.";

	/**
	 * @param args
	 *            the arguments
	 */
	public static void main(String[] args) {
		System.out.println("Starting test");
		System.setProperty("com.ibm.mashups.configuration.path",
				"C:\\ibm-mm\\runtime\\tomcat\\conf");
		System
				.setProperty("com.ibm.mm.framework.platform",
						"com.ibm.mm.framework.platform.GenericWebAppServerPlatform");
		// This is assigned before runTest, so it is already in place when the provider makes its
		// first Activator.getIdentificationService call inside getResourceHome.
		Activator.MOCK_ID_SERVICE = new PersistenceIdentificationServiceImpl();
		try {
			new TestSpaceService().runTest();
		} catch (Exception x) {
			// A failure is only printed, so "Finished test" still appears and main returns
			// normally.
			x.printStackTrace();
		}
		System.out.println("Finished test");
	}

	/**
	 * Runs the test.
	 * 
	 * @throws Exception
	 *             the exception
	 */
	@SuppressWarnings("unchecked")
	public void runTest() throws Exception {
		SpacePersistenceProviderImplRdbms spp = new SpacePersistenceProviderImplRdbms();

		// The cast holds because the provider's getResourceHome builds a
		// SpaceInstanceHomeImplRdbms, and getAllSystemSpaces is called on that concrete type.
		SpaceInstanceHomeImplRdbms home = (SpaceInstanceHomeImplRdbms) spp
				.getResourceHome();

		// TestAdminUser is an inner, non-static class, so it can be built here only because
		// runTest runs on a TestSpaceService instance.
		Iterator<SpaceInstance> spaces = home.getAllSystemSpaces(
				new TestAdminUser(new ObjectIDImplRdbms("spaceowner", "")),
				null, 0, 100);

		while (spaces.hasNext()) {
			SpaceInstance space = (SpaceInstance) spaces.next();
			System.out.println("found: "
					+ space.getObjectID().getIdentifier());
		}
	}

	/**
	 * <code>TestUser</code> is an implementation of User for running the test
	 * suite.
	 */
	public class TestUser implements User {

		/**
		 * oid of this <code>TestUser</code>.
		 */
		ObjectID oid = null;

		/**
		 * @param oid
		 *            for this <code>TestUser</code>.
		 */
		public TestUser(ObjectID oid) {
			// The id is stored as given and getObjectID returns this same reference; null is
			// accepted.
			this.oid = oid;
		}

		/**
		 * @see com.ibm.mashups.user.User#getEmail()
		 */
		public String getEmail() {
			return "";
		}

		/**
		 * @see com.ibm.mashups.user.User#getLoginName()
		 */
		public String getLoginName() {
			return "";
		}

		/**
		 * @see com.ibm.mashups.user.User#getCN()
		 */
		public String getCN() {
			return "";
		}

		/**
		 * @see com.ibm.mashups.user.User#getSN()
		 */
		public String getSN() {
			return "";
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

	/**
	 * <code>TestAdminUser</code> is an implementation of AdminUser for running
	 * the test suite.
	 */
	public class TestAdminUser extends TestUser implements AdminUser {

		/**
		 * @param oid
		 *            for this <code>TestAdminUser</code>.
		 */
		public TestAdminUser(ObjectID oid) {
			// Adds nothing beyond TestUser; it lets the same stub be passed where an AdminUser is
			// required.
			super(oid);
		}
	}

	/**
	 * <code>TestGroup</code> is an implementation of Group for running the test
	 * suite.
	 */
	public class TestGroup implements Group {

		/**
		 * oid of this <code>TestGroup</code>.
		 */
		ObjectID oid = null;

		/**
		 * @param oid
		 *            for this <code>TestGroup</code>.
		 */
		public TestGroup(ObjectID oid) {
			this.oid = oid;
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
