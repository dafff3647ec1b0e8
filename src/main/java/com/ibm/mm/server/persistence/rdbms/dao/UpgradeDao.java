package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;

import java.util.List;
import java.util.Map;

/**
 * Interface for DAOs implementing a RDBMS upgrade process.
 * 
 */
public interface UpgradeDao
{

    static final String COPYRIGHT = "Licensed Materials - Property of Example, "
        + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - "
        + "All Rights reserved. US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP Schedule "
        + "Contract with Example Corp.";

    /**
     * Performs all upgrade steps for this version of rdbms persistence
     * 
     * @throws DataBackendException
     */
    void upgradeAll() throws DataBackendException;
    
    /**
     * Retrieves the OIDs of all available pages that have content.
     * 
     * @return a list of Page OIDs
     * @throws DataBackendException 
     */
    List< String > getAllPagesWithContent() throws DataBackendException;

    /**
     * Retrieves a mapping from widget's URL to its icon.
     * 
     * @return a mapping from URL to icon
     * @throws DataBackendException 
     */
    Map< String, String > getWidgetUrlToIcon() throws DataBackendException;

    /**
     * Delete a catalog entry from a "likes" relationship.
     * 
     * @param catalogEntryId
     *            the catalog entry OID, as String
     * @throws DataBackendException
     *             if an error occurs during the database delete operation
     */
    void deleteLikeCatalogEntry( final String catalogEntryId ) throws DataBackendException;
    
    /**
     * Retrieve all community definitions.
     * 
     * @return the list of community definitions.
     */
    List< CommunityDefinitionDB > getAllCommunityDefinitions() throws DataBackendException;
    
    /**
     * Retrieves all permissions.
     * 
     * @return a list of permissions
     * @throws DataBackendException 
     */
    List< PermissionDB > getAllPermissions() throws DataBackendException;
    
    /**
     * Deletes all resources from the RDBMS database.
     * 
     * @throws DataBackendException 
     */
    void deleteAllResources() throws DataBackendException;
    
    /**
     * Updates the given navigation node content in the database.
     * 
     * @throws DataBackendException 
     */
    void updateNodeContent( NavNodeContentDB oldContent ) throws DataBackendException;

    /**
     * Updates the category keys in the database.
     * @throws DataBackendException In case the update process failed.
     */
    void updateCategoryKeys() throws DataBackendException;

}
