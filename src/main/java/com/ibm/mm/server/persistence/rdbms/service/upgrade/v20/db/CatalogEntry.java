/*
 * Describes the CATALOG_ENTRY table column by column, mostly with unchanged names. MigrationTable
 * builds the SELECT and INSERT from this list and binds each copied row by it.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The class defining the database CATALOG_ENTRY table and each one of
 * it's columns. The data from the table will be migrated during 
 * our migration script.
 */
public class CatalogEntry extends MigrationTable
{
    /**
     * List order sets the INSERT placeholder order. createInsert numbers the kept columns 1 to 13,
     * so HUB_ENTRY_URL becomes 8 and STATE becomes 13. assignParameters needs createInsert to have
     * run first on the same instance, or it throws.
     */
    protected List<MigrationColumn> _columns = new ArrayList<MigrationColumn>();
    
    public CatalogEntry()
    {
        this._columns.add(new MigrationColumn("OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("CATALOG_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("CATEGORY_OID", Types.VARCHAR));
        this._columns.add(new MigrationColumn("DEFINITION_URL", Types.VARCHAR));
        this._columns.add(new MigrationColumn("CONTENT_URL", Types.VARCHAR));
        this._columns.add(new MigrationColumn("PREVIEW_URL", Types.VARCHAR));
        // With a null source, PREVIEW_THUMBNAIL_URL and HELP_URL are left out of both the SELECT
        // and the INSERT, so neither column receives a copied value.
        this._columns.add(new MigrationColumn(null, "PREVIEW_THUMBNAIL_URL", Types.VARCHAR));
        this._columns.add(new MigrationColumn(null, "HELP_URL", Types.VARCHAR));
        this._columns.add(new MigrationColumn("ICON_URL", Types.VARCHAR));
        this._columns.add(new MigrationColumn("HUB_ENTRY_URL", Types.VARCHAR));
        this._columns.add(new MigrationColumn("DEF_URL_TYPE", Types.INTEGER));
        this._columns.add(new MigrationColumn("ICON_URL_TYPE", Types.INTEGER));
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
        return "CATALOG_ENTRY";
    }
}
