package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.SpaceDao;
import com.ibm.mm.server.persistence.rdbms.model.LocaleOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.SpaceNodeDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 Dao implementation that exposes Space Data Access Object functions using SQL mapped statements.
 The queries themselves live in the SqlMap configuration and are referenced here by their names.
 */
public class SpaceDaoSqlMap extends BaseDao implements SpaceDao {
    
    private static final String COPYRIGHT                   = 
        "Licensed Materials - Property of IBM, , " +
        "(C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. " +
        "US Government Users Restricted Rights - Use, duplication or disclosure " + 
        "restricted by GSA ADP Schedule Contract with IBM Corp.";
    
    /**
     * The logger uses the same message bundle as the DataBackendException keys thrown below.
     */
    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                                 SpaceDaoSqlMap.class);
    
/********************************************************************************************************/

    /**
     * constructor which is passed the daoManager that provides the SqlMapExecutor instances
     * used to run the queries.
     * @param daoManager
     */
    public SpaceDaoSqlMap(DaoManager daoManager) {
        // BaseDao keeps the manager, and getSqlMapExecutor hands out the executor used by every
        // method here.
        super(daoManager);
    }
    
/********************************************************************************************************/

    /**
     * Deletes the space node (and locale/metadata entries) associated with the
     * database representation passed into the method.
     * @param nodeDB    - the represented space to remove
     */
    @Override
    public void deleteSpace(SpaceNodeDB nodeDB) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("deleteSpace(nodeDB)");
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();
            // delete all metadata relation for the space
            sqlMapTemplate.delete("deleteSpaceMetadata", nodeDB);
            // delete all locale relation for the space
            sqlMapTemplate.delete("deleteSpaceLocales", nodeDB);
            // finally remove the node itself
            sqlMapTemplate.delete("deleteSpaceNode", nodeDB);
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "deleteSpace");
            // The SQLException goes only to logSqlException, so its details end up in the log and
            // not in the thrown exception. The other methods here follow the same rule.
            throw new DataBackendException("RDBMS_SPACE_DELETE_ERROR_1", new Object[] { nodeDB }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        // This line is reached only on success. The failure path leaves through the throw above
        // without a trace exit.
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("deleteSpace(nodeDB)");
    }

/********************************************************************************************************/

    /**
     * Updates the space node information for update in the database.
     * @param nodeDB    - the represented space to update
     */
    @Override
    public void updateSpaceNode(SpaceNodeDB nodeDB) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("updateSpaceNode(nodeDB)");
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();
            // update the space node with new values
            sqlMapTemplate.insert("updateSpaceNode", nodeDB);
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "updateSpaceNode");
            throw new DataBackendException("RDBMS_SPACE_UPDATE_ERROR_1", new Object[] { nodeDB }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("updateSpaceNode(nodeDB)");
    }

/********************************************************************************************************/

    /**
     * Updates the space node locale descriptor information for the represented DB node.
     * @param nodeDB
     * @throws DataBackendException
     */
    @Override
    public void updateSpaceLocales(SpaceNodeDB nodeDB) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("updateSpaceLocales(nodeDB)");
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            // to simplify update concerns, delete list, then insert all those still passed in the list
            sqlMapTemplate.delete("deleteSpaceLocales", nodeDB);
            // The old rows are removed first and the list is then written in full, so an empty
            // locale list leaves the space with no locale rows. If an insert fails partway, this
            // method does not restore the deleted rows.
            for (LocaleOwnerDescriptorDB localeDB : nodeDB.getLocales()) {
                sqlMapTemplate.insert("insertSpaceLocale", localeDB);
            }
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "updateSpaceLocales");
            throw new DataBackendException("RDBMS_SPACE_LOCALE_UPDATE_ERROR_1", new Object[] { nodeDB }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("updateSpaceLocales(nodeDB)");
    }

