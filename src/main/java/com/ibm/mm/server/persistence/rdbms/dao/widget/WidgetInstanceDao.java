package com.ibm.mm.server.persistence.rdbms.dao.widget;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetInstanceTO;

import java.util.List;

/**
 * Widget Instance database access interface
 */
public interface WidgetInstanceDao
{
    /**
     * As an interface field this string is implicitly public, static and final, and every class
     * implementing WidgetInstanceDao inherits it. Its value is a compile-time constant made only
     * of literals, so code that reads it embeds the text when that code is built. Editing it here
     * does not change already built classes until they are rebuilt too. An implementation needing
     * a different notice can only hide it with its own field.
     */
    String COPYRIGHT = "Licensed Materials - Property of IBM, " + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved."
                       + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Returns Widget Instances based on wirdgetInstanceObjectID
     * 
     * @param id
     *            widgetInstanceObjectID
     * @return WidgetInstance transfer object
     * @throws DataBackendException
     *             query exception
     */
    WidgetInstanceTO findWidgetInstance(String id) throws DataBackendException;

    /**
     * Returns the personalized instance of the widget.
     * 
     * @param wi
     *            The WidgetInstance object with widgetID, windowID and owner set.
     * @return WidgetInstance object or null if not found.
     * @exception DataBackendException
     *                Thrown if a database access problem occurs.
     */
    WidgetInstanceTO getPersonalizedInstance(WidgetInstanceTO wi) throws DataBackendException;

    /**
     * Inserts the widget instance.
     * 
     * @param widgetInstance
     *            widgetInstance to insert
     * @throws DataBackendException
     *             exceptions from backend
     */
    void insertWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException;

    /**
     * Updates the widget instance.
     * 
     * @param widgetInstance
     *            widgetInstance to update
     * @throws DataBackendException
     *             exceptions from backend
     */
    void updateWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException;

    /**
     * Deletes the widget instance.
     * 
     * @param widgetInstance
     *            widgetInstance to be deleted
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteWidgetInstance(WidgetInstanceTO widgetInstance) throws DataBackendException;

    /**
     * retrieve all widgetInstances with specified parameters limited by offset and limit
     * 
     * @param offset
     * @param limit
     * @return list of uuids
     * @throws DataBackendException
     */
    List<String> findAllWidgetPersonalizationInstances(int offset, int limit) throws DataBackendException;

}
