package com.ibm.mm.server.persistence.rdbms.service.template;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.template.TemplateType;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.template.TemplateInstance;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;

import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * This class tests the template service.
 */
public class TestTemplateService {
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
		// The configuration path and platform properties must be in place before the provider is
		// first used.
		System.out.println("Starting test");
		System.setProperty("com.ibm.mashups.configuration.path",
				"C:\\ibm-mm\\runtime\\tomcat\\conf");
		System
				.setProperty("com.ibm.mm.framework.platform",
						"com.ibm.mm.framework.platform.GenericWebAppServerPlatform");
		try {
			new TestTemplateService().runTest();
		} catch (Exception x) {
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
	public void runTest() throws Exception {
		TemplatePersistenceProviderImplRdbms pp = new TemplatePersistenceProviderImplRdbms();

		// The cast is valid because this provider always returns a TemplateInstanceHomeImplRdbms.
		TemplateInstanceHomeImplRdbms home = (TemplateInstanceHomeImplRdbms) pp
				.getResourceHome();

		// Fixed IDs are used with create(id), so the test does not depend on generated IDs and can
		// find its rows again.
		ObjectIDImplRdbms id1 = new ObjectIDImplRdbms("123newTemplateID123", "");
		ObjectIDImplRdbms id2 = new ObjectIDImplRdbms("234newTemplateID234", "");

		byte[] content1 = { 5, 6, 7, 8, 9, 10 };
		byte[] content2 = { 1, 2, 3, 4 };

		// Deleting first makes the test rerunnable. delete does nothing for an ID with no row.
		home.delete(id1); // Just to be sure no data is in Backend
		home.delete(id2); // Just to be sure no data is in Backend

		// try getting an instance
		TemplateInstance result1 = (TemplateInstance) home.find(id1);
		if (result1 != null) {
			throw new DataBackendException("instance not null");
		}
		TemplateInstance result2 = (TemplateInstance) home.find(id2);
		if (result2 != null) {
			throw new DataBackendException("instance not null");
		}

		// create an instance
		result1 = home.create(id1);
		result1.setContent(content1);
		result1.setOwnerID("spaceowner");
		result1.setTemplateType(TemplateType.USER);
		result1.addLocale(new Locale("en"), "title1", "description1");
		result1.addLocale(new Locale("de"), "titlede", "descriptionde");

		// store it in DB
		result1.store();

		// Check some values
		result1 = (TemplateInstance) home.find(id1);
		if (!result1.getOwnerID().equals("spaceowner")) {
			throw new DataBackendException("wrong owner");
		}
		// Two locales were added above, so exactly two titles are expected.
		if (result1.getTitles().size() != 2) {
			throw new DataBackendException("wrong owner");
		}

		// Create instance with id2
		result2 = home.create(id2);
		result2.setContent(content2);
		// A null owner is allowed here and stored as such.
		result2.setOwnerID(null);
		result2.setTemplateType(TemplateType.SYSTEM);
		result2.addLocale(new Locale("en"), "2title1", "2description1");
		result2.addLocale(new Locale("de"), "2titlede", "2descriptionde");
		result2.addLocale(new Locale("fr"), "2titlefr", "2descriptionfr");

		// store it in DB
		result2.store();

		// Try getAllTemplates
		int count = 0;
		// A null owner is passed, so the home returns every template; groups are ignored.
		Iterator<TemplateInstance> resultIter = home
				.getAllTemplateInstancesByOwner(null, null);
		while (resultIter.hasNext()) {
			count++;
			TemplateInstance tTmpl = (TemplateInstance) resultIter.next();
			if (tTmpl.getObjectID().getIdentifier()
					.equals(id1.getIdentifier())) {
				if (tTmpl.getTitles().size() != 2) {
					throw new DataBackendException("wrong size");
				}
				// Triggers the on-demand content load when the row came back without content. Six
				// bytes are expected for id1 and four for id2.
				if (tTmpl.getContent().length != content1.length) {
					throw new DataBackendException("wrong length");
				}
			} else if (tTmpl.getObjectID().getIdentifier().equals(
					id2.getIdentifier())) {
				if (tTmpl.getTitles().size() != 3) {
					throw new DataBackendException("wrong size");
				}
				if (tTmpl.getContent().length != content2.length) {
					throw new DataBackendException("wrong length");
				}
			} else {
				// Rows from other templates are reported but still counted, so the total check
				// below fails unless the table holds only these two.
				System.out.println("UNKNOWN ID: "
						+ tTmpl.getObjectID().getIdentifier());
			}
		}
		if (count != 2) {
			throw new DataBackendException("wrong number of templates");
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

		public Date getCreated() {
			return null;
		}

		public Date getLastModified() {
			return null;
		}

		public MetaData getMetaData() {
			return null;
		}

		public ObjectID getObjectID() {
			return oid;
		}

		public ModifiableMetaData getModifiableMetaData() {
			return null;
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

		public Date getCreated() {
			return null;
		}

		public Date getLastModified() {
			return null;
		}

		public MetaData getMetaData() {
			return null;
		}

		public ObjectID getObjectID() {
			return oid;
		}

		public ModifiableMetaData getModifiableMetaData() {
			return null;
		}
	}
}
