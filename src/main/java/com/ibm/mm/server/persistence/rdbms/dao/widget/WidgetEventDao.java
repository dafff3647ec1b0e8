package com.ibm.mm.server.persistence.rdbms.dao.widget;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetEventTO;

import java.util.List;

/**
 * Widget event database access interface
 */
public interface WidgetEventDao
{
    /**
     * Returns Events based on parentOid
     * 
     * @param parentOid
     *            parent oid
     * @return list of Events values
     * @throws DataBackendException
     *             query exception
     */
    List<WidgetEventTO> getAllEvents(String parentOid) throws DataBackendException;

    /**
     * Deletes events based on parentOid
     * 
     * @param parentOid
     *            parent oid
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteEvents(String parentOid) throws DataBackendException;

    /**
     * Inserts the list of WidgetEventTO objects.
     * 
     * @param events
     *            events to insert
     * @throws DataBackendException
     *             data backend exceptions
     */
    void updateEvents(List<WidgetEventTO> events) throws DataBackendException;

    /**
     * Deletes all events from the persistence store (where object is not a draft)
     * 
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteAllEvents() throws DataBackendException;
}
