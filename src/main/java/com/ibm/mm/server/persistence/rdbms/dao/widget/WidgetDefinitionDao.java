package com.ibm.mm.server.persistence.rdbms.dao.widget;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO;

import java.util.List;

/**
 * Widget Definition database access interface
 */
public interface WidgetDefinitionDao
{
    /**
     * Fields of an interface are implicitly public, static and final, so this notice is shared by
     * every implementation and needs no instance. It is built only from string literals joined
     * with +, which makes it a compile-time constant. Classes that refer to it hold their own copy
     * of the text, so after editing it those classes must be rebuilt to pick up the change. A
     * field of the same name in an implementing class hides this one instead of replacing it.
     */
    String COPYRIGHT = "Licensed Materials - Property of IBM, " + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved."
                       + " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    /**
     * Returns Widget Item based on widgetObjdeId
     * 
     * @param id
     *            widget definition ID
     * @return Widget definition transfer object
     * @throws DataBackendException
     *             query exception
     */
    WidgetDefinitionTO findWidgetDefinitionByID(String id) throws DataBackendException;

    /**
     * Returns a list of existing Widget Definition
     * 
     * @return list of Widget definitions
     * @throws DataBackendException
     *             query exception
     */
    List<WidgetDefinitionTO> getWidgetDefinitions() throws DataBackendException;

    /**
     * Returns Widget Definition based on widget URL
     * 
     * @param url
     *            URL of Widget definition
     * @return Widget definition transfer object
     * @throws DataBackendException
     *             query exception
     */
    WidgetDefinitionTO findWidgetDefinitionByURL(String url) throws DataBackendException;

    /**
     * Returns WidgetDefinitionTO based on widgetID
     * 
     * @param widgetID
     *            - widgetID
     * @return Widget definition transfer object
     * @throws DataBackendException
     *             DataBackendException
     */
    WidgetDefinitionTO findWidgetDefinitionByWidgetID(String widgetID) throws DataBackendException;

    /**
     * @param widgetDefinition
     *            - widget definition to be inserted
     * @throws DataBackendException
     *             DataBackendException
     */
    void insertWidgetDefinition(WidgetDefinitionTO widgetDefinition) throws DataBackendException;

    /**
     * Updates the widget definition.
     * 
     * @param widgetDefinition
     *            widget definition to update
     * @throws DataBackendException
     *             exceptions from backend
     */
    void updateWidgetDefinition(WidgetDefinitionTO widgetDefinition) throws DataBackendException;

    /**
     * Deletes the widget definition.
     * 
     * @param widgetDefinitionTO
     *            widget definition to be deleted
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteWidgetDefinition(WidgetDefinitionTO widgetDefinitionTO) throws DataBackendException;
}
