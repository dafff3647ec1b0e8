/*
 * Runs a standalone check of PreferenceHomeImplRdbms against the database. It builds one admin
 * preference set, two instance sets whose parent is that admin set, and one user set whose parent
 * is the first instance set. It stores them all, runs each lookup and prints what comes back, then
 * deletes every stored set. The three lists carry the in-memory sets between steps, so the create
 * methods must run in admin, instance, user order: each one picks its parent by index from the
 * list filled before it. An exception from any lookup ends runTest before the delete loops,
 * leaving the stored rows in place.
 */
package com.ibm.mm.server.persistence.rdbms.service.preference;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.preference.PrefSet;
import com.ibm.mm.server.persistence.ObjectIDImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Test program for DAO Preferences
 */
public class PreferenceServiceTest {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

	/**
	 * Filled only by the create methods and read by runTest; list order matters because the
	 * instance and user sets take their parent ids by index from the admin and instance lists.
	 */
	ArrayList<PreferenceSetImplRdbms> _prefListAdmin = new ArrayList<PreferenceSetImplRdbms>();
	ArrayList<PreferenceSetImplRdbms> _prefListInst  = new ArrayList<PreferenceSetImplRdbms>();
	ArrayList<PreferenceSetImplRdbms> _prefListUser  = new ArrayList<PreferenceSetImplRdbms>();
	
	
	public static void main(String[] args) {
		try { new PreferenceServiceTest().runTest(); } catch (Exception ex) { ex.printStackTrace(); }
	}	
	private void runTest() throws Exception {
		
		PreferenceHomeImplRdbms ps = new PreferenceHomeImplRdbms();

		// Index 0 makes both instance sets children of the single admin set and the user set a
		// child of the first instance set; 2 is the number of values per set.
		createAdminPreferencesForTest(ps, 2);
		createInstPreferencesForTest(ps, 0, 2);
		createUserPreferencesForTest(ps, 0, 2);


		// store all preferences
		for (int i = 0; i < _prefListAdmin.size(); i++) {
	    	// Admin sets are stored first, then instance sets, then user sets, so each parent row
	    	// is written before its children.
	    	ps.store(_prefListAdmin.get(i));
		}
		for (int i = 0; i < _prefListInst.size(); i++) {
	    	ps.store(_prefListInst.get(i));
		}
		for (int i = 0; i < _prefListUser.size(); i++) {
	    	ps.store(_prefListUser.get(i));
		}

		
		// get admin preference
		System.out.println("--- getAdminPrefernce ---");
		// Looks the admin set up by its own oid, so p2 should carry the same identifier that was
		// just stored.
		PrefSet p2 = ps.getAdminPreference(_prefListAdmin.get(0).getOid());
		System.out.println("Retrieved admin preference: " + p2.getObjectID().getIdentifier());
		
		// find parent pref set
		System.out.println("--- findParentPrefSet ---");
		// Passes the first instance set's id and 1, the same value createInstPreferencesForTest
		// sets as its level; the admin set is the expected result.
		PrefSet p2a = ps.findParentPrefSet(_prefListInst.get(0).getObjectID(), 1);
		System.out.println("Retrieved parent oid " + p2a.getObjectID().getIdentifier() + " for pref: " + _prefListInst.get(0).getObjectID().getIdentifier());
		
		// get user pref
		System.out.println("--- findUserPrefSetByInstanceId ---");
		// The stored user set has instance set 0 as parent and account1 as user, so this pair is
		// built to match it; the null check covers a lookup that finds nothing.
		PrefSet p9 = ps.findUserPrefSetByInstanceId(_prefListInst.get(0).getOid(), _prefListUser.get(0).getUser());
		if (p9 != null) {
			System.out.println("Retrieved pref " + p9.getObjectID().getIdentifier()
				+ " for inst: " + _prefListInst.get(0).getOid().getIdentifier() 
				+ " and inst: " + _prefListUser.get(0).getUser().getIdentifier());
		}

		// get instance preferences for a bunch of objectids
		System.out.println("--- instPrefIdList ---");
		// Collects the ids of both instance sets so one getInstancePrefSet call fetches them
		// together.
		ArrayList<ObjectID>  objectIDList = new ArrayList<ObjectID>();
		for (int i = 0; i < _prefListInst.size(); i++) {
	    	objectIDList.add(_prefListInst.get(i).getObjectID());
		}	
		List<PrefSet>  prefList = ps.getInstancePrefSet(objectIDList);
		System.out.println("Retrieved instance pref set");
		for (int i = 0; i < prefList.size(); i++) {
			printPrefSet(prefList.get(i));
		}		

		// get all child objects
		System.out.println("--- findInstancePrefSet ---");
		// Both instance sets were created with admin set 0 as parent, so both should be listed as
		// its children.
		List<PrefSet>  p13 = ps.findInstancePrefSet(_prefListAdmin.get(0).getObjectID());
		System.out.println("Retrieved following children of admin pref: " + _prefListAdmin.get(0).getObjectID());
		for (int i = 0; i < p13.size(); i++) {
			printPrefSet(p13.get(i));
		}		
		
		// get all admin preferences
		System.out.println("--- findInstancePrefSet ---");
		List<PrefSet>  p17 = ps.getAllAdminPrefSets();
		System.out.println("Retrieved following admin preferences");
		for (int i = 0; i < p17.size(); i++) {
			printPrefSet(p17.get(i));
		}		
		
		
		
		// remove all prefs
		for (int i = 0; i < _prefListAdmin.size(); i++) {
	    	// Deletion runs in store order, so the admin row is deleted before the instance and
	    	// user rows that name it as parent.
	    	ps.delete(_prefListAdmin.get(i).getOid());
		}
		for (int i = 0; i < _prefListInst.size(); i++) {
	    	ps.delete(_prefListInst.get(i).getOid());
		}
		for (int i = 0; i < _prefListUser.size(); i++) {
	    	ps.delete(_prefListUser.get(i).getOid());
		}
	}

