package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The base class which defines all of the database tables
 * used to assist in the V2.0 migration.
 * 
 * A migration table defines the name of the table and each 
 * of the columns in the table. As part of column definition
 * we provide the old column name and eventual column name in
 * the new database. This is limited to one-to-one column 
 * migrations; more complex migrations would need to be 
 * written manually.
 * 
 * Please note that the column types must match between the old and 
 * the new database.
 */
public abstract class MigrationTable
{
    /**
     * Order matters: it fixes the SELECT column order, the INSERT column order and the placeholder
     * indices.
     */
    public abstract List<MigrationColumn> getColumns();
    /**
     * This is the unqualified table name; the create methods prefix it with the schema and a dot.
     */
    public abstract String getTableName();
    
    /**
     * Creates the SELECT query which will be used to query 
     * all of the old database rows in the V2.0 database.
     * 
     * @param schemaNameV20
     * @return the SELECT statement
     */
    public String createSelect(String schemaNameV20)
    {
        // An empty schema would produce ".TABLE", so null and empty are both rejected.
        if (schemaNameV20 == null || schemaNameV20.length() == 0)
            throw new IllegalArgumentException();
        
        boolean isFirst = true;
        // For Catalog with schema S this builds "SELECT OID, ACCOUNT_OID, UNIQUE_NAME, CREATED,
        // MODIFIED, STATE FROM S.CATALOG".
        StringBuffer sb = new StringBuffer("SELECT ");
        for (MigrationColumn column : getColumns())
        {
            String colName = column.getSourceName();
            // useful for columns which haven't been added
            if (colName == null || colName.length() <= 0)
                continue;
            
            if (isFirst)
            {
                isFirst = false;
            }
            else
            {
                sb.append(", ");
            }
            sb.append(colName);
        }
        
        sb.append(" FROM " + schemaNameV20 + "." + getTableName());
        return sb.toString();
    }
    
