package com.ibm.mm.server.persistence.rdbms.dao;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.TemplateNodeDB;

import java.util.List;

/**
 * Template data access object interface that defines the different types of database operations on templates.
 * 
 */
public interface TemplateDao
{

    /**
     * Implicitly public, static and final like any interface field. Because it is a compile-time
     * constant, readers hold their own copy of the text until they are recompiled.
     */
    static final String COPYRIGHT = "Licensed Materials - Property of Example, "
        + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - "
        + "All Rights reserved. US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP Schedule "
        + "Contract with Example Corp.";

    /**
     * Deletes a single template node from the database.
     * 
     * @param template
     *            the template node
     * @throws DataBackendException
     *             if an error occurs during the database delete operation
     */
    void deleteTemplate( TemplateNodeDB template ) throws DataBackendException;

    /**
     * Updates a single template node in the database.
     * 
     * @param template
     *            the template node
     * @throws DataBackendException
     *             if an error occurs during the database update operation
     */
    void updateTemplateNode( TemplateNodeDB template ) throws DataBackendException;

    /**
     * Updates a single template node's content in the database.
     * 
     * @param template
     *            the template node
     * @throws DataBackendException
     *             if an error occurs during the database update operation
     */
    void updateTemplateContent( TemplateNodeDB template )
        throws DataBackendException;

    /**
     * Updates the localized values (titles) of a single template node in the database.
     * 
     * @param template
     *            the template node
     * @throws DataBackendException
     *             if an error occurs during the database update operation
     */
    void updateTemplateLocales( TemplateNodeDB template )
        throws DataBackendException;

    /**
     * Inserts a single template node into the database.
     * 
     * @param template
     *            the template node
     * @throws DataBackendException
     *             if an error occurs during the database insert operation
     */
    void insertTemplateNode( TemplateNodeDB template )
        throws DataBackendException;

    /**
     * Reads a single template with a given URN from the database.
     * 
     * @param id
     *            the URN of the template
     * @return the RDBMS persistence class of the read template
     * @throws DataBackendException
     *             if an error occurs during the database retrieval operation
     */
    TemplateNodeDB readTemplateByOid( String id )
        throws DataBackendException;

    /**
     * Reads the content of a single template node with a given URN from the database.
     * 
     * @param id
     *            the URN of the template
     * @return the content of the template node
     * @throws DataBackendException
     *             if an error occurs during the database retrieval operation
     */
    byte[] readTemplateContent( String id )
        throws DataBackendException;

    /**
     * Reads all templates from the database.
     * 
     * @return a list with the RDBMS persistence classes of the read templates
     * @throws DataBackendException
     *             if an error occurs during the database retrieval operation
     */
    List< TemplateNodeDB > readAllTemplates()
        throws DataBackendException;

}
