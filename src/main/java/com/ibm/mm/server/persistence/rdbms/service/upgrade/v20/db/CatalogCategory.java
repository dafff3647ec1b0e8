package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG_CATEGORY table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CatalogCategory extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * The order of these six columns is the order used in both the SELECT and the INSERT. NAME is
     * third, so it binds at index 3.
     */
    public CatalogCategory()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("CATALOG_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("NAME", Types.VARCHAR));
        this._columns.add(new MigrationColumn("CREATED", Types.BIGINT));
        this._columns.add(new MigrationColumn("MODIFIED", Types.BIGINT));
        this._columns.add(new MigrationColumn("STATE", Types.INTEGER));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "CATALOG_CATEGORY";
    }
}
