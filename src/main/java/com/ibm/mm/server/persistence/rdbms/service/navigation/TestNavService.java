/*
 * Exercises the RDBMS navigation, access-control and space persistence homes end to end against a
 * configured database, throwing DataBackendException at the first permission set that differs from
 * what the test expects. main sets the configuration properties and a mock identification service,
 * then calls runTest, which builds every provider itself. runTest first removes pages, then
 * access-control objects, then the space left from earlier runs. It then builds a user page and a
 * space with a root and a child page, shares them with a second user through roles and role
 * blocks, and checks getAllowedAccess after each step. TestUser and TestGroup carry only an object
 * ID.
 */
package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.framework.persistence.navigation.SpacePageInstance;
import com.ibm.mm.framework.persistence.space.SpaceInstance;
import com.ibm.mm.server.persistence.PersistenceIdentificationServiceImpl;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcPersistenceProviderImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.space.SpaceInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.space.SpacePersistenceProviderImplRdbms;

import java.util.Collection;
import java.util.Date;
import java.util.Locale;

public class TestNavService {

	/**
	 * main returns normally even when a check fails, because the exception is caught and printed;
	 * only the stack trace shows the failure, and the finished message prints either way.
	 */
	public static void main(String[] args) {

		System.out.println("Starting test");

		//required settings for DEV TOMCAT environment
    	System.setProperty("com.ibm.mashups.configuration.path","C:\\ibm-mm\\runtime\\tomcat\\conf");
    	System.setProperty("com.ibm.mm.framework.platform","com.ibm.mm.framework.platform.GenericWebAppServerPlatform");
    	
		// use a mock identification service
		Activator.MOCK_ID_SERVICE = new PersistenceIdentificationServiceImpl();
		
		try {
			
    		new TestNavService().runTest();
	
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Finished test");
	}

	
	/**
	 * Checks the permissions returned for shared pages, space pages and role blocks.
	 * 
	 * @throws Exception
	 */
	public void runTest() throws Exception {

		// Each home comes from casting getResourceHome of a fresh provider to its RDBMS class; a
		// provider returning any other home type makes the cast throw ClassCastException.
		SpaceInstanceHomeImplRdbms spaceRes = (SpaceInstanceHomeImplRdbms) new SpacePersistenceProviderImplRdbms()
				.getResourceHome();
		AcInstanceHomeImplRdbms acHome = (AcInstanceHomeImplRdbms) new AcPersistenceProviderImplRdbms()
				.getResourceHome();
		NavigationHomeImplRdbms navRes = (NavigationHomeImplRdbms) new NavigationPersistenceProviderImplRdbms()
				.getResourceHome();

		// test object IDs
		TypedObjectIDImpl spaceId = new TypedObjectIDImpl("space1", "",
				ResourceType.SPACE);
		TypedObjectIDImpl page1Id = new TypedObjectIDImpl("page1", "",
				ResourceType.PAGE);
		TypedObjectIDImpl page2Id = new TypedObjectIDImpl("page2", "",
				ResourceType.PAGE);
		TypedObjectIDImpl page3Id = new TypedObjectIDImpl("page3", "",
				ResourceType.PAGE);
		// The two users differ only by identifier, and every visibility check below depends on
		// those identifiers being distinct.
		ObjectIDImplRdbms user1Id = new ObjectIDImplRdbms("user1", "");
		User user = new TestUser(user1Id);
		ObjectIDImplRdbms anotherUserId = new ObjectIDImplRdbms("anotheruser", "");
		User anotherUser = new TestUser(anotherUserId);

		//delete all existing objects for our test IDs

		//start with pages (NavigationpersistenceProvider)
		PageInstance pageRes = null;
		// Cleanup runs in the order pages, then access-control objects, then the space, so a rerun
		// starts with none of these IDs present; only page1 and the space are looked up again to
		// confirm deletion.
		pageRes = navRes.find(user, null, page1Id);
		if (pageRes != null) {
			pageRes.delete();
		}
		if (navRes.find(user, null, page1Id) != null) {
			throw new DataBackendException("should have been deleted");
		}

		pageRes = navRes.find(user, null, page3Id);
		if (pageRes != null) {
			pageRes.delete();
		}

		pageRes = navRes.find(user, null, page2Id);
		if (pageRes != null) {
			pageRes.delete();
		}

		//now AC Objects
		AcInstance acRes = null;
		// Access-control objects are looked up with the same typed IDs as the pages and space they
		// govern.
		acRes = acHome.find(user, null, page1Id);
		if (acRes != null) {
			acRes.delete();
		}

		acRes = acHome.find(user, null, page2Id);
		if (acRes != null) {
			acRes.delete();
		}

		acRes = acHome.find(user, null, page3Id);
		if (acRes != null) {
			acRes.delete();
		}

		acRes = acHome.find(user, null, spaceId);
		if (acRes != null) {
			acRes.delete();
		}

		//lastly spaces
		SpaceInstance spaceObj = null;
		spaceObj = spaceRes.find(user, null, spaceId);
		if (spaceObj != null) {
			spaceObj.delete();
		}
		if (spaceRes.find(user, null, spaceId) != null) {
			throw new DataBackendException("should have been deleted");
		}

		//================================================
		// Create a user page , and store it
		//================================================
		PageInstance rootPage = navRes.getRootByOwner(user, null);
		// page type 1: user page
		PageInstance pageObj = navRes.create(user, null,
				1);
		// page1Id is set before store so that the later find, access-control lookup and final
		// delete can all locate the page by that ID.
		pageObj.setObjectID(page1Id);
		pageObj.setUser(user.getObjectID());
		pageObj.addLocale(new Locale("en"), "testEnTitle", "testEnDescription");
		pageObj.setParentObjectID(rootPage.getObjectID());
		pageObj.store();

		//================================================
		// Check returned object
		//================================================
		pageObj = navRes.find(user, null, page1Id);
		if (pageObj == null) {
			throw new DataBackendException("can't create page");
		}
		// The owner of a new user page must hold exactly USER, EDITOR and MANAGER; the size check
		// of 3 plus the three contains checks pin down the whole set.
		Collection roles = pageObj.getAllowedAccess();
		if (roles.size() != 3) {
			throw new DataBackendException("wrong number permissions");
		}
		if (!roles.contains(AcPermission.USER)) {
			throw new DataBackendException("missing permission");
		}
		if (!roles.contains(AcPermission.EDITOR)) {
			throw new DataBackendException("missing permission");
		}
		if (!roles.contains(AcPermission.MANAGER)) {
			throw new DataBackendException("missing permission");
		}

		//================================================
		// Check that another user can't access the page
		//================================================
		pageObj = navRes.find(anotherUser, null, page1Id);
		if (pageObj != null) {
			throw new DataBackendException("found unshared page");
		}

		//================================================
		// Share the page 1 with the user "anotheruser"
		//================================================
		acRes = acHome.find(user, null, page1Id);
		// The role only takes effect once acRes.store persists it; its member is anotherUser's
		// identifier string and its only permission is USER.
		RoleInstance role1 = acRes.createRole("testrole");
		role1.addMember(anotherUser.getObjectID().getIdentifier(), false);
		role1.addPermission(AcPermission.USER);
		acRes.store();

		//================================================
		// Check that another user _CAN_ access the page now
		//================================================
		pageObj = navRes.find(anotherUser, null, page1Id);
		// pageObj is used without a null check, so if sharing did not work this throws
		// NullPointerException, which main prints like any other failure.
		Collection page1View = pageObj.getAllowedAccess();
		
		 // The shared user must see only USER, not the owner's three permissions.
		 if (page1View.size() != 1) {
			throw new DataBackendException("wrong access");
		}
		
		if (!page1View.contains(AcPermission.USER)) {
			throw new DataBackendException("missing permission");
		}

		//================================================
		// Create space "space1" with root page 2
		//================================================
		spaceObj = spaceRes.create(user, null);
		// The space names page2Id as its root before page 2 exists; page 2 is stored afterwards
		// with this space's ID.
		spaceObj.setObjectID(spaceId);
		spaceObj.setRootNavigationID(page2Id);
		spaceObj.setOwnerID(user1Id.getIdentifier());
		spaceObj.setMetaData("metadata1", "metavalue1");
		spaceObj.setMetaData("metadata2", "metavalue2");
		spaceObj.addLocale(new Locale("en"), "title1", "description1");
		spaceObj.addLocale(new Locale("de"), "titlede", "descriptionde");
		spaceObj.store();

		//================================================
		// Create the root page 2 and child page 3 for space
		//================================================
		rootPage = navRes.getRootByOwner(user, null);
		// page type 3: space page
		pageObj = navRes.create(user, null, 3);
		pageObj.setObjectID(page2Id);
		// assert runs only with -ea; without it, a page of another type fails at the cast on the
		// next line with ClassCastException.
		assert (pageObj instanceof SpacePageInstance);
		((SpacePageInstance) pageObj).setSpaceID(spaceId);
		pageObj.setUser(user.getObjectID());
		pageObj
				.addLocale(new Locale("en"), "testEnTitle2",
						"testEnDescription2");
		pageObj.setParentObjectID(rootPage.getObjectID());
		pageObj.store();

		pageObj = navRes.create(user, null, 3);
		pageObj.setObjectID(page3Id);
		assert (pageObj instanceof SpacePageInstance);
		((SpacePageInstance) pageObj).setSpaceID(spaceId);
		pageObj.setUser(user.getObjectID());
		pageObj
				.addLocale(new Locale("en"), "testEnTitle2",
						"testEnDescription2");
		pageObj.setParentObjectID(page2Id);
		pageObj.store();

		//================================================
		// Share the space1 with the user "anotheruser"
		//================================================
		acRes = acHome.find(user, null, spaceId);
		RoleInstance role2 = acRes.createRole("testspacerole");
		role2.addMember(anotherUser.getObjectID().getIdentifier(), false);
		role2.addPermission(AcPermission.USER);
		acRes.store();

		pageObj = navRes.find(anotherUser, null, page3Id);
		Collection page3View = pageObj.getAllowedAccess();
		
		if (page3View.size() != 1) {
			throw new DataBackendException("wrong access");
		}
		
		if (!page3View.contains(AcPermission.USER)) {
			throw new DataBackendException("missing permission");
		}

		//================================================
		// Share the page 2 with user "another user" on editor level
		//================================================
		acRes = acHome.find(user, null, page2Id);
		// EDITOR granted on page 2 is expected to reach page 3 through the parent link, growing
		// anotherUser's view of page 3 from {USER} to {USER, EDITOR}.
		RoleInstance role3 = acRes.createRole("testpage2role");
		role3.addMember(anotherUser.getObjectID().getIdentifier(), false);
		role3.addPermission(AcPermission.EDITOR);
		acRes.store();

		//================================================
		// Check that "another user" can now edit page 3
		//================================================
		pageObj = navRes.find(anotherUser, null, page3Id);
		Collection page3ViewAfter = pageObj.getAllowedAccess();
		
		if (page3ViewAfter.size() != 2) {
			throw new DataBackendException("wrong access");
		}
		if (!page3ViewAfter.contains(AcPermission.USER)) {
			throw new DataBackendException("missing permission");
		}
		if (!page3ViewAfter.contains(AcPermission.EDITOR)) {
			throw new DataBackendException("missing permission");
		}
		//================================================
		// Block the editor permission of page 2 from propagating to child pages
		//================================================
		acRes.createRoleBlock(AcBlockType.PROPAGATION, AcPermission.EDITOR);
		acRes.store();

		//================================================
		// check that anotheruser only keeps the user permission on page 3
		//================================================
		pageObj = navRes.find(anotherUser, null, page3Id);
		Collection page3ViewAfterBlock1 = pageObj.getAllowedAccess();
		if (page3ViewAfterBlock1.size() != 1) {
			throw new DataBackendException("wrong access");
		}
		if (!page3ViewAfterBlock1.contains(AcPermission.USER)) {
			throw new DataBackendException("missing permission");
		}

		//================================================
		// block incoming shared permissions "user" to page 3
		//================================================
		acRes = acHome.find(user, null, page3Id);
		// An INHERITANCE block for USER on page 3 stops incoming USER. With EDITOR already blocked
		// on page 2, anotherUser has nothing left, so find must return null.
		acRes.createRoleBlock(AcBlockType.INHERITANCE, AcPermission.USER);
		acRes.store();

		//================================================
		// check that another user is no longer able to access page 3
		//================================================
		pageObj = navRes.find(anotherUser, null, page3Id);
		if (pageObj != null) {
			throw new DataBackendException("page found wrongly");
		}

		// page1 is also used by other drivers (under another owner), so it is removed again.
		navRes.find(user, null, page1Id).delete();
	}

	/**
	 * Test User
	 */
	public class TestUser implements User {
		/**
		 * The object ID is the only state; its identifier is what the roles above use as the
		 * member value.
		 */
		ObjectID oid = null;

		public TestUser(ObjectID oid) {
			this.oid = oid;
		}

		/**
		 * These getters return fixed empty strings, and the date and metadata getters below return
		 * null.
		 */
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
	 * Test Group
	 */
	public class TestGroup implements Group {
		/**
		 * Same shape as TestUser: only getObjectID returns real state, and the other getters
		 * return null.
		 */
		ObjectID oid = null;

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
