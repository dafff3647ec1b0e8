/*
 * Declares the operations for storing widget windows, which link a widget instance to a page and a
 * definition, and for reading or removing them by window id, instance id, page or definition,
 * singly or in bulk by id list. Every operation reports storage failures as a
 * DataBackendException, so callers handle one exception type whatever the backend.
 */
package com.ibm.mm.server.persistence.rdbms.dao.widget;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetWindowTO;

import java.util.List;

public interface WidgetWindowDao {

	public WidgetWindowTO findWidgetWindow(String widgetID) throws DataBackendException;
	public WidgetWindowTO getWidgetWindow(String widgetInstanceID) throws DataBackendException;
	public void insertWidgetWindow(WidgetWindowTO widgetWindow) throws DataBackendException;
	public void deleteWidgetWindow(WidgetWindowTO widgetWindow) throws DataBackendException;
	public void updateWidgetWindow(WidgetWindowTO widgetWindow) throws DataBackendException;
	public List<WidgetWindowTO> findWidgetWindowsByPage(String widgetPageID) throws DataBackendException;
	public void deleteWidgetRelationByIdList(List<String> list) throws DataBackendException;
    public List<String> findPagesByWidgetDefinition(String widgetDefinitionOID) throws DataBackendException;
    public void deleteWidgetWindowByInstanceIdList(List<String> list) throws DataBackendException;
}
