/*
 * Describes the PREFERENCE table, whose ten columns keep their names. Its SELECT and INSERT
 * therefore list the same ten columns in the same order.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database PREFERENCE table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class Preference extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    public Preference()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("UNIQUE_NAME", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PARENT_OID", Types.VARCHAR));
        // TYPE is read with getInt and bound with setLong. A SQL NULL is detected by wasNull and
        // bound as a null INTEGER rather than as zero.
        this._columns.add(new MigrationColumn("TYPE", Types.INTEGER));
        this._columns.add(new MigrationColumn("WDGT_INST_ID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("ACCOUNT_ID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PAGE_ID", Types.VARCHAR));
        // Passing the same name twice has the same effect as the two-argument constructor used
        // above.
        this._columns.add(new MigrationColumn("CREATED", "CREATED", Types.BIGINT));
        this._columns.add(new MigrationColumn("MODIFIED", "MODIFIED", Types.BIGINT));
        this._columns.add(new MigrationColumn("STATE", "STATE", Types.INTEGER));
    }

    public List<MigrationColumn> getColumns()
    {
        return this._columns;
    }
    
    public String getTableName()
    {
        return "PREFERENCE";
    }
}
