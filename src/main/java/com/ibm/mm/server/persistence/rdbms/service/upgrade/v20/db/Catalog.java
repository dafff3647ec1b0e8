package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class Catalog extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Six columns are copied under unchanged names. The INSERT gets six placeholders, and STATE,
     * being last, binds at index 6.
     */
    public Catalog()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("ACCOUNT_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("UNIQUE_NAME", Types.VARCHAR));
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
        return "CATALOG";
    }
}
