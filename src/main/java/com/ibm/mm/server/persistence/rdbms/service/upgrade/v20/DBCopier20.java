/*
 * Copies the rows of a fixed, ordered set of migration tables from a source data source and schema
 * to a destination. start() looks up both data sources by name and probes each schema with a query
 * that succeeds only on the expected column layout. It then deletes the rows of every registered
 * table in the destination and copies the tables one by one in registration order. For each source
 * row, the table object binds values into a prepared insert call and returns any content bytes.
 * For navnode rows, those bytes are written afterwards through a separate transaction.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.UpgradeBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.DBCopier;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.Acl;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.Catalog;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CatalogCategory;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CatalogCategoryInclude;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CatalogCategoryLod;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CatalogEntry;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CatalogEntryDD;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CatalogEntryLOD;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CatalogLOD;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.CommunityDef;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.DBUtils;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.MigrationTable;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.NavTree;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.Navnode;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.NavnodeDD;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.NavnodeLOD;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.Preference;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.PreferenceValue;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.SpaceNode;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

public class DBCopier20 implements DBCopier {

    private final static String COPYRIGHT = "Licensed Materials - Property of IBM, , " +
            "(C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. " +
            "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    // Initialize Java Logger.
    private final static LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", DBCopier20.class);

    /**
     * The registration order set in registerTables is also the order used for deleting and
     * copying.
     */
    private List<MigrationTable> _tables = new ArrayList<MigrationTable>();

    /**
     * Schema names that prefix table names in every generated query.
     */
    protected String _srcSchema = null;
    protected String _destSchema = null;
    
    protected String _srcDatasourceName = null;
    protected String _destDatasourceName = null;

    private static final String DEFAULT_DEST_DATASOURCE = "jdbc/mashupDS";
    private static final String DEFAULT_SRC_DATASOURCE = "jdbc/mashupDS11";
    
    /**
     * Uses the two default data source names, with "MASHUPS" as both the source and the
     * destination schema.
     */
    public DBCopier20() {
        this( DBCopier20.DEFAULT_SRC_DATASOURCE, DBCopier20.DEFAULT_DEST_DATASOURCE, "MASHUPS", "MASHUPS" );
    }
    
    public DBCopier20( String srcDatasource, String destDatasource, String srcSchema, String destSchema) {
        _srcSchema = srcSchema;
        _destSchema = destSchema;
        _srcDatasourceName = srcDatasource;
        _destDatasourceName = destDatasource;
        
        registerTables();
    }
    
    public void start() throws DataBackendException, ConcurrentModificationException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("start()");
        }

        DataSource srcDS = DBUtils.getDataSource(_srcDatasourceName);
        DataSource destDS = DBUtils.getDataSource(_destDatasourceName);
        
        // Validation comes before deletion, so a data source with the wrong layout fails here
        // before any destination rows are removed.
        validateDataSources(srcDS, destDS);
        
        deleteData(destDS);

        for (MigrationTable table : _tables) {
            int rows = copyTable(srcDS, destDS, table);
            if( LOGGER.isTraceDebugEnabled() ){
                LOGGER.traceDebug("start", "copied "+rows+" rows from table " + table.getTableName() );
            }
        }

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("start()");
        }
        
    }
    
    
    /**
     * Queries the same table in both schemas with different columns: TITLE and DESCRIPTION must
     * exist in the source, and INCLUDE_CAT and INCLUDE_CATEGORY in the destination. If either
     * query fails, the SQLException is wrapped as a DataBackendException.
     */
    protected void validateDataSources(DataSource srcDS, DataSource destDS ) throws DataBackendException {
        Connection conn = null;
        Statement stmt = null;
        try {
            MigrationTable table = new CatalogCategoryInclude();
            String query = "SELECT TITLE, DESCRIPTION FROM " + _srcSchema + "."
                            +table.getTableName();
            conn = srcDS.getConnection();
            stmt = conn.createStatement();
            stmt.execute(query);
            
            // The first connection and statement are closed here because the variables are reused
            // for the destination; the finally block closes the second pair.
            DBUtils.closeConnection(conn);
            DBUtils.closeStatement(stmt);
            
            query = "SELECT INCLUDE_CAT, INCLUDE_CATEGORY FROM " + _destSchema + "."
            +table.getTableName();
            conn = destDS.getConnection();
            stmt = conn.createStatement();
            stmt.execute(query);
        } catch (SQLException e) {
            throw new DataBackendException(e.getMessage());
        } finally {
            DBUtils.closeConnection(conn);
            DBUtils.closeStatement(stmt);
        }
    }
    
    
    /**
     * Opens a connection for each table in turn. The first failure is logged and stops the loop,
     * so tables earlier in the list are already empty while later ones keep their rows.
     */
    protected void deleteData( DataSource ds ) throws DataBackendException {
        Statement stmt = null;
        Connection conn = null;
        for (MigrationTable table : _tables) {
            String delete = "";
            try {
                conn = ds.getConnection();
                stmt = conn.createStatement();
                delete = table.createDelete( _destSchema );
                if( LOGGER.isTraceDebugEnabled() ){
                    LOGGER.traceDebug("deleteData", "table = " + table.getTableName() );
                }
                stmt.executeUpdate(delete);
            } catch (SQLException e) {
                LOGGER.error("deleteData", "failed on table " + table.getTableName() );
                throw new DataBackendException(e.getMessage());
            } finally {
                DBUtils.closeConnection(conn);
                DBUtils.closeStatement(stmt);
            }
        }
    }
    
    /**
     * Returns the number of rows inserted. A table whose columns are null is skipped and returns
     * 0.
     */
    protected int copyTable( DataSource srcSource, DataSource destSource, MigrationTable table ) throws DataBackendException {

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("copyTable", table.getTableName() );
        }
        
        int records = 0;
        Connection srcConn = null;
        Connection destConn = null;
        Statement stmt = null;
        ResultSet rs = null;
        CallableStatement insStmt = null;
        if(( table.getColumns() != null )){
            try {
                srcConn = srcSource.getConnection();
                stmt = srcConn.createStatement();

                String select = table.createSelect( _srcSchema );
                if( LOGGER.isTraceDebugEnabled() ){
                    LOGGER.traceDebug("copyTable", "Select query = " + select );
                }
                
                destConn = destSource.getConnection();
                // The insert call is prepared once per table and reused for every row.
                insStmt = createInsertStatement( destConn, table );
                
                rs = stmt.executeQuery(select);
                while (rs.next()) {
                    
                    // The table object binds the current row's values onto the insert call and
                    // returns a map from oid to content bytes, which updateBlobs uses.
                    Map blobs = table.assignParameters( insStmt, rs, destConn );
                    
                    insStmt.execute();

                    // Content is written only after the insert, because the update addresses the
                    // row that was just inserted, by its oid.
                    updateBlobs( table, blobs );

                    records++;
                }
            } catch (SQLException e) {
                // The number logged is the 1-based position of the failing row, since records
                // counts only completed rows.
                LOGGER.error("copy", "failed on record " + (records+1), null, e);
                throw new DataBackendException(e.getMessage());
            } catch( Exception e ){
               LOGGER.error("ughh, an error!", e.getMessage());
               e.printStackTrace();
               throw new RuntimeException( e );
            } finally {
                DBUtils.closeConnection(srcConn);
                DBUtils.closeConnection(destConn);
                DBUtils.closeResultSet(rs);
                DBUtils.closeStatement(insStmt);
                DBUtils.closeStatement(stmt);
            }
        }

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("copyTable", table.getTableName() );
        }
        
        return records;
        
    }
    
    
    /**
     * Acts only for Navnode tables; for the others the map is not read. Each oid is written in its
     * own execution context and transaction. A failure rolls back that one update and is rethrown,
     * while oids written before it stay committed.
     */
    protected void updateBlobs( MigrationTable table, Map<String, byte[]> blobs ) throws DataBackendException {
        
        if( table instanceof Navnode ){
            Iterator oidIter = blobs.keySet().iterator();
            while( oidIter.hasNext() ){
                String oid = (String) oidIter.next();
                byte[] content = blobs.get(oid);
                ExecutionContext ctx = new ExecutionContext();
                try {
                    UpgradeBoIbatis bo = new UpgradeBoIbatis(ctx);
                    ctx.begin();
                    NavNodeContentDB nodeContent = new NavNodeContentDB();
                    nodeContent.setContent( content );
                    nodeContent.setOid( oid );
                    bo.updateNodeContent( nodeContent );
                    ctx.commit();
                } catch (DataBackendException e) {
                    ctx.rollback();
                    throw e;
                } finally {
                    ctx.close();
                }
            }
        }
    }
        
    
    /**
     * Builds the destination insert text from the table object and prepares it as a callable
     * statement on the given connection.
     */
    protected CallableStatement createInsertStatement(Connection conn, MigrationTable table ) throws SQLException {
        
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry( "createInsertStatement()");
        }
        
        String stmt = table.createInsert( _destSchema );
        if( LOGGER.isTraceDebugEnabled() ){
            LOGGER.traceDebug("createInsertStatement", "Insert query = " + stmt );
        }
        conn.isClosed();
        CallableStatement prepStmt = conn.prepareCall( stmt );

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit( "createInsertStatement()");
        }
        
        return prepStmt;
    }
    
    /**
     * Fills _tables in a fixed order, from CommunityDef first to SpaceNode last; both deletion and
     * copying walk the list in this order.
     */
    protected void registerTables() {
        _tables.add(new CommunityDef());
        _tables.add(new Acl());
        _tables.add(new Catalog());
        _tables.add(new CatalogCategory());
        _tables.add(new CatalogCategoryInclude());
        _tables.add(new CatalogCategoryLod());
        _tables.add(new CatalogEntry());
        _tables.add(new CatalogEntryLOD());
        _tables.add(new CatalogEntryDD());
        _tables.add(new CatalogLOD());
        _tables.add(new Navnode());
        _tables.add(new NavnodeDD());
        _tables.add(new NavnodeLOD());
        _tables.add(new NavTree());
        _tables.add(new Preference());
        _tables.add(new PreferenceValue());
        _tables.add(new SpaceNode());
    }

}
