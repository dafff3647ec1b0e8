package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG_CATEGORY_LOD table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CatalogCategoryLod extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Four columns are copied by name. The INSERT therefore has four placeholders, bound in this
     * order.
     */
    public CatalogCategoryLod()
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
        return "CATALOG_CATEGORY_LOD";
    }
}
