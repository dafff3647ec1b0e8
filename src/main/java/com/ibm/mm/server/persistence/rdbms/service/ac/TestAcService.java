package com.ibm.mm.server.persistence.rdbms.service.ac;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.RoleBlock;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.MemberData;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.PersistenceIdentificationServiceImpl;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationPersistenceProviderImplRdbms;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Test AC service implementation. NOT PRODUCT CODE!
 */
public class TestAcService {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " //$NON-NLS-1$
            + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users " //$NON-NLS-1$
            + "Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule " //$NON-NLS-1$
            + "Contract with Example Corp.";

    /**
     * Sets both system properties and installs the identification service on Activator before
     * runTest, so everything created inside runTest finds them already in place.
     */
    public static void main(String[] args) {
        System.out.println("Starting test"); //$NON-NLS-1$
        System.setProperty("com.ibm.mashups.configuration.path", "C:\\ibm-mm\\runtime\\tomcat\\conf"); //$NON-NLS-1$ //$NON-NLS-2$
        System.setProperty("com.ibm.mm.framework.platform", "com.ibm.mm.framework.platform.GenericWebAppServerPlatform"); //$NON-NLS-1$ //$NON-NLS-2$

        Activator.MOCK_ID_SERVICE = new PersistenceIdentificationServiceImpl();

        // Any exception, including the DataBackendException thrown by a failed check, is only
        // printed and the run still reaches "Finished test". A passing run is one with no stack
        // trace between the two messages.
        try {
            new TestAcService().runTest();
        } catch (Exception e) {
			e.printStackTrace();
		}

        System.out.println("Finished test"); //$NON-NLS-1$
    }