/********************************************************************************************************/

    /**
     * Updates the space node metadata descriptor information for the represented DB node.
     * @param nodeDB
     * @throws DataBackendException
     */
    @Override
    public void updateSpaceMetadata(SpaceNodeDB nodeDB) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("updateSpaceMetadata(nodeDB)");
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            // to simplify update concerns, delete list, then insert all those still passed in the list
            sqlMapTemplate.delete("deleteSpaceMetadata", nodeDB);
            // This uses the same delete-then-reinsert rule as the locales. An empty metadata list
            // leaves the space with no metadata rows.
            for (MetadataOwnerDescriptorDB meta : nodeDB.getMetadata()) {
                // null or empty values are stored as the internal _BLANK_ marker
                final String value = meta.getValue();
                // The database stores "_BLANK_" in place of a null or empty value, and every read
                // path here turns it back into "". A value that came in as null therefore ends up
                // as "", not null, once this method returns.
                if ((value == null) || ("".equals(value)))
                    meta.setValue("_BLANK_");
                sqlMapTemplate.insert("insertSpaceMetadata", meta);
                // if we changed it to BLANK, set it back to "" for this internal representation
                if ("_BLANK_".equals(meta.getValue())) meta.setValue(""); 
            }
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "updateSpaceMetadata");
            throw new DataBackendException("RDBMS_SPACE_METADATA_UPDATE_ERROR_1", new Object[] { nodeDB }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("updateSpaceMetadata(nodeDB)");
    }

/********************************************************************************************************/

    /**
     * Inserts the represented space node into the database using the DB node passed in to the method
     * @param nodeDB    - the represented space to insert
     */
    @Override
    public void insertSpaceNode(SpaceNodeDB nodeDB) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("insertSpaceNode(nodeDB)");
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            // insert the space node itself
            sqlMapTemplate.insert("insertSpaceNode", nodeDB);
            // insert all of the relations
                // locales
            for (LocaleOwnerDescriptorDB localeDB : nodeDB.getLocales()) {
                sqlMapTemplate.insert("insertSpaceLocale", localeDB);
            }
                // metadata descriptors
            for (MetadataOwnerDescriptorDB meta : nodeDB.getMetadata()) {
                // null or empty values are stored as the internal _BLANK_ marker
                final String value = meta.getValue();
                // This uses the same "_BLANK_" rule as updateSpaceMetadata, so a space written by
                // either path reads back the same way. The marker is swapped in only for the
                // insert and then swapped back, so the caller's descriptor keeps "" afterwards.
                if ((value == null) || ("".equals(value)))
                    meta.setValue("_BLANK_");
                sqlMapTemplate.insert("insertSpaceMetadata", meta);
                // if we changed it to BLANK, set it back to "" for this internal representation
                if ("_BLANK_".equals(meta.getValue())) meta.setValue(""); 
            }

        }
        catch (SQLException sqle) {
            logSqlException(sqle, "insertSpaceNode");
            throw new DataBackendException("RDBMS_SPACE_INSERT_ERROR_1", new Object[] { nodeDB }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("insertSpaceNode(nodeDB)");
    }

/********************************************************************************************************/

    /**
     * Reads all space information from the database that this user owns, building their representation
     * in our list of database nodes.
     * @param ownerUid  - the id of the owner of the returned spaces
     * @return list of representative database nodes
     */
    @Override
    public List<SpaceNodeDB> readSpacesByOwner(String ownerUid) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("readSpacesByOwner(ownerUid)");
        List<SpaceNodeDB> spaceList = null;
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            spaceList = sqlMapTemplate.queryForList("readSpaceNodesByOwner", ownerUid);
            // No owned spaces gives null, not an empty list, and the trace exit is skipped on this
            // path.
            if ((spaceList == null) || (spaceList.size() == 0)) 
                return null;

            // finally, batch read locales and metadata for all the results
            Map<String,List<String>> relMap = new HashMap<String,List<String>>(1);
            List<String> idList = new ArrayList<String>();
            for (SpaceNodeDB space : spaceList)
                idList.add(space.getId());
            // Both batch statements read the same "spaceIdList" key, so a single map serves the
            // locale and metadata queries.
            relMap.put("spaceIdList", idList);
            // read all related items
            List<LocaleOwnerDescriptorDB> localeList = 
                sqlMapTemplate.queryForList("batchReadSpaceLocales", relMap);
            List<MetadataOwnerDescriptorDB> metadataList = 
                sqlMapTemplate.queryForList("batchReadSpaceMetadata", relMap);
            // merge our collection dbs of locales & metadata with spaces from above
            mergeResultsLocalesMetadata(spaceList, localeList, metadataList);
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "readSpacesByOwner");
            throw new DataBackendException("RDBMS_SPACE_READ_BYOWNER_ERROR_1", new Object[] { ownerUid }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("readSpacesByOwner(ownerUid)");
        return spaceList;
    }

