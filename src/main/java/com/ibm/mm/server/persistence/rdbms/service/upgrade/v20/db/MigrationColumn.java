package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

/**
 * Maps one column of a migrated table from its old name to its new name,
 * together with its java.sql.Types type.
 */
public class MigrationColumn
{
    protected String _source;
    protected String _dest;
    protected int _type;
    /**
     * Stays -1 until createInsert assigns a 1-based placeholder position. assignParameters rejects
     * a read column still at -1.
     */
    protected int _insertIndex = -1;
    
    /**
     * Constructor to use when the source and destination names are the same
     * @param columnName
     * @param type The value for the associated java.sql.Types instance.
     */
    public MigrationColumn(String columnName, int type)
    {
        this(columnName, columnName, type);
    }
    
    /**
     * Constructor to use when the source and destination column names are different
     * @param source
     * @param dest
     * @param type The value for the associated java.sql.Types instance.
     */
    public MigrationColumn(String source, String dest, int type)
    {
        // Either name may be null. A null source marks a column found only in the new table, which
        // both statements skip. A null destination keeps the column out of the INSERT.
        this._source = source;
        this._dest = dest;
        this._type = type;
    }
    
    /**
     * Returns the column name in the old database.
     */
    public String getSourceName()
    {
        return this._source;
    }
    
    /**
     * Returns the column name in the new database.
     */
    public String getDestinationName()
    {
        return this._dest;
    }
    
    /**
     * The java.sql.Types type of this mapped column.
     */
    public int getType()
    {
        return this._type;
    }
    
    /**
     * Set as a side effect of createInsert; the value is the JDBC parameter number for this
     * column.
     */
    public void setInsertIndex(int index)
    {
        this._insertIndex = index;
    }
    
    public int getInsertIndex()
    {
        return this._insertIndex;
    }
}
