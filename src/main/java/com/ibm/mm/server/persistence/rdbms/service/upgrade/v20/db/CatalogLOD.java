package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG_LOD table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CatalogLOD extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * The list order sets the SELECT and INSERT column order. All four columns are copied, so
     * indices run 1 to 4.
     */
    public CatalogLOD()
    {
        this._columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("LOCALE", Types.VARCHAR));
        this._columns.add(new MigrationColumn("TITLE", Types.VARCHAR));
        this._columns.add(new MigrationColumn("DESCRIPTION", Types.VARCHAR));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "CATALOG_LOD";
    }
}
