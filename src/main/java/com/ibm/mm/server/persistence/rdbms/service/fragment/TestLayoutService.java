/*
 * Runs a command-line round trip through the RDBMS page and fragment persistence. main calls
 * metadataTest, which recreates the page page1 under page1parent for a minimal in-memory user. It
 * then writes two metadata entries through a fragment instance loaded for that page, loads the
 * fragment again separately, prints its metadata values and deletes the page. The nested TestUser
 * and TestGroup classes hold only an object ID; every other accessor returns an empty string or
 * null. Any exception ends the run with a stack trace, yet the closing message is still printed.
 */
package com.ibm.mm.server.persistence.rdbms.service.fragment;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.fragment.FragmentInstance;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class TestLayoutService {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$

	/**
	 * Both progress messages print whether or not metadataTest throws, so "Finished test" alone
	 * does not mean the run passed; only "Completed successfully" marks a full pass.
	 */
	public static void main(String args[]) {
        System.out.println("Starting test");
		try {
			TestLayoutService theTest = new TestLayoutService();
			theTest.metadataTest();
		} catch (Exception e) {			
			e.printStackTrace();
		}
        System.out.println("Finished test");
	}

    private void metadataTest() throws Exception {
    	NavigationHomeImplRdbms navigationHome = new NavigationHomeImplRdbms();
    	FragmentResourceHomeImplRdbms fragmentResourceHome = new FragmentResourceHomeImplRdbms();
    	
    	// test page to add metadata to
    	ObjectID userId = new ObjectIDImplRdbms("user1grouptest", "");
    	User user = new TestUser(userId); // generate the fake user
    	ObjectID pageOid = new ObjectIDImplRdbms("page1", "");
    	ObjectID parentPageOid = new ObjectIDImplRdbms("page1parent", "");
    	// A page1 left over from an earlier run is deleted first, so the page created and stored
    	// below is the only one under this ID.
    	PageInstance fpi = navigationHome.find(user, null, pageOid);
    	if (fpi != null) {
    		fpi.delete();
    	}
    	// The new instance gets its ID, owner and parent through setters and is persisted only by
    	// store(), so the fragment is loaded below only after the page has been written.
    	fpi = navigationHome.create(null, null, 1);
    	fpi.setObjectID(pageOid);
    	fpi.setUser(user.getObjectID());
    	fpi.setParentObjectID(parentPageOid);
    	fpi.store();
    	
    	// set some metadata
        FragmentInstance fi = fragmentResourceHome.loadFragmentInstance(pageOid, user);
        fi.setMetaData("testmetadata1", "testmetadatavalue1");
        fi.setMetaData("testmetadata2", "testmetadatavalue2");
        fi.store();
        
        // A second load is used instead of reading back fi, so the printed values show what
        // reached the store after fi.store().
        FragmentInstance fi2 = fragmentResourceHome.loadFragmentInstance(pageOid, user);
        Map<String, String> metadata = fi2.getMetaData();
        Collection<String> values = metadata.values();
        for (String mdValue : values) {
        	System.out.println("metadata value: " + mdValue);
        }
        
        // page1 is also used by other drivers, so it is removed again.
        navigationHome.find(user, null, pageOid).delete();
        System.out.println("Completed successfully");
    }
    
    /**
     * Only getObjectID carries data; the other accessors return empty strings or null, so any code
     * that asks this user for an email, a name or dates gets nothing usable.
     */
    public class TestUser implements User {
    	ObjectID oid = null;
    	public TestUser(ObjectID oid) {
    		this.oid = oid;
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
    
    public class TestGroup implements Group {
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
