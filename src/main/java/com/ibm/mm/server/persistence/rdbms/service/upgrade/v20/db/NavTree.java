package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database NAV_TREE table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class NavTree extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Five same-named columns are copied. ORDINAL and IS_VIRTUAL are INTEGER, so they are widened
     * to long when bound.
     */
    public NavTree()
    {
        this._columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PAGE_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PARENT_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("ORDINAL", Types.INTEGER));
        this._columns.add(new MigrationColumn("IS_VIRTUAL", Types.INTEGER));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "NAV_TREE";
    }
}
