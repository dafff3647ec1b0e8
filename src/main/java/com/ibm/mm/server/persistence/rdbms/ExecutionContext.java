package com.ibm.mm.server.persistence.rdbms;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.config.DaoConfig;

/**
 * The ExecutionContext is the class which handles all client requests for
 * sessions and transactions.
 *
 */
public class ExecutionContext {

	private static final String COPYRIGHT = Messages.Copyright;

	// member fields
	private static final DaoManager s_daoManager;
	/**
	 * All state is static and per thread, so every ExecutionContext on one thread shares the same
	 * nesting. A null counter means nothing is open. A count of 0 means one level and n means n+1
	 * nested levels.
	 */
	private static final ThreadLocal<Integer> s_threadTxnCount = 
		new ThreadLocal<Integer>();
	private static final ThreadLocal<Integer> s_threadSessionCount = 
		new ThreadLocal<Integer>();

	// constructors
	static {
		// If the DAO configuration fails, the class is unusable. The first load throws
		// ExceptionInInitializerError and later uses get NoClassDefFoundError.
		try {
			s_daoManager = DaoConfig.getDaoManager();
						
		} catch (Throwable t) {
			throw new ExceptionInInitializerError(t);
		}
	}

	public ExecutionContext() {
	}

	/**
	 * Open a session or reuse existing session.
	 */
	public void open() {

		// get or create the session counter
		Integer count = ((Integer) s_threadSessionCount.get());
		// Only the first open() on a thread creates the counter. Nested calls count up and must
		// each be matched by a close().
		if (count == null) {
			// create a session counter
			s_threadSessionCount.set(new Integer(0));
		} else {
			// increment the counter
			int sessionCount = count.intValue();
			++sessionCount;
			s_threadSessionCount.set(new Integer(sessionCount));
		}
	}

	/**
	 * Start a new transaction or reuse existing transaction.
	 * 
	 * @throws DataBackendException
	 */
	public void begin() throws DataBackendException {
		// get or create the transaction counter
		Integer count = ((Integer) s_threadTxnCount.get());
		// Only the outermost begin() starts a DAO transaction. For example, begin twice leaves 1,
		// the first commit takes it to 0, and the second commit actually commits.
		if (count == null) {
			// start a DB transaction
			s_daoManager.startTransaction();

			// create a transaction counter
			s_threadTxnCount.set(new Integer(0));
		} else {
			// increment the counter
			int txnCount = count.intValue();
			++txnCount;
			s_threadTxnCount.set(new Integer(txnCount));
		}
	}

	/**
	 * Commit the topmost existing transaction.
	 * 
	 * @throws DataBackendException
	 */
	public void commit() throws DataBackendException {
		// get the transaction counter
		Integer count = ((Integer) s_threadTxnCount.get());

		// if the transaction was created here, end the transaction
		if (count != null) {
			int txnCount = count.intValue();
			// Inner commits only count down, and nothing is committed until the outermost one.
			// Without a prior begin() this does nothing.
			if (txnCount == 0) {
				// commit the transaction
				s_daoManager.commitTransaction();

				// remove the txn counter
				s_threadTxnCount.set(null);
			} else {
				// decrement the txn counter
				--txnCount;
				s_threadTxnCount.set(new Integer(txnCount));
			}
		}
	}

	/**
	 * Commit the existing transaction without changing the transaction counter.
	 */
	public void commitAndContinue() {
		// commit the transaction but do not change the counter
		s_daoManager.commitTransaction();
	}

	/**
	 * Closes the current session, hiding any errors.
	 */
	public void rollbackFinal() {
		try {
			// Rollback the transaction.
			close(true);
		} catch (Throwable t) {
			// always hide any rollback problems
		}
	}

	/**
	 * Rolls back the topmost existing transaction.
	 */
	public void rollback() {
		// Behaves exactly like close(), so no separate rollback call is issued here.
		close(false);
	}

	/**
	 * Closes the current session.
	 */
	public void close() {
		close(false);
	}

	/**
	 * Closes the current session, hiding any errors.
	 */
	public void closeFinal() {
		try {
			// close the session.
			close(true);
		} catch (Throwable t) {
			// always hide any rollback problems
		}
	}

	/**
	 * Close the current session.
	 * 
	 * @param forceRollback
	 */
	private void close(boolean forceRollback) {
		Integer count = ((Integer) s_threadSessionCount.get());

		// if the transaction was created here, end the transaction
		if (count != null) {
			int sessionCount = count.intValue();
			// Only the outermost close() (count 0) ends the DAO transaction. It also clears the
			// transaction counter even if some begin() calls are still unmatched.
			if (sessionCount == 0) {
				// close the transaction
				s_daoManager.endTransaction();

				// remove the transaction counter
				s_threadTxnCount.set(null);

				// remove the session counter
				s_threadSessionCount.set(null);
			} else {
				// decrement the session counter
				--sessionCount;
				s_threadSessionCount.set(new Integer(sessionCount));
			}
		}
	}

	/**
	 * Reads the session counter of the current thread; no check is enforced.
	 */
	public void validateClose() {

		// get the counter
		Integer count = s_threadSessionCount.get();

		if (count != null) {
			count.intValue();
		}
	}

	/**
	 * @return the shared DAO manager
	 */
	public DaoManager getDaoManager() {
		return s_daoManager;
	}

}