	/**
	 * Builds one level 0 set with a fixed user account and up to 10 values; with entries 2 the
	 * names are admin0_value0_name and admin0_value1_name.
	 */
	private void createAdminPreferencesForTest(PreferenceHomeImplRdbms prefhome, int entries) {
		
		// creates a new preferenceSet in memory
		PreferenceSetImplRdbms p = new PreferenceSetImplRdbms(prefhome,
				new ObjectIDImpl("admin0_pref_oid000000000000000000000", "admin1_pref"),
				new ObjectIDImpl("000000000000000000000000000000000000"));

		Date now = new Date();
		p.setUser(new ObjectIDImpl("admin0_account_000000000000000000000", "admin_account"));
		p.setLevel(0);
		p.setCreated(now);
		p.setLastModified(now);
		p.setState(1);
		
		// add new preference values
		entries = Math.min(entries, 10);
		for (int i = 0; i < entries; i++) {			
			// The third argument is the owning set's id; attachPreferenceValue sets it again from
			// the set's oid.
			PrefValue pv = new PrefValue("admin0_value" +i+ "_name", "admin0_value" +i+ "_VALUE", p.getObjectID().getIdentifier());
			pv.setHasList(false);
			// A flag of 0 keeps these names out of the set's read-only set when attached.
			pv.setIsReadOnly(0);
			p.attachPreferenceValue(pv);
		}		
		_prefListAdmin.add(p);
	}
	/**
	 * Builds two level 1 sets; for j = 0 the oid is "inst0_pref0_" plus zeros, and the page and
	 * widget ids are derived from that same prefix.
	 */
	private void createInstPreferencesForTest(PreferenceHomeImplRdbms prefhome, int adminInd, int entries) {
		int numberOfPrefs = 2;
		for (int j = 0; j < numberOfPrefs; j++) {			
			
			String highNumber = "inst0_pref" + j;
			PreferenceSetImplRdbms p;
			p = new PreferenceSetImplRdbms(prefhome,
					new ObjectIDImpl(highNumber + "_000000000000000000000000", "inst" + j + "_pref"), 
					_prefListAdmin.get(adminInd).getObjectID());
	
			Date now = new Date();
			p.setLevel(1);
			p.setPageId(highNumber + "_pageid");
			p.setWdgtInstId(highNumber + "_widgetinst_id");
			p.setCreated(now);
			p.setLastModified(now);
			p.setState(1);
			
			// add new preference values
			entries = Math.min(entries, 10);
			// entries was already capped by the Math.min call above, so with 2 requested each set
			// gets inst0_pref<j>_name0 and _name1.
			for (int i = 0; i < entries; i++) {			
				PrefValue pv = new PrefValue(highNumber + "_name" +i, highNumber + "_VALUE" +i, p.getObjectID().getIdentifier());
				pv.setHasList(false);
				pv.setIsReadOnly(0);
				p.attachPreferenceValue(pv);
			}		
			_prefListInst.add(p);
		}
	}		
	/**
	 * Builds one level 2 set whose parent is the instance set at instInd and whose user is the
	 * account that runTest later queries.
	 */
	private void createUserPreferencesForTest(PreferenceHomeImplRdbms prefhome, int instInd, int entries) {
		int numberOfPrefs = 1;
		for (int j = 0; j < numberOfPrefs; j++) {			
			
			String highNumber = "user0_pref" + j;
			PreferenceSetImplRdbms p;
			p = new PreferenceSetImplRdbms(prefhome,
						new ObjectIDImpl(highNumber + "_000000000000000000000000", "inst" + j + "_pref"), 
						_prefListInst.get(instInd).getObjectID());
	
			Date now = new Date();
			// This account id is the one passed to findUserPrefSetByInstanceId in runTest.
			p.setUser(new ObjectIDImpl("account1_000000000000000000000000000", "account"));
			p.setLevel(2);
			p.setPageId(highNumber + "_pageid");
			p.setWdgtInstId(highNumber + "_widgetinst_id");
			p.setCreated(now);
			p.setLastModified(now);
			p.setState(1);
			
			// add new preference values
			entries = Math.min(entries, 10);
			for (int i = 0; i < entries; i++) {			
				PrefValue pv = new PrefValue(highNumber + "_name" +i, highNumber + "_VALUE" +i, p.getObjectID().getIdentifier());
				pv.setHasList(false);
				pv.setIsReadOnly(0);
				p.attachPreferenceValue(pv);
			}		
			_prefListUser.add(p);
		}
	}		
	
	// helper for printing preferences and values
	private void printPrefSet(PrefSet p) {
		// Prints oid, parent, level and each key with its string value; a set whose parent id is
		// null would throw here.
		System.out.println("pref oid   : " + p.getObjectID().getIdentifier());
		System.out.println("pref parent: " + p.getParentObjectID().getIdentifier());
		System.out.println("pre level  : " + p.getLevel());
		Iterator<String> myIterator = p.getKeys().iterator();		
		System.out.println("    Values:");
		while (myIterator.hasNext()) {
			String key = myIterator.next();	
			// getStringValue gives null for a key with no value, which prints as "null".
			System.out.println("   name: " + key + " value: " + p.getStringValue(key));
		}
	}
}
