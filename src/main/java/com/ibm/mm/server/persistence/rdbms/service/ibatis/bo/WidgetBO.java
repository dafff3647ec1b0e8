/*
 * Gives one place for widget persistence calls: definitions, instances, windows, item sets, blobs
 * and events. It forwards each call to a DAO taken once from the factory supplied by BaseBoIbatis.
 * Only the item set operations keep state here. startItemSetTransaction stores a transaction id,
 * each item set write passes that id to the DAO, and commit or cancel clears it. Because the id
 * lives on the instance, every call of one item set transaction must go through the same WidgetBO.
 * Writes made with no transaction started pass null as the id.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.widget.ItemSetDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetBlobDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetDefinitionDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetEventDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetInstanceDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetWindowDao;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetBlobTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetEventTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetInstanceTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetWindowTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemSetTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemValueTO;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class WidgetBO extends BaseBoIbatis {
	
	protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
	+ ", (C) " + "5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. "
	+ "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP "
	+ "Schedule Contract with IBM Corp.";
    private static final String LOG_CLASS = WidgetBO.class.getName();
    /**
     * Entry and exit tracing in the constructor is only written when this logger is enabled at
     * FINER.
     */
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    
    private final WidgetDefinitionDao definitionDao;
    private final WidgetInstanceDao instanceDao;
    private final WidgetWindowDao windowDao;
    private final ItemSetDao itemSetDao;
    private final WidgetBlobDao widgetBlobDao;
    /**
     * Null means no item set transaction is open. startItemSetTransaction sets it, and
     * commitItemSetTransaction or cancelItemSetTransaction clears it.
     */
    private String itemSetTAID = null;
    private final WidgetEventDao widgetEventDao;
    
    /**
     * super(context) must run first because getDaoFactory comes from the base class. The blob DAO
     * is taken from the factory's getItemBlobDao.
     */
    public WidgetBO(ExecutionContext context) throws DataBackendException {
        super(context);
        
        // The level is checked once, so the argument array for entering is only built when tracing
        // is on.
        boolean trace = LOGGER.isLoggable(LOG_LEVEL);
        if (trace) {
            LOGGER.entering(LOG_CLASS, "WidgetBO(ec)", new Object[] { context }); //$NON-NLS-1$
        }
        this.definitionDao = this.getDaoFactory().getWidgetDefinitionDao();
        this.instanceDao = this.getDaoFactory().getWidgetInstanceDao();
        this.windowDao = this.getDaoFactory().getWidgetWindowDao();
        this.itemSetDao = this.getDaoFactory().getItemSetDao();
        this.widgetBlobDao = this.getDaoFactory().getItemBlobDao();
        this.widgetEventDao = this.getDaoFactory().getWidgetEventDao();
        if (trace) {
            LOGGER.exiting(LOG_CLASS, "WidgetBO(ec)"); //$NON-NLS-1$
        }
    }
    

	public WidgetDefinitionTO findWidgetDefinitionByID(String oid) throws DataBackendException {
        return this.definitionDao.findWidgetDefinitionByID(oid);
    }

    public WidgetDefinitionTO findWidgetDefinitionByURL(String url) throws DataBackendException {
        return this.definitionDao.findWidgetDefinitionByURL(url);
    }

    public WidgetDefinitionTO findWidgetDefinitionByWidgetID(String widgetId) throws DataBackendException {
        return this.definitionDao.findWidgetDefinitionByWidgetID(widgetId);
    }

    public void insertWidgetDefinition(WidgetDefinitionTO widgetDefinition) throws DataBackendException {
        this.definitionDao.insertWidgetDefinition(widgetDefinition);
    }

    public void updateWidgetDefinition(WidgetDefinitionTO widgetDefinition) throws DataBackendException {
        this.definitionDao.updateWidgetDefinition(widgetDefinition);
    }

    public void deleteWidgetDefinition(WidgetDefinitionTO widgetDefinition) throws DataBackendException {
        this.definitionDao.deleteWidgetDefinition(widgetDefinition);
    }

    public List<WidgetDefinitionTO> getWidgetDefinitions() throws DataBackendException {
        return definitionDao.getWidgetDefinitions();
    }

    public WidgetInstanceTO findWidgetInstance(String oid) throws DataBackendException {
        return this.instanceDao.findWidgetInstance(oid);
    }
    
    /**
     * Passes the instance straight to the DAO. How the personalized copy is found is decided
     * there.
     */
    public WidgetInstanceTO getPersonalizedInstance(WidgetInstanceTO instance) throws DataBackendException {
        return instanceDao.getPersonalizedInstance(instance);
    }

    public void insertWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException {
        this.instanceDao.insertWidgetInstance(widgetInstance);
    }

    public void updateWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException {
        this.instanceDao.updateWidgetInstance(widgetInstance);
    }

    public void deleteWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException {
        this.instanceDao.deleteWidgetInstance(widgetInstance);
    }
    
    /**
     * max and width go to the DAO unchanged.
     */
    public List<String> findAllWidgetPersonalizationInstances(int max, int width) throws DataBackendException {
        return this.instanceDao.findAllWidgetPersonalizationInstances(max, width);
    }


    public WidgetWindowTO findWidgetWindow(String widgetWindowID) throws DataBackendException {
        return this.windowDao.findWidgetWindow(widgetWindowID);
    }

    public WidgetWindowTO getWidgetWindow(String windowID) throws DataBackendException {
        return this.windowDao.getWidgetWindow(windowID);
    }

    public void insertWidgetWindow(WidgetWindowTO windowTO) throws DataBackendException {
        this.windowDao.insertWidgetWindow(windowTO);
    }

    public void updateWidgetWindow(WidgetWindowTO windowTO) throws DataBackendException {
        this.windowDao.updateWidgetWindow(windowTO);
    }

    public void deleteWidgetWindow(WidgetWindowTO windowTO) throws DataBackendException {
        this.windowDao.deleteWidgetWindow(windowTO);
    }

    public List<ItemValueTO> getAllItemValues(String itemSetOid) throws DataBackendException {
    	return this.itemSetDao.getAllItemValues(itemSetOid);
    }

    /**
     * Stores whatever id the DAO returns. A second call replaces the first id, and this object
     * then no longer holds it for commit or cancel.
     */
    public void startItemSetTransaction() {
    	this.itemSetTAID = this.itemSetDao.startTransaction();
    }
    
    /**
     * Does nothing when no transaction is open. Clearing the id afterwards makes a later commit a
     * no-op.
     */
    public void cancelItemSetTransaction() {
    	if (this.itemSetTAID != null) {
    		this.itemSetDao.cancelTransaction(this.itemSetTAID);
    		this.itemSetTAID = null;
    	}
    }
    
    /**
     * The id is cleared only after the DAO commit returns. If the commit throws, the id stays set,
     * so cancelItemSetTransaction can still be called with it.
     */
    public void commitItemSetTransaction() throws DataBackendException {
    	if (this.itemSetTAID != null) {
    		this.itemSetDao.commitTransaction(this.itemSetTAID);
    		this.itemSetTAID = null;
    	}
    }
    
	/**
	 * Passes the current transaction id, which is null when startItemSetTransaction was not called
	 * or the transaction was already closed.
	 */
	public void deleteItemSets(String itemSetOid) throws DataBackendException {
		this.itemSetDao.deleteItemSets(itemSetOid, this.itemSetTAID);
	}
	
	public void insertItemSet(ItemSetTO itemSet) throws DataBackendException {
		// Like the other item set writes, joins the open transaction through itemSetTAID.
		this.itemSetDao.insertItemSet(itemSet, this.itemSetTAID);		
	}
	
	public void insertItem(ItemTO item) throws DataBackendException {
		this.itemSetDao.insertItem(item, this.itemSetTAID);
	}
	
	/**
	 * The whole list goes to the DAO in one call, under the current transaction id.
	 */
	public void insertItemValues(List<ItemValueTO> itemValues) throws DataBackendException {
		this.itemSetDao.insertItemValues(itemValues, this.itemSetTAID);
	}
	
	public WidgetBlobTO getWidgetBlob(String oid) throws DataBackendException {
		return this.widgetBlobDao.getWidgetBlob(oid);
	}
	
	public void deleteWidgetBlob(String oid) throws DataBackendException {
		this.widgetBlobDao.deleteWidgetBlob(oid);
	}
	
	public void insertWidgetBlob(WidgetBlobTO widgetBlobTO) throws DataBackendException {
		this.widgetBlobDao.insertWidgetBlob(widgetBlobTO);
	}
	
	/**
	 * Clears every item set and every widget blob, without using itemSetTAID. If the first call
	 * throws, the blobs are not deleted.
	 */
	public void deleteItems() throws DataBackendException {
	    this.itemSetDao.deleteAllItemSets();
	    this.widgetBlobDao.deleteAllWidgetBlobs();
	}
	
	public List<WidgetEventTO> getAllEvents(String windowOid) throws DataBackendException {
		return this.widgetEventDao.getAllEvents(windowOid);
	}
	
	public void deleteEvents(String windowOid) throws DataBackendException {
		this.widgetEventDao.deleteEvents(windowOid);
	}
	
	/**
	 * Besides all events, also deletes all widget blobs, the same blob call deleteItems makes. If
	 * the event delete throws, the blob delete is skipped.
	 */
	public void deleteAllEvents() throws DataBackendException {
		this.widgetEventDao.deleteAllEvents();
		this.widgetBlobDao.deleteAllWidgetBlobs();
	}

	/**
	 * Passes the list unchanged, so how each event is matched and updated is left to the DAO.
	 */
	public void updateEvents(List<WidgetEventTO> widgetEvents) throws DataBackendException {
		this.widgetEventDao.updateEvents(widgetEvents);
	}
	
	public List<WidgetWindowTO> findWidgetWindowsByPage(String page) throws DataBackendException {
        return this.windowDao.findWidgetWindowsByPage(page);
    }

    /**
     * Bulk delete by window ids in one DAO call. An empty or null list is handled by the DAO.
     */
    public void deleteWidgetRelationByIdList(List<String> windowIds) throws DataBackendException {
        this.windowDao.deleteWidgetRelationByIdList(windowIds);
    }

    /**
     * Gives the ids of pages that have a window for the given definition, as returned by the
     * window DAO.
     */
    public List<String> findPagesByWidgetDefinition(String definitionId) throws DataBackendException {
        return this.windowDao.findPagesByWidgetDefinition(definitionId);
    }

    /**
     * Bulk delete of windows by widget instance ids, in one call to the window DAO.
     */
    public void deleteWidgetWindowByInstanceIdList(List<String> instanceIds) throws DataBackendException {
        this.windowDao.deleteWidgetWindowByInstanceIdList(instanceIds);
    }
}
