package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database NAVNODE_DD table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class NavnodeDD extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Four columns are copied under unchanged names, in this order. The INSERT has four
     * placeholders, and VALUE binds at index 4.
     */
    public NavnodeDD()
    {
        this._columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("NAME", Types.VARCHAR));
        this._columns.add(new MigrationColumn("VALUE", Types.VARCHAR));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "NAVNODE_DD";
    }
}
