/*
 * Forwards wire reads, inserts and deletes to the wire DAO supplied by the execution context's DAO
 * factory, and adds no logic of its own. Every method goes through the DAO that the constructor
 * fetches, so the constructor must finish before any other call.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.WireDao;
import com.ibm.mm.server.persistence.rdbms.model.WireInstanceDB;
import com.ibm.mm.server.persistence.rdbms.model.WireItemDB;

public class WireBoIbatis extends BaseBoIbatis
{
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, "+", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
                                          + "US Government Users Restricted Rights - Use, duplication or disclosure "
                                          + "restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Set once in the constructor, and every method below calls it without a null check.
     */
    private WireDao _dao = null;
    
    // == Constructors ========================================================

    public WireBoIbatis(ExecutionContext ec) throws DataBackendException {
    	super(ec);
        _dao = getDaoFactory().getWireDao();
    }

    public void deleteWire(WireItemDB wire) throws DataBackendException {
        _dao.deleteWire(wire);
    }
    
    /**
     * Despite the plural name, this passes one whole wire instance to insertWireInstance, unlike
     * insertWire, which takes a single wire item.
     */
    public void insertWires(WireInstanceDB wireInstance) throws DataBackendException {
        _dao.insertWireInstance(wireInstance);
    }
    
    public void insertWire(WireItemDB wire) throws DataBackendException {
        _dao.insertWire(wire);
    }
    
    public WireInstanceDB readWireInstanceByOid(String oid) throws DataBackendException {
    	return _dao.readWireInstanceByOid(oid);
    }
}
