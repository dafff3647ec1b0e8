/*
 * Drives the RDBMS-backed navigation, community and access-control persistence homes from a
 * standalone main method against whatever database those providers connect to. Each driver method
 * first finds and deletes any page or community left under its fixed ids, then creates fresh
 * records, stores them and reads them back, printing what it sees. main runs only groupTest.
 * TestUser and TestGroup are minimal User and Group implementations that carry nothing but an
 * object id; they are passed as the caller identity and group list on lookups. The assert
 * statements only take effect when the JVM runs with assertions enabled.
 */
package com.ibm.mm.server.persistence.rdbms.service.community;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.community.CommunityInstance;
import com.ibm.mm.framework.persistence.community.ParticipantData;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcPersistenceProviderImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationPersistenceProviderImplRdbms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * This is a quick standalone program that has code to demonstrate
 * CommunityHome/CommunityImpl usage.
 */

public class TestCommunityService {

    // Copyright notice
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, "
            + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - " + "All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure " + "restricted by GSA ADP Schedule Contract with Example Corp.";

    /**
     * Catches any exception from the driver and prints its stack trace instead of letting it end
     * the program, so "Finished test" is printed whether the test succeeds or fails.
     */
    public static void main(String[] args) {
        System.out.println("Starting test");
        try {
            TestCommunityService tester = new TestCommunityService();
            tester.groupTest();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("Finished test");
    }

    /**
     * Shares a page and its community with a group, then checks two things: a second user who
     * reaches them only through that group can find the shared page through navigation, and the
     * community through the page's community id. It also checks that the owner still reads the
     * same participant list. At the end page1 and its community are deleted again.
     */
    public void groupTest() throws Exception {
        // Each provider is instantiated fresh and its resource home cast to the RDBMS
        // implementation; a provider returning another home type would make this cast throw
        // ClassCastException.
        NavigationHomeImplRdbms navigationHome = (NavigationHomeImplRdbms) (new NavigationPersistenceProviderImplRdbms()).getResourceHome();
        CommunityInstanceHomeImplRdbms communityHome = (CommunityInstanceHomeImplRdbms) (new CommunityPersistenceProviderImplRdbms()).getResourceHome();

        // These ids are fixed, so a rerun meets records from earlier runs; the find-and-delete
        // steps below exist to clear them before anything is created.
        ObjectIDImplRdbms pageOid = new ObjectIDImplRdbms("page1", "");
        ObjectIDImplRdbms communityOid = new ObjectIDImplRdbms("comm1", "");

        // Both users and the group exist only in memory; the homes receive nothing about them
        // beyond their object ids.
        User user = new TestUser(new ObjectIDImplRdbms("user1grouptest", ""));
        User user2 = new TestUser(new ObjectIDImplRdbms("user2grouptest", ""));
        Group group = new TestGroup(new ObjectIDImplRdbms("group1grouptest", ""));

        System.out.println("Creating a page and community");
        // The null checks let this cleanup pass on a clean database where find locates nothing,
        // while a leftover page or community is deleted so the create calls below do not collide
        // with it.
        PageInstance deletePage = navigationHome.find(user, null, pageOid);
        if (deletePage != null) {
            deletePage.delete();
        }
        CommunityInstance deleteCommunity = communityHome.find(user, null, communityOid);
        if (deleteCommunity != null) {
            deleteCommunity.delete();
        }

        // The page gets its fixed id and its owner only after creation, and nothing reaches the
        // database until store is called.
        PageInstance page = navigationHome.create(null, null, 1);
        page.setObjectID(pageOid);
        page.setUser(user.getObjectID());
        page.store();
        // The community is linked to the page by pageOid and owned by user's identifier. Storing it
        // sets the page's community id, through which user2 reaches the community below.
        CommunityInstance community = communityHome.create(communityOid);
        community.setLinkedObjectID(pageOid);
        community.setOwnerID(user.getObjectID().getIdentifier());
        community.store();

        System.out.println("Sharing to a group");
        // The group's identifier is stored as a participant with the flag true, where the
        // single-user drivers below pass false. The community has to be stored again for the new
        // participant to persist.
        community.addParticipant(group.getObjectID().getIdentifier(), true, 0);
        community.store();
        // user2 reaches the page itself only through a role of the page's access control that has
        // user2 or one of user2's groups as member, so the page is shared with the group there.
        AcInstance ac = ((AcInstanceHomeImplRdbms) new AcPersistenceProviderImplRdbms().getResourceHome()).find(user, null,
                new TypedObjectIDImpl(pageOid.getIdentifier(), "", ResourceType.PAGE));
        // The typed id reuses the page's identifier with the PAGE resource type, so this is the
        // page's access control. The new role gets the group as member and the USER permission,
        // and none of it is persisted until ac.store.
        RoleInstance role = ac.createRole("grouprole");
        role.addMember(group.getObjectID().getIdentifier(), true);
        role.addPermission(AcPermission.USER);
        ac.store();

        System.out.println("Getting shared pages for user2");
        // A raw list holding the one group, passed with user2 to every lookup below; user2's
        // TestUser itself carries no group membership.
        ArrayList groups = new ArrayList();
        groups.add(group);
        // As in user2's session, the root comes first: it also creates the shared root.
        navigationHome.getRootByOwner(user2, null);
        // The shared root is owned by user2, and findContentChildren lists the pages under it that
        // user2 or the listed groups can see.
        PageInstance sharedRoot = navigationHome.getSharedRootByOwner(user2, groups);
        Collection sharedNavs = navigationHome.findContentChildren(user2, groups, sharedRoot);
        Iterator sharedIterator = sharedNavs.iterator();
        System.out.println("Pages found:");
        // the last shared page found is the one whose community is looked up below
        while (sharedIterator.hasNext()) {
            // This loop reuses sharedRoot, so afterwards it holds the last shared page found. If
            // none was found it still holds the shared root itself, and the lookup below then uses
            // the root's community id instead.
            sharedRoot = (PageInstance) sharedIterator.next();
            System.out.println("shared page: " + sharedRoot.getObjectID());
        }

        System.out.println("Getting community through a group");
        // The community is found by the id stored on the page, with the group list supplied so
        // user2 can qualify through the group participant. With assertions off, a null result
        // would only surface as a NullPointerException at getParticipants.
        community = communityHome.find(user2, groups, sharedRoot.getCommunityId());
        assert (community != null);
        Collection participants = community.getParticipants();
        Iterator participantIterator = participants.iterator();
        System.out.println(participants.size() + " participants found: ");
        while (participantIterator.hasNext()) {
            ParticipantData participant = (ParticipantData) participantIterator.next();
            System.out.println("  " + participant.getId() + ", access: " + participant.getAccessLevel());
        }

        System.out.println("Reading community by original owner");
        // Reads the same community as its owner without any groups. The community variable now
        // holds this instance, and it is the one deleted at the end.
        community = communityHome.find(user, null, sharedRoot.getCommunityId());
        assert (community != null);
        participants = community.getParticipants();
        participantIterator = participants.iterator();
        System.out.println(participants.size() + " participants found: ");
        while (participantIterator.hasNext()) {
            ParticipantData participant = (ParticipantData) participantIterator.next();
            System.out.println("  " + participant.getId() + ", access: " + participant.getAccessLevel());
        }

        // page1 is also used by other drivers, so the page and its community are removed again.
        navigationHome.find(user, null, pageOid).delete();
        // If the find above had returned null, its delete call would throw NullPointerException
        // and this community delete would not be reached.
        community.delete();
    }

    /**
     * Shares page1 with user2 directly as a single participant, with no group, then lists what
     * navigation shows under user2's shared root. Unlike groupTest, it leaves page1 and comm1 in
     * the database and sets no access-control role.
     */
    private void sharedNavTest() throws Exception {
        NavigationHomeImplRdbms navigationHome = (NavigationHomeImplRdbms) (new NavigationPersistenceProviderImplRdbms()).getResourceHome();

        System.out.println("Checkpoint1");
        CommunityInstanceHomeImplRdbms communityHome = (CommunityInstanceHomeImplRdbms) (new CommunityPersistenceProviderImplRdbms()).getResourceHome();

        System.out.println("Checkpoint2");
        ObjectIDImplRdbms pageOid = new ObjectIDImplRdbms("page1", "");
        ObjectIDImplRdbms communityOid = new ObjectIDImplRdbms("comm1", "");

        // Uses the plain ids user1 and user2, distinct from the user ids in groupTest, while
        // reusing the same page and community ids.
        ObjectIDImplRdbms user1Oid = new ObjectIDImplRdbms("user1", "");
        User user1 = new TestUser(user1Oid);
        ObjectIDImplRdbms user2Oid = new ObjectIDImplRdbms("user2", "");
        User user2 = new TestUser(user2Oid);

        System.out.println("Deleting old page");
        PageInstance deletePage = navigationHome.find(user1, null, pageOid);
        if (deletePage != null) {
            deletePage.delete();
        }

        System.out.println("Creating new page for user1");
        PageInstance page = navigationHome.create(null, null, 1);
        page.setObjectID(pageOid);
        page.setUser(user1.getObjectID());
        page.store();

        System.out.println("Deleting old community");
        CommunityInstance deleteCommunity = communityHome.find(user1, null, communityOid);
        if (deleteCommunity != null) {
            deleteCommunity.delete();
        }

        System.out.println("Creating new community for page1");
        CommunityInstance community = communityHome.create(communityOid);
        community.setLinkedObjectID(pageOid);
        community.setOwnerID(user1.getObjectID().getIdentifier());
        community.store();

        System.out.println("Sharing page1 view access with user2");
        // user2's own identifier is the participant here, so the lookups below pass null for
        // groups.
        community.addParticipant(user2.getObjectID().getIdentifier(), false, 0);
        community.store();

        System.out.println("Getting shared root for user2");
        // The assert checks that the shared root returned belongs to user2 and not to the page's
        // owner user1.
        PageInstance sharedRoot = navigationHome.getSharedRootByOwner(user2, null);
        System.out.println("main type: " + sharedRoot.getType());
        assert sharedRoot.getUser().equals(user2.getObjectID());

        System.out.println("Getting shared pages for user2");
        // Lists the pages navigation returns under user2's shared root; each is printed by id and
        // nothing about the result is checked.
        Collection sharedNavs = navigationHome.findContentChildren(user2, null, sharedRoot);
        Iterator sharedIterator = sharedNavs.iterator();
        while (sharedIterator.hasNext()) {
            PageInstance sharedPage = (PageInstance) sharedIterator.next();
            System.out.println("shared page: " + sharedPage.getObjectID());
        }

        System.out.println("End test");
    }

    /**
     * Creates page100 and a community comm100 linked to it, both owned by user100, after deleting
     * leftovers under those ids; nothing is read back or verified.
     */
    private void basicTestWithNav() throws Exception {
        NavigationHomeImplRdbms navigationHome = (NavigationHomeImplRdbms) (new NavigationPersistenceProviderImplRdbms()).getResourceHome();

        System.out.println("Checkpoint1");
        CommunityInstanceHomeImplRdbms communityHome = (CommunityInstanceHomeImplRdbms) (new CommunityPersistenceProviderImplRdbms()).getResourceHome();

        System.out.println("Checkpoint2");
        ObjectIDImplRdbms pageOid = new ObjectIDImplRdbms("page100", "");
        ObjectIDImplRdbms communityOid = new ObjectIDImplRdbms("comm100", "");
        ObjectIDImplRdbms userOid = new ObjectIDImplRdbms("user100", "");
        System.out.println("Checkpoint3");
        // Declared as TestUser rather than User, though only the User view is used by the homes.
        TestUser user = new TestUser(userOid);

        PageInstance deletePage = navigationHome.find(user, null, pageOid);
        if (deletePage != null) {
            deletePage.delete();
        }

        System.out.println("Checkpoint3a");
        PageInstance page = navigationHome.create(null, null, 1);
        page.setObjectID(pageOid);
        page.setUser(userOid);
        page.store();

        System.out.println("Checkpoint4");
        CommunityInstance deleteCommunity = communityHome.find(user, null, communityOid);
        if (deleteCommunity != null) {
            deleteCommunity.delete();
        }

        System.out.println("Checkpoint4a");
        CommunityInstance community = communityHome.create(communityOid);
        community.setLinkedObjectID(pageOid);
        community.setOwnerID(userOid.getIdentifier());
        community.store();

        System.out.println("End test");
    }

    /**
     * Test performing multiple operations against the community service through
     * the CommunityHome and CommunityInstance interfaces.
     */
    private void basicTest() throws Exception {

        CommunityInstanceHomeImplRdbms communityHome = (CommunityInstanceHomeImplRdbms) (new CommunityPersistenceProviderImplRdbms()).getResourceHome();

        // Unlike the other drivers, this id has a non-empty second part.
        ObjectIDImplRdbms communityOid = new ObjectIDImplRdbms("community100", "testuniqueobject");

        System.out.println("Deleting any old records");
        // Every lookup in this driver passes null for both user and groups, so it exercises the
        // community home without any caller identity.
        CommunityInstance existing = communityHome.find(null, null, communityOid);
        System.out.println("Community object: " + existing);
        if (existing != null) {
            existing.delete();
        }
        // The second find confirms the delete reached the database; if the community still exists
        // the driver stops before creating a duplicate.
        existing = communityHome.find(null, null, communityOid);
        System.out.println("Community object: " + existing);
        if (existing != null) {
            System.out.println("Error: did not delete community");
            return;
        }

        System.out.println("Creating a community");
        CommunityInstance community = communityHome.create(communityOid);
        community.setOwnerID("Dana");
        // The linked id here is an arbitrary object with no page behind it, so the community home
        // does not need a real linked page to store a community.
        community.setLinkedObjectID(new ObjectIDImplRdbms("testlinked", "object1"));

        System.out.println("Adding participants and storing");
        // Four participants are added and stored in one call, which sets up the expected count of
        // 4 checked after reloading.
        community.addParticipant("Riley", false, 0);
        community.addParticipant("Morgan", false, 0);
        community.addParticipant("Casey", false, 0);
        community.addParticipant("Taylor", false, 0);
        community.store();

        String output;
        System.out.println("Finding the community and printing participants");
        CommunityInstance reloaded = communityHome.find(null, null, communityOid);
        Collection results = reloaded.getParticipants();
        Iterator sealIterator = results.iterator();
        ParticipantData participant;
        while (sealIterator.hasNext()) {
            participant = (ParticipantData) sealIterator.next();
            output = "  Found user: " + participant;
            System.out.println(output);
        }
        // Worked count: four participants stored, so the reloaded instance must report 4; after
        // one removal the same instance must report 3, and a fresh find must also report 3, which
        // shows the removal was written and not only held in memory.
        if (reloaded.getParticipants().size() != 4) {
            System.out.println("Error: wrong number of participants1");
            return;
        }

        System.out.println("Removing a participant and storing");
        // The removal only changes the loaded instance; the store call that follows is what writes
        // it back.
        reloaded.removeParticipants("Riley");
        reloaded.store();

        System.out.println("Printing participants from memory");
        results = reloaded.getParticipants();
        sealIterator = results.iterator();
        while (sealIterator.hasNext()) {
            participant = (ParticipantData) sealIterator.next();
            output = "  Found user: " + participant;
            System.out.println(output);
        }
        if (reloaded.getParticipants().size() != 3) {
            System.out.println("Error: wrong number of participants2");
            return;
        }

        System.out.println("Searching again and printing from DB");
        // A fresh find replaces the in-memory instance so the count below comes from the database.
        reloaded = communityHome.find(null, null, communityOid);
        results = reloaded.getParticipants();
        sealIterator = results.iterator();
        while (sealIterator.hasNext()) {
            participant = (ParticipantData) sealIterator.next();
            output = "  Found user: " + participant;
            System.out.println(output);
        }
        if (reloaded.getParticipants().size() != 3) {
            System.out.println("Error: wrong number of participants3");
            return;
        }

        String newOwner = "newOwner";
        reloaded.setOwnerID(newOwner);
        reloaded.store();
        // Reloads after storing the new owner so the comparison reads the persisted value, not the
        // one just set in memory.
        reloaded = communityHome.find(null, null, communityOid);
        System.out.println("New owner: " + reloaded.getOwnerID());
        // The stored owner is trimmed before comparing, so trailing or leading whitespace returned
        // from storage does not count as a mismatch.
        if (!newOwner.equals(reloaded.getOwnerID().trim())) {
            System.out.println("Error: wrong owner: " + reloaded.getOwnerID());
            return;
        }

        System.out.println("Completed successfully");
    }

    /**
     * Minimal User used only as an identity on lookups. It is a non-static inner class, so each
     * instance needs an enclosing TestCommunityService, which is why it is built inside instance
     * methods. Apart from getObjectID, every getter returns an empty string or null.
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

        public java.util.Date getCreated() {
            return null;
        }

        public java.util.Date getLastModified() {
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
     * Minimal Group, likewise a non-static inner class, holding only the object id given to its
     * constructor; its date and metadata getters all return null.
     */
    public class TestGroup implements Group {

        ObjectID oid = null;

        public TestGroup(ObjectID oid) {
            this.oid = oid;
        }

        public ObjectID getObjectID() {
            return oid;
        }

        public java.util.Date getCreated() {
            return null;
        }

        public java.util.Date getLastModified() {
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
