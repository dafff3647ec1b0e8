/*
 * Stores and loads wire rows through named iBATIS SQL map statements run on the executor from
 * BaseDao. Writes take either one row or every wire in an instance's map, converting each to a row
 * first. Reads turn the rows for one id back into WireItemImplRdbms objects held in a
 * WireInstanceDB. The two static converters connect row and impl forms for both directions, and
 * any SQLException is logged and rethrown as DataBackendException with a message key and the
 * affected id.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.IdentifiableImplRdbms;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.dao.WireDao;
import com.ibm.mm.server.persistence.rdbms.model.WireInstanceDB;
import com.ibm.mm.server.persistence.rdbms.model.WireItemDB;
import com.ibm.mm.server.persistence.rdbms.service.wire.WireItemImplRdbms;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * WireDao implementation, using ibatis to do the job
 */
@SuppressWarnings("all")
public class WireDaoSqlMap extends BaseDao implements WireDao {
	private static final String COPYRIGHT = "(C) Copyright Example Corp. All Rights reserved.";
	private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", WireDaoSqlMap.class);
	private static Hashtable<String, WireItemDB> WIREITEMS_CACHE = new Hashtable<String, WireItemDB>();
	private static Hashtable<String, HashSet<String>> PAGE_WIREITEMS_CACHE = new Hashtable<String, HashSet<String>>();

    public WireDaoSqlMap( DaoManager daoManager )
    {
        super( daoManager );
    }

	public void deleteWire(WireItemDB wire) throws DataBackendException
	{
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceEntry("deleteWire(nodeDB)");
		}

		// A null wire is skipped without error; only the trace calls run.
		if(wire != null){
			try
			{
				this.getSqlMapExecutor().delete("deleteWire",wire.getId());
			}
			catch (SQLException e)
			{
				logSqlException(e,"deletePath");

				// The wire id becomes the message argument, so the key's text can name the row
				// that failed.
				throw new DataBackendException("RDBMS_WIRE_DELETE_ERROR_1", 
					new Object[] { wire.getId() }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
			}
		}

		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceExit("deleteWire(nodeDB)");
		}
	}

	public void insertWireInstance(WireInstanceDB instance) throws DataBackendException
	{
		// Each map value must be a WireItemImplRdbms, because the loop casts it before conversion.
		Map wireImpls = instance.getWires();
		
		// A null or empty map inserts nothing and throws nothing.
		if(wireImpls != null && wireImpls.size() > 0)
		{		
			try{
				Object[] wireObj = wireImpls.values().toArray();
				WireItemDB wireDB = null;
				
				// Rows are inserted one statement at a time, so an SQLException ends the loop
				// after the rows already sent.
				for(int i = 0; i < wireObj.length; i++) {
					wireDB = convertItemImpl2ItemDB((WireItemImplRdbms)wireObj[i]);
					this.getSqlMapExecutor().insert("insertWire",wireDB);
				}
			}
			catch(SQLException e) {
				logSqlException(e,"createPath");
				throw new DataBackendException("RDBMS_WIREINSTANCE_INSERT_ERROR_1", 
					new Object[] { instance.getId() }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
			}
		}	
	}			

	public void insertWire(WireItemDB wireItemDB) throws DataBackendException
	{
		try{
			this.getSqlMapExecutor().insert("insertWire",wireItemDB);
		}
		catch(SQLException e) {
			logSqlException(e,"createPath");
			throw new DataBackendException("RDBMS_WIRE_INSERT_ERROR_1", 
				new Object[] { wireItemDB.getId() }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
		}
	}

	/**
	 * Builds the instance from every row that readWiresByOid returns for the id, and never returns
	 * null on success.
	 */
	public WireInstanceDB readWireInstanceByOid(String id) throws DataBackendException {

		if (LOGGER.isTraceEntryExitEnabled()) 
		  LOGGER.traceEntry("readWireInstanceByOid(id) "+id);

		WireInstanceDB instance = null;   	
		List wireDBs = null;

		try
		{			
			wireDBs = this.getSqlMapExecutor().queryForList("readWiresByOid", id);
			WireItemDB wireDB = null;
			WireItemImplRdbms wireDBImpl = null;
			
			Map wireMap = new HashMap();		
			// No rows still yields an instance, created with false and an empty wire map; for
			// example, three rows give true and up to three map entries.
			if ((wireDBs == null) || (wireDBs.size() == 0))
				instance = new WireInstanceDB(false);
			else
			{
				instance = new WireInstanceDB(true);
				
				Iterator wires = wireDBs.iterator();
				
				while(wires.hasNext()) {
					wireDB = (WireItemDB)wires.next();						
					wireDBImpl = convertItemDB2ItemImpl(wireDB);
					// Marks each loaded wire as already stored.
					wireDBImpl.existsInDB = true;
					// Keyed by object ID, so two rows with the same id leave only the later one.
					wireMap.put(wireDBImpl.getObjectID(), wireDBImpl) ;
				}		
			}

			instance.setId(id);
			// Created and modified times are the read time, not values from the rows.
			instance.setCreated(System.currentTimeMillis());
			instance.setModified(System.currentTimeMillis());
			instance.setWires(wireMap);
		}
		catch (SQLException e)
		{
			logSqlException(e, "readWireInstanceByOid");
			throw new DataBackendException("RDBMS_WIREINSTANCE_READ_ERROR_1", 
				new Object[] { id }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
		}

		if (LOGGER.isTraceEntryExitEnabled()) 
		  LOGGER.traceExit("readWireInstanceByOid(id) "+instance);

		return instance;
	}
	/**
	 * Copies the id, page id and both event names, and wraps each source and target event, page
	 * and widget id in its own IdentifiableImplRdbms.
	 */
	public static WireItemImplRdbms convertItemDB2ItemImpl(WireItemDB wireDB) {
		WireItemImplRdbms itemImpl = new WireItemImplRdbms(new ObjectIDImplRdbms(wireDB.getId()), new ObjectIDImplRdbms(wireDB.getPageID()));
		// Sets the object ID again with a fresh ObjectIDImplRdbms built from the same row id.
		itemImpl.setObjectID(new ObjectIDImplRdbms(wireDB.getId()));

		itemImpl.setSourceEvent(new IdentifiableImplRdbms(wireDB.getSourceEvent()));
		itemImpl.setSourceEventName(wireDB.getSourceEventName());
		itemImpl.setSourcePage(new IdentifiableImplRdbms(wireDB.getSourcePage()));
		itemImpl.setSourceWidget(new IdentifiableImplRdbms(wireDB.getSourceWidget()));
		
		itemImpl.setTargetEvent(new IdentifiableImplRdbms(wireDB.getTargetEvent()));
		itemImpl.setTargetEventName(wireDB.getTargetEventName());
		itemImpl.setTargetPage(new IdentifiableImplRdbms(wireDB.getTargetPage()));
		itemImpl.setTargetWidget(new IdentifiableImplRdbms(wireDB.getTargetWidget()));
		
		return itemImpl;
	}
	public static WireItemDB convertItemImpl2ItemDB(WireItemImplRdbms wireImpl) {
		// Uses the impl's object ID identifier as the row id and hands the impl itself to the row
		// constructor.
		return new WireItemDB(wireImpl.getObjectID().getIdentifier(), wireImpl,false);
	}
}
