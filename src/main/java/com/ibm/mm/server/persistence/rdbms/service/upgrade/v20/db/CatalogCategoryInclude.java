/*
 * Describes the CATALOG_CATEGORY_INC table for the row copy done by MigrationTable. Its SELECT
 * reads six columns, but its INSERT writes only OID, CATALOG_OID and CATEGORY_OID. The two entries
 * with no source name are left out of both statements.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG_CATEGORY_INC table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CatalogCategoryInclude extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    public CatalogCategoryInclude()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("CATALOG_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("CATEGORY_OID", Types.VARCHAR));
        // A null destination keeps INCLUDE_URL, TITLE and DESCRIPTION in the SELECT but out of the
        // INSERT, so assignParameters never binds them.
        this._columns.add(new MigrationColumn("INCLUDE_URL", null, Types.VARCHAR));
        this._columns.add(new MigrationColumn("TITLE", null, Types.VARCHAR));
        this._columns.add(new MigrationColumn("DESCRIPTION", null, Types.VARCHAR));
        // With no source name, these two columns get no copied value.
        this._columns.add(new MigrationColumn(null, "INCLUDE_CAT", Types.VARCHAR));
        this._columns.add(new MigrationColumn(null, "INCLUDE_CATEGORY", Types.VARCHAR));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "CATALOG_CATEGORY_INC";
    }
    
    /**
     * MigrationTable declares no such method; this one only returns the name CATALOG_OID.
     */
    public String getColumnNameInWhereClause()
    {
        return "CATALOG_OID";
    }
}
