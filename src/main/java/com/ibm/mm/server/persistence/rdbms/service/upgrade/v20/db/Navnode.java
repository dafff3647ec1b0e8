/*
 * Describes the NAVNODE table, whose rows carry a CONTENT BLOB besides plain VARCHAR, INTEGER and
 * BIGINT columns. MigrationTable reads and writes these columns in list order.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database NAVNODE table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class Navnode extends MigrationTable
{
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    public Navnode()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("OWNER_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("THEME_ID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("THEME_NAME", Types.VARCHAR));
        // When the driver returns an oracle.sql.BLOB, assignParameters binds null here. It returns
        // the bytes keyed by this row's OID, read from the OID column above, so they can be
        // written by a later update.
        this._columns.add(new MigrationColumn("CONTENT", "CONTENT", Types.BLOB));
        this._columns.add(new MigrationColumn("BYTE_COUNT", Types.INTEGER));
        this._columns.add(new MigrationColumn("IS_ZIPPED", Types.INTEGER));
        this._columns.add(new MigrationColumn("COMMUNITY_OID", Types.VARCHAR));
        // With a null source, SPACE_OID is left out of both statements. That leaves 11 INSERT
        // placeholders, with CONTENT at index 5.
        this._columns.add(new MigrationColumn(null, "SPACE_OID", Types.VARCHAR));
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
        return "NAVNODE";
    }
}
