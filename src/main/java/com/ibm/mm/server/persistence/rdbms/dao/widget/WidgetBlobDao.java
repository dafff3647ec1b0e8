package com.ibm.mm.server.persistence.rdbms.dao.widget;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetBlobTO;

/**
 * WidgetBlob (encorded widget picture) database access interface
 */
public interface WidgetBlobDao
{
    /**
     * Returns WidgetBlob based on parentOid
     * 
     * @param parentOid
     *            parent oid
     * @return being found widgetBlob - null otherwise
     * @throws DataBackendException
     *             query exception
     */
    WidgetBlobTO getWidgetBlob(String parentOid) throws DataBackendException;

    /**
     * Deletes widgetBlob based on parentOid
     * 
     * @param parentOid
     *            parent oid
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteWidgetBlob(String parentOid) throws DataBackendException;

    /**
     * Deletes all widgetBlob from the persistence store (where object is not a draft)
     * 
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteAllWidgetBlobs() throws DataBackendException;

    /** Insert a widgetBlob */
    void insertWidgetBlob(WidgetBlobTO widgetBlob) throws DataBackendException;
}
