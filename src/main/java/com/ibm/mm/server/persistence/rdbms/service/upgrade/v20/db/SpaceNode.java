/*
 * Describes the SPACENODE table to the migration code by supplying its fixed table name and
 * handing back whatever column list is held in the protected _columns field.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.util.List;

public class SpaceNode
    extends MigrationTable
{
    protected List<MigrationColumn> _columns = null;
    
    /**
     * @see com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.MigrationTable#getColumns()
     */
    public List<MigrationColumn> getColumns ()
    {
        return _columns;
    }

    /**
     * @see com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.MigrationTable#getTableName()
     */
    public String getTableName ()
    {
        return "SPACENODE";
    }
}
