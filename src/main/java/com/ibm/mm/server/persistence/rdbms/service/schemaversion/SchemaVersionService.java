/*
 * Reads the schema version row inside its own execution context and transaction, and compares its
 * dev version with 15. It logs a warning when the row is missing or differs and a debug trace when
 * it matches. checkSchemaVersion opens the context, begins, reads through SchemaVersionBoIbatis,
 * commits, and closes in a finally block. DataBackendException is logged as an error and any other
 * Throwable is only printed, so failures inside the context do not reach the caller. main runs the
 * check once from the command line.
 */
package com.ibm.mm.server.persistence.rdbms.service.schemaversion;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.SchemaVersion;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.SchemaVersionBoIbatis;

public class SchemaVersionService {

    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", SchemaVersionService.class);

    
    
	public SchemaVersionService() {
	}

	
    /**
     * Checks the schema version on the repository and logs a warning if a mismatch is detected.
     */
    public void checkSchemaVersion()
    {
        if (LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceEntry("checkSchemaVersion()");
        
        try {

            // perform operations with an ExecutionContext
            ExecutionContext execContext = new ExecutionContext();
            // If open throws, the inner try is never entered and close is skipped; the outer catch
            // prints the error.
            execContext.open();
            try {

                // start transaction
                execContext.begin();

                // read the schema version
                SchemaVersionBoIbatis bo = new SchemaVersionBoIbatis(execContext);
                // The fixed ID string selects the version row; a null result means no row and is
                // handled below.
                SchemaVersion currentSchemaVersion = bo.readSchemaVersion("458202233263219661970198300000000000");

                // commit transaction
                execContext.commit();

                if(currentSchemaVersion == null)
                {
                    LOGGER.warn("checkSchemaVersion", "NO_SCHEMA_VERSION");
                }
                else
                {
                    // Only the dev version is compared. For example, a repository value of 14 logs
                    // SCHEMA_VERSION_MISMATCH_2 with arguments {14, 15}.
                    int repoSchemaVersion = currentSchemaVersion.getVersionDev();
                    
                    // 15 is the schema version expected by this code
                    if(repoSchemaVersion != 15)
                    {
                        LOGGER.warn("checkSchemaVersion", "SCHEMA_VERSION_MISMATCH_2", new Object[]{ repoSchemaVersion, 15 });
                    }
                    else
                    {
                    	
                    	if (LOGGER.isTraceDebugEnabled())

                    		LOGGER.traceDebug("checkSchemaVersion", "SCHEMA_VERSION_2", new Object[]{ repoSchemaVersion, 15 });
                    }
                }
            }
            catch(DataBackendException dbe)
            {
                // A DataBackendException from begin, the read or commit is logged with its cause,
                // and close still runs in the finally block.
                LOGGER.error("checkSchemaVersion", "ERROR_SCHEMA_VERSION", null, dbe);
            }
            finally
            {
                execContext.close(); 
            }
        }
        catch (Throwable t) {
        	// Any other Throwable, including one from open or close, is only printed, and the exit
        	// trace below still runs.
        	t.printStackTrace();
        }
        
        if (LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("checkSchemaVersion()");
    }
    
    
    
    
    /**
     * Runs the check once, so no exception reaches this catch.
     */
    public static void main(String[] args) {
    	
    	try {
    		
    		System.out.println("***** RUNNING SCHEMA VERSION TEST *****");
    		
        	SchemaVersionService service = new SchemaVersionService();
    		service.checkSchemaVersion();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
}
