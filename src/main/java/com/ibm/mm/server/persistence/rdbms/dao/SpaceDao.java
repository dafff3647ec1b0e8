package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.SpaceNodeDB;

import java.util.List;

/**
 * The Space data access object interface that defines the different types of database operations on spaces.
 * 
 */
public interface SpaceDao
{

    /**
     * Fields of an interface are implicitly public, static and final, so this is a constant
     * visible through every implementing class. The value is built only from string literals,
     * which makes it a compile-time constant. The compiler copies it into classes that read it, so
     * a change here reaches them only when they are recompiled.
     */
    static final String COPYRIGHT = "Licensed Materials - Property of Example, "
        + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - "
        + "All Rights reserved. US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP Schedule "
        + "Contract with Example Corp.";

    /**
     * Deletes a single space node from the database.
     * 
     * @param space
     *            the space node
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    void deleteSpace( SpaceNodeDB space ) throws DataBackendException;

    /**
     * Updates a single space node in the database.
     * 
     * @param space
     *            the space node
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    void updateSpaceNode( SpaceNodeDB space ) throws DataBackendException;

    /**
     * Updates the localized values (titles) of a single space node in the database.
     * 
     * @param space
     *            the space node
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    void updateSpaceLocales( SpaceNodeDB space ) throws DataBackendException;

    /**
     * Updates the metadata of a single space node in the database.
     * 
     * @param space
     *            the space node
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    void updateSpaceMetadata( SpaceNodeDB space ) throws DataBackendException;

    /**
     * Inserts a single space node into the database.
     * 
     * @param space
     *            the space node
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    void insertSpaceNode( SpaceNodeDB space ) throws DataBackendException;

    /**
     * Reads a single space with a given URN from the database.
     * 
     * @param id
     *            the URN of the space
     * @return the RDBMS persistence class of the read space
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    SpaceNodeDB readSpaceByOid( String id ) throws DataBackendException;

    /**
     * Returns a fake space.
     * 
     * @return a fake space object
     * @throws DataBackendException
     *             if an error occurs during the database retrieval operation
     */
    SpaceNodeDB readFakeSpace() throws DataBackendException;

    /**
     * Reads all spaces whose URNs are given in the specified list.
     * 
     * @param oids
     *            the URNs of the spaces to return
     * @return a list with the RDBMS persistence classes of the read spaces
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    List< SpaceNodeDB > readSpacesByOids( List< String > oids ) throws DataBackendException;

    /**
     * Reads all spaces owned by a certain user.
     * 
     * @param name
     *            the user name
     * @return a list with the RDBMS persistence classes of the read spaces
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    List< SpaceNodeDB > readSpacesByOwner( String name ) throws DataBackendException;

    /**
     * Reads the shared spaces for a certain user and his groups.
     * 
     * @param user
     *            the user
     * @param groups
     *            the list of groups the user is assigned to
     * @return a list with the RDBMS persistence classes of the read spaces
     * @throws DataBackendException
     *             if an error occurs during the database operation
     */
    List< SpaceNodeDB > readSharedSpaces( User user, List< Group > groups )
        throws DataBackendException;

    /**
     * Reads all system spaces from the database.
     * 
     * @param skip
     *            the number of spaces to ignore in the resulting list
     * @param limit
     *            the maximum number of spaces to return
     * @return a list with the RDBMS persistence classes of the read spaces
     * @throws DataBackendException
     *             if an error occurs during the database retrieval operation
     */
    List< SpaceNodeDB > readAllSystemSpaces( int skip, int limit )
        throws DataBackendException;
    
}
