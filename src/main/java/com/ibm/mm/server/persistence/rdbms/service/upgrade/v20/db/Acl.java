package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database ACL table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class Acl extends MigrationTable
{
    /**
     * Each instance builds its own column list, so insert indices set on one Acl do not affect
     * another.
     */
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * All seven columns keep the same name in both databases. List order fixes the SELECT and
     * INSERT column order, so the INSERT binds parameters 1 to 7.
     */
    public Acl()
    {
        this._columns.add(new MigrationColumn("COMMUNITY_OID", "COMMUNITY_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PARTICIPANT_UID", "PARTICIPANT_UID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PARTICIPANT_TYPE", "PARTICIPANT_TYPE", Types.INTEGER));
        this._columns.add(new MigrationColumn("PERMISSIONS", "PERMISSIONS", Types.VARCHAR));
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
        return "ACL";
    }
}
