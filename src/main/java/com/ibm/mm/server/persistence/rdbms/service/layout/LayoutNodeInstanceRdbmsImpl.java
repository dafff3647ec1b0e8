package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.layout.LayoutNodeInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.NodeState;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.MetaDataPageDescriptorDB;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The LNInstance implementation.
 * Each LNInstance object contains one LNDB object, which resembles a row in the 
 * mm database in table n and t.
 * 
 * State information about whether the node and its topology actually exist in the database
 * is kept in a NodeState object. Newly created LNInstances are not persistent.
 */
public class LayoutNodeInstanceRdbmsImpl implements LayoutNodeInstance
{
	protected static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved."; //$NON-NLS-1$    
	
    // LOG SETTING
	private static final String LOG_CLASS = LayoutNodeInstanceRdbmsImpl.class.getName();
	private static final Level  LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER    = Logger.getLogger(LOG_CLASS);
	
	/** Cached DB Object */
	protected LayoutNodeDB layoutNodeDB;
	/** ALM Home Object */
	protected LayoutHomeRdbmsImpl layoutHome;
	
	/** The persistence state of the node in respect to the database */
	protected NodeState nodeState;
	
	/** oid of the LayoutNode object */
	protected ObjectID objectID;
	
	/** oid of the PageNavigation,to which this LayoutNode belongs (redundant information) */
	protected ObjectID pageID;
	
	/** type of the node (container or control) */
	private int type;
	
	/**
	 * Creates a new, not yet persisted container node
	 * 
	 * @param layoutHome The home object to which this node belongs
	 * 
	 * @return A new LNInstance object
	 */
	public static LayoutContainerInstanceRdbmsImpl createContainer( LayoutHomeRdbmsImpl layoutHome )
	{
		// The constructor reads the type and object id from this fresh DB object. The new node
		// starts unpersisted, so the oid and page setters still write into it.
		LayoutNodeDB newDB = new LayoutNodeDB();
		return new LayoutContainerInstanceRdbmsImpl( newDB, layoutHome );
	}

	/**
	 * Creates a new, not yet persisted control node
	 * 
	 * @param layoutHome The home object to which this node belongs
	 * 
	 * @return A new LNInstance object
	 */
	public static LayoutControlInstanceRdbmsImpl createControl( LayoutHomeRdbmsImpl layoutHome )
	{
		LayoutNodeDB newDB = new LayoutNodeDB();
		// type 2 = control
		newDB.setType(2);
		// The type has to be set before construction, because the constructor copies it into the
		// type field once and never reads it again.
		return new LayoutControlInstanceRdbmsImpl( newDB, layoutHome );
	}
	
	
	/**
	 * Creates a new LNInstance from a given LNDB Object
	 * The persitance state of the node will be set as persistent
	 * and should only be used to create nodes from database query.
	 * 
	 * @param lndb       The DB object to wrap
	 * @param layoutHome The home object to which this node belongs
	 * 
	 * @return A new LNInstance object, or null for an unknown type
	 */
	public static LayoutNodeInstance createFromLayoutNodeDB( LayoutNodeDB lndb, LayoutHomeRdbmsImpl layoutHome )
	{
		if ( lndb == null )
			return null;
		
		// Any stored type other than 1 or 2 leaves node null, so an unknown type returns null
		// instead of throwing.
		LayoutNodeInstanceRdbmsImpl node = null;
		int type = lndb.getType();
		// type 1 = container, type 2 = control
		if ( type == 1 )
		{
			node = new LayoutContainerInstanceRdbmsImpl(lndb, layoutHome);			
		}
		else
		if ( type == 2 )
		{
			node = new LayoutControlInstanceRdbmsImpl(lndb, layoutHome);
		}
		if ( node == null )
			return null;
		
		// Both flags are set because a node loaded from a query exists in both the n and t tables.
		// This also freezes the oid and page oid setters for it.
		node.setNodePersisted( true );
		node.setTreePersisted( true );
		return node;
	}
	
	/**
	 * Creates a new LNInstance for a given DB object
	 * 
	 * @param lndb       A corresponding DB Object
	 * @param layoutHome The home object to which this layout node belongs
	 * 
	 */
	public LayoutNodeInstanceRdbmsImpl( LayoutNodeDB lndb, LayoutHomeRdbmsImpl layoutHome )
	{
		this.layoutHome = layoutHome;
		this.layoutNodeDB = lndb;
		this.type = lndb.getType();
		
		// layoutHome must not be null. The object id is derived by the home from the DB object, so
		// the row has to be populated before this call.
		this.objectID = layoutHome.getObjectIDFromDBObject(lndb);

		this.pageID = new ObjectIDImpl(lndb.getPageId(), null);
		// Every instance gets its own state with no recorded modifications; persistence flags are
		// changed only through the setters below.
		nodeState = new NodeState();
	}

