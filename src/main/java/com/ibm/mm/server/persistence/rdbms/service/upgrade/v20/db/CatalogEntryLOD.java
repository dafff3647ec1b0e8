package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG_ENTRY_LOD table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CatalogEntryLOD extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Four same-named columns are copied in this order. The INSERT has four placeholders, and
     * DESCRIPTION binds at index 4.
     */
    public CatalogEntryLOD()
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
        return "CATALOG_ENTRY_LOD";
    }
}
