package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database NAVNODE_LOD table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class NavnodeLOD extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    /**
     * Five same-named columns are copied. The INSERT has five placeholders, with LOCALE at index 3
     * and DESCRIPTION at index 5.
     */
    public NavnodeLOD()
    {
        this._columns.add(new MigrationColumn("RESOURCE_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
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
        return "NAVNODE_LOD";
    }
}