/********************************************************************************************************/

    /**
     * Read a space representation from the repository using it's identity and return it to the calling 
     * method.
     * @param id    - the database id of an object in our repository
     * @return a SpaceNodeDB representation of the id'd object.
     * @throws DataBackendException
     */
    @Override
    public SpaceNodeDB readSpaceByOid(String id) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("readSpaceByOid(id)");
        SpaceNodeDB space = null;
        // reject missing ids and ids longer than 64 characters
        if ((id == null) || (id.length() > 64)) 
            return null;
        // the fake space has its own identifier and is read by a separate query
        if ("FAKE_SPACE".equals(id))
            return readFakeSpace();
        
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            // read the space itself and it's localeset
            space = (SpaceNodeDB)sqlMapTemplate.queryForObject("readSpaceAndLocales", id);
            // Not found gives null. initializeFromDB and the metadata read run only for a row that
            // exists.
            if (space == null) return null;
            // initialize the node from its database values
            space.initializeFromDB();
            // read it's metadata separately
            List<MetadataOwnerDescriptorDB> metaList = sqlMapTemplate.queryForList("readSpaceMetadata", space);
            // fixup all blanks
            for (MetadataOwnerDescriptorDB meta : metaList) {
                // Turns the stored "_BLANK_" marker back into the "" the callers see.
                if ("_BLANK_".equals(meta.getValue()))
                    meta.setValue("");
            }

            // set metadata in node
            space.setMetadataList(metaList);
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "readSpaceByOid");
            throw new DataBackendException("RDBMS_SPACE_READ_BYID_ERROR_1", new Object[] { id }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("readSpaceByOid(id)");
        return space;
    }

/********************************************************************************************************/

    /**
     * read the fake space representation from the repository and return it to the calling 
     * method.
     * @return a SpaceNodeDB representation of the fake space.
     * @throws DataBackendException
     */
    @Override
    public SpaceNodeDB readFakeSpace() throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("readFakeSpace()");
        SpaceNodeDB space = null;
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            // This statement takes no parameter, and a missing row gives null.
            space = (SpaceNodeDB)sqlMapTemplate.queryForObject("readFakeSpace");
            if (space == null) return null;   
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "readFakeSpace");
            // This reuses the by-ID read message key, with "fake space" as its argument in place
            // of an ID.
            throw new DataBackendException("RDBMS_SPACE_READ_BYID_ERROR_1", new Object[] { "fake space" }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("readFakeSpace()");
        return space;
    }

/********************************************************************************************************/

    /**
     * Read a list of space representations from the repository using the identities from the
     * list of ids passed in to the method. 
     * @param idList   - a list of database ids for objects in our repository
     * @return a list of SpaceNodeDB representations of the id'd object.
     * @throws DataBackendException
     */
    @Override
    public List<SpaceNodeDB> readSpacesByOids(List<String> idList) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("readSpacesByOids(ids)");
        // An empty or null ID list gives an empty list without a query. A null result from the
        // query further down gives null.
        if ((idList == null) || (idList.size() == 0))
            return new ArrayList<SpaceNodeDB>(0);

        List<SpaceNodeDB> spaceList = null;
        Map<String,List<String>> idListMap = new HashMap<String,List<String>>(1);
        // This is the same "spaceIdList" key the batch statements expect, so
        // "batchReadSpaceMetadata" can reuse this map.
        idListMap.put("spaceIdList", idList);

        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            // get the collection of spaces and their locales (from single query)
            spaceList = sqlMapTemplate.queryForList("readSpacesAndLocaleSet", idListMap);
            if (spaceList == null) return null;
            // again, keep it in a single query, so batch read metadata for all spaces
            List<MetadataOwnerDescriptorDB> metadataList = 
                                            sqlMapTemplate.queryForList("batchReadSpaceMetadata", idListMap);
            // Every space scans the whole metadata list, so the cost is spaces × metadata rows. A
            // requested ID with no matching row is simply absent from the result.
            for (SpaceNodeDB space : spaceList) {
                // initialize the node from its database values
                space.initializeFromDB();

                // set metadata in node
                for (MetadataOwnerDescriptorDB meta : metadataList) {
                    // only metadata belonging to this space
                    if (meta.getResourceOid().equals(space.getId())) {
                        // fixup blanks
                        if ("_BLANK_".equals(meta.getValue()))
                            meta.setValue("");
                        // add to assoc collection
                        space.addMetaData(meta.getName(), meta.getValue());
                    }
                }
            }
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "readSpacesByOids");
            throw new DataBackendException("RDBMS_SPACE_READ_BYIDS_ERROR_1", new Object[] { idList }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }

        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("readSpacesByOids(ids)");
        return spaceList;
    }

