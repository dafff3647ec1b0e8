/*
 * Builds and looks up community instances backed by relational storage. Both create methods make a
 * fresh CommunityInstanceImplRdbms and give it an ObjectID: one asks the IdentificationService for
 * a new ID, the other takes the caller's. Every lookup hands an identifier string to a read method
 * of CommunityInstanceImplRdbms. find(ObjectID) routes through find(user, groups, id), and exists,
 * delete and the collection find build on it, treating a null result as not found.
 */
package com.ibm.mm.server.persistence.rdbms.service.community;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.community.CommunityInstance;
import com.ibm.mm.framework.persistence.community.CommunityInstanceHome;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Community instance home implementation using RDBMS persistence
 * 
 */
public class CommunityInstanceHomeImplRdbms implements CommunityInstanceHome {

    /**
     * Used only by the no-argument create() to generate new IDs.
     */
    IdentificationService idService = null;

    /**
     * Create a community instance home
     * 
     * @param idService
     *            service used to generate object IDs for new instances
     */
    public CommunityInstanceHomeImplRdbms(IdentificationService idService) {
        this.idService = idService;
    }

    public CommunityInstance create() {
        CommunityInstanceImplRdbms instance = new CommunityInstanceImplRdbms();
        // automatically create an ObjectID for the new community instance
        ObjectID id = this.idService.generateID();
        instance.setObjectID(id);
        return instance;
    }

    /**
     * Takes the caller's ID as given and does not consult idService.
     */
    public CommunityInstance create(ObjectID id) {
        CommunityInstanceImplRdbms instance = new CommunityInstanceImplRdbms();
        instance.setObjectID(id);
        return instance;
    }

    // Note, that the impl doesn't use the group list
    public Iterator<CommunityInstance> getAllCommunityInstancesByOwner(
            User user, List<Group> groups) throws DataBackendException {
        return CommunityInstanceImplRdbms.readCommunitiesByOwner(
                user.getObjectID().getIdentifier()).iterator();
    }

    public void delete(ObjectID id) throws DataBackendException,
            ConcurrentModificationException {
        // Looks up first and deletes through the instance itself, so an unknown ID is ignored
        // instead of raising an error.
        CommunityInstance instance = (CommunityInstance) find(id);
        if (instance != null) {
            instance.delete();
        }

    }

    public boolean exists(ObjectID id) throws DataBackendException {
        CommunityInstance instance = (CommunityInstance) find(id);
        return (instance != null);
    }

    public Resource find(ObjectID id) throws DataBackendException {
        return find(null, null, id);
    }

    // Note, that the impl doesn't use the user or the group list
    public CommunityInstance find(User user, List<Group> groups, ObjectID id)
            throws DataBackendException {
        CommunityInstanceImplRdbms instance = new CommunityInstanceImplRdbms();
        // The fresh instance serves only as the reader, and the callers here treat a null return
        // as not found.
        return instance.readCommunityByOid(id.getIdentifier());
    }

    public List<Resource> find(Collection<ObjectID> ids)
            throws DataBackendException {
        ArrayList<Resource> instances = new ArrayList<Resource>();
        // Resolves IDs one at a time and skips any with no match, so three IDs with one unknown
        // yield a list of two resources.
        Iterator<ObjectID> i = ids.iterator();
        while (i.hasNext()) {
            ObjectID id = (ObjectID) i.next();
            Resource community = find(id);
            if (community != null) {
                instances.add(community);
            }
        }

        return instances;
    }

    public Collection<Exception> getCurrentExceptions() {
        // Returns null rather than an empty collection, so callers must check for null.
        return null;
    }

    // Note, that the impl doesn't use the user or the group list
    public CommunityInstance findByLinkedOID(User user, List<Group> groups,
            ObjectID id) throws DataBackendException {
        CommunityInstanceImplRdbms instance = new CommunityInstanceImplRdbms();
        // Matches on the identifier of the linked resource rather than on the community's own ID.
        return instance.readCommunityByResource(id.getIdentifier());
    }

}
