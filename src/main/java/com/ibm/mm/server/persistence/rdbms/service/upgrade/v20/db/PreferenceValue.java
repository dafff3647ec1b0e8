package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database PREFERENCE_VALUE table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class PreferenceValue extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Nine columns are copied under unchanged names, in this order in both statements. READ_ONLY,
     * IS_LARGE, HAS_LIST and STATE are widened to long and bound with setLong.
     */
    public PreferenceValue()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PREF_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("NAME", Types.VARCHAR));
        this._columns.add(new MigrationColumn("READ_ONLY", Types.INTEGER));
        this._columns.add(new MigrationColumn("IS_LARGE", Types.INTEGER));
        this._columns.add(new MigrationColumn("HAS_LIST", Types.INTEGER));
        this._columns.add(new MigrationColumn("VALUE", Types.VARCHAR));
        this._columns.add(new MigrationColumn("LARGE_VALUE", Types.CLOB));
        this._columns.add(new MigrationColumn("STATE", Types.INTEGER));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "PREFERENCE_VALUE";
    }
}
