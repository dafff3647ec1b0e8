/*
 * Declares persistence for permission records and community definitions, with oids passed as plain
 * Strings. A permission is addressed by a resource oid and a participant oid. Permissions can be
 * read or deleted one at a time, per community, or per resource. Community definitions are read by
 * resource, by oid or by owner, and are written whole. Every method reports failure through
 * DataBackendException.
 */
package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;

import java.util.List;

public interface CommunityDao {

    static final String COPYRIGHT = "Licensed Materials - Property of ExampleSoft, , (C) 5724-U69 Copyright ExampleSoft Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with ExampleSoft Ltd."; //$NON-NLS-1$

     public void insertPermission(PermissionDB permissionDB) throws DataBackendException;
     
     /**
      * The resource oid and participant oid pair identifies one permission. deletePermission below
      * takes the same pair.
      */
     public PermissionDB readPermission(String resourceOid, String participantOid) throws DataBackendException;
     
     /**
      * Takes a user oid and a list of group oids with the resource oid and returns a list, so more
      * than one PermissionDB can come back.
      */
     public List<PermissionDB> readPermissionForUserAndGroups(String userOid, String resourceOid, List<String> groupOids) throws DataBackendException;
     
     public void deletePermission(String resourceOid, String participantOid) throws DataBackendException;

     public List<PermissionDB> readCommunityPermissions(String communityOid) throws DataBackendException;
     
     public void deleteCommunityPermissions(String communityOid) throws DataBackendException;

     /**
      * Reads and deletes here are scoped to one resource oid, not to a community or to a single
      * participant.
      */
     public List<PermissionDB> readPermissions(String resourceOid) throws DataBackendException;
     
     public void deletePermissions(String resourceOid) throws DataBackendException;

     public CommunityDefinitionDB readCommunityDefinitionByResource(String resourceOid) throws DataBackendException;
     
     /**
      * 
      * @param definitionOid the identifying OID for the community definition
      * @return a CommunityDefinitionDB representing the identified community
      * @throws DataBackendException if fails
      */
     public CommunityDefinitionDB readCommunityDefinitionByOid(String definitionOid) throws DataBackendException;

     /**
      * 
      * @param ownerOid the id of the user that owns the communities to be found
      * @return a List of CommunityDefinitionDB representing the matching communities
      * @throws DataBackendException if fails
      */
     public List<CommunityDefinitionDB> readCommunityDefinitionsByOwner(String ownerOid) throws DataBackendException;

     public void insertCommunityDefinition(CommunityDefinitionDB communityDefinitionDB) throws DataBackendException;
     
     public void updateCommunityDefinition(CommunityDefinitionDB communityDefinitionDB) throws DataBackendException;

     /**
      * Takes a whole community definition and is kept separate from updateCommunityDefinition.
      */
     public void updatePagesCommunity(CommunityDefinitionDB communityDefinitionDB) throws DataBackendException;

     /**
      * Unlike insert and update, deletion takes only the definition oid as a String.
      */
     public void deleteCommunityDefinition(String oid) throws DataBackendException;

     /**
      * Returns ObjectID values, while every other method here works with oids as Strings.
      */
     public List<ObjectID> readResourceIdsViaAclForParticipant(String participantOid) throws DataBackendException; 

}
