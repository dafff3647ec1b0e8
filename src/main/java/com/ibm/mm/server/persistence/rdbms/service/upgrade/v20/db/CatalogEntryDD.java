package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG_ENTRY_DD table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CatalogEntryDD extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Three columns are copied under the same names. RESOURCE_OID binds at 1, NAME at 2 and VALUE
     * at 3.
     */
    public CatalogEntryDD()
    {
        this._columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("NAME", Types.VARCHAR));
        this._columns.add(new MigrationColumn("VALUE", Types.VARCHAR));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "CATALOG_ENTRY_DD";
    }
}