/********************************************************************************************************/

    /**
     * Reads all space information from the database that have been shared to this user or any of his
     * group memberships, building their representation in our list of database nodes.
     * @param user      - the user for which to return the spaces
     * @param groupList - the groups of the user
     * @return list of representative database nodes
     */
    @Override
    public List<SpaceNodeDB> readSharedSpaces(final User user, final List<Group> groupList) 
                                                                                throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("readSharedSpaces");
        List<SpaceNodeDB> spaceList = null;

        try {
            Map<String,List<String>> entityMap = new HashMap<String,List<String>>(1);
            List<String> entityList = new ArrayList<String>();
            // add user id first
            entityList.add(user.getObjectID().getIdentifier());

            // the configured identifier of the all authenticated users group
            String userAllGroupIdId = 
                Platform.getInstance().getConfigService().getString("com.ibm.mashups.allAuthGroupId");
            // now add group set ids second
            for (Group group : groupList) {
                if (LOGGER.isTraceDebugEnabled())
                    LOGGER.traceDebug("readSharedSpaces", "groupIdentifier: " + group.getObjectID().getIdentifier());
                String internalMemberUid = group.getObjectID().getIdentifier();
                // every group except the all authenticated users group is mapped to its internal member uid
                if (!userAllGroupIdId.equals(internalMemberUid))
                    internalMemberUid = AccountDaoSqlMap.getInternalMemberUid(
                                                            group.getObjectID().getIdentifier(), true);
                
                if (LOGGER.isTraceDebugEnabled())
                    LOGGER.traceDebug("readSharedSpaces", "internalMemberUid: " + internalMemberUid);
                entityList.add(internalMemberUid);
            }
            // "entityIdList" is the parameter name the readSharedSpaces mapped statement reads.
            entityMap.put("entityIdList", entityList);
            
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();   
            spaceList = sqlMapTemplate.queryForList("readSharedSpaces", entityMap);
            // As in readSpacesByOwner, no shared spaces gives null rather than an empty list.
            if ((spaceList == null) || (spaceList.size() == 0)) 
                return null;

            // finally, batch read locales and metadata for all the results
            Map<String,List<String>> relMap = new HashMap<String,List<String>>(1);
            List<String> idList = new ArrayList<String>();
            for (SpaceNodeDB space : spaceList)
                idList.add(space.getId());
            relMap.put("spaceIdList", idList);
            // read all related items
            List<LocaleOwnerDescriptorDB> localeList = 
                sqlMapTemplate.queryForList("batchReadSpaceLocales", relMap);
            List<MetadataOwnerDescriptorDB> metadataList = 
                sqlMapTemplate.queryForList("batchReadSpaceMetadata", relMap);
            // merge our collection dbs of locales & metadata with spaces from above
            mergeResultsLocalesMetadata(spaceList, localeList, metadataList);
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "readSharedSpaces");
            throw new DataBackendException("RDBMS_SPACE_SHARED_READ_ERROR_0", new Object[] { }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("readSharedSpaces");
        return spaceList;
    }

