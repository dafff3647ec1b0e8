/*
 * Moves widget definitions, instances and windows between in-memory node objects and a relational
 * backend through WidgetBO. Each public finder opens its own ExecutionContext, runs one WidgetBO
 * query in a transaction and closes the context in finally. It then wraps a non-null result in the
 * matching RdbmsImpl node flagged as persisted, or returns null. The create methods build unsaved
 * nodes, and every node gets this home so it can call back into the package-private load and store
 * methods. storeNode and deleteNode dispatch on the node's concrete class, and the persisted flag
 * chooses insert or update and whether a delete reaches the database.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.EventProvider;
import com.ibm.mm.framework.persistence.widget.ItemSetProvider;
import com.ibm.mm.framework.persistence.widget.WidgetDefinitionInstance;
import com.ibm.mm.framework.persistence.widget.WidgetEvent;
import com.ibm.mm.framework.persistence.widget.WidgetInstanceInstance;
import com.ibm.mm.framework.persistence.widget.WidgetNodeInstance;
import com.ibm.mm.framework.persistence.widget.WidgetResourceHome;
import com.ibm.mm.framework.persistence.widget.WidgetWindowInstance;
import com.ibm.mm.framework.persistence.widget.itemset.ItemSet;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetBlobTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetDefinitionTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetEventTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetInstanceTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetWindowTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemSetTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemValueTO;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.WidgetBO;
import com.ibm.mm.server.persistence.rdbms.service.widget.parser.WidgetBlobXMLReader;
import com.ibm.mm.server.persistence.rdbms.service.widget.parser.WidgetBlobXMLWriter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The class holds no per-instance fields; its only state is the static logging constants, and each
 * node it builds keeps a reference back to it for later loads and stores.
 */
public class WidgetResourceHomeRdbmsImpl implements WidgetResourceHome {

	private static final String LOG_CLASS = WidgetResourceHomeRdbmsImpl.class.getName();
	/**
	 * All entry, exit and trace messages use FINER, and each method samples isLoggable once into
	 * logEnabled, so with logging off the argument arrays and the UTF-8 decoding of blobs are
	 * skipped.
	 */
	private final static Level LOG_LEVEL = Level.FINER;
	private final static Logger LOGGER = Logger.getLogger(LOG_CLASS);
	
