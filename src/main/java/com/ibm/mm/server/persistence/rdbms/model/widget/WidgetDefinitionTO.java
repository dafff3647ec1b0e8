/*
 * Carries a widget's definition URL, widget id and widget type as plain strings, on top of
 * whatever BaseTO holds. Each value goes in and comes out through a setter and getter that do no
 * checks or conversion.
 */
package com.ibm.mm.server.persistence.rdbms.model.widget;

public class WidgetDefinitionTO extends BaseTO {
	
	protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
			+ ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
			+ "All Rights reserved. US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Examplesoft Ltd.";

	private String definitionURL;
	private String widgetID;
	private String widgetType;
	
	public String getDefinitionURL() {
		return definitionURL;
	}
	public void setDefinitionURL(String definitionURL) {
		this.definitionURL = definitionURL;
	}
	public String getWidgetID() {
		return widgetID;
	}
	public void setWidgetID(String widgetID) {
		this.widgetID = widgetID;
	}
	public String getWidgetType() {
		return widgetType;
	}
	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}
		
}
