/*
 * Forwards template operations to a TemplateDao taken from the base class's DAO factory when the
 * object is built: insert, read, update and delete of template nodes, and reading their content.
 * Node data, content and locales are updated by separate calls, so a change to several parts needs
 * one call each.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.TemplateDao;
import com.ibm.mm.server.persistence.rdbms.model.TemplateNodeDB;

import java.util.List;

public class TemplateBoIbatis extends BaseBoIbatis
{
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
     ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " +
     "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  
  /**
   * Null until the constructor body runs after super(ctx); every method depends on it being set
   * there.
   */
  private TemplateDao _dao = null;
  
  public TemplateBoIbatis(final ExecutionContext ctx)
      throws DataBackendException
  {
    super(ctx);
    _dao = getDaoFactory().getTemplateDao();
  }

  public void deleteTemplate(TemplateNodeDB templateNode)
      throws DataBackendException
  {
    _dao.deleteTemplate(templateNode);
  }

  public void updateTemplateNode(TemplateNodeDB templateNode)
      throws DataBackendException
  {
    _dao.updateTemplateNode(templateNode);
  }

  public void updateTemplateContent(TemplateNodeDB templateNode)
      throws DataBackendException
  {
    _dao.updateTemplateContent(templateNode);
  }
  
  public void updateTemplateLocales(TemplateNodeDB templateNode)
      throws DataBackendException
  {
    _dao.updateTemplateLocales(templateNode);
  }
  
  public void insertTemplateNode(TemplateNodeDB pageNode)
      throws DataBackendException
  {
    _dao.insertTemplateNode(pageNode);
  }
  
  public TemplateNodeDB readTemplateByOid(String oid)
      throws DataBackendException
  {
    TemplateNodeDB template = _dao.readTemplateByOid(oid);

    return template;
  }
  
  /**
   * Reads only the content bytes for an oid, as a call separate from readTemplateByOid.
   */
  public byte[] readTemplateContent(String oid)
  	throws DataBackendException
  {
    return _dao.readTemplateContent(oid);
  } 

  public List<TemplateNodeDB> readAllTemplates() throws DataBackendException
  {
    return _dao.readAllTemplates();
  }
}