    /**
     * Creates the INSERT statement which allows us to 
     * insert the data into the new database table.
     * 
     * @param schemaNameV22
     * @return the INSERT statement
     */
    public String createInsert(String schemaNameV22)
    {
        // A null or empty schema is rejected here just as in createSelect.
        if (schemaNameV22 == null || schemaNameV22.length() == 0)
            throw new IllegalArgumentException();
        
        int columnCount = 0;
        StringBuffer sb = new StringBuffer("INSERT INTO ");
        sb.append(schemaNameV22 + "." + getTableName());
        sb.append(" (");
        
        boolean isFirst = true;
        for (MigrationColumn column : getColumns())
        {
            // A column with no source name gets no value from the old rows, so it receives no
            // placeholder.
            String sourceName = column.getSourceName();
            // useful for columns which haven't been added
            if (sourceName == null || sourceName.length() <= 0)
                continue;
            
            // A column with no destination name has no target; it gets no placeholder and keeps
            // insert index -1.
            String colName = column.getDestinationName();
            // useful for columns which haven't been added
            if (colName == null || colName.length() <= 0)
                continue;
            
            if (isFirst)
            {
                isFirst = false;
            }
            else
            {
                sb.append(", ");
            }
            sb.append(colName);
            // The counter is incremented before it is assigned, so the first copied column gets 1,
            // matching JDBC's 1-based parameters. assignParameters reads these indices, so
            // createInsert must run first on the same instance.
            ++columnCount;
            column.setInsertIndex(columnCount);
        }
        
        sb.append(") VALUES (");
        // This emits exactly one placeholder per counted column, with commas only between them:
        // three columns give "?, ?, ?".
        for (int i = 0; i < columnCount; ++i)
        {
            sb.append("?");
            if (i + 1 < columnCount)
                sb.append(", ");
        }
        sb.append(")");
        return sb.toString();
    }
    
    
    /**
     * Copies one row. Each column with a source and a destination name is read from rs by name
     * and bound to stmt at the index createInsert assigned. The returned map holds the content of
     * Oracle BLOBs keyed by the row's OID, to be written after the insert; it is empty when there
     * are none.
     */
    public Map<String, byte[]> assignParameters(CallableStatement stmt, ResultSet rs, Connection conn) throws SQLException
    {
        HashMap<String, byte[]> blobMap = new HashMap<String, byte[]>();
        
        for (MigrationColumn column : getColumns())
        {
            try
            {
                // it's valid for the column to have no source name if it's a new column
                // being added.
                String colNameFromOldDB = column.getSourceName();
                
                int columnIndex = -1;
                try
                {
                    // A column with a null source name keeps index -1 and is never bound, and so
                    // does one with no destination name, which the SELECT reads but the INSERT
                    // leaves out. A name missing from rs makes findColumn throw, and that
                    // exception is reworded below.
                    String colNameInNewDB = column.getDestinationName();
                    if (colNameFromOldDB != null && colNameInNewDB != null && colNameInNewDB.length() > 0)
                        columnIndex = rs.findColumn(colNameFromOldDB);
                }
                catch (SQLException e)
                {
                    // looks like we weren't able to find the name of the column in this result set.
                    // In any case, this is serious and we should fail.
                    throw new SQLException("A column was returned in the ResultSet which does not match our known column data. Table = " + this.getTableName() + ", Column = " + colNameFromOldDB + ", exception = " + e.getMessage());
                }
                
                // -1 is an invalid column index so we can use it for a column which has no old name.
                if (columnIndex > -1)
                {
                    int type = column.getType();
                    int index = column.getInsertIndex();
                    if (index < 0)
                        throw new SQLException("We're processing a column that was not used in creating the insert statement. Table = " + this.getTableName() + ", Column = " + colNameFromOldDB);
                    
                    if (Types.VARCHAR == type)
                    {
                        String colValue = rs.getString(columnIndex);
                        stmt.setString(index, colValue);
                    }
                    else if (Types.BIGINT == type)
                    {
                        Long colValue = rs.getLong(columnIndex);
                        if (rs.wasNull())
                            stmt.setNull(index, type);
                        else
                            stmt.setLong(index, colValue);
                    }
                    else if (Types.INTEGER == type)
                    {
                        // INTEGER values are widened to long and bound with setLong.
                        long colValue = rs.getInt(columnIndex);
                        if (rs.wasNull())
                            stmt.setNull(index, type);
                        else
                            stmt.setLong(index, colValue);
                    }
                    else if (Types.CLOB == type)
                    {
                        // CLOB text is copied as a string.
                        stmt.setString(index, rs.getString(columnIndex));
                    }
                    else if (Types.BLOB == type)
                    {
                        // Map entries are keyed by rs's OID column, so a table holding an Oracle
                        // BLOB must select OID. A repeated OID overwrites the earlier bytes.
                        Blob blobContent = rs.getBlob(columnIndex);
                        // Oracle BLOBs are not passed on directly; their content is
                        // returned to the caller to be written separately.
                        if (blobContent == null)
                        {
                            // we still need to set the value even if it's null. 
                            stmt.setBlob(index, (Blob)null);
                        }
                        else if (requiresSeperateBlobUpdate(blobContent))
                        {
                            // save a copy of the blob, keyed by the row's OID, so the BLOB can be
                            // updated separately once the row has been inserted.
                            blobMap.put(rs.getString("OID"), getBlobData(blobContent));
                            
                            // set the value here to null for now.
                            stmt.setBlob(index, (Blob)null);
                        }
                        else
                            stmt.setBlob(index, blobContent);
                    }
                    else
                    {
                        // Any type other than VARCHAR, BIGINT, INTEGER, CLOB or BLOB fails the row here.
                        throw new SQLException("Unhandled type, table = " + this.getTableName() + ", column = " + colNameFromOldDB + ", type =" + type);
                    }
                }
            }
            catch (SQLException e)
            {
                // The exception is logged and rethrown unchanged, so one failing column aborts the
                // whole row.
                e.printStackTrace();
                throw e;
            }
        }
        
        return blobMap;
    }
    
    protected boolean requiresSeperateBlobUpdate(Blob blobContent)
    {
        // The class is compared by name, so the Oracle driver need not be on the class path.
        return "oracle.sql.BLOB".equals(blobContent.getClass().getName());
    }

    public String createDelete(String schemaNameV20)
    {
        // There is no WHERE clause, so every row of the table is removed. The schema is not
        // checked here, unlike in createSelect and createInsert.
        return "DELETE FROM " + schemaNameV20 + "." + getTableName();
    }
    
    /**
     * The default blob handling. This is very heavy from a memory perspective.
     * It basically converts the entire blob to a byte array in memory.
     * To suit a particular database, you may wish to override this.
     * 
     * @param column
     * @return the blob content
     * @throws SQLException
     */
    protected byte[] getBlobData(Blob column) throws SQLException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        InputStream is = column.getBinaryStream();
        // The read buffer is 50 KiB, which is 51,200 bytes. The whole BLOB still ends up in
        // memory.
        byte[] buffer = new byte[50 * 1024];
        int bytesRead = 0;
        try
        {
            // read returns -1 at the end of the stream, which ends the loop.
            while((bytesRead = is.read(buffer)) > 0)
            {
                baos.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            // Only the IOException's message is kept.
            throw new SQLException("Cannot read Blob contents, cause = " + e.getMessage());
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException ignored)
            {
            }
        }
        return baos.toByteArray();
    }
}
