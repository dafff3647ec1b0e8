/*
 * Persists and loads layout nodes, which are containers and controls, and per-page view markup in
 * a relational store, addressing each node by its page oid plus its node oid. Each
 * database-touching method opens its own ExecutionContext, begins a transaction, runs
 * LayoutBoIbatis calls and commits, and closes the context in a finally block. Node instances are
 * built with this home as their owner and call back into the package-private store and
 * deleteLayoutNode to write or remove themselves. getRoot lazily creates a fixed-oid root
 * container per page. findChildren repairs the tree by clipping topology descriptors whose node
 * row is missing.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.layout.LayoutContainerInstance;
import com.ibm.mm.framework.persistence.layout.LayoutControlInstance;
import com.ibm.mm.framework.persistence.layout.LayoutNodeInstance;
import com.ibm.mm.framework.persistence.layout.LayoutResourceHome;
import com.ibm.mm.framework.persistence.layout.LayoutViewMarkupInstance;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutTopologyDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutViewMarkupDB;
import com.ibm.mm.server.persistence.rdbms.service.RdbmsService;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.LayoutBoIbatis;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Resource home for layout node instances.
 */
public class LayoutHomeRdbmsImpl extends RdbmsService implements
		LayoutResourceHome {

	protected final static String COPYRIGHT = "Licensed Materials - Property of Example Corp, , " //$NON-NLS-1$
			+ "(C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " //$NON-NLS-1$
			+ "US Government Users Restricted Rights - Use, duplication or disclosure " //$NON-NLS-1$
			+ "restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

	/**
	 * Every traced method checks isLoggable once at entry, so entering and exiting records appear
	 * only when this logger is enabled at FINER or finer.
	 */
	private static final String LOG_CLASS = LayoutHomeRdbmsImpl.class.getName();
	private static final Level LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

	/**
	 * Fetched from the Activator once per home; it turns stored oid strings back into ObjectIDs
	 * for getRoot and getObjectIDFromDBObject.
	 */
	private final IdentificationService idService;

	/**
	 * Default constructor.
	 */
	public LayoutHomeRdbmsImpl() {
		idService = Activator.getIdentificationService();
	}

	/**
	 * Builds an unsaved container in memory only; nothing reaches the database until the instance
	 * is stored through this home.
	 */
	public LayoutContainerInstance createContainer(ObjectID pageId) {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "createContainer()", new Object[0]); //$NON-NLS-1$
		}

		// Passing this makes the home the instance's owner, so a later store or delete on the
		// instance is routed back to this class.
		LayoutNodeInstanceRdbmsImpl containerInstance = LayoutNodeInstanceRdbmsImpl
				.createContainer(this);
		// The page id must be set before storing, because store rejects a node whose page ObjectID
		// or its identifier is null.
		containerInstance.setPageObjectID(pageId);

		if (trace) {
			LOGGER.exiting(LOG_CLASS, "createContainer()", containerInstance); //$NON-NLS-1$
		}

		return (LayoutContainerInstance) containerInstance;
	}

	/**
	 * Same flow as createContainer but yields a control node; it is likewise in memory only until
	 * stored.
	 */
	public LayoutControlInstance createControl(ObjectID pageId) {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "createControl()", new Object[0]); //$NON-NLS-1$
		}

		LayoutNodeInstanceRdbmsImpl controlInstance = LayoutNodeInstanceRdbmsImpl
				.createControl(this);
		controlInstance.setPageObjectID(pageId);

		if (trace) {
			LOGGER.exiting(LOG_CLASS, "createControl()", controlInstance); //$NON-NLS-1$
		}

		return (LayoutControlInstance) controlInstance;
	}

	/**
	 * Looks up one node by page oid plus node oid in its own transaction; getRoot treats a null
	 * result as meaning no root is stored yet for the page.
	 */
	public LayoutNodeInstance find(ObjectID pageID, ObjectID objectID)
			throws DataBackendException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "find(pageID, objectID)", new Object[] { //$NON-NLS-1$
					pageID, objectID });
		}

		LayoutNodeInstanceRdbmsImpl result = null;
		LayoutNodeDB node = null;
		ExecutionContext executionContext = new ExecutionContext();
		try {
			executionContext.open();
			LayoutBoIbatis layouBoBatis = new LayoutBoIbatis(executionContext);
			// set the transaction mode on
			executionContext.begin();
			// The descriptor serves only as a lookup key: only its page oid and node oid are set,
			// and a null pageID or objectID fails here with a NullPointerException.
			LayoutTopologyDescriptorDB tDescriptor = new LayoutTopologyDescriptorDB();
			tDescriptor.setPageOid(pageID.getIdentifier());
			tDescriptor.setLayoutNodeOid(objectID.getIdentifier());
			node = layouBoBatis.findByTD(tDescriptor);
			// The transaction is committed before the row is turned into an instance, so the
			// conversion does no database work.
			executionContext.commit();
			result = (LayoutNodeInstanceRdbmsImpl) LayoutNodeInstanceRdbmsImpl.createFromLayoutNodeDB(node,
					this);
		} catch (DataBackendException e) {
			throw e;
		} finally {
			if (executionContext != null) {
				executionContext.close();
			}
		}

		if (trace) {
			LOGGER.exiting(LOG_CLASS, "find(pageID, objectID)", result); //$NON-NLS-1$
		}

		return result;
	}

	/**
	 * Returns the resolvable children of a container on one page, in the order the descriptor
	 * query returns them. While doing so it clips any child descriptor whose node row is missing
	 * and keeps resolving the descriptors each clip returns, all within one transaction that is
	 * rolled back on a DataBackendException.
	 */
	public List<LayoutNodeInstance> findChildren(ObjectID pageID,
			LayoutContainerInstance node) throws DataBackendException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "findChildren(pageID, node)", //$NON-NLS-1$
					new Object[] { pageID, node });
		}

		List<LayoutNodeInstance> children = new ArrayList<LayoutNodeInstance>();
		ExecutionContext executionContext = new ExecutionContext();
		LayoutNodeInstance newInstance = null;
		List<LayoutNodeDB> nodes = null;
		List<LayoutTopologyDescriptorDB> topologyDescriptors = null;
		executionContext.open();
		try {
			LayoutBoIbatis layouBoBatis = new LayoutBoIbatis(executionContext);

			// turn the transaction management on
			executionContext.begin();

			// Seeds the loop with the container's direct child descriptors on this page; an empty
			// or null result skips the loop and returns an empty list.
			topologyDescriptors = layouBoBatis
					.findChildrenTopologyByIdAndPage(node.getObjectID()
							.getIdentifier(), pageID.getIdentifier());

			// Each pass resolves one batch of descriptors. The batch for the next pass is made
			// only of what clipNode returned for this pass's broken descriptors, so the loop ends
			// on the first pass with no broken descriptor or when every clip returns nothing.
			while (topologyDescriptors != null && topologyDescriptors.size() > 0) {
				// Keyed by node oid: if two descriptors share an oid, the map keeps the later one,
				// and nodeIDs still lists the oid twice, so that child is added twice with the
				// same descriptor.
				HashMap<String, LayoutTopologyDescriptorDB> topologyDescriptorsSet = new HashMap<String, LayoutTopologyDescriptorDB>();
				ArrayList<String> nodeIDs = new ArrayList<String>();
				// build a map of node oids and crete a set from it
				for (int i = 0; i < topologyDescriptors.size(); i++) {
					LayoutTopologyDescriptorDB layoutTopologyDescriptorDB = topologyDescriptors
							.get(i);
					nodeIDs.add(layoutTopologyDescriptorDB.getLayoutNodeOid());
					topologyDescriptorsSet.put(layoutTopologyDescriptorDB
							.getLayoutNodeOid(), layoutTopologyDescriptorDB);
				}

				if (topologyDescriptorsSet.size() == 0) {
					// overkill, just in case we had inconsistent TD part
					topologyDescriptors.clear();
					// reenter the loop
					continue;
				}
				// try to find out all of the nodes that are in the nodeIDs
				// list
				nodes = layouBoBatis.findLayoutNodeSet(nodeIDs);
				// Collects the descriptors in this batch whose node row was not found for this
				// page.
				List<LayoutTopologyDescriptorDB> brokenNodes = new ArrayList<LayoutTopologyDescriptorDB>();

				// cache the returned layout nodes of this page into the layout node set; the set is
				// read by node oid alone, so nodes of other pages under the same oid are left out
				HashMap<String, LayoutNodeDB> layoutNodeSet = new HashMap<String, LayoutNodeDB>(
						nodes.size());
				for (int i = 0; i < nodes.size(); i++) {
					LayoutNodeDB layoutNodeDB = nodes.get(i);
					if (pageID.getIdentifier().equals(layoutNodeDB.getPageId())) {
						layoutNodeSet.put(layoutNodeDB.getOid(), layoutNodeDB);
					}
				}

				// from the topology descriptor set determine the node for
				// children
				// that we could find and which are broken
				for (int i = 0; i < nodeIDs.size(); i++) {
					// Example: a batch has oids A, B and C, and only A and C come back for this
					// page. A and C become children with their descriptors attached, and B goes to
					// brokenNodes.
					String key = nodeIDs.get(i);
					LayoutTopologyDescriptorDB top = topologyDescriptorsSet
							.get(key);
					boolean childFound = false;
					// A matching row gets its topology descriptor attached before conversion, so
					// the built instance carries its parent and position data.
					if (layoutNodeSet.containsKey(key)) {
						LayoutNodeDB childNode = layoutNodeSet.get(key);
						if (childNode != null) {
							childNode.setTopologyDescriptor(top);
							newInstance = LayoutNodeInstanceRdbmsImpl
									.createFromLayoutNodeDB(childNode, this);
							children.add(newInstance);
							childFound = true;
						}
					}
					if (!childFound) {
						// add the topology descriptor to the broken node list
						brokenNodes.add(top);
					}
				}

				// update the top that will return to the caller so that we can
				// remove the "bad" topology nodes
				topologyDescriptors.clear();

				// if we have a list of broken nodes, remove them and continue
				// with the descriptors clipped along with them
				if (brokenNodes != null && brokenNodes.size() > 0) {
					// Each broken descriptor is clipped on its own, and the descriptors each clip
					// returns are appended to form the next batch.
					for (int i = 0; i < brokenNodes.size(); i++) {
						List<LayoutTopologyDescriptorDB> removedTops = clipNode(
								layouBoBatis, brokenNodes.get(i));
						topologyDescriptors.addAll(removedTops);
					}
					brokenNodes = null;
				}
			}// while
			// A single commit covers the whole walk, apart from the clips, which clipNode has
			// already committed as it went.
			executionContext.commit();
		} catch (DataBackendException e) {
			// Rolls back any work done since the last commitAndContinue in clipNode before the
			// exception is passed on.
			executionContext.rollback();
			throw e;
		} finally {
			executionContext.close();
		}

		return children;
	}

	public LayoutContainerInstance findParent(ObjectID pageID,
			LayoutNodeInstance node) throws DataBackendException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "findParent(pageID, node)", new Object[] { //$NON-NLS-1$
					pageID, node });
		}

		// Resolves the parent through find on the same page. The cast assumes the parent id names
		// a container, and a null result passes through as null.
		final LayoutContainerInstance retVal = (LayoutContainerInstance) find(
				pageID, node.getParentObjectID());

		if (trace) {
			LOGGER.exiting(LOG_CLASS, "findParent(pageID, node)", retVal); //$NON-NLS-1$
		}

		return retVal;
	}

	public LayoutContainerInstance getRoot(ObjectID pageId)
			throws DataBackendException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "getRoot(pageId)", new Object[] { pageId }); //$NON-NLS-1$
		}

		// The root oid is a fixed literal shared by every page; a root is told apart per page only
		// by the page oid used in find and store.
		ObjectID rootID = idService.generateID(
				"LAYOUT_ROOT_OID000000000000000000000", null);
		LayoutNodeInstanceRdbmsImpl root = (LayoutNodeInstanceRdbmsImpl) find(
				pageId, rootID);

		if (root == null) {
			// no root yet, create and store it
			LayoutContainerInstanceRdbmsImpl container = (LayoutContainerInstanceRdbmsImpl) createContainer(pageId);
			// Overrides the generated object id so the new container sits under the fixed root oid
			// that find looked for.
			container.setObjectID(rootID);
			// A newly created root is given this template name; a root that is already stored
			// keeps whatever template it has.
			container.setTemplateName("UnlayeredContainer-V");
			try {
				// Persists the new root at once, so a later getRoot on the same page finds it
				// rather than creating it again.
				this.store(container);
				root = container;
			} catch (ConcurrentModificationException e) {
				// Only the message is carried over; the original exception is not kept as the
				// cause.
				throw new DataBackendException(e.getMessage());
			}
		}

		if (trace) {
			LOGGER.exiting(LOG_CLASS, "getRoot(pageId)", root); //$NON-NLS-1$
		}

		return (LayoutContainerInstance) root;

	}

	public void delete(ObjectID resourceId) throws DataBackendException,
			ConcurrentModificationException {

		// Layout nodes are addressed by page oid plus node oid, so a lone ObjectID cannot address
		// one; deletion goes through the node instance, which calls deleteLayoutNode.
		throw new UnsupportedOperationException(
				"delete(ObjectID) is not supported by the LayoutHome, use the delete method of the node instance instead");
	}

	/**
	 * Reports false for every id without querying the store.
	 */
	public boolean exists(ObjectID resourceId) throws DataBackendException {
		boolean exists = false;
		return exists;
	}

	public Resource find(ObjectID resourceId) throws DataBackendException {

		// A single id cannot identify a layout node without its page, so callers must use
		// find(pageID, objectID).
		throw new UnsupportedOperationException(
				"find(ObjectID) is not supported by LayoutHome, use find(ObjectID, ObjectID) instead)");
	}

	public List<Resource> find(Collection<ObjectID> resourceIds)
			throws DataBackendException {
		throw new UnsupportedOperationException(
				"find(Collection<ObjectID>) is not supported by LayoutHome");
	}

	/**
	 * Uses the same generateID(oid, null) call that getRoot uses, so ids built from stored rows
	 * line up with ids built in code.
	 */
	public ObjectID getObjectIDFromDBObject(LayoutNodeDB layoutNode) {
		return idService.generateID(layoutNode.getOid(), null);
	}

	private List<LayoutTopologyDescriptorDB> clipNode(
			LayoutBoIbatis layouBoBatis, LayoutTopologyDescriptorDB brokenNode)
			throws DataBackendException {
		// The second argument is passed as true; the returned descriptors become part of
		// findChildren's next batch.
		List<LayoutTopologyDescriptorDB> tops = layouBoBatis.clipTreeNode(
				brokenNode, true);
		// Commits the clip right away while keeping the same context open, so the caller's loop
		// can go on in it.
		layouBoBatis.getExecutionContext().commitAndContinue();
		return tops;
	}

	/**
	 * Performs a create or save for the given layout resource.
	 * 
	 * This is called from the Resource ojects and is not to be callled from the
	 * Home.
	 * 
	 * @throws DataBackendException
	 * @throws ConcurrentModificationException
	 */
	void store(LayoutNodeInstanceRdbmsImpl layoutRdbms)
			throws DataBackendException, ConcurrentModificationException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "store(layoutNodeInstance)", //$NON-NLS-1$
					new Object[] { layoutRdbms });
		}

		// A null instance is ignored silently, with no database access and no exiting trace
		// record.
		if (layoutRdbms == null) {
			return; // no instance
		}

		LayoutNodeDB lNodeDB = layoutRdbms.getLayoutNodeDB();
		// Checks are ordered from the node ids to the descriptor fields and fail fast on the first
		// null, each naming the missing part in the exception arguments.
		if (layoutRdbms.getObjectID() == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Layout Node Object ID" });
		}
		if (layoutRdbms.getObjectID().getIdentifier() == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Layout Node Object ID Identifier" });
		}
		if (layoutRdbms.getPageObjectID() == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Layout Node Page Object ID" });
		}
		if (layoutRdbms.getPageObjectID().getIdentifier() == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Layout Node Page Object ID Identifier" });
		}

		// The topology descriptor holds the node's tree position; store needs its node, parent and
		// page oids all set before it opens a transaction.
		LayoutTopologyDescriptorDB tDesc = lNodeDB.getTopologyDescriptor();
		if (tDesc == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Page Topology Descriptor" });
		}

		if (tDesc.getLayoutNodeOid() == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Page Topology Descriptor Layout Node ID" });
		}

		if (tDesc.getParentOid() == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Page Topology Descriptor Parent ID" });
		}

		if (tDesc.getPageOid() == null) {
			throw new DataBackendException("RDBMS_LAYOUT_STORE_DATA_ERROR_1",
					new Object[] { "Page Topology Descriptor Page ID" });
		}

		// The context opens only after all checks have passed, so a validation failure leaves
		// nothing to roll back or close.
		ExecutionContext executionContext = new ExecutionContext();
		LayoutBoIbatis layouBoBatis = new LayoutBoIbatis(executionContext);

		// open the execution context
		executionContext.open();
		try {
			// turn the transaction management on
			executionContext.begin();

			// update timestamp
			lNodeDB.setModified(System.currentTimeMillis());

			if (trace) {
				LOGGER.log(LOG_LEVEL,
						"LayoutNodeInstance.isNodePersisted={0}", //$NON-NLS-1$
						Boolean.valueOf(layoutRdbms.isNodePersisted()));
			}

			// A node not yet persisted gets both its row and its descriptor inserted. A persisted
			// node gets its row updated, plus either a first descriptor insert or updates limited
			// to the parts marked as modified.
			if (layoutRdbms.isNodePersisted()) {
				// the root node itself is never updated
				if (!tDesc.getLayoutNodeOid().equals(
						"LAYOUT_ROOT_OID000000000000000000000")) {
					// update
					layouBoBatis.updateLayoutNode(layoutRdbms.getNodeState(),
							lNodeDB);
					// If the node row exists but its tree row does not, the descriptor is inserted
					// rather than updated.
					if (layoutRdbms.isTreePersisted()) {
						// A parent change goes through changeParent on page, node and new parent
						// oids, rather than a plain descriptor update.
						if (layoutRdbms.hasModification("t_parent")) { //$NON-NLS-1$
							// something changed in the parent ID
							// change the topology
							layouBoBatis.changeParent(lNodeDB.getPageId(),
									lNodeDB.getOid(), lNodeDB.getParentId());

						}

						// Runs after any parent move, so changes to the descriptor body are
						// written last.
						if (layoutRdbms.hasModification("t_body")) { //$NON-NLS-1$
							// update
							layouBoBatis.updateTopologyDescriptor(tDesc);
						}
					} else {
						// just insert the tree part
						layouBoBatis.insertTopologyDescriptor(tDesc);
					}
				}

			} else {
				// insert
				layouBoBatis.insertLayoutNode(lNodeDB);
				// The node row is inserted before its topology descriptor, and both fall in the
				// same transaction.
				layouBoBatis.insertTopologyDescriptor(tDesc);
			} // if persistence

			// update the meta data if required
			if (layoutRdbms.getNodeState().hasModification("n_metadata")) {
				if (trace) {
					LOGGER.log(LOG_LEVEL,
							"Found meta data modifications, updating meta data");
				}

				// Meta data is written in a separate step after the node and tree writes, and it
				// runs even for the root node, whose row and descriptor are not updated.
				layouBoBatis.updateMetaData(lNodeDB);
			}
			if (trace) {
				LOGGER.log(LOG_LEVEL, "Resetting state object");
			}
			// reset the modifications list; clear() also resets the persistence flags, so they are
			// set again: the node and its tree row are stored now
			layoutRdbms.getNodeState().clear();
			layoutRdbms.setNodePersisted(true);
			layoutRdbms.setTreePersisted(true);
			// The commit comes only after the in-memory state has been reset, so an exception from
			// the commit leaves the instance marked clean and persisted.
			executionContext.commit();
		} catch (DataBackendException e) {
			// On a backend failure the writes are rolled back and the in-memory state is left as
			// it was, since the reset above was not reached.
			executionContext.rollback();
			throw e;
		} finally {
			executionContext.close();
		}

		if (trace) {
			LOGGER.exiting(LOG_CLASS, "store(layoutNodeInstance)"); //$NON-NLS-1$
		}
	}

	/**
	 * Deletes the given layout node instance.
	 * 
	 * @throws DataBackendException
	 */
	void deleteLayoutNode(LayoutNodeInstanceRdbmsImpl layoutNodeInstance)
			throws DataBackendException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS, "delete(layoutNodeInstance)", //$NON-NLS-1$
					new Object[] { layoutNodeInstance });
		}

		ExecutionContext eContext = new ExecutionContext();
		try {
			eContext.open();
			LayoutBoIbatis layoutBo = new LayoutBoIbatis(eContext);
			// start the transaction
			eContext.begin();
			// As in find, a descriptor holding just the page oid and node oid is the delete key;
			// the instance must have both ids set.
			LayoutTopologyDescriptorDB topologyDescriptor = new LayoutTopologyDescriptorDB();
			topologyDescriptor.setPageOid(layoutNodeInstance.getPageObjectID()
					.getIdentifier());
			topologyDescriptor.setLayoutNodeOid(layoutNodeInstance
					.getObjectID().getIdentifier());
			// The node and its topology descriptor are removed in one call inside a single
			// transaction.
			layoutBo.deleteLayoutNodeWithTD(topologyDescriptor);
			eContext.commit();
		} catch (DataBackendException be) {
			throw be;
		} finally {
			if (eContext != null) {
				eContext.close();
			}
		}

		if (trace) {
			LOGGER.exiting(LOG_CLASS, "delete(layoutNodeInstance)"); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a view markup instance for the given page.
	 * 
	 * @param pageId
	 * @return the new view markup instance
	 */
	public LayoutViewMarkupInstance createViewMarkup(ObjectID pageId) {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS,
					"createViewMarkup(ObjectID pageId)", new Object[] { pageId }); //$NON-NLS-1$
		}

		// As with nodes, the markup is owned by this home and is built in memory only, with its
		// page id set before it is returned.
		LayoutViewMarkupInstanceRdbmsImpl vmI = LayoutViewMarkupInstanceRdbmsImpl
				.create(this);
		vmI.setPageObjectID(pageId);

		if (trace) {
			LOGGER.exiting(LOG_CLASS,
					"createViewMarkup(ObjectID pageId)", vmI); //$NON-NLS-1$
		}

		return vmI;
	}

	/**
	 * Loads the view markup stored for a page in its own transaction and converts the row after
	 * the commit.
	 */
	public LayoutViewMarkupInstance findLayoutViewMarkupInstance(ObjectID pageID)
			throws DataBackendException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS,
					"findLayoutViewMarkupInstance(ObjectID pageID)", //$NON-NLS-1$
					new Object[] { pageID });
		}

		LayoutViewMarkupInstance result = null;
		LayoutViewMarkupDB node = null;
		ExecutionContext executionContext = new ExecutionContext();
		try {
			executionContext.open();
			LayoutBoIbatis layouBoBatis = new LayoutBoIbatis(executionContext);
			// set the transaction mode on
			executionContext.begin();

			// Markup is keyed by the page oid alone, unlike layout nodes.
			node = layouBoBatis.findLayoutViewMarkup(pageID.getIdentifier());
			executionContext.commit();
			result = LayoutViewMarkupInstanceRdbmsImpl.createFromMarkupNodeDB(
					node, this);
		} catch (DataBackendException e) {
			throw e;
		} finally {
			if (executionContext != null) {
				executionContext.close();
			}
		}

		if (trace) {
			LOGGER.exiting(LOG_CLASS,
					"findLayoutViewMarkupInstance(ObjectID pageID)", result); //$NON-NLS-1$
		}

		return result;

	}

	/**
	 * Same flow as findLayoutViewMarkupInstance, but it reads through the
	 * findLayoutViewMarkupModified query.
	 */
	public LayoutViewMarkupInstance findLayoutViewMarkupInstanceForModDate(
			ObjectID pageID) throws DataBackendException {
		final boolean trace = LOGGER.isLoggable(LOG_LEVEL);

		if (trace) {
			LOGGER.entering(LOG_CLASS,
					"findLayoutViewMarkupInstanceForModDate(ObjectID pageID)", //$NON-NLS-1$
					new Object[] { pageID });
		}

		LayoutViewMarkupInstance result = null;
		LayoutViewMarkupDB node = null;
		ExecutionContext executionContext = new ExecutionContext();
		try {
			executionContext.open();
			LayoutBoIbatis layouBoBatis = new LayoutBoIbatis(executionContext);
			// set the transaction mode on
			executionContext.begin();

			node = layouBoBatis.findLayoutViewMarkupModified(pageID
					.getIdentifier());
			executionContext.commit();
			// The row is converted through the same factory as in findLayoutViewMarkupInstance.
			result = LayoutViewMarkupInstanceRdbmsImpl.createFromMarkupNodeDB(
					node, this);
		} catch (DataBackendException e) {
			throw e;
		} finally {
			if (executionContext != null) {
				executionContext.close();
			}
		}

		if (trace) {
			LOGGER.exiting(
					LOG_CLASS,
					"findLayoutViewMarkupInstanceForModDate(ObjectID pageID)", result); //$NON-NLS-1$
		}

		return result;

	}

}