    /**
     * Round-trips one AC object through store and reload several times. Each check throws
     * DataBackendException naming the first mismatch, so the sequence stops at the first failure.
     * Later steps depend on the state left by earlier ones, so the steps cannot be reordered.
     */
    public void runTest() throws Exception {
        NavigationPersistenceProviderImplRdbms npp = new NavigationPersistenceProviderImplRdbms();
        NavigationHomeImplRdbms navTreeHome = (NavigationHomeImplRdbms) npp.getResourceHome();

        AcPersistenceProviderImplRdbms app = new AcPersistenceProviderImplRdbms();
        AcInstanceHomeImplRdbms acHome = (AcInstanceHomeImplRdbms) app.getResourceHome();

        // The same ID is used for the page and for the AC lookups, because the AC object is found
        // by the page's ID.
        TypedObjectIDImpl goid = new TypedObjectIDImpl("page1ID", "", ResourceType.PAGE); //$NON-NLS-1$ //$NON-NLS-2$
        // TestUser is an inner class, so it needs an enclosing instance; that is why "this.new" is
        // used.
        User testUser1 = this.new TestUser(new ObjectIDImplRdbms("user1uniqueID", "")); //$NON-NLS-1$

        // first try to delete the page
        PageInstance page = navTreeHome.find(testUser1, null, goid);
        // Removes leftovers from an earlier run, page first and then the AC object, so that the
        // count checks below start from zero.
        if (page != null)
            page.delete();

        // now delete the AC object
        AcInstance acInst = acHome.find(testUser1, null, goid);
        if (acInst != null)
            acInst.delete();

        // now create a page
        page = navTreeHome.create(testUser1, null, 1);
        // Replaces the ID given by create with goid so that acHome.find(..., goid) later locates
        // this page.
        page.setObjectID(goid);
        page.setUser(testUser1.getObjectID());
        page.setParentObjectID(new ObjectIDImplRdbms(
                "USER_NAVTREE_ROOT_OID000000000000000")); //$NON-NLS-1$
        page.store();

        // ac is created automatically, but part of the page, so find it
        acInst = acHome.find(testUser1, null, goid);


        // now create an inheritance block
        RoleBlock block = acInst.createRoleBlock(AcBlockType.INHERITANCE, AcPermission.EDITOR);



        // now create a role
        RoleInstance role = acInst.createRole("testRole"); //$NON-NLS-1$
        // Two members are added here, which is the count of 2 checked after the first reload.
        role.addMember("testuser2", false); //$NON-NLS-1$
        role.addMember("testuser3", false); //$NON-NLS-1$
        role.addPermission(AcPermission.USER);

        // now save the ac obj
        acInst.store();

        // reload the ac instance
        acInst = acHome.find(testUser1, null, goid);

        // now check the object - role blocks
        if (acInst.getRoleBlocks().size() != 1)
            throw new DataBackendException("wrong number of role blocks"); //$NON-NLS-1$
        // This passes only if a block created before store compares equal to its reloaded copy.
        if (!acInst.getRoleBlocks().contains(block))
            throw new DataBackendException("missing role block"); //$NON-NLS-1$

        // now check roles
        List roles = acInst.getRoles();
        if (roles.size() != 1)
            throw new DataBackendException("missing role"); //$NON-NLS-1$
        // The size check above guarantees exactly one role, so index 0 is that role.
        role = (RoleInstance) roles.get(0);
        if (!role.getName().equals("testRole")) //$NON-NLS-1$
            throw new DataBackendException("bad role name"); //$NON-NLS-1$
        if (role.getPermissions().size() != 1)
            throw new DataBackendException("wrong role permissions"); //$NON-NLS-1$
        if (!role.getPermissions().contains(AcPermission.USER))
            throw new DataBackendException("wrong role permissions2"); //$NON-NLS-1$
        if (role.getMembers().size() != 2)
            throw new DataBackendException("wrong number members: " + role.getMembers().size()); //$NON-NLS-1$

        // remove a role member and add a role permission
        Iterator it = role.getMembers().iterator();
        // Which member is removed depends on iteration order. Only the remaining count (2 - 1 = 1)
        // is checked later, so any member will do.
        MemberData memToRemove = (MemberData) it.next();
        role.removeMember(memToRemove.getId());
        // After the next store, the permissions are expected to be USER and MANAGER, a size of 2.
        role.addPermission(AcPermission.MANAGER);

        // save again
        acInst.store();

        // reload the ac instance
        acInst = acHome.find(testUser1, null, goid);

        // now check the object - role blocks
        if (acInst.getRoleBlocks().size() != 1)
            throw new DataBackendException("wrong number of role blocks"); //$NON-NLS-1$
        if (!acInst.getRoleBlocks().contains(block))
            throw new DataBackendException("missing role block"); //$NON-NLS-1$

        // now check roles
        roles = acInst.getRoles();
        if (roles.size() != 1)
            throw new DataBackendException("missing role"); //$NON-NLS-1$
        role = (RoleInstance) roles.get(0);
        if (!role.getName().equals("testRole")) //$NON-NLS-1$
            throw new DataBackendException("bad role name"); //$NON-NLS-1$
        if (role.getPermissions().size() != 2)
            throw new DataBackendException("wrong role permissions: " + role.getPermissions().size()); //$NON-NLS-1$
        if (!role.getPermissions().contains(AcPermission.USER))
            throw new DataBackendException("wrong role permissions2"); //$NON-NLS-1$
        if (!role.getPermissions().contains(AcPermission.MANAGER))
            throw new DataBackendException("wrong role permissions2"); //$NON-NLS-1$
        if (role.getMembers().size() != 1)
            throw new DataBackendException("wrong number members: " + role.getMembers().size()); //$NON-NLS-1$

        // now change ownership and the role name
        acInst.setOwner("new owner"); //$NON-NLS-1$
        // The role is changed on the reloaded instance; acInst.store() below must persist role
        // changes as well as the owner.
        role.setName("new role name"); //$NON-NLS-1$

        // save again
        acInst.store();

        // reload the ac instance
        acInst = acHome.find(testUser1, null, goid);

        // now check the object - owner
        if (!acInst.getOwner().equals("new owner")) //$NON-NLS-1$
            throw new DataBackendException("wrong owner"); //$NON-NLS-1$

        // now check the object - role blocks
        if (acInst.getRoleBlocks().size() != 1)
            throw new DataBackendException("wrong number of role blocks"); //$NON-NLS-1$
        if (!acInst.getRoleBlocks().contains(block))
            throw new DataBackendException("missing role block"); //$NON-NLS-1$

        // now check roles
        roles = acInst.getRoles();
        if (roles.size() != 1)
            throw new DataBackendException("missing role"); //$NON-NLS-1$
        role = (RoleInstance) roles.get(0);
        if (!role.getName().equals("new role name")) //$NON-NLS-1$
            throw new DataBackendException("bad role name"); //$NON-NLS-1$
        if (role.getPermissions().size() != 2)
            throw new DataBackendException("wrong role permissions"); //$NON-NLS-1$
        if (role.getMembers().size() != 1)
            throw new DataBackendException("wrong number members: " + role.getMembers().size()); //$NON-NLS-1$

        // now delete the role from the ac ... we should clear all role from the ac object

        acInst.removeRole(role);

        // save again
        acInst.store();

        // reload the ac instance
        acInst = acHome.find(testUser1, null, goid);

        // now check the object - owner
        if (!acInst.getOwner().equals("new owner")) //$NON-NLS-1$
            throw new DataBackendException("wrong owner"); //$NON-NLS-1$

        // now check the object - role blocks
        if (acInst.getRoleBlocks().size() != 1)
            throw new DataBackendException("wrong number of role blocks"); //$NON-NLS-1$
        if (!acInst.getRoleBlocks().contains(block))
            throw new DataBackendException("missing role block"); //$NON-NLS-1$

        // now check roles
        roles = acInst.getRoles();
        // After removeRole and store, no roles remain, while the role block and the owner stay as
        // before.
        if (roles.size() != 0)
            throw new DataBackendException("too many roles"); //$NON-NLS-1$

        // final test - delete the AC object ... Ownership should be reset to the page user, and the role blocks
        // will be deleted
        acInst.delete();

        // reload the ac instance
        acInst = acHome.find(testUser1, null, goid);

        // now check the object - role blocks
        if (acInst.getRoleBlocks().size() != 0)
            throw new DataBackendException("wrong number of role blocks"); //$NON-NLS-1$

        // now check roles
        roles = acInst.getRoles();
        if (roles.size() != 0)
            throw new DataBackendException("too many roles"); //$NON-NLS-1$

        // now check the object - owner
        if (!acInst.getOwner().equals("user1uniqueID")) //$NON-NLS-1$
            throw new DataBackendException("wrong owner"); //$NON-NLS-1$

    }

    /**
     * Minimal User for the test. Only getObjectID carries data; the string getters return "" and
     * the date and metadata getters return null.
     */
    public class TestUser implements User {
        ObjectID oid = null;

        public TestUser(ObjectID oid) {
            this.oid = oid;
        }

        public String getEmail() {
            return ""; //$NON-NLS-1$
        }

        public String getLoginName() {
            return ""; //$NON-NLS-1$
        }

        public String getCN() {
            return ""; //$NON-NLS-1$
        }

        public String getSN() {
            return ""; //$NON-NLS-1$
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

        @Override
        public ObjectID getObjectID() {
            return oid;
        }
    }

    /**
     * Minimal Group in the same style as TestUser: only getObjectID carries data, and everything
     * else returns null.
     */
    public class TestGroup implements Group {
        ObjectID oid = null;

        public TestGroup(ObjectID oid) {
            this.oid = oid;
        }

        @Override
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
