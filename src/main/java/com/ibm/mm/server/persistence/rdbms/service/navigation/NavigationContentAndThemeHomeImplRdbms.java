/*
 * Reads page content-and-theme rows between start and end in one database transaction and returns
 * each wrapped as a PageContentAndThemeInstance. The context is opened, the iBATIS navigation
 * object is bound to it, the transaction is begun, rows are read and wrapped, then it commits; a
 * DataBackendException rolls back and is rethrown, and the context is always closed.
 */
package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.navigation.PageContentAndThemeInstance;
import com.ibm.mm.framework.persistence.navigation.PageContentAndThemeInstanceHome;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeContentAndThemeDB;
import com.ibm.mm.server.persistence.rdbms.service.RdbmsService;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads page content and theme data from the database.
 *
 */
public class NavigationContentAndThemeHomeImplRdbms extends RdbmsService
									implements PageContentAndThemeInstanceHome
{

	public List<PageContentAndThemeInstance> readAllContentAndThemes(int start, int end) throws DataBackendException {
		List<PageContentAndThemeInstance> resultList = new ArrayList<PageContentAndThemeInstance>();

		ExecutionContext executionContext = new ExecutionContext();
    	executionContext.open();

		try {
			NavigationBoIbatis navigationService = new NavigationBoIbatis(executionContext);
			executionContext.begin();

			List<NavNodeContentAndThemeDB> list = navigationService.readAllContentAndThemes(start, end);
			// A null row list yields an empty result rather than null.
			if (list != null) {
				for (int i = 0; i < list.size(); i++) {
					NavNodeContentAndThemeDB db = list.get(i);
					PageContentAndThemeInstance instance = new NavigationContentAndThemeNodeImplRdbms(db);
					resultList.add(instance);
				}
			}
			executionContext.commit();
		} catch (DataBackendException e) {
			executionContext.rollback();
			throw e;
		} finally {
			// Runs on success and failure, so the context is released even after a rollback.
			executionContext.close();
		}
    	return resultList;
	}

}
