/*
 * Keeps one community's definition row and its participant permission rows in memory and writes
 * them to a relational database through CommunityBoIbatis, each operation in its own
 * ExecutionContext transaction. State comes either from readCommunityByOid or
 * readCommunityByResource, which replace the definition and the permission list and take a
 * snapshot, or from a new instance whose ids are set by the caller. Participants are then added or
 * removed in the in-memory list only. store() compares that list with the snapshot to delete and
 * insert just the changed permission rows, inserts or updates the definition depending on
 * existsInDB, and takes a fresh snapshot after commit.
 */
package com.ibm.mm.server.persistence.rdbms.service.community;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.community.CommunityInstance;
import com.ibm.mm.framework.persistence.community.ParticipantData;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.RdbmsImplLogger;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CommunityBoIbatis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

public class CommunityInstanceImplRdbms implements CommunityInstance
{

    private static final String                    COPYRIGHT    = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    private static final LogMgr                    LOGGER       = RdbmsImplLogger.get();
    private CommunityDefinitionDB                  communityDefinition;
    /**
     * Set by setOwnerID and setResourceType; store() updates an existing definition row only while
     * this is true, and clears it after commit.
     */
    private boolean                                communityDefinitionChanged = false;
    private List<PermissionDB>                     userPermissions;
    /**
     * References to the entries as last read or stored; null means there is no snapshot, so
     * store() inserts every current entry.
     */
    private List<PermissionDB>                     storedUserPermissions;
    /**
     * Chooses insert or update of the definition in store(); set true after a read or a commit,
     * and reset by setObjectID when the oid changes.
     */
    private boolean                                existsInDB   = false;

    /**
     * A new instance has an empty definition, no snapshot and existsInDB false, so its first
     * store() inserts the definition and all permissions.
     */
    public CommunityInstanceImplRdbms()
    {
        this.communityDefinition = new CommunityDefinitionDB();
        this.userPermissions = new ArrayList<PermissionDB>();
        this.storedUserPermissions = null;
    }

    /**
     * Immutable view of one permission entry, built fresh by getParticipants.
     */
    public static class ParticipantDataImpl implements ParticipantData
    {

        private final String  id;
        private final boolean isGroup;
        private final int     access_level;

        /**
         * Constructor.
         * 
         * @param id           unique Id of the participant
         * @param isGroup      whether this participant is a group or an individual user
         * @param access_level the access level retrieved from the community.
         */
        public ParticipantDataImpl(String id, boolean isGroup, int access_level)
        {
            this.id = id;
            this.isGroup = isGroup;
            this.access_level = access_level;
        }

        @Override
        public int getAccessLevel()
        {
            return this.access_level;
        }

        @Override
        public String getId()
        {
            return this.id;
        }

        @Override
        public boolean isGroup()
        {
            return this.isGroup;
        }

        /**
         * Equality uses the id alone, so a group and a user with the same id compare equal.
         */
        @Override
        public boolean equals(Object obj)
        {
            if (obj instanceof ParticipantData)
            {
                return id.equals(((ParticipantData) obj).getId());
            }
            else
            {
                return false;
            }
        }

    }

    public ObjectID getLinkedObjectID()
    {
        return new ObjectIDImplRdbms(communityDefinition.getResourceOid());
    }

    @Override
    public void setLinkedObjectID(ObjectID linkedObjectId)
    {
        communityDefinition.setResourceOid(linkedObjectId.getIdentifier());
    }

    @Override
    public String getOwnerID()
    {
        return communityDefinition.getOwnerUid();
    }

    @Override
    public void setOwnerID(String ownerId)
    {
        // Community owners are described by uids.
        communityDefinition.setOwnerUid(ownerId);
        communityDefinitionChanged = true;
    }

    public ObjectID getObjectID()
    {
        return new ObjectIDImplRdbms(communityDefinition.getOid());
    }

    /**
     * Only an oid different from the current one is taken and marks the community as new; for
     * example, after reading oid "a", setObjectID("a") keeps the update path, while
     * setObjectID("b") makes the next store() insert.
     */
    public void setObjectID(ObjectID id)
    {
        // a new community ?
        if (communityDefinition.getOid() == null || !communityDefinition.getOid().equals(id.getIdentifier()))
        {
            communityDefinition.setOid(id.getIdentifier());
            existsInDB = false;
        }

    }

    /**
     * Entries match on uid and type together, the type being 1 for a group and 0 for a user; the
     * access level is kept as a decimal string, so 3 becomes "3". The entry records the community
     * oid current at call time, so the object id must be set before participants are added.
     */
    @Override
    public void addParticipant(String theUserId, boolean isGroup, int access_level)
    {
        int isGroupInt = 1;
        if (!isGroup)
            isGroupInt = 0;
        for (PermissionDB p : userPermissions)
        {
            if (p.getParticipantUid().equals(theUserId) && p.getParticipantType() == isGroupInt)
            {
                // The entry is replaced, not changed in place: store() finds changes by comparing
                // entries with its snapshot, which shares the entry objects, so it then deletes
                // the old row and inserts the new one.
                userPermissions.remove(p);
                // Leaving the loop right after removal keeps the for-each iterator from stepping
                // over the modified list.
                break;
            }
        }
        // a new entry must be added
        PermissionDB pDB = new PermissionDB();
        pDB.setParticipantUid(theUserId);
        pDB.setCommunityOid(communityDefinition.getOid());
        pDB.setPermissions("" + access_level);
        pDB.setParticipantType(isGroupInt);
        userPermissions.add(pDB);
    }