/********************************************************************************************************/

    /**
     * Read system space representations from the repository and return them to the calling method.
     * @param start 	- index of the first system space to return (negative means 0)
     * @param num   	- maximum number of system spaces to return (negative means all remaining)
     * @return a list SpaceNodeDB representation of the id'd objects.
     * @throws DataBackendException
     */
    @Override
    public List<SpaceNodeDB> readAllSystemSpaces(int start, int num) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("readAllSystemSpaces(start,num)");
    	
        List<String> systemSpaceIDs;
        List<SpaceNodeDB> systemSpaces = new ArrayList<SpaceNodeDB>();
        try {
            // get the sql map executor for issuing the related queries
            SqlMapExecutor sqlMapTemplate = getSqlMapExecutor();
            
            // fetch all system space oid's
            systemSpaceIDs = (List<String>)sqlMapTemplate.queryForList("readAllSystemSpaceIDs");
            // No system spaces gives null, while a range past the end gives an empty list, so
            // callers must handle both.
            if ((systemSpaceIDs == null) || (systemSpaceIDs.size() == 0)) 
                return null;
            
            // determine start & end positions
            int rangeStart = 0; // default to the first item
            // Worked example for 10 IDs. start=3, num=4 gives indices 3 to 6. start=3, num=20 is
            // capped at index 9. start=-1 begins at 0. num=-1 reads to the end. start of 10 or
            // more gives an empty list, not null.
            if (start >= 0) {
            	rangeStart = start;
            }
            
            int rangeEnd = systemSpaceIDs.size(); // count not specified, read to the end
            if (num >= 0) {
            	// If start + num passes Integer.MAX_VALUE, the sum wraps to a negative number, the
            	// loop below never runs, and an empty list is returned.
            	rangeEnd = rangeStart + num;
            	if (rangeEnd > systemSpaceIDs.size()) {
            		rangeEnd = systemSpaceIDs.size();
            	}
            }
            // loop over items in the specified range and fetch them from the database
            for (int i = rangeStart; i < rangeEnd; i++) {
            	// Each ID costs one readSpaceByOid call, so one query per space plus one for
            	// metadata. readSpaceByOid returns null for an unknown ID or one longer than 64
            	// characters, so the list can hold null entries. It throws DataBackendException
            	// itself, and that passes straight through; the catch below only covers the ID
            	// query.
            	systemSpaces.add(this.readSpaceByOid((String)systemSpaceIDs.get(i)));
            }
        }
        catch (SQLException sqle) {
            logSqlException(sqle, "readAllSystemSpaces");
            throw new DataBackendException("RDBMS_SPACE_SYSTEM_READ_ERROR_0", new Object[] { }, 
                                           "com.ibm.mm.server.persistence.rdbms.resources.Messages",
                                           getClass().getClassLoader());
        }
        
        if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("readAllSystemSpacse(start,num)");
        return systemSpaces;
    }

/********************************************************************************************************/

    /**
     * Takes the results from three separate calls and merges them into their singular representative 
     * collections, so that each space carries its associated locales and metadata.
     * @param spaceList     - list of spaces found by the search
     * @param locales       - list of raw locales that need to find matching spaces
     * @param metadata      - list of raw metadata that need to find matching spaces
     */
    private void mergeResultsLocalesMetadata(final List<SpaceNodeDB> spaceList, 
                                             final List<LocaleOwnerDescriptorDB> locales,
                                             final List<MetadataOwnerDescriptorDB> metadata) {
        // build the keyed map of spaces by id
        Map<String,SpaceNodeDB> spaceMap = new HashMap<String,SpaceNodeDB>();
        // Spaces are keyed by ID. If the same ID appears twice, the later node replaces the
        // earlier one here, and only the later one receives locales and metadata.
        for (SpaceNodeDB space : spaceList)
            spaceMap.put(space.getId(), space);
        // for each locale, find it's parent resource, and add the locale to it
        for (LocaleOwnerDescriptorDB locale : locales) {
            // A locale whose resource OID matches no space in the list is dropped without an
            // error.
            SpaceNodeDB space = spaceMap.get(locale.getResourceOid());
            if (space != null)
                space.addLocaleOwnerDesc(locale);
        }
        
        // for all metadata, same as with locales
        for (MetadataOwnerDescriptorDB meta : metadata) {
            // Metadata is matched the same way. Entries for unknown spaces are ignored, and
            // "_BLANK_" becomes "" before it is added.
            SpaceNodeDB space = spaceMap.get(meta.getResourceOid());
            if (space != null) {
                // fixup blanks
                if ("_BLANK_".equals(meta.getValue()))
                    meta.setValue("");
                space.addMetaData(meta.getName(), meta.getValue());
            }
        }
    }

/********************************************************************************************************/

} // end class
