/*
 * Tests the account home and the member-uid mapping in AccountDaoSqlMap against a test database
 * that is created once and shared. Each test uses its own external ids, so the tests do not depend
 * on the order in which they run. The tests cover idempotent provisioning, lookup by external id
 * and by OID, a direct insert, the translation between external and internal group uids, and the
 * choice among duplicate external ids. A lookup that matches no row still returns an instance, and
 * existsInDB tells the two cases apart.
 */
package com.ibm.mm.server.persistence.rdbms.service.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.AccountDaoSqlMap;

import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

public class AccountInstanceHomeImplRdbmsTest {

	private static AccountInstanceHomeImplRdbms home;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		// The "account" key selects the account home from the test database.
		home = (AccountInstanceHomeImplRdbms) TestDatabase.home("account");
	}

	/**
	 * Never null in these tests: an unknown external id yields an instance whose existsInDB is
	 * false.
	 */
	private static AccountInstanceImplRdbms byExternalId(String externalId) throws Exception {
		return (AccountInstanceImplRdbms) home.getAccountByExternalId(externalId);
	}

	@Test
	public void provisioningTwiceGivesTheSameAccount() throws Exception {
		AccountInstanceImplRdbms first = (AccountInstanceImplRdbms) home.provisionAccount("uid=provision");
		// A second provisioning with the same external id returns the account made by the first
		// call, with the same OID.
		AccountInstanceImplRdbms second = (AccountInstanceImplRdbms) home.provisionAccount("uid=provision");
		assertTrue(first.existsInDB());
		assertEquals(first.getOid(), second.getOid());
		assertEquals("uid=provision", second.getExternalId());
	}

	@Test
	public void findsByExternalIdAndByOidAndTellsWhetherItExists() throws Exception {
		String oid = ((AccountInstanceImplRdbms) home.provisionAccount("uid=find")).getOid();
		AccountInstanceImplRdbms byExt = byExternalId("uid=find");
		AccountInstanceImplRdbms byOid = (AccountInstanceImplRdbms) home.getAccountByOid(oid);
		assertTrue(byExt.existsInDB() && byOid.existsInDB());
		assertEquals(oid, byExt.getOid());
		assertEquals("uid=find", byOid.getExternalId());
		assertFalse(byExternalId("uid=nobody").existsInDB());
		// An unknown OID also yields an instance that does not exist in the database, not null.
		assertFalse(((AccountInstanceImplRdbms) home.getAccountByOid("no-such-oid")).existsInDB());
		// accounts are never deleted through the home
		assertThrows(UnsupportedOperationException.class, () -> home.delete(byOid.getObjectID()));
	}

	@Test
	public void insertsAnAccountThatIsFoundAfterwards() throws Exception {
		// Built by hand with a fixed OID and dates in milliseconds (created 1000, modified 2000),
		// so the read-back values can be checked exactly.
		AccountInstanceImplRdbms account = new AccountInstanceImplRdbms();
		account.setOid("inserted-account-oid");
		account.setExternalId("uid=inserted");
		account.setCreatedDate(new Date(1000));
		account.setModifiedDate(new Date(2000));
		assertTrue(((AccountInstanceImplRdbms) home.insertAccount(account)).existsInDB());
		AccountInstanceImplRdbms found = byExternalId("uid=inserted");
		assertEquals("inserted-account-oid", found.getOid());
		// getModified gives the modified date in milliseconds, 2000, and the state reads back as 1
		// although it was never set.
		assertEquals(2000, found.getModified());
		assertEquals(1, found.getState());
	}

	@Test
	public void mapsMemberUidsBetweenExternalAndInternal() throws Exception {
		// With true, the "_group_uniqueID" suffix is stripped, an account for "cn=team" is
		// provisioned, and the result is that account's OID with the suffix appended, as the next
		// two lines confirm.
		String internal = AccountDaoSqlMap.getInternalMemberUid("cn=team_group_uniqueID", true);
		String oid = byExternalId("cn=team").getOid();
		assertEquals(oid + "_group_uniqueID", internal);
		// With false the mapping still succeeds because the account now exists; passing the bare
		// "cn=team" with true gives the same internal uid.
		assertEquals(internal, AccountDaoSqlMap.getInternalMemberUid("cn=team_group_uniqueID", false));
		assertEquals(internal, AccountDaoSqlMap.getInternalMemberUid("cn=team", true));
		// The reverse mapping turns the OID form back into the external id without the suffix.
		assertEquals("cn=team", AccountDaoSqlMap.getExternalMemberUid(internal));
		// unknown ids come back unchanged when not provisioned
		assertEquals("cn=other_group_uniqueID", AccountDaoSqlMap.getInternalMemberUid("cn=other_group_uniqueID", false));
		// No account has the OID "42", so the external mapping leaves the uid as it is.
		assertEquals("42_group_uniqueID", AccountDaoSqlMap.getExternalMemberUid("42_group_uniqueID"));
		assertFalse(byExternalId("cn=other").existsInDB());
	}

	@Test
	public void duplicateExternalIdsResolveToTheEarliestAccount() throws Exception {
		// Two raw rows share one external id; dup-b is inserted second but holds 5 where dup-a
		// holds 9, and both lookup and provisioning must return dup-b.
		TestDatabase.execute("INSERT INTO MASHUPS.ACCOUNT VALUES ('dup-a', 'uid=dup', 9, 9, 1)");
		TestDatabase.execute("INSERT INTO MASHUPS.ACCOUNT VALUES ('dup-b', 'uid=dup', 5, 5, 1)");
		assertEquals("dup-b", byExternalId("uid=dup").getOid());
		assertEquals("dup-b", ((AccountInstanceImplRdbms) home.provisionAccount("uid=dup")).getOid());
	}
}