    /**
     * Builds a new list on each call; a type of 1 maps to a group, and the permission string is
     * parsed back to an int, so a non-numeric value throws NumberFormatException.
     */
    @Override
    public Collection<ParticipantData> getParticipants()
    {
        Collection<ParticipantData> result = new ArrayList<ParticipantData>();
        for (PermissionDB p : userPermissions)
        {
            boolean isGroup = false;
            if (p.getParticipantType() == 1)
            {
                isGroup = true;
            }
            result.add(new ParticipantDataImpl(p.getParticipantUid(), isGroup, Integer.parseInt(p.getPermissions())));
        }
        return result;
    }

    /**
     * Keeps the last entry whose uid matches, of either type, and removes only that one per call.
     */
    @Override
    public void removeParticipants(String theUserId)
    {
        PermissionDB toDelete = null;
        for (PermissionDB p : userPermissions)
        {
            if (p.getParticipantUid().equals(theUserId))
            {
                toDelete = p;
            }
        }
        if (toDelete != null)
        {
            userPermissions.remove(toDelete);
        }
    }

    /**
     * After this, the next store() deletes every row in the snapshot.
     */
    public void removeParticipants()
    {
        userPermissions.clear();
    }

    /**
     * For example, with snapshot {A, B} and list {B, C}, A is deleted and C inserted while B is
     * left alone.
     */
    @Override
    public void store() throws DataBackendException, ConcurrentModificationException
    {

        // only permissions changed since the last store or read are written
        List<PermissionDB> permArrayToAdd = new ArrayList<PermissionDB>();
        List<PermissionDB> permArrayToRemove = new ArrayList<PermissionDB>();
        if (storedUserPermissions != null)
        {
            for (PermissionDB p : userPermissions)
            {
                if (!storedUserPermissions.contains(p))
                {
                    permArrayToAdd.add(p);
                }
            }
            for (PermissionDB p : storedUserPermissions)
            {
                if (!userPermissions.contains(p))
                {
                    permArrayToRemove.add(p);
                }
            }
        }
        else
        {
            // Without a snapshot the live list itself is inserted in full.
            permArrayToAdd = userPermissions;
        }

        ExecutionContext ec = new ExecutionContext();
        ec.open();
        try
        {
            CommunityBoIbatis boImpl = new CommunityBoIbatis(ec);
            ec.begin();
            if (!existsInDB)
            {
                boImpl.insertCommunityDefinition(communityDefinition);
            }
            else
            {
                if (communityDefinitionChanged)
                {
                    // The modification time is kept as epoch milliseconds.
                    communityDefinition.setModified(System.currentTimeMillis());
                    boImpl.updateCommunityDefinition(communityDefinition);
                }
            }
            
            // Deletes run before inserts, so a participant replaced by addParticipant has its old
            // row, matched by uid and community oid, removed before the new row goes in.
            for (PermissionDB p : permArrayToRemove)
            {
                boImpl.deletePermission(p.getParticipantUid(), p.getCommunityOid());
            }
            for (PermissionDB p : permArrayToAdd)
            {
                boImpl.insertPermission(p);
            }
            ec.commit();
            // Flags and snapshot change only after a successful commit, so a failed store() leaves
            // the same differences to be written by the next call.
            existsInDB = true;
            this.communityDefinitionChanged = false;
            storedUserPermissions = clonePermissionList(userPermissions);
        }
        catch (DataBackendException e)
        {
            // Rolling back before rethrowing keeps a partly written definition or permission set
            // out of the database.
            ec.rollback();
            throw e;
        }
        finally
        {
            ec.close();
        }
    }

    /**
     * Removes the community by oid only; the in-memory definition, list and existsInDB are left as
     * they were.
     */
    @Override
    public void delete() throws DataBackendException, ConcurrentModificationException
    {
        ExecutionContext ec = new ExecutionContext();
        ec.open();
        try
        {
            CommunityBoIbatis boImpl = new CommunityBoIbatis(ec);
            ec.begin();
            boImpl.deleteCommunity(communityDefinition.getOid());
            ec.commit();
        }
        catch (DataBackendException e)
        {
            ec.rollback();
            throw e;
        }
        finally
        {
            ec.close();
        }
    }

    public boolean existsInDB()
    {
        return existsInDB;
    }

    /**
     * Created and modified times are stored as epoch milliseconds.
     */
    public Date getCreated()
    {
        return new Date(communityDefinition.getCreated());
    }