	/**
	 * Builds a definition node around a blank WidgetDefinitionTO without opening a context; unlike
	 * the finders it does not call setNodePersisted(true), and storeWidgetDefinition reads that
	 * flag to pick insert or update.
	 */
	public WidgetDefinitionInstance createWidgetDefinition() {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "createWidgetDefinition()", new Object[] {});
		}
		
		WidgetDefinitionTO to = new WidgetDefinitionTO();
		WidgetDefinitionInstanceRdbmsImpl instance = new WidgetDefinitionInstanceRdbmsImpl(to, this);
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "createWidgetDefinition()", instance);
		}
		
		return instance;
	}

	/**
	 * Same pattern as createWidgetDefinition for a blank WidgetInstanceTO; nothing is written
	 * until the node is stored through storeNode.
	 */
	public WidgetInstanceInstance createWidgetInstance() {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "createWidgetInstance()", new Object[] {});
		}
		
		WidgetInstanceTO to = new WidgetInstanceTO();
		WidgetInstanceInstanceRdbmsImpl instance = new WidgetInstanceInstanceRdbmsImpl(to, this);
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "createWidgetInstance()", instance);
		}
		
		return instance;
	}
	
	/**
	 * Same pattern for a blank WidgetWindowTO; the returned node exists only in memory until it is
	 * stored.
	 */
	public WidgetWindowInstance createWidgetWindow() {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "createWidgetWindow()", new Object[] {});
		}
		
		WidgetWindowTO to = new WidgetWindowTO();
		WidgetWindowInstanceRdbmsImpl instance = new WidgetWindowInstanceRdbmsImpl(to, this);
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "createWidgetWindow()", instance);
		}
		
		return instance;
	}

	/**
	 * Looks up a definition by the identifier string of objectID and returns null when the backend
	 * has no such row. A null objectID fails with a NullPointerException inside the try, after the
	 * context was opened, and the finally block still closes it.
	 */
	public WidgetDefinitionInstance findWidgetDefinitionByID(ObjectID objectID) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "findWidgetDefinition(definitionID)", new Object[] {objectID});
		}
		
		ExecutionContext context = new ExecutionContext();

		WidgetDefinitionTO to = null;
		WidgetDefinitionInstanceRdbmsImpl instance = null;

		try {
			
			// Every method here that uses a context follows the same order: open, construct the
			// WidgetBO on the opened context, then begin.
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);
			
			context.begin();
			
			to = wBO.findWidgetDefinitionByID(objectID.getIdentifier());
			
			// Only a found row is wrapped; the node is flagged persisted so a later storeNode
			// updates that row rather than inserting a second one.
			if (to != null) {
				instance = new WidgetDefinitionInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
			} else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Entry not found in backend");
				}
			}
			
			// If the query throws, this commit is skipped and the exception passes through the
			// catch to the caller while the finally block closes the context.
			context.commit();
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			// Runs on success and on every exception, so no path through this method leaves the
			// context open.
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "findWidgetDefinition(definitionID)", instance);
		}

		return instance;
	}

	/**
	 * Finds a definition by its definition URL, passing the string to the BO unchanged; a URL with
	 * no match gives null.
	 */
	public WidgetDefinitionInstance findWidgetDefinitionByURL(String definitionURL) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "findWidgetDefinitionByURL(url)", new Object[] {definitionURL});
		}
		
		ExecutionContext context = new ExecutionContext();

		WidgetDefinitionTO to = null;
		WidgetDefinitionInstanceRdbmsImpl instance = null;

		try {
			
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);
			
			context.begin();
			
			to = wBO.findWidgetDefinitionByURL(definitionURL);
		
			// The read transaction is committed before the node is built, so the node is
			// constructed after the commit but before the context closes.
			context.commit();
		
			if (to != null) {
				instance = new WidgetDefinitionInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
			} else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Entry not found in backend");
				}
			}
			
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "findWidgetDefinitionByURL(url)", instance);
		}

		return instance;
	}

	/**
	 * Finds a definition by widget ID string with the same open, query, commit and wrap sequence
	 * as findWidgetDefinitionByURL.
	 */
	public WidgetDefinitionInstance findWidgetDefinitionByWidgetID(String widgetID) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "findWidgetDefinitionByWidgetID(id)", new Object[] {widgetID});
		}
		
		ExecutionContext context = new ExecutionContext();

		WidgetDefinitionTO to = null;
		WidgetDefinitionInstanceRdbmsImpl instance = null;

		try {
			context.open();
			WidgetBO wBO = new WidgetBO(context);
			
			context.begin();

			to = wBO.findWidgetDefinitionByWidgetID(widgetID);

			context.commit();
			
			if (to != null) {
				instance = new WidgetDefinitionInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
			} else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Entry not found in backend");
				}
			}
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "findWidgetDefinitionByWidgetID(id)", instance);
		}

		return instance;
	}

	/**
	 * Finds a widget instance by the identifier of instanceID; null on no match, and a
	 * NullPointerException inside the try for a null instanceID.
	 */
	public WidgetInstanceInstance findWidgetInstance(ObjectID instanceID) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "findWidgetInstance(instanceID)", new Object[] {instanceID});
		}
		
		ExecutionContext context = new ExecutionContext();

		WidgetInstanceTO to = null;
		WidgetInstanceInstanceRdbmsImpl instance = null;

		try {
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);

			context.begin();
			
			to = wBO.findWidgetInstance(instanceID.getIdentifier());
		
			context.commit();
		
			if (to != null) {
				instance = new WidgetInstanceInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
			} else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Entry not found in backend");
				}
			}
			
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "findWidgetInstance(instanceID)", instance);
		}

		return instance;
	}
	
	/**
	 * Window lookup by identifier through the BO's findWidgetWindow query.
	 */
	public WidgetWindowInstance findWidgetWindow(ObjectID windowID) throws DataBackendException {

		final boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "findWidgetWindow(widgetID)", new Object[] {windowID});
		}
		
		// Among the finders only this one rejects a null ID up front, before any context is
		// created, so the caller gets IllegalArgumentException instead of a NullPointerException.
		if (windowID == null) {
			throw new IllegalArgumentException("widgetID must not be null.");
		}

		final ExecutionContext context = new ExecutionContext();

		WidgetWindowTO to = null;
		WidgetWindowInstanceRdbmsImpl instance = null;

		try {
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);

			context.begin();
			to = wBO.findWidgetWindow(windowID.getIdentifier());
			context.commit();
		
			if (to != null) {
				instance = new WidgetWindowInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
			} else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Entry not found in backend");
				}
			}
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "findWidgetWindow(widgetID)", instance);
		}

		return instance;
	}
	
	/**
	 * Same sequence as findWidgetWindow but runs the BO's getWidgetWindow query and has no null
	 * check, so a null windowID throws NullPointerException inside the try.
	 */
	public WidgetWindowInstance getWidgetWindow(ObjectID windowID) throws DataBackendException {

		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "getWidgetWindow(instanceID)", new Object[] {windowID});
		}
		
		ExecutionContext context = new ExecutionContext();

		WidgetWindowTO to = null;
		WidgetWindowInstanceRdbmsImpl instance = null;

		try {
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);

			context.begin();
			to = wBO.getWidgetWindow(windowID.getIdentifier());
			context.commit();
		
			if (to != null) {
				instance = new WidgetWindowInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
			} else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Entry not found in backend");
				}
			}
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "getWidgetWindow(instanceID)", instance);
		}

		return instance;
	}
	
	/**
	 * Looks up a widget instance by parent and owner. The key is a WidgetInstanceTO with parentOid
	 * set to instanceID's identifier and userOid set to ownerID; for example instanceID "abc" and
	 * owner "u1" query with parentOid "abc" and userOid "u1".
	 */
	public WidgetInstanceInstance getPersonalizedInstance(ObjectID instanceID, String ownerID) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "getPersonalizedInstance(instanceID, ownerID)", new Object[] { instanceID, ownerID });
		}
		
		ExecutionContext context = new ExecutionContext();

		WidgetInstanceTO to = null;
		WidgetInstanceInstanceRdbmsImpl instance = null;
		try {
			context.open();
			WidgetBO wBO = new WidgetBO(context);

			context.begin();
			
			// keyTO only carries the two key fields into the query; the returned node wraps the TO
			// that the BO returns, not keyTO.
			WidgetInstanceTO keyTO = new WidgetInstanceTO();
			keyTO.setParentOid(instanceID.getIdentifier());
			keyTO.setUserOid(ownerID);
			
			to = wBO.getPersonalizedInstance(keyTO);
			
			context.commit();
		
			if (to != null) {
				instance = new WidgetInstanceInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
			} else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Entry not found in backend");
				}
			}
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "getPersonalizedInstance(instanceID, ownerID)", instance);
		}

		return instance;
	}

	/**
	 * Loads every definition row and wraps each one; a query with no rows yields an empty list.
	 */
	public List<WidgetDefinitionInstance> getWidgetDefinitions() throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "getWidgetDefinitions()", new Object[] { });
		}
		
		ExecutionContext context = new ExecutionContext();

		List<WidgetDefinitionInstance> instances = null;

		try {
			
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);

			context.begin();
			
			// Suppresses the unchecked conversion of the BO's result into a typed list.
			@SuppressWarnings("unchecked")
			List<WidgetDefinitionTO> tos = wBO.getWidgetDefinitions();
		
			context.commit();
		
			// The list is built after commit and sized to the row count.
			instances = new ArrayList<WidgetDefinitionInstance>(tos.size());
			
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Query resulted in {0} entries, creating instances", tos.size());
			}
			
			WidgetDefinitionInstanceRdbmsImpl instance;
			
			// Each row becomes its own node flagged persisted, added in the order the query
			// returned them.
			for (WidgetDefinitionTO to : tos) {
				instance = new WidgetDefinitionInstanceRdbmsImpl(to, this);
				instance.setNodePersisted(true);
				instances.add(instance);
			}
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "getWidgetDefinitions()", instances);
		}

		return instances;
	}

	/**
	 * Every call throws IllegalStateException; per its message, removal goes through the node's
	 * own delete, and deleteNode below is the callback nodes use.
	 */
	public void delete(ObjectID objectID) throws DataBackendException, ConcurrentModificationException {
		
		throw new IllegalStateException("This method isn't implemented, use the delete method of the node itself instead.");
	}

	/**
	 * Every call throws IllegalStateException regardless of the ID; the finders, which return null
	 * when no row matches, are the existence checks this class offers.
	 */
	public boolean exists(ObjectID objectID) throws DataBackendException {
		
		throw new IllegalStateException("This method isn't implemented yet");
	}

	/**
	 * Throws IllegalStateException on every call; typed lookups go through the specialized finders
	 * above.
	 */
	public Resource find(ObjectID objectID) throws DataBackendException {
		
		throw new IllegalStateException("The find method isn't supported, use the specialized finders instead.");
	}

	/**
	 * The collection overload throws the same way for any collection, including an empty one.
	 */
	public List<Resource> find(Collection<ObjectID> objectIDs) throws DataBackendException {
		
		throw new IllegalStateException("The find method isn't supported, use the specialized finders instead.");
	}

	// call back handler for the node implementations
	
	void loadWidgetBlob(WidgetNodeInstance instance) throws DataBackendException {
		
		// Fills a node from its stored XML blob: fetches the blob row keyed by the node's
		// identifier, commits, then hands the bytes, the node and this home to
		// WidgetBlobXMLReader.readXMLBlob.
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "getWidgetBLOB(instance)", new Object[] { instance });
		}
		
		ExecutionContext context = new ExecutionContext();

		WidgetBlobTO to = null;

		try {
			context.open();
			WidgetBO wBO = new WidgetBO(context);
		
			context.begin();
		
			// The assert only runs with assertions enabled; otherwise a null ObjectID surfaces as
			// a NullPointerException in the getIdentifier call below.
			assert(instance.getObjectID() != null);
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Getting widget BLOB from backend");
			}
			to = wBO.getWidgetBlob(instance.getObjectID().getIdentifier());
		
			context.commit();
		
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Parsing widget BLOB");
			}
			byte[] xmlBlob = null;
			
			// When no blob row exists xmlBlob stays null, and the reader is still called, with
			// null.
			if (to != null) {
				xmlBlob = to.getContent();
				if (logEnabled) {
					try {
						// Decoded as UTF-8 only for the log message; every Java platform must
						// support UTF-8, so the catch does not fire in practice.
						LOGGER.log(LOG_LEVEL, "Blob content read {0}", new String(xmlBlob, "UTF-8"));
					} catch (UnsupportedEncodingException uee) {
						// do nothing - it's ok
					}
				}
			}
			
			// Parsing runs after the commit but before the finally block closes the context.
			WidgetBlobXMLReader.readXMLBlob(xmlBlob, instance, this);
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "getWidgetBLOB(instance)");
		}
	}
	
	/**
	 * Builds the item set provider for a node from one query returning all item value rows under
	 * the node's identifier; the rows, the node and this home go to ItemSetProviderRdbmsImpl, the
	 * type storeItemSets later casts the provider back to.
	 */
	public ItemSetProvider getItemSetProvider(WidgetNodeInstance instance) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "getItemSetProvider(instance)", new Object[] { instance });
		}
		
		ExecutionContext context = new ExecutionContext();

		@SuppressWarnings("unchecked")
		List<ItemValueTO> tos = null;
		ItemSetProviderRdbmsImpl provider = null;

		try {
			context.open();
			WidgetBO wBO = new WidgetBO(context);

			context.begin();
			assert(instance.getObjectID() != null);
			tos = wBO.getAllItemValues(instance.getObjectID().getIdentifier());
			context.commit();

			// Constructed after the commit; if the query throws, no provider is built and the
			// exception reaches the caller.
			provider = new ItemSetProviderRdbmsImpl(instance, tos, this);
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "getItemSetProvider(instance)", provider);
		}
		
		return provider;
	}

	/**
	 * Same sequence for events: all event rows for the node's identifier feed an
	 * EventProviderRdbmsImpl, the type storeWidgetEvents casts back to.
	 */
	public EventProvider getEventProvider(WidgetNodeInstance instance) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
	
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "getEventProvider(instance)", new Object[] { instance });
		}
		
		ExecutionContext context = new ExecutionContext();

		@SuppressWarnings("unchecked")
		List<WidgetEventTO> tos = null;
		EventProviderRdbmsImpl provider = null;

		try {
			context.open();
			WidgetBO wBO = new WidgetBO(context);

			context.begin();
			
			assert(instance.getObjectID() != null);
			tos = wBO.getAllEvents(instance.getObjectID().getIdentifier());
			
			context.commit();

			provider = new EventProviderRdbmsImpl(instance, tos, this);
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "getEventProvider(instance)");
		}
		
		return provider;
	}
	
	/**
	 * Routes a node to the delete method for its concrete class. Any other WidgetNodeInstance, and
	 * also null since instanceof is false for null, ends in a RuntimeException before any context
	 * is opened.
	 */
	void deleteNode(WidgetNodeInstance instance) throws DataBackendException, ConcurrentModificationException {
		
		if (instance instanceof WidgetDefinitionInstanceRdbmsImpl) {
			deleteWidgetDefinition((WidgetDefinitionInstanceRdbmsImpl) instance);
		}
		else if (instance instanceof WidgetInstanceInstanceRdbmsImpl) {
			deleteWidgetInstance((WidgetInstanceInstanceRdbmsImpl) instance);
		}
		else if (instance instanceof WidgetWindowInstanceRdbmsImpl) {
			deleteWidgetWindow((WidgetWindowInstanceRdbmsImpl) instance);
		}
		else {
			throw new RuntimeException("The specified WidgetNodeInstance is not supported");
		}
	}

	/**
	 * Routes to the store method for the node's concrete class, with the same RuntimeException for
	 * unknown types or null. Only the node's own row is written here; blobs, item sets and events
	 * have their own callbacks below.
	 */
	void storeNode(WidgetNodeInstance instance) throws DataBackendException, ConcurrentModificationException {
		
		if (instance instanceof WidgetDefinitionInstanceRdbmsImpl) {
			storeWidgetDefinition((WidgetDefinitionInstanceRdbmsImpl) instance);
		}
		else if (instance instanceof WidgetInstanceInstanceRdbmsImpl) {
			storeWidgetInstance((WidgetInstanceInstanceRdbmsImpl) instance);
		}
		else if (instance instanceof WidgetWindowInstanceRdbmsImpl) {
			storeWidgetWindow((WidgetWindowInstanceRdbmsImpl) instance);
		}
		else {
			throw new RuntimeException("The specified WidgetNodeInstance is not supported");
		}
	}
	
	/**
	 * Replaces a node's XML blob in two transactions on one context: the first deletes the
	 * existing blob row and commits, the context is closed, the XML is generated, and the context
	 * is reopened to insert the new row. Because the delete is already committed, a failure while
	 * generating or inserting leaves the node with no blob row.
	 */
	void storeWidgetBlob(WidgetNodeInstance nodeInstance) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "storeWidgetBlob(nodeInstance)", new Object[] { nodeInstance });
		}
		
		ExecutionContext context = new ExecutionContext();
		
		try {
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);
			context.begin();
			
			// The node's identifier is both the delete key and the parentOid of the new row, so
			// the inserted row takes the place of the one just deleted.
			String parentOID = nodeInstance.getObjectID().getIdentifier();
		
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Deleting widget BLOB for element {0}", new Object[] { parentOID });
			}
			wBO.deleteWidgetBlob(parentOID);
			
			context.commit();
			// Closing here ends the first phase; the same WidgetBO, built on this context, is
			// reused once the context is reopened for the insert.
			context.close();
			
			WidgetBlobTO to = new WidgetBlobTO();
			to.setParentOid(parentOID);
			// The XML is generated from the node's current in-memory state while no context is
			// open.
			byte[] bytes = WidgetBlobXMLWriter.generateXMLBlob(nodeInstance);
			
			if (logEnabled) {
				try {
					LOGGER.log(LOG_LEVEL, "Blob content to store {0}", new String(bytes, "UTF-8"));
				} catch(UnsupportedEncodingException uee) {
					// do nothing - it's ok.
				}
			}
			
			to.setContent(bytes);
			
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Inserting widget BLOB for element {0}", new Object[] { parentOID });
			}
			// Reopened and begun again in the same order as at the start, before the insert.
			context.open();
			context.begin();
			wBO.insertWidgetBlob(to);
		
			context.commit();
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				// Closes the context reopened for the insert, or the first session if the failure
				// came before it was closed.
				context.close();
			}
		}
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "storeWidgetBlob(nodeInstance)");
		}
	}
	
	/**
	 * Rewrites all item set data for the provider's parent: deletes the parent's item sets,
	 * inserts one row per item set, then one row per item, and finally all item values in one
	 * batch call. The writes sit inside both the context transaction and the BO's item set
	 * transaction, which is committed just before the context.
	 */
	void storeItemSets(ItemSetProvider provider) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "storeItemSets(itemSetProvider)", new Object[] { provider });
		}
		
		// Only checked with assertions enabled; the cast below throws ClassCastException for any
		// other provider type either way.
		assert(provider instanceof ItemSetProviderRdbmsImpl);

		ExecutionContext context = new ExecutionContext();
		ItemSetProviderRdbmsImpl myProvider = (ItemSetProviderRdbmsImpl) provider;

		try {
			context.open();
			WidgetBO wBO = new WidgetBO(context);
			context.begin();
			
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Starting ItemSet transaction");
			}
			
			// Pairs with commitItemSetTransaction at the end; an exception skips both that commit
			// and the context commit.
			wBO.startItemSetTransaction();
			
			String parentOID = myProvider.getParentID().getIdentifier();
			
			// delete the backend entries for this parent object, all entries are recreated
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Deleting itemsets for element {0}", new Object[] { parentOID });
			}
			// The old rows go first so that the full current content can be inserted again under
			// the same parent, titles, names and locales.
			wBO.deleteItemSets(parentOID);

			// on the fly creation of the persistency transfer objects
			List<ItemValueTO> itemValueTOs = new ArrayList<ItemValueTO>();
			
			// These references are reused across iterations, but each iteration assigns a new
			// object, so no two inserted or queued TOs share an instance.
			ItemSetTO itemSetTO; 
			ItemTO itemTO;
			ItemValueTO itemValueTO;
			
			// store item sets
			for (ItemSet itemSet : provider.getItemSets()) {

				// The set row's key is the parent identifier plus the set title, and the same
				// title is repeated in the set's item and value rows.
				String itemSetTitle = itemSet.getTitle();
				
				itemSetTO = new ItemSetTO();
				
				// set the key values
				itemSetTO.setParentOid(parentOID);
				itemSetTO.setItemSetTitle(itemSetTitle);
				
				// set the non key values
				itemSetTO.setOnItemSetChanged(itemSet.getOnItemSetChanged());

				// insert into the database
				wBO.insertItemSet(itemSetTO);
			}
			
			// store items
			for (ItemSet itemSet : provider.getItemSets()) {

				// A second pass over the same item sets, so every set row is inserted before any
				// item row that names its title.
				String itemSetTitle = itemSet.getTitle();
				
				// One item row per name; read-only is stored as 1 for true and 0 for false.
				for (String itemName : itemSet.getNames()) {
					itemTO = new ItemTO();
					
					// set the key values
					itemTO.setParentOid(parentOID);
					itemTO.setItemSetTitle(itemSetTitle);
					itemTO.setItemName(itemName);
					
					// set the non key values
					itemTO.setReadOnly(itemSet.isReadOnly(itemName) ? 1 : 0);
					
					// insert into the database
					wBO.insertItem(itemTO);
				
					// create the item value entries on the fly
					for (String locale : itemSet.getLocales(itemName)) {
						// One value row per item and locale, queued rather than inserted right
						// away; for example an item "color" with locales "en" and "de" queues two
						// rows that share parent, set title and item name and differ in locale and
						// value.
						itemValueTO = new ItemValueTO();
						
						// set the key values
						itemValueTO.setParentOid(myProvider.getParentID().getIdentifier());
						itemValueTO.setItemSetTitle(itemSetTitle);
						itemValueTO.setItemName(itemName);
						itemValueTO.setLocale(locale);
						
						// set the non key values
						itemValueTO.setValue(itemSet.getItemValue(itemName, locale));
						
						// add to list
						itemValueTOs.add(itemValueTO);
					}
				}
			}
			
			// insert value entries into the database
			wBO.insertItemValues(itemValueTOs);
			
			// Commits the BO's item set transaction before the context transaction.
			wBO.commitItemSetTransaction();
			
			context.commit();
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "storeItemSets(itemSetProvider)");
		}
	}

	/**
	 * Writes the provider's events for its parent node. The old events for that parent are deleted
	 * first, in the same transaction, then the full current list is passed to updateEvents. The
	 * cast expects the implementation returned by getEventProvider.
	 */
	void storeWidgetEvents(EventProvider provider) throws DataBackendException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "storeWidgetEvents(eventProvider)", new Object[] { provider });
		}
		
		assert(provider instanceof EventProviderRdbmsImpl);

		ExecutionContext context = new ExecutionContext();
		EventProviderRdbmsImpl myProvider = (EventProviderRdbmsImpl) provider;

		try {
			context.open();
			WidgetBO wBO = new WidgetBO(context);
			
			context.begin();
			
			// Deletion runs before the list is built; if building it throws, the exception skips
			// the commit below.
			wBO.deleteEvents(myProvider.getParentID().getIdentifier());
			
			String parentOID = myProvider.getParentID().getIdentifier();
			
			List<WidgetEventTO> tos = new ArrayList<WidgetEventTO>();
			
			WidgetEventTO to;
			
			for (WidgetEvent event : provider.getWidgetEvents()) {
				
				to = new WidgetEventTO();
				
				// Each row keeps the event's own identifier as oid and the node's identifier as
				// parentOid, so an event keeps its ID across rewrites.
				to.setOid(event.getObjectID().getIdentifier());
				to.setName(event.getName());
				to.setAlias(event.getAlias());
				// Booleans are stored as 1 or 0, as with read-only items.
				to.setHandled(event.isHandled() ? 1 : 0);
				to.setPublished(event.isPublished() ? 1 : 0);
				to.setOnEventHandler(event.getOnEventHandler());
				to.setOnNewWireHandler(event.getOnNewWireHandler());
				to.setOnRemoveWireHandler(event.getOnRemoveWireHandler());
				to.setPayloadType(event.getPayloadType());
				to.setParentOid(parentOID);
				
				// Title and description are copied per locale; an event with no locales is stored
				// with neither set.
				for (Locale locale : event.getLocales()) {
					to.setTitle(locale, event.getTitle(locale));
					to.setDescription(locale, event.getDescription(locale));
				}
				
				tos.add(to);
			}
			
			// updateEvents receives the full list, which is empty when the provider has no events.
			wBO.updateEvents(tos);
			
			context.commit();
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}

		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "storeWidgetEvents(eventProvider)");
		}
	}
	
	/**
	 * Deletes a definition row. The two key checks run before any context is opened, so a node
	 * without an ObjectID or identifier fails with DataBackendException and nothing is written.
	 */
	private void deleteWidgetDefinition(WidgetDefinitionInstanceRdbmsImpl nodeInstance) throws DataBackendException, ConcurrentModificationException {

		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "deleteWidgetDefinition(widgetDefinition)", new Object[] { nodeInstance });
		}
		
		// check if key is set, throw an exception if not set.
		if (nodeInstance.getObjectID() == null) {
			throw new DataBackendException("KEY");
		}
		if (nodeInstance.getObjectID().getIdentifier() == null) {
			throw new DataBackendException("KEY");
		}
		
		// A node never stored has no row, so the method returns without opening a context or
		// raising an error.
		if (nodeInstance.isNodePersisted()) {

			ExecutionContext context = new ExecutionContext();

			try {
				context.open();
				
				WidgetBO wBO = new WidgetBO(context);
				context.begin();

				// The whole transfer object is passed to the BO's delete, not only the identifier.
				WidgetDefinitionTO to = nodeInstance.getTransferObject();
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is persisted, deleting");
				}
				wBO.deleteWidgetDefinition(to);
					
				context.commit();
			}
			catch (DataBackendException dbe) {
				throw dbe;
			}
			finally {
				if (context != null) {
					context.close();
				}
			}
		}
		else {
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Node is not persisted, nothing to do");
			}
		}
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "deleteWidgetDefinition(widgetDefinition)");
		}
	}

	/**
	 * Same key checks and persisted test as deleteWidgetDefinition, applied to an instance node
	 * and its WidgetInstanceTO.
	 */
	private void deleteWidgetInstance(WidgetInstanceInstanceRdbmsImpl nodeInstance) throws DataBackendException, ConcurrentModificationException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "deleteWidgetInstance(widgetInstance)", new Object[] { nodeInstance });
		}
		
		// check if key is set, throw an exception if not set.
		if (nodeInstance.getObjectID() == null) {
			throw new DataBackendException("KEY");
		}
		if (nodeInstance.getObjectID().getIdentifier() == null) {
			throw new DataBackendException("KEY");
		}
		
		if (nodeInstance.isNodePersisted()) {

			ExecutionContext context = new ExecutionContext();

			try {
				context.open();
				
				WidgetBO wBO = new WidgetBO(context);
				context.begin();

				WidgetInstanceTO to = nodeInstance.getTransferObject();
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is persisted, deleting");
				}
				wBO.deleteWidgetInstance(to);

				context.commit();
			}
			catch (DataBackendException dbe) {
				throw dbe;
			}
			finally {
				if (context != null) {
					context.close();
				}
			}
		}
		else {
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Node is not persisted, nothing to do");
			}
		}
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "deleteWidgetInstance(widgetInstance)");
		}
	}
	
	/**
	 * Same key checks and persisted test, applied to a window node and its WidgetWindowTO.
	 */
	private void deleteWidgetWindow(WidgetWindowInstanceRdbmsImpl nodeInstance) throws DataBackendException, ConcurrentModificationException { 
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "deleteWidgetWindow(widgetWindow)", new Object[] { nodeInstance });
		}
		
		// check if key is set, throw an exception if not set.
		if (nodeInstance.getObjectID() == null) {
			throw new DataBackendException("KEY");
		}
		if (nodeInstance.getObjectID().getIdentifier() == null) {
			throw new DataBackendException("KEY");
		}
		
		if (nodeInstance.isNodePersisted()) {

			ExecutionContext context = new ExecutionContext();

			try {
				context.open();
				
				WidgetBO wBO = new WidgetBO(context);
				context.begin();

				WidgetWindowTO to = nodeInstance.getTransferObject();
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is persisted, deleting");
				}
				wBO.deleteWidgetWindow(to);

				context.commit();
			}
			catch (DataBackendException dbe) {
				throw dbe;
			}
			finally {
				if (context != null) {
					context.close();
				}
			}
		}
		else {
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Node is not persisted, nothing to do");
			}
		}
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "deleteWidgetWindow(widgetWindow)");
		}
	}
	
	/**
	 * Inserts or updates a definition row. Besides the ObjectID and identifier, a definition also
	 * needs a non-null definition URL; all three checks run before any context is opened.
	 */
	private void storeWidgetDefinition(WidgetDefinitionInstanceRdbmsImpl nodeInstance) throws DataBackendException, ConcurrentModificationException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "storeWidgetDefinition(widgetDefinition)", new Object[] { nodeInstance });
		}
		
		// check if key is set, throw an exception if not set.
		if (nodeInstance.getObjectID() == null) {
			throw new DataBackendException("KEY");
		}
		if (nodeInstance.getObjectID().getIdentifier() == null) {
			throw new DataBackendException("KEY");
		}
		if (nodeInstance.getDefinitionURL() == null) {
			throw new DataBackendException("KEY");
		}
		
		ExecutionContext context = new ExecutionContext();

		try {
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);
			context.begin();
			
			WidgetDefinitionTO to = nodeInstance.getTransferObject();
			
			// One timestamp feeds both fields, so a new node gets created equal to modified; a
			// node first stored at time T has created T and modified T, and storing it again at T2
			// moves only modified to T2.
			long now = System.currentTimeMillis();
			
			// The persisted flag, set by the finders or by an earlier store, selects update;
			// otherwise the row is inserted.
			if (nodeInstance.isNodePersisted()) {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is persisted, updating");
				}
				to.setModified(now);
				wBO.updateWidgetDefinition(to);
			}
			else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is not yet persisted, inserting");
				}
				to.setCreated(now);
				to.setModified(now);
				wBO.insertWidgetDefinition(to);
			}
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Clearing node status");
			}
			// Clearing the node state and setting the flag happen before the commit, so they are
			// already applied if the commit then throws; after a successful call the next store
			// takes the update branch.
			nodeInstance.getNodeState().clear();
			nodeInstance.setNodePersisted(true);
				
			context.commit();
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "storeWidgetDefinition(widgetDefinition)");
		}
	}

	/**
	 * Same insert-or-update flow as storeWidgetDefinition for instance nodes, with only the
	 * ObjectID and identifier checks.
	 */
	private void storeWidgetInstance(WidgetInstanceInstanceRdbmsImpl nodeInstance) throws DataBackendException, ConcurrentModificationException {
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "storeWidgetInstance(widgetInstance)", new Object[] { nodeInstance });
		}
		
		// check if key is set, throw an exception if not set.
		if (nodeInstance.getObjectID() == null) {
			throw new DataBackendException("KEY");
		}
		if (nodeInstance.getObjectID().getIdentifier() == null) {
			throw new DataBackendException("KEY");
		}
		
		ExecutionContext context = new ExecutionContext();

		try {
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);
			context.begin();

			WidgetInstanceTO to = nodeInstance.getTransferObject();
			
			// Same timestamp rule: created and modified are equal on insert, and only modified
			// changes on update.
			long now = System.currentTimeMillis();
			
			if (nodeInstance.isNodePersisted()) {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is persisted, updating");
				}
				to.setModified(now);
				wBO.updateWidgetInstance(to);
			}
			else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is not yet persisted, inserting");
				}
				to.setCreated(now);
				to.setModified(now);
				wBO.insertWidgetInstance(to);
			}
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Clearing node status");
			}
			nodeInstance.getNodeState().clear();
			nodeInstance.setNodePersisted(true);
			
			context.commit();
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "storeWidgetInstance(widgetInstance)");
		}
	}
	
	/**
	 * Same insert-or-update flow for window nodes and their WidgetWindowTO, with the ObjectID and
	 * identifier checks.
	 */
	private void storeWidgetWindow(WidgetWindowInstanceRdbmsImpl nodeInstance) throws DataBackendException, ConcurrentModificationException { 
		
		boolean logEnabled = LOGGER.isLoggable(LOG_LEVEL);
		
		if (logEnabled) {
			LOGGER.entering(LOG_CLASS, "storeWidgetWindow(widgetWindow)", new Object[] { nodeInstance });
		}
		
		// check if key is set, throw an exception if not set.
		if (nodeInstance.getObjectID() == null) {
			throw new DataBackendException("KEY");
		}
		if (nodeInstance.getObjectID().getIdentifier() == null) {
			throw new DataBackendException("KEY");
		}
		
		ExecutionContext context = new ExecutionContext();

		try {
			context.open();
			
			WidgetBO wBO = new WidgetBO(context);
			context.begin();

			WidgetWindowTO to = nodeInstance.getTransferObject();
			
			long now = System.currentTimeMillis();
			
			if (nodeInstance.isNodePersisted()) {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is persisted, updating");
				}
				to.setModified(now);
				wBO.updateWidgetWindow(to);
			}
			else {
				if (logEnabled) {
					LOGGER.log(LOG_LEVEL, "Node is not yet persisted, inserting");
				}
				to.setCreated(now);
				to.setModified(now);
				wBO.insertWidgetWindow(to);
			}
			if (logEnabled) {
				LOGGER.log(LOG_LEVEL, "Clearing node status");
			}
			// The node is marked persisted before the commit, so any later storeNode on it takes
			// the update branch.
			nodeInstance.getNodeState().clear();
			nodeInstance.setNodePersisted(true);
			
			context.commit();
		}
		catch (DataBackendException dbe) {
			throw dbe;
		}
		finally {
			if (context != null) {
				context.close();
			}
		}
		
		if (logEnabled) {
			LOGGER.exiting(LOG_CLASS, "storeWidgetWindow(widgetWindow)");
		}
	}
	
}
