package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.WireInstanceDB;
import com.ibm.mm.server.persistence.rdbms.model.WireItemDB;

/**
 * The wire data access object interface that defines the different types of database operations on wires and wire instances.
 * 
 */
public interface WireDao
{

    /**
     * Implicitly public, static and final. The literal concatenation is folded at compile time,
     * and referencing classes get a copy of the result.
     */
    static final String COPYRIGHT = "Licensed Materials - Property of Example, "
        + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - "
        + "All Rights reserved. US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP Schedule "
        + "Contract with Example Corp.";

    /**
     * Reads a single wire instance with a given URN from the database.
     * 
     * @param id
     *            the URN of the wire instance
     * @return the RDBMS persistence class of the read wire instance
     * @throws DataBackendException
     *             if an error occurs during the database retrieval operation
     */
    WireInstanceDB readWireInstanceByOid( String id ) throws DataBackendException;

    /**
     * Inserts a single wire instance into the database.
     * 
     * @param wireInstance
     *            the wire instance
     * @throws DataBackendException
     *             if an error occurs during the database insert operation
     */
    void insertWireInstance( WireInstanceDB wireInstance ) throws DataBackendException;

    /**
     * Inserts a single wire into the database.
     * 
     * @param wire
     *            the wire
     * @throws DataBackendException
     *             if an error occurs during the database insert operation
     */
    void insertWire( WireItemDB wire ) throws DataBackendException;

    /**
     * Deletes a single wire from the database.
     * 
     * @param wire
     *            the wire
     * @throws DataBackendException
     *             if an error occurs during the database delete operation
     */
    void deleteWire( WireItemDB wire ) throws DataBackendException;

}
