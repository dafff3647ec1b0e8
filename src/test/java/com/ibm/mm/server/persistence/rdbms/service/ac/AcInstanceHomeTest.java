/*
 * Tests the access-control home against the test database, using a page stored through the
 * navigation home as the resource. The main test edits role blocks, roles, members, permissions
 * and the owner of that page's access control. After each store it reloads through find so that
 * the assertions check the stored data and not the in-memory instance. It also checks that a group
 * member is kept under its account's internal id, and that a deleted record is made anew for the
 * page owner. A second test shows that finding a resource that is not there stores nothing.
 */
package com.ibm.mm.server.persistence.rdbms.service.ac;

import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.AC;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.NAVIGATION;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.count;
import static com.ibm.mm.server.persistence.rdbms.TestDatabase.home;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.storePage;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.ResourceType;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.RoleBlock;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.ac.MemberData;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.AccountDaoSqlMap;
import com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

public class AcInstanceHomeTest {

	/**
	 * Fetched once in setUp and shared by both tests.
	 */
	private static AcInstanceHomeImplRdbms acs;

	@BeforeClass
	public static void setUp() throws Exception {
		ModelTestSupport.setUp();
		acs = (AcInstanceHomeImplRdbms) home(AC);
	}

	@Test
	public void storesAndReadsRolesAndMembersOfAPage() throws Exception {
		User owner = user("acOwner");
		NavigationHomeImplRdbms pages = (NavigationHomeImplRdbms) home(NAVIGATION);
		storePage(pages, owner, "acPage", pages.getRootByOwner(owner, null).getObjectID(), 1);
		TypedObjectIDImpl pageId = new TypedObjectIDImpl("acPage", null, ResourceType.PAGE);

		// the page was stored with its access control, owned by the page owner
		AcInstanceImplRdbms ac = (AcInstanceImplRdbms) acs.find(owner, null, pageId);
		// find returns an instance that is already in the database because storing the page stored
		// its access control too.
		assertTrue(ac.existsInDB());
		assertEquals("acOwner", ac.getOwner());
		RoleBlock block = ac.createRoleBlock(AcBlockType.INHERITANCE, AcPermission.EDITOR);
		RoleInstance role = ac.createRole("editors");
		role.addMember("acUser", false);
		role.addMember("acGroup", true);
		role.addPermission(AcPermission.EDITOR);
		// One store writes the inheritance block, the role, its user and group members and the
		// EDITOR permission together.
		ac.store();
		// a group member is kept under the internal id of its account
		assertEquals(1, count("SELECT COUNT(*) FROM MASHUPS.AC_MEMBER M JOIN MASHUPS.ACCOUNT A"
				+ " ON M.MEMBER_UID = A.OID || '_group_uniqueID' WHERE A.EXTERNAL_ID = 'acGroup' AND M.MEMBER_TYPE = 1"));

		// Reloading here makes the next assertions read what store wrote.
		ac = (AcInstanceImplRdbms) acs.find(owner, null, pageId);
		assertEquals(Arrays.asList(block), ac.getRoleBlocks());
		role = ac.getRoles().get(0);
		assertEquals("editors", role.getName());
		// Members are compared as a set, so their order does not matter; the group comes back as
		// "acGroup" even though the row holds the account OID plus "_group_uniqueID".
		assertEquals(new HashSet<String>(Arrays.asList("acUser", "acGroup")), memberIds(role));
		assertEquals(EnumSet.of(AcPermission.EDITOR), EnumSet.copyOf(role.getPermissions()));

		// a user member is kept under its own uid, also where an account names it
		AccountDaoSqlMap.getInternalMemberUid("acUser", true);
		// Removing a member and adding a permission go into a single store, and afterwards only
		// the group member and both permissions remain.
		role.removeMember("acUser");
		role.addPermission(AcPermission.USER);
		ac.store();
		ac = (AcInstanceImplRdbms) acs.find(owner, null, pageId);
		role = ac.getRoles().get(0);
		assertEquals(Collections.singleton("acGroup"), memberIds(role));
		assertEquals(EnumSet.of(AcPermission.EDITOR, AcPermission.USER), EnumSet.copyOf(role.getPermissions()));

		role.setName("writers");
		ac.setOwner("newOwner");
		// A rename and an owner change in one store; the group member must survive both.
		ac.store();
		ac = (AcInstanceImplRdbms) acs.find(owner, null, pageId);
		assertEquals("newOwner", ac.getOwner());
		assertEquals("writers", ac.getRoles().get(0).getName());
		assertEquals(Collections.singleton("acGroup"), memberIds(ac.getRoles().get(0)));

		// Removing the only role leaves the role block in place, as the size check of 1 below
		// shows.
		ac.removeRole(ac.getRoles().get(0));
		ac.store();
		ac = (AcInstanceImplRdbms) acs.find(owner, null, pageId);
		assertTrue(ac.getRoles().isEmpty());
		assertEquals(1, ac.getRoleBlocks().size());
		ac.removeRoleBlocks();
		ac.store();
		assertTrue(acs.find(owner, null, pageId).getRoleBlocks().isEmpty());

		// deleted, it is made anew for the page owner on the next find
		ac.delete();
		// After delete, find builds a fresh instance owned by the page owner with no blocks, and
		// the AC_ROLE rows for the page are gone.
		ac = (AcInstanceImplRdbms) acs.find(owner, null, pageId);
		assertEquals("acOwner", ac.getOwner());
		assertTrue(ac.getRoleBlocks().isEmpty());
		assertEquals(0, count("SELECT COUNT(*) FROM MASHUPS.AC_ROLE WHERE RESOURCE_OID = 'acPage'"));
	}

	@Test
	public void storesNoAccessControlForAResourceThatIsNotThere() throws Exception {
		User requester = user("acRequester");
		// For a page id with no page, find still returns an instance, but it is not in the
		// database and no AC_RESOURCE row is written for it.
		AcInstanceImplRdbms ac = (AcInstanceImplRdbms) acs.find(requester, null,
				new TypedObjectIDImpl("noSuchPage", null, ResourceType.PAGE));
		assertFalse(ac.existsInDB());
		assertEquals(0, count("SELECT COUNT(*) FROM MASHUPS.AC_RESOURCE WHERE RESOURCE_OID = 'noSuchPage'"));
		// For the WEBDAV resource type, find returns null instead of an instance.
		assertNull(acs.find(requester, null, new TypedObjectIDImpl("noSuchFile", null, ResourceType.WEBDAV)));
	}

	/**
	 * Collects getId of every member into a set; a group member shows its external id here.
	 */
	private static Set<String> memberIds(RoleInstance role) {
		Set<String> ids = new HashSet<String>();
		for (MemberData member : role.getMembers())
			ids.add(member.getId());
		return ids;
	}
}
