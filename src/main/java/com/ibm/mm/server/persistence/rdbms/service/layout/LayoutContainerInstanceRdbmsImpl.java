/*
 * Wraps a layout node record as a container, reading and writing its template name directly on
 * that record.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mm.framework.persistence.layout.LayoutContainerInstance;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB;

public class LayoutContainerInstanceRdbmsImpl extends
		LayoutNodeInstanceRdbmsImpl implements LayoutContainerInstance 
{
	public LayoutContainerInstanceRdbmsImpl(LayoutNodeDB layout, LayoutHomeRdbmsImpl home) 
	{
		super(layout, home);
	}
	
	public String getTemplateName()
	{
		// Returns whatever the record holds, null included, and fills in no default template.
		return layoutNodeDB.getTemplateName();
	}
	
	/**
	 * Like setSkin, this marks the node's content as changed in nodeState.
	 */
	public void setTemplateName(String templateName)
	{
		layoutNodeDB.setTemplateName(templateName);
		nodeState.addModification( "n_content" ); //$NON-NLS-1$
	}
	
}
