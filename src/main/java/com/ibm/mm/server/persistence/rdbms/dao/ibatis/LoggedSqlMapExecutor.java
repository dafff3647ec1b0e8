package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.common.util.PaginatedList;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibatis.sqlmap.client.event.RowHandler;
import com.ibatis.sqlmap.engine.execution.BatchException;
import com.ibm.mm.server.persistence.rdbms.statistics.StatisticsCollector;
import com.ibm.mm.server.persistence.rdbms.statistics.StopWatch;
import com.ibm.mm.server.persistence.rdbms.statistics.StopWatchStatistic;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Intercepts the methods that execute statements in order to
 * log and time them. Each of these methods uses a supplied
 * {@link SqlMapExecutor} to perform its work.
 * 
 */
public class LoggedSqlMapExecutor implements SqlMapExecutor {

	protected static final String COPYRIGHT = 
"Licensed Materials - Property of Example Corp., "
+ ", (C) 5724-U69 Copyright Example Corp. 2008, 2010"
+ " - All Rights reserved."
+ " US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	/**
	 * The {@link Logger} for this class.
	 */
	private static final String LOG_CLASS = LoggedSqlMapExecutor.class.getName();
	/**
	 * Trace messages appear only when this class's logger is enabled at FINER or a finer level.
	 */
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);


	/**
	 * Every statement method forwards to this executor. A null executor is accepted by the
	 * constructor, but each statement call then throws NullPointerException.
	 */
	private final SqlMapExecutor _sqlMapExec;
	private final String methodName;
	private final String className;

	/**
	 * Constructs a new instance.
	 * Each executed statement will be logged at the
	 * class's log level, and no class/method names will be used.
	 * 
	 * @param executor - the executor to delegate each executed
	 *  statement to.
	 */
	public LoggedSqlMapExecutor(SqlMapExecutor executor) {
		// Passing null for both names makes trace fall back to a plain log call with no explicit
		// source class or method.
		this(executor, null, null);
	}
	
	/**
	 * Constructs a new instance.
	 * 
	 * @param executor - the executor to delegate each executed
	 *  statement to.
	 * @param methodName - the method name to log on, if any
	 * @param className - the class name to log on, if any
	 */
	public LoggedSqlMapExecutor(SqlMapExecutor executor, String methodName, String className) {
		super();
		_sqlMapExec = executor;
		// The method and class names are only used together. If just one of them is set, trace
		// behaves as if neither were.
		this.methodName = methodName;
		this.className = className;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#delete(java.lang.String)
	 */
	public int delete(String statementId) throws SQLException {
		// Tracing happens before the stopwatch starts, so logging cost is kept out of the measured
		// time. If the delegate throws, completeStopwatch is never reached: failed statements are
		// logged but not timed.
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		int retVal = _sqlMapExec.delete(statementId);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#delete(java.lang.String, java.lang.Object)
	 */
	public int delete(String statementId, Object parameterObject) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		int retVal = _sqlMapExec.delete(statementId, parameterObject);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#executeBatch()
	 */
	public int executeBatch() throws SQLException {
		// A batch has no statement id, so its timing is recorded under "batchExecution", giving
		// the statistic name "mashup.service.db.batchExecution".
		trace("Execute batch");
		
		int retVal = 0;
		try {
			StopWatch sw = prepareStopwatch();
			retVal = _sqlMapExec.executeBatch();
			completeStopwatch("batchExecution", sw);
		} catch (BatchUpdateException e) {
			trace(e.getLocalizedMessage());
			throw e;
		}
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#executeBatchDetailed()
	 */
	public List executeBatchDetailed() throws SQLException, BatchException {
		trace("Execute batch");
		
		StopWatch sw = prepareStopwatch();
		List retVal = _sqlMapExec.executeBatchDetailed();
		completeStopwatch("batchExecution", sw);
		
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#insert(java.lang.String)
	 */
	public Object insert(String statementId) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		Object retVal = _sqlMapExec.insert(statementId);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#insert(java.lang.String, java.lang.Object)
	 */
	public Object insert(String statementId, Object parameterObject) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		Object retVal = _sqlMapExec.insert(statementId, parameterObject);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForList(java.lang.String)
	 */
	public List queryForList(String statementId) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		List retVal = _sqlMapExec.queryForList(statementId);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForList(java.lang.String, java.lang.Object)
	 */
	public List queryForList(String statementId, Object parameterObject) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		List retVal = _sqlMapExec.queryForList(statementId, parameterObject);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForList(java.lang.String, int, int)
	 */
	public List queryForList(String statementId, int skip, int max) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		List retVal = _sqlMapExec.queryForList(statementId, skip, max);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForList(java.lang.String, java.lang.Object, int, int)
	 */
	public List queryForList(String statementId, Object parameterObject, int skip, int max)
			throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		List retVal = _sqlMapExec.queryForList(statementId, parameterObject, skip, max);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForMap(java.lang.String, java.lang.Object, java.lang.String)
	 */
	public Map queryForMap(String statementId, Object parameterObject, String keyProperty)
			throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		Map retVal = _sqlMapExec.queryForMap(statementId, parameterObject, keyProperty);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForMap(java.lang.String, java.lang.Object, java.lang.String, java.lang.String)
	 */
	public Map queryForMap(String statementId, Object parameterObject, String keyProperty,
			String valueProperty) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		Map retVal = _sqlMapExec.queryForMap(statementId, parameterObject, keyProperty, valueProperty);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForObject(java.lang.String)
	 */
	public Object queryForObject(String statementId) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		Object retVal = _sqlMapExec.queryForObject(statementId);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForObject(java.lang.String, java.lang.Object)
	 */
	public Object queryForObject(String statementId, Object parameterObject)
			throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		Object retVal = _sqlMapExec.queryForObject(statementId, parameterObject);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForObject(java.lang.String, java.lang.Object, java.lang.Object)
	 */
	public Object queryForObject(String statementId, Object parameterObject, Object resultObject)
			throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		Object retVal = _sqlMapExec.queryForObject(statementId, parameterObject, resultObject);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForPaginatedList(java.lang.String, int)
	 */
	public PaginatedList queryForPaginatedList(String statementId,
			int pageSize) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		PaginatedList retVal = _sqlMapExec.queryForPaginatedList(statementId, pageSize);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryForPaginatedList(java.lang.String, java.lang.Object, int)
	 */
	public PaginatedList queryForPaginatedList(String statementId,
			Object parameterObject, int pageSize) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		PaginatedList retVal = _sqlMapExec.queryForPaginatedList(statementId, parameterObject, pageSize);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryWithRowHandler(java.lang.String, com.ibatis.sqlmap.client.event.RowHandler)
	 */
	public void queryWithRowHandler(String statementId, RowHandler handler)
			throws SQLException {
		// The handler is called for each row inside the delegate call, so the handler's own work
		// is included in the measured duration.
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		_sqlMapExec.queryWithRowHandler(statementId, handler);
		completeStopwatch(statementId, sw);
		
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#queryWithRowHandler(java.lang.String, java.lang.Object, com.ibatis.sqlmap.client.event.RowHandler)
	 */
	public void queryWithRowHandler(String statementId, Object parameterObject,
			RowHandler handler) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		_sqlMapExec.queryWithRowHandler(statementId, parameterObject, handler);
		completeStopwatch(statementId, sw);
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#startBatch()
	 */
	public void startBatch() throws SQLException {
		// Starting a batch is logged but not timed. Only executeBatch and executeBatchDetailed
		// record batch timings.
		trace("Start Batch");
		_sqlMapExec.startBatch();
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#update(java.lang.String)
	 */
	public int update(String statementId) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		int retVal = _sqlMapExec.update(statementId);
		completeStopwatch(statementId, sw);
		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.ibatis.sqlmap.client.SqlMapExecutor#update(java.lang.String, java.lang.Object)
	 */
	public int update(String statementId, Object parameterObject) throws SQLException {
		trace(statementId);
		StopWatch sw = prepareStopwatch();
		int retVal = _sqlMapExec.update(statementId, parameterObject);
		completeStopwatch(statementId, sw);
		return retVal;
	}
	
	/**
	 * Public, so callers can add their own lines to the same log with the same prefix and source
	 * attribution.
	 */
	public void trace(String text){
		
		String message = "Ibatis execution: " + text;
		
		// logp attributes the record to the given class and method rather than letting the logger
		// infer this class as the source.
		if (methodName != null && className != null) {
			LOGGER.logp(LOG_LEVEL, className, methodName, message);
		} else {
			LOGGER.log(LOG_LEVEL, message);
		}
	}
	
	/**
	 * Creates and starts the stopwatch to use for performance metrics gathering
	 * 
	 * @return the {@link StopWatch} to use.
	 */
	private StopWatch prepareStopwatch() {
		// A fresh stopwatch per call keeps concurrent calls on one instance from sharing timing
		// state.
		StopWatch sw = new StopWatch();
		sw.start();
		return sw;
	}
	
	/**
	 * Retrieves the currently available statistics collectors
	 * and updates their respective stopwatch statistics
	 * using the given statement identifier and stopwatch.
	 * After this method exits, the given stopwatch will be
	 * stopped.
	 * 
	 * @param statementId - the associated statement identifier
	 * @param sw - the stopwatch used for the operation
	 */
	private void completeStopwatch(String statementId, StopWatch sw) {
		
		// Stopping first keeps the collector bookkeeping below out of the recorded duration.
		sw.stop();
		
		// For example, statement id "getUser" gives the statistic name
		// "mashup.service.db.getUser".
		final String statName = "mashup.service.db." + statementId;
		// The per-thread collector may be absent, and then only the global collector is updated.
		// If both are absent, nothing is recorded.
		StatisticsCollector c = StatisticsCollector.getThreadInstance();
		if ( c != null ) {
			// The cast assumes any entry under this name is a StopWatchStatistic. Any other type
			// stored under it throws ClassCastException here.
			StopWatchStatistic stat = (StopWatchStatistic)c.get(statName);
			if ( stat == null ) {
				stat = new StopWatchStatistic(statName, 2);
			}
			stat.add(sw);
			
			// The same stopwatch is added to both the per-statement statistic and the totals
			// statistic, so each call counts once in each.
			StopWatchStatistic statTotal = (StopWatchStatistic)c.get("mashup.service.db.totals");
			if ( statTotal == null ) {
				statTotal = new StopWatchStatistic(statName, 2);
			}
			statTotal.add(sw);
		}
		
		// The global collector is looked up on every call, independently of whether a per-thread
		// collector existed.
		c = StatisticsCollector.getGlobalInstance();
		if ( c != null ) {
			StopWatchStatistic stat = (StopWatchStatistic)c.get(statName);
			if ( stat == null ) {
				stat = new StopWatchStatistic(statName, 1);
			}
			stat.add(sw);
			
			StopWatchStatistic statTotal = (StopWatchStatistic)c.get("mashup.service.db.totals");
			// Unlike the per-thread branch, the global totals are only updated when an entry
			// already exists under the totals name.
			if ( statTotal != null ) {
				statTotal.add(sw);
			}
		}
	}
}