    public Date getLastModified()
    {
        return new Date(communityDefinition.getModified());
    }

    public String getResourceType()
    {
        return communityDefinition.getResourceType();
    }

    public void setResourceType(String theResourceType)
    {
        communityDefinition.setResourceType(theResourceType);
        communityDefinitionChanged = true;
    }

    public ObjectID getUser()
    {
        return new ObjectIDImplRdbms(communityDefinition.getOwnerUid());
    }

    public void setUser(ObjectID userId)
    {
        communityDefinition.setOwnerUid(userId.getIdentifier());
    }

    /**
     * Replaces the definition with the row found for the resource; if none exists, null is
     * returned and the definition field is left null. Otherwise the permissions are loaded in a
     * second transaction and this instance is returned.
     */
    public CommunityInstance readCommunityByResource(String theResourceOid) throws DataBackendException
    {

        ExecutionContext ec = new ExecutionContext();
        ec.open();

        try
        {
            CommunityBoIbatis boImpl = new CommunityBoIbatis(ec);
            ec.begin();
            communityDefinition = boImpl.readCommunityDefinitionByResource(theResourceOid);
            ec.commit();
        }
        catch (DataBackendException e)
        {
            ec.rollback();
            throw e;
        }
        finally
        {
            ec.close();
        }
        if (communityDefinition == null)
        {
            return null;
        }
        readCommunityPermissionsFromDB();
        return this;
    }

    public CommunityInstanceImplRdbms readCommunityByOid(String theOid) throws DataBackendException
    {
        ExecutionContext ec = new ExecutionContext();
        ec.open();
        try
        {
            CommunityBoIbatis boImpl = new CommunityBoIbatis(ec);
            ec.begin();
            communityDefinition = boImpl.readCommunityDefinitionByOid(theOid);
            ec.commit();
        }
        catch (DataBackendException e)
        {
            ec.rollback();
            throw e;
        }
        finally
        {
            ec.close();
        }
        if (communityDefinition == null)
        {
            return null;
        }
        readCommunityPermissionsFromDB();
        return this;
    }

    /**
     * Replaces userPermissions with the rows for the current oid, then snapshots them and marks
     * the community as stored so the next store() only writes changes.
     */
    private void readCommunityPermissionsFromDB() throws DataBackendException
    {

        ExecutionContext ec = new ExecutionContext();
        ec.open();
        try
        {
            CommunityBoIbatis boImpl = new CommunityBoIbatis(ec);
            ec.begin();
            userPermissions = boImpl.readCommunityPermissions(communityDefinition.getOid());
            ec.commit();
        }
        catch (DataBackendException e)
        {
            ec.rollback();
            throw e;
        }
        finally
        {
            ec.close();
            storedUserPermissions = clonePermissionList(userPermissions);
            existsInDB = true;
        }
    }

    /**
     * Copies references into a new list, so later adds and removes on userPermissions leave the
     * snapshot unchanged while the entries themselves are shared.
     */
    private List<PermissionDB> clonePermissionList(List<PermissionDB> toClone)
    {
        List<PermissionDB> cloneArray = new ArrayList<PermissionDB>();
        for (PermissionDB p : toClone)
        {
            cloneArray.add(p);
        }
        return cloneArray;
    }

    /**
     * Reads the owned definitions and the owner's permission rows in two transactions on one
     * context, then loads each community through readCommunityByOid with its own transactions
     * after that context is closed. Owned communities come first, then one instance per permission
     * row, so a community can appear more than once.
     */
    public static Collection<CommunityInstance> readCommunitiesByOwner(String theOwner) throws DataBackendException
    {
        Collection<CommunityDefinitionDB> cDefsDB = null;
        Collection<CommunityInstance> result = null;
        List<String> cOids = new ArrayList<String>();

        ExecutionContext ec = new ExecutionContext();
        ec.open();
        try
        {
            CommunityBoIbatis boImpl = new CommunityBoIbatis(ec);
            ec.begin();
            cDefsDB = boImpl.readCommunityDefinitionsByOwner(theOwner);
            ec.commit();

            ec.begin();
            List<PermissionDB> perm = boImpl.readPermissions(theOwner);
            ec.commit();

            for (PermissionDB p : perm)
            {
                cOids.add(p.getCommunityOid());
            }
        }
        catch (DataBackendException e)
        {
            ec.rollback();
            throw e;
        }
        finally
        {
            ec.close();
        }
        result = new ArrayList<CommunityInstance>();
        for (CommunityDefinitionDB cd : cDefsDB)
        {
            CommunityInstanceImplRdbms cOwned = new CommunityInstanceImplRdbms();
            cOwned.readCommunityByOid(cd.getOid());
            result.add(cOwned);
        }

        for (String c : cOids)
        {
            CommunityInstanceImplRdbms cOwned = new CommunityInstanceImplRdbms();
            cOwned.readCommunityByOid(c);
            result.add(cOwned);
        }

        return result;
    }
}
