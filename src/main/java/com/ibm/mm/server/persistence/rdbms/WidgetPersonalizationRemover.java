package com.ibm.mm.server.persistence.rdbms;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetInstanceTO;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.WidgetBO;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Deletes widget personalization instances in batches of MAX_FETCH ids. Each id is deleted in its
 * own execution context.
 */
public class WidgetPersonalizationRemover {

	public final static int MAX_FETCH = 500;
	private static final String LOG_CLASS = WidgetPersonalizationRemover.class
			.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	public static void remove(HttpServletRequest request,
			HttpServletResponse response) {
		// The level is checked once, so log arguments are not built for every id when FINER is
		// off.
		boolean isLoggable = LOGGER.isLoggable(LOG_LEVEL);
		ExecutionContext context = new ExecutionContext();

		Object con = null;
		try {
			context.open();
			WidgetBO boWidget = new WidgetBO(context);
			context.begin();
			List<String> pages = boWidget
					.findAllWidgetPersonalizationInstances(0, MAX_FETCH);
			// Ends the read work and keeps the context open for the next batch query.
			context.commitAndContinue();
			int total = 0;
			// Deleted ids drop out of the ordered query, so only the ids whose delete failed
			// are skipped by the next fetch.
			int failed = 0;
			while (pages != null && pages.size() > 0) {
				int count = pages.size();
				total += count;
				if (isLoggable)
					LOGGER
							.logp(
									LOG_LEVEL,
									LOG_CLASS,
									"remove",
									"Retrieved {0} widget instance IDs, total retrieved {1}", new Object[] { String.valueOf(count), String.valueOf(total) }); //$NON-NLS-1$ //$NON-NLS-2$

				for (String oid : pages) {
					if (isLoggable)
						LOGGER.logp(LOG_LEVEL, LOG_CLASS, "remove",
								"delete current ID: " + oid);

					// Each delete opens and commits a separate context. A backend failure on one
					// id is printed, and the loop goes on to the next id.
					if (!deleteWidgetRelation(oid)) {
						failed++;
					}
				}
				// A batch shorter than MAX_FETCH means no ids remain. A full batch triggers
				// another fetch starting after the ids that could not be deleted.
				if (MAX_FETCH > count) {
					if (isLoggable)
						LOGGER
								.logp(
										LOG_LEVEL,
										LOG_CLASS,
										"remove", "All widget instance IDs have been retrieved");
					break;
				} else {
					if (isLoggable)
						LOGGER
								.logp(
										LOG_LEVEL,
										LOG_CLASS,
										"remove", "retrieving - start at {0}", failed); //$NON-NLS-1$ //$NON-NLS-2$
				}
				// A DataBackendException here or in the first fetch ends the whole run after its
				// stack trace is printed. Ids already deleted stay deleted.
				pages = boWidget.findAllWidgetPersonalizationInstances(failed,
						MAX_FETCH);
				context.commitAndContinue();
			}
		} catch (DataBackendException e) {
			e.printStackTrace();
		}

		finally {
			// Runs whether the loop finished, broke out early or failed.
			context.close();
		}

	}

	/**
	 * Opens, uses and closes its own context for a single id. DataBackendException is printed and
	 * never propagated to the caller, which gets false instead.
	 */
	private static boolean deleteWidgetRelation(String id) {

		ExecutionContext context = new ExecutionContext();

		Object con = null;
		try {
			WidgetInstanceTO wi = new WidgetInstanceTO();
			wi.setOid(id);
			context.open();
			WidgetBO boWidget = new WidgetBO(context);
			context.begin();
			boWidget.deleteWidgetInstance(wi);
			context.commitAndContinue();
			return true;
		} catch (DataBackendException e) {
			e.printStackTrace();
			return false;
		}

		finally {
			context.close();
		}
	}
}
