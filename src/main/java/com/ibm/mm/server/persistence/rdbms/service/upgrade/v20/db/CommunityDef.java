package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database COMMUNITY_DEF table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CommunityDef extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Seven columns keep their names. The INSERT has seven placeholders, with RESOURCE_TYPE at
     * index 4 and STATE at index 7.
     */
    public CommunityDef()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("OWNER_UID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("RESOURCE_TYPE", Types.VARCHAR));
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
        return "COMMUNITY_DEF";
    }
}
