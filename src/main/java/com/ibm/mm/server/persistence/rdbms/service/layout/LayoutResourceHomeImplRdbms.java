/*
 * Loads fragment instances for layout resources from the database, each load in its own execution
 * context, and creates empty ones for new layout nodes. find with a user delegates to
 * loadFragmentInstance. delete, exists, the other find overloads and getCurrentExceptions throw
 * UnsupportedOperationException. Loading picks a user-aware lookup for two navigation root ids and
 * a lookup by identifier for all other ids.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.layout.FragmentInstance;
import com.ibm.mm.framework.persistence.layout.LayoutNode;
import com.ibm.mm.framework.persistence.layout.LayoutResourceHome;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;

import java.util.Collection;
import java.util.List;

/**
 * RDBMS implementation of a Mash-up FW FragmentInstance ResourceHome.
 * 
 *
 */
public class LayoutResourceHomeImplRdbms implements LayoutResourceHome {

  private final static String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor, " +
    ", (C) 5724-U69 Copyright Sample Vendor 2008 - " +
    "All Rights reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Sample Vendor.";
  
  /**
   * Messages for this logger come from the named resource bundle.
   */
  private static final LogMgr	LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", LayoutResourceHomeImplRdbms.class);

  public LayoutResourceHomeImplRdbms(){
    
  }
  
  /**
   * Create a layout node.
   */
  public LayoutNode create() {
    // The instance starts with an empty row and gets its ids later through setObjectID and
    // setUser.
    return new FragmentInstanceImplRdbms(null);
  }

    public FragmentInstance loadFragmentInstance(ObjectID oid, User user) 
    throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("loadFragmentInstance(ObjectID, User)");
        }
        
        FragmentInstanceImplRdbms fi = null;
        
        ExecutionContext execContext = null;

        execContext = new ExecutionContext();
        
        // The context is opened before the try block, so if opening fails, close is never reached.
        execContext.open();
        
        try {
            NavigationBoIbatis navBo = new NavigationBoIbatis(execContext);
            execContext.begin();
            FragmentDB fragmentDB = null;
            
            //Always return a brand new empty fragment for the navigation tree root node and opt out node
            //to avoid contention against a single fragment row in the database
            if("USER_NAVTREE_ROOT_OID000000000000000".equals(oid.getIdentifier()) ||
                    "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000".equals(oid.getIdentifier()))
            {
                // For these two root ids the lookup also receives the user, so each user gets a
                // separate fragment.
                fragmentDB = navBo.findPageFragment(oid.getIdentifier(),user);
            }
            else
            {
                // For every other id the user argument is not used.
                fragmentDB = navBo.findPageFragment(oid.getIdentifier());
            }
            
            // If no row is found, the method returns null rather than an empty instance.
            if (fragmentDB != null)
                fi = new FragmentInstanceImplRdbms(fragmentDB);
           
            execContext.commit();
        }
        finally
        {
            // There is no catch block: an exception from the lookup or the commit reaches the
            // caller after close, without a rollback and without the exit trace.
            execContext.close();
        }
        
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("loadFragmentInstance(ObjectID, User)");
        }

        return fi;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#delete(com.ibm.mashups.ObjectID)
     */
    public void delete(ObjectID oid) throws DataBackendException, ConcurrentModificationException {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#exists(com.ibm.mashups.ObjectID)
     */
    public boolean exists(ObjectID oid) throws DataBackendException {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#find(java.util.Collection)
     */
    public List<Resource> find(Collection<ObjectID> oids) throws DataBackendException {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#find(com.ibm.mashups.ObjectID)
     */
    public Resource find(ObjectID oid) throws DataBackendException {
        throw new UnsupportedOperationException();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#find(com.ibm.mashups.ObjectID, com.ibm.mashups.user.User)
     */
    public Resource find(ObjectID oid, User user) throws DataBackendException {
        // This is the only lookup in this home that works; the overloads without a user throw.
        return loadFragmentInstance(oid,user);
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.mm.framework.persistence.ResourceHome#getCurrentExceptions()
     */
    public Collection<Exception> getCurrentExceptions() {
        throw new UnsupportedOperationException();
    }

}
