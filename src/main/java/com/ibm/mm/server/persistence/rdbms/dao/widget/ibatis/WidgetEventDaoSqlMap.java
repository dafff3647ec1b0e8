/*
 * Loads, deletes and writes widget event records and their per-locale titles and descriptions
 * through named iBATIS SQL map statements. Each method traces entry at FINER when that level is
 * on, and exit on success. Each gets an SqlMapExecutor from the BaseDao helper and turns an
 * SQLException into a DataBackendException after logging it. Reading collapses the returned rows
 * into one object per event oid. Writing sends event rows and their locale descriptor rows
 * together in one JDBC batch, and deletion works either per parent oid or across all events.
 */
package com.ibm.mm.server.persistence.rdbms.dao.widget.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibatis.sqlmap.client.SqlMapExecutor;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.BaseDao;
import com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetEventDao;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetEventTO;
import com.ibm.mm.util.LocalHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Widget SQL map implementation of the widget event DAO.
 *
 */
public class WidgetEventDaoSqlMap extends BaseDao implements WidgetEventDao {

    public WidgetEventDaoSqlMap(DaoManager daoManager) {
        super(daoManager);
    }

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetEventDao#getAllEvents(java.lang.String)
     */
	public List<WidgetEventTO> getAllEvents(String parentOid) throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered) {
            LOGGER.entering(LOG_CLASS, "getAllEvent(parentOid)", new Object[] { parentOid });
        }

        // Stays null only on the error path; a query with no rows yields an empty list.
        List<WidgetEventTO> result = null;
        try {
            SqlMapExecutor _sqlMap = getSqlMapExecutor("getAllEvent(parentOid)", LOG_CLASS);
            // the query returns one row per event and locale; merge the rows by event oid
            Map<String, WidgetEventTO> resultMap = new HashMap<String, WidgetEventTO>();
            @SuppressWarnings("unchecked")
            List<WidgetEventTO> lookupResults = (List<WidgetEventTO>) _sqlMap.queryForList("getAllEvents", parentOid);
            // For rows (E1, en, A), (E1, de, B), (E2, no locale), the map ends with two entries:
            // E1 holding title A under en and B under de, and E2 with no locale titles.
            for (WidgetEventTO to : lookupResults) {
                String eventOid = to.getOid();
                // The first row seen for an oid becomes the kept object; later rows for the same
                // oid only add their locale texts to it.
                if(!resultMap.containsKey(eventOid)) {
                    resultMap.put(eventOid, to);
                }
                // For the first row, cur is the row itself, so its own locale texts are also
                // stored under its locale.
                WidgetEventTO cur = resultMap.get(eventOid);
                // Rows with a null locale add no texts; an event with only such rows is still
                // returned, with none set.
                if(to.getLocale() != null) {
                    if (isEntered) {
                        LOGGER.log(LOG_LEVEL, "Locale {0} found for event {1}", new Object[] { to.getLocale(), to.getName()});
                    }             
                    // set the title/description for this locale
                    Locale loc = LocalHelper.getLocale(to.getLocale());
                    cur.setTitle(loc, to.getTitle());
                    cur.setDescription(loc, to.getDescription());
                }
            }
            // Output order follows HashMap iteration over the oids, not the order of the query
            // rows.
            result = new ArrayList<WidgetEventTO>();
            for(String key:resultMap.keySet()) {
                result.add(resultMap.get(key));
            }
        } catch (SQLException sqlException) {
            logSqlException(sqlException, "getAllEvent(parentOid)");
            throw new DataBackendException("RDBMS_WIDGET_GET_ALLEVENTS_ERROR_1", new Object[] { parentOid }, sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass()
                    .getClassLoader());
        }
        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "getAllEvent(parentOid)", result);
        }

        return result;
	}


    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetEventDao#deleteEvents(java.lang.String)
     */
	public void deleteEvents(String parentOid) throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered) {
            LOGGER.entering(LOG_CLASS, "deleteEvents(parentOid)", new Object[] { parentOid });
        }
        try {
            // Removes, in one statement, every event row the statement matches for the parent oid.
            getSqlMapExecutor("deleteEvents(parentOid)", LOG_CLASS).delete("deleteEvents", parentOid);
        } catch (SQLException sqlException) {
            logSqlException(sqlException, "deleteEvents(parentOid)");
            throw new DataBackendException("RDBMS_WIDGET_DELETE_EVENTS_ERROR_1", new Object[] { parentOid }, sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass()
                    .getClassLoader());
        }

        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "deleteEvents(parentOid)");
        }
		
	}

    /* (non-Javadoc)
     * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetEventDao#deleteAllEvents()
     */
    public void deleteAllEvents() throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered) {
            LOGGER.entering(LOG_CLASS, "deleteAllEvents()", new Object[0]);
        }
        try {
            // Runs a statement with no parameter; the exception gets null instead of an argument
            // array since there is no key to report.
            getSqlMapExecutor("deleteAllEvents()", LOG_CLASS).delete("deleteAllEvents");
        } catch (SQLException sqlException) {
            logSqlException(sqlException, "deleteAllEvents()");
            throw new DataBackendException("RDBMS_WIDGET_DELETE_EVENTS_ERROR_1", null, sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass()
                    .getClassLoader());
        }

        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "deleteAllEvents()");
        }

	}

	/* (non-Javadoc)
	 * @see com.ibm.mm.server.persistence.rdbms.dao.widget.WidgetEventDao#updateEvents(java.util.List)
	 */
	public void updateEvents(List<WidgetEventTO> changedEvents) throws DataBackendException {
        final boolean isEntered = LOGGER.isLoggable(LOG_LEVEL);
        if (isEntered) {
            LOGGER.entering(LOG_CLASS, "updateEvents(changedEvents)", new Object[] { changedEvents });
        }

        try {
            SqlMapExecutor _sqlMap = getSqlMapExecutor("updateEvents(changedEvents)", LOG_CLASS);
            // Batching holds the statements until executeBatch, so the inserts for all events and
            // their locales are sent together.
            _sqlMap.startBatch();
            for (WidgetEventTO to : changedEvents) {
                // Each event row is inserted before its locale descriptor rows; an empty list
                // sends an empty batch.
                _sqlMap.insert("insertEvent", to);
                for (LocaleDescriptorDB lod : to.getLocales()) {
                    _sqlMap.insert("insertEventLOD", lod);
                }
            }
            _sqlMap.executeBatch();
        } catch (SQLException sqlException) {
            logSqlException(sqlException, "updateEvents(changedEvents)");
            // Since the failure is reported for the list as a whole, the oids of all events in it
            // are joined with commas, e.g. oids a, b, c give "a,b,c".
            StringBuilder events = new StringBuilder();
            Iterator<WidgetEventTO> iter = changedEvents.iterator();
            while (iter.hasNext()) {
                events.append(iter.next().getOid());
                if (iter.hasNext()) events.append(",");
            }
            throw new DataBackendException("RDBMS_WIDGET_UPDATE_EVENTS_ERROR_1",
                    new Object[] { events.toString() }, sqlException, "com.ibm.mm.server.persistence.rdbms.resources.Messages", this.getClass().getClassLoader());
        }


        if (isEntered) {
            LOGGER.exiting(LOG_CLASS, "updateEvents(changedEvents)");
        }		
	}

	/**
	 * Must stay above LOGGER: it comes from a method call, so statics initialise in textual order
	 * and getLogger would otherwise receive null.
	 */
	private static final String LOG_CLASS = WidgetEventDaoSqlMap.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	protected static final String COPYRIGHT = "Licensed Materials - Property of Sample Software, , (C) 5724-U69 Copyright Sample Software Ltd. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Software Ltd.";

}