	public ObjectID getObjectID() 
	{
        return objectID;
	}

    /**
     * The node and topology checks are independent. A node whose row is persisted but whose
     * topology is not gets the new oid in the topology descriptor only, and only t_body is
     * recorded.
     */
    public void setObjectID( final ObjectID objectID ) 
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "setObjectID(objectID)", new Object[]{objectID} ); //$NON-NLS-1$

        // Set the objectID in the node properties
        // if the node is not already persisted
        if ( !nodeState.isNodePersisted() )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting oid on node" ); //$NON-NLS-1$
            this.objectID = objectID;
            // objectID must be non-null here. n_content marks the node row as changed for the next
            // store through the home.
            layoutNodeDB.setOid( objectID.getIdentifier() );
            nodeState.addModification( "n_content" ); //$NON-NLS-1$
        }
        
        // Set the objectID in the topology
        // if the topology is not already persisted
        if ( !nodeState.isTreePersisted() )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting oid on topology descriptor" ); //$NON-NLS-1$
            layoutNodeDB.getTopologyDescriptor().setLayoutNodeOid( objectID.getIdentifier() );
            nodeState.addModification( "t_body" ); //$NON-NLS-1$
        }
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "setObjectID(objectID)" ); //$NON-NLS-1$
    }
    
    public ObjectID getPageObjectID() 
	{
        return pageID;
	}

    public void setPageObjectID( final ObjectID pageID ) 
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "setPageObjectID(pageOID)", new Object[]{pageID} ); //$NON-NLS-1$

        // Set the page objectID in the node properties
        // if the node is not already persisted
        if ( !nodeState.isNodePersisted() )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting page oid on node" ); //$NON-NLS-1$
            this.pageID = pageID;
            // pageID must be non-null. this.pageID and the DB page id change together, so toString
            // and getPageObjectID stay consistent.
            layoutNodeDB.setPageId( pageID.getIdentifier() );
            nodeState.addModification( "n_content" ); //$NON-NLS-1$
        }
        
        // Set the page objectID in the topology
        // if the topology is not already persisted
        if ( !nodeState.isTreePersisted() )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting oid on topology descriptor" ); //$NON-NLS-1$
            layoutNodeDB.getTopologyDescriptor().setPageOid( pageID.getIdentifier() );
            nodeState.addModification( "t_body" ); //$NON-NLS-1$
        }
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "setPageObjectID(pageOID)" ); //$NON-NLS-1$
    }
    
	public int getOrdinal() 
	{
    	// Get the topology descriptor
        final LayoutTopologyDescriptorDB topologyDescriptor = layoutNodeDB.getTopologyDescriptor();
        // A node without a topology descriptor reports ordinal 0.
        if ( topologyDescriptor == null )
            return 0;
        
        return topologyDescriptor.getOrdinal();
	}

	public void setOrdinal( final int ordinal )
	{
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "setOrdinal(ordinal)", new Object[]{Integer.valueOf(ordinal)} ); //$NON-NLS-1$

        // Get the topology descriptor and set a new ordinal
        final LayoutTopologyDescriptorDB topologyDescriptor = layoutNodeDB.getTopologyDescriptor();
        // Only a real change is recorded, so setting the same ordinal again leaves the node
        // unmodified. Without a descriptor the call does nothing.
        if ( ( topologyDescriptor != null ) && ( topologyDescriptor.getOrdinal() != ordinal ) )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting ordinal" ); //$NON-NLS-1$
            topologyDescriptor.setOrdinal( ordinal );
            nodeState.addModification( "t_body" ); //$NON-NLS-1$
        }
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "setOrdinal(ordinal)" ); //$NON-NLS-1$
	}

    @Override
    public ObjectID getParentObjectID() 
    {
    	// Get the topology descriptor; the all-zero oid marks "no parent"
        final LayoutTopologyDescriptorDB topologyDescriptor = layoutNodeDB.getTopologyDescriptor();
        if ( ( topologyDescriptor == null ) || ( "000000000000000000000000000000000000".equals(topologyDescriptor.getParentOid()) ) ) //$NON-NLS-1$
            return null;
    	
    	return new ObjectIDImpl(topologyDescriptor.getParentOid(), null);
    }

    public void setParentObjectID( final ObjectID parentOID ) 
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "setParentObjectID(parentOID)", new Object[]{parentOID} ); //$NON-NLS-1$
        
        // Get the topology descriptor and set a new parent
        final LayoutTopologyDescriptorDB topologyDescriptor = layoutNodeDB.getTopologyDescriptor();
        // parentOID must be non-null. A changed parent is recorded as t_parent, not t_body, so it
        // can be told apart from ordinal and oid changes.
        if ( ( topologyDescriptor != null ) && ( !topologyDescriptor.getParentOid().equals(parentOID.getIdentifier()) ) )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting parent oid" ); //$NON-NLS-1$
            topologyDescriptor.setParentOid( parentOID.getIdentifier() );
            nodeState.addModification( "t_parent" ); //$NON-NLS-1$
        }
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "setParentObjectID(parentOID)" ); //$NON-NLS-1$
    }

    public Date getCreated() 
    {
        // Timestamps are kept as epoch milliseconds, and a new Date is built on each call.
        // Changing the returned Date does not touch the DB object.
        return new Date( layoutNodeDB.getCreated() );
    }

    public Date getLastModified() 
    {
        return new Date( layoutNodeDB.getModified() );
    }
    
    public ObjectID getUser() 
    {
        final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "getUser()",new Object[]{} ); //$NON-NLS-1$
        
        // This always returns null, and setUser below ignores its argument.
        if ( fine ) LOGGER.log(LOG_LEVEL, "getUser is not supported by the LayoutNode as it is bound to an navigation" ); //$NON-NLS-1$
        if ( fine ) LOGGER.exiting( LOG_CLASS, "getUser()", null ); //$NON-NLS-1$
		return null;
	}

    public void setUser(ObjectID userOID) {
	}

    public Map<String, String> getMetaData() 
    {
    	MetaDataPageDescriptorDB[] mdDBs = layoutNodeDB.getMetaData();
    	// A new map is built on each call, so edits to it are not stored. With duplicate names the
    	// later descriptor wins. getMetaData must not return null here.
    	Map<String, String> metaData = new HashMap<String, String>(mdDBs.length);
    	for ( MetaDataPageDescriptorDB metaDateDB : mdDBs )
    	{
    		metaData.put( metaDateDB.getName(), metaDateDB.getValue() );
    	}
        return metaData;
	}

    public void setMetaData(final String key, String value) 
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "setMetaData(name, value)", new Object[]{key,value} ); //$NON-NLS-1$

        // n_metadata is recorded even when the value is unchanged.
        layoutNodeDB.addMetaData( key, value );
        nodeState.addModification( "n_metadata" ); //$NON-NLS-1$
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "setMetaData(name, value)" ); //$NON-NLS-1$
	}

    public void removeMetaData(final String key) 
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "removeMetaData(name)", new Object[]{key} ); //$NON-NLS-1$

        // Remove metadata descriptor for given name
        boolean removed = layoutNodeDB.removeMetaData( key );
        if ( fine ) LOGGER.log( LOG_LEVEL, "remove successful: {0}", Boolean.valueOf(removed) ); //$NON-NLS-1$
        
        // If successful, set modification
        if ( removed )
        {
        	nodeState.addModification( "n_metadata" ); //$NON-NLS-1$
        }
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "removeMetaData(name)" ); //$NON-NLS-1$
	}

    public void removeAllMetaDatas()
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "removeAllMetaDatas()", new Object[]{} ); //$NON-NLS-1$

        // Remove all metadata
        boolean removed = layoutNodeDB.removeAllMetaDatas();
        if ( fine ) LOGGER.log( LOG_LEVEL, "remove successful: {0}", Boolean.valueOf(removed) ); //$NON-NLS-1$
        
        // If successful, set modification
        if ( removed )
        {
        	nodeState.addModification( "n_metadata" ); //$NON-NLS-1$
        }
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "removeAllMetaDatas()" ); //$NON-NLS-1$
	}

    public void delete() throws DataBackendException,ConcurrentModificationException 
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "delete()", new Object[]{} ); //$NON-NLS-1$

        // Delete the node in the database
        layoutHome.deleteLayoutNode( this );
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "delete()" ); //$NON-NLS-1$
	}
	
	public boolean existsInDB()
	{
		// Only the node flag counts; the topology flag does not affect this result.
		return isNodePersisted();
	}
	
    public void store() throws DataBackendException,ConcurrentModificationException 
    {
    	final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "store()", new Object[]{} ); //$NON-NLS-1$

        // Store the node in the database
        layoutHome.store( this );
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "store()" ); //$NON-NLS-1$
	}

    public boolean isNodePersisted()
    {
    	return nodeState.isNodePersisted();
    }
	
	public void setNodePersisted( boolean exists )
	{
		nodeState.setNodePersisted( exists );
	}
	
	public boolean isTreePersisted()
	{
		return nodeState.isTreePersisted();
	}
	
	public void setTreePersisted( boolean exists )
	{
		nodeState.setTreePersisted( exists );
	}
	
	public LayoutNodeDB getLayoutNodeDB()
	{
		return layoutNodeDB;
	}

	public NodeState getNodeState()
	{
		return nodeState;
	}
	
	public boolean hasModification( String changed )
	{
		return nodeState.hasModification( changed );
	}

	@Override
	public String toString()
	{
		// The result has the form "oid@pageId", taken from the DB object rather than the cached
		// ObjectIDs.
		return layoutNodeDB.getOid() + "@" + layoutNodeDB.getPageId(); //$NON-NLS-1$
	}

}
