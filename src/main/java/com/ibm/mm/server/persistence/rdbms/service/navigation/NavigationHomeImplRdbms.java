/*
 * Loads, creates, stores and deletes navigation pages and their per-user tree entries in a
 * relational store, behind the PageInstanceHome interface. A page row is keyed by its oid, and its
 * place in one user's tree is a TopologyDescriptorDB keyed by page and owner. A user can therefore
 * see another owner's page through a virtual tree entry or through the shared-page lookup. find
 * resolves the user's own tree first and falls back to shared pages, findContentChildren chooses a
 * child query by the parent's type, and store and delete write and remove pages and tree entries.
 * Nearly every database step opens its own ExecutionContext with a business object, commits or
 * rolls back, and closes in finally, so most operations run as several short, separate
 * transactions.
 */
package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.ResourceHome;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.framework.persistence.navigation.PageInstanceHome;
import com.ibm.mm.framework.util.StringUtil;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.ObjectIDImplRdbms;
import com.ibm.mm.server.persistence.rdbms.RdbmsConsts;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PageNavDataDB;
import com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.widget.WidgetWindowTO;
import com.ibm.mm.server.persistence.rdbms.service.RdbmsService;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.AcBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.LayoutBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.WidgetBO;
import com.ibm.mm.server.persistence.rdbms.service.space.SpaceInstanceHomeImplRdbms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Apart from the logger, the only state is the two lazily cached homes near the end; every method
 * builds its own ExecutionContext, so no connection or transaction is held between calls.
 */
public class NavigationHomeImplRdbms extends RdbmsService implements PageInstanceHome  
{

	private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", NavigationHomeImplRdbms.class);
	
	/**
	 * Only runs the node constructor for the given page type; this method issues no database call,
	 * and the page is written when store is called on it.
	 */
	public PageInstance create(User user, List<Group> userGroups, int pageType)
	{
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("create(int type)", new Object[]{user, userGroups, pageType});
		
		NavigationNodeImplRdbms newNode = new NavigationNodeImplRdbms(this, pageType, user, userGroups);
		
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("create(int type)");
		
		return newNode;
	}

	/**
	 * Resolves the child with the normal visibility rules, then loads the parent with
	 * alwaysReturnNode set to true. A parent reached through findSharedPage is therefore returned
	 * even when the user lacks access to it. Returns null when the child is not visible or has no
	 * parent identifier.
	 */
	public PageInstance findParent(User user, List<Group> userGroups, ObjectID childOid) throws DataBackendException
	{
		PageInstance child = find(user, userGroups, childOid);
		
		if(child == null)
			return null;
		
		ObjectID parentOid = child.getParentObjectID();
		
		if(parentOid == null || parentOid.getIdentifier() == null)
			return null;
		
		return find(user, userGroups, parentOid, true);
	}

	@Override
	public PageInstance find(User user, List<Group> userGroups, ObjectID pageOid) throws DataBackendException
	{
		return find(user, userGroups, pageOid, false);
	}

	/**
	 * A null user or oid gives null. The opt-out root id is answered by getSharedRootByOwner.
	 * Otherwise the user's tree row for the page decides the path: with a row, the page is loaded
	 * and given a descriptor owned by the requesting user; without one, the shared-page lookup
	 * runs and alwaysReturnNode is passed on.
	 */
	public PageInstance find(User user, List<Group> userGroups, ObjectID pageOid, boolean alwaysReturnNode) throws DataBackendException
	{
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("find", new Object[]{user, userGroups, pageOid, Boolean.valueOf(alwaysReturnNode)});
		
		if (user == null || pageOid == null) {
            if(LOGGER.isTraceEntryExitEnabled())
                LOGGER.traceExit("find");
			return null;
        }
		
		if (pageOid.getIdentifier().equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000")) {
			PageInstance node = getSharedRootByOwner(user, userGroups);
			return node;
		}
		
		String userOid = user.getObjectID().getIdentifier();
		// A non-null result means the page has an entry in the requesting user's own tree, whether
		// or not that user owns the page.
		PageNavDataDB pnDB = getPageNavData(pageOid.getIdentifier(), userOid);
		NavigationNodeImplRdbms node = null;
		TopologyDescriptorDB td = null;
		
		if(pnDB!=null)  { // In tree for this user (may or may not be modified)
			// The page row is read under the page owner's id, because a virtual entry points at a
			// page stored under another owner.
			node = findPage(pnDB.getPageOwnerId(), user, userGroups, pageOid.getIdentifier());
			String parentOid = null;
			// A missing parent id is replaced by the constant all-zero id, so the descriptor built
			// below always carries a parent; store throws when the parent oid is null.
			if(pnDB.getParentId() != null)
				parentOid = pnDB.getParentId();
			else
				parentOid = "000000000000000000000000000000000000";
			// The descriptor's owner is the requesting user, not the page owner, so it describes
			// this user's view of the page. The child count is copied from the loaded node.
			td = new TopologyDescriptorDB(userOid, pnDB.getPageId(), parentOid, pnDB.getOrdinal(), node.getNumChildren());
			node.setTopologyDescriptor(td);
			node.setPagePersisted(true);
			node.setTreePersisted(true);
			// A tree owner that differs from the page owner marks the entry as virtual.
			if(!userOid.equals(pnDB.getPageOwnerId())) {
				td.setIsVirtual(1);
				Collection<?> allowedAccess = node.getAllowedAccess();
				// With no allowed access the method returns null for any page type. Only a type 1
				// page also has its entry removed from the user's tree, through clipNode.
				if(allowedAccess == null || allowedAccess.size() == 0) {
					if(node.getType() == 1) {
						// The clip runs in its own context. clipNode already calls
						// commitAndContinue, and the commit below ends the transaction before the
						// context is closed.
						ExecutionContext ctx = new ExecutionContext();
			            ctx.open();
			            try 
			            {
			            	NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
			            	ctx.begin();
			                clipNode(ibatis, td);
			                ctx.commit();
			            }    
			            finally 
			            {
			                ctx.close();
			            }
					}
					return null;
				}
			}
		}
		else { // Needs to be checked for being shared
			// With no tree entry for this user, the page can only be reached as a shared page.
			node = findSharedPage(user, userGroups, pageOid, alwaysReturnNode);
		}
		
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceExit("find");
		
		return node;
	}
	
    /**
     * Types 0 and 1 read the requesting user's tree, type 2 lists shared pages the user has not
     * placed in the tree, and type 3 lists a space's children. For any other type the result stays
     * null rather than an empty list.
     */
    public List<PageInstance> findContentChildren(User user, List<Group> userGroups, PageInstance parent)
            throws DataBackendException 
    {
        if(LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceEntry("findContentChildren", new Object[]{user, userGroups, parent});        
        
        List<PageInstance> results = null;
        if(parent.getType() == 1 || parent.getType() == 0)
        {
            results = findChildrenInOwnerTree(user, userGroups, parent);
        } 
        else if(parent.getType() == 2)
        {
            // Each shared page found is wrapped for the user and hung under the opt-out root.
            List<NavigationNodeDB> optOutChildren = readSharedContentNodesForParticipant(user, userGroups);
            results = new ArrayList<PageInstance>(optOutChildren.size());
            for (int i = 0; i < optOutChildren.size(); i++) {
                NavigationNodeImplRdbms node = new NavigationNodeImplRdbms(optOutChildren.get(i), user, userGroups);
                // These nodes have no tree row for this user, so treePersisted is false and a
                // later store takes the insert-descriptor path.
                node.setParentObjectID(RdbmsConsts.USER_NAVTREE_OPTOUT_OIDIMPL);
                node.setPagePersisted(true);
                node.setTreePersisted(false);
                results.add(node);
            }
        } 
        else if(parent.getType() == 3)
        {
        	results = findChildrenInSpace(user, userGroups, parent);
        }        
        
        if(LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("findContentChildren");        
        
        return results;
    }

	/**
	 * On the first call for a user this creates the user's root and opt-out root. The method is
	 * synchronized, so two concurrent first calls on this instance cannot both see no root and
	 * insert it twice.
	 */
	public synchronized PageInstance getRootByOwner(User user, List<Group> userGroups) throws DataBackendException
	{
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("getRootByOwner", new Object[]{user.getObjectID().getIdentifier(), userGroups});
		
		PageInstance node = null;
        
        TopologyDescriptorDB selectCriteria = new TopologyDescriptorDB();
        selectCriteria.setPageOid("USER_NAVTREE_ROOT_OID000000000000000");
        selectCriteria.setOwnerOid(user.getObjectID().getIdentifier());
        // Looks up the user's tree entry for the fixed root page id.
        TopologyDescriptorDB td = findTDByPageAndOwner(selectCriteria);
        
        if(td != null) 
        {         
            node = findPage(user, userGroups, td);    
            // A tree entry without a page row is only logged here.
            if(node == null) {
                String msg = StringUtil.format("Page has tree entry but no corresponing page node: id {0}", td.getPageOid());
                LOGGER.error("getRootByOwner", msg, null);
            }
        } 
        else  
        {            	
        	// create default user root
            NavigationNodeDB defaultUserRoot =
                NavigationNodeDBFactory.instance().createDefaultUserRootNode(user.getObjectID().getIdentifier());
            // The root and its descriptor are inserted in one transaction. The opt-out root
            // follows in a second transaction, so a failure between them leaves a root with no
            // opt-out root.
            insertNavigationNode(defaultUserRoot, true);
            
            node = new NavigationNodeImplRdbms(defaultUserRoot, user, userGroups);
                
            // Create optout root node
            NavigationNodeDB defaultOptoutRoot =
            	NavigationNodeDBFactory.instance().createDefaultUserOptOutNode(user.getObjectID().getIdentifier());
            // The opt-out root is parented under the user root before insertion, so it appears as
            // a child when the root's children are read.
            defaultOptoutRoot.setParentId("USER_NAVTREE_ROOT_OID000000000000000");
            insertNavigationNode(defaultOptoutRoot, true);
        }

        if(LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("getRootByOwner");
        
        ((NavigationNodeImplRdbms) node).setPagePersisted(true);
        ((NavigationNodeImplRdbms) node).setTreePersisted(true);
       
        return node;        
	}
	
	/**
	 * Needs the opt-out root entry that getRootByOwner creates, and throws DataBackendException
	 * when it is missing. The returned node has treePersisted false. Its child count is filled by
	 * running findContentChildren, so every call here performs the full child query.
	 */
	public PageInstance getSharedRootByOwner(User user, List<Group> userGroups) throws DataBackendException
	{
		if(LOGGER.isTraceEntryExitEnabled())
			LOGGER.traceEntry("getSharedRootByOwner", new Object[]{user, userGroups});
		
		PageInstance node = null;
        
        TopologyDescriptorDB selectCriteria = new TopologyDescriptorDB();
        selectCriteria.setPageOid("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000");
        selectCriteria.setOwnerOid(user.getObjectID().getIdentifier());
        TopologyDescriptorDB td = findTDByPageAndOwner(selectCriteria);
        
        if(td != null) 
        {         
            node = findPage(user, userGroups, td);    
            if(node == null) {
                String msg = StringUtil.format("Node has tree entry but no corresponing page node: id {0}", td.getPageOid());
                LOGGER.error("getSharedRootNode", msg, null);
            }
        }
        else  
        {            	
        	throw new DataBackendException("Cannot find shared root");
        }

        if(LOGGER.isTraceEntryExitEnabled())
            LOGGER.traceExit("getSharedRootByOwner");
        
        ((NavigationNodeImplRdbms) node).setPagePersisted(true);
        ((NavigationNodeImplRdbms) node).setTreePersisted(false);
        // The number of children comes from the same query findContentChildren uses, so the count
        // agrees with what a later child listing returns for this user.
        List<PageInstance> children = findContentChildren(user, userGroups, node);
        ((NavigationNodeImplRdbms) node).setNumChildren(children.size());
        return node;        
	}
	
	/**
	 * The bare-oid ResourceHome operations throw UnsupportedOperationException. Lookups here need
	 * the requesting user and groups, which only the other overloads take.
	 */
	public void delete(ObjectID oid) throws DataBackendException, ConcurrentModificationException
	{
		throw new UnsupportedOperationException();
	}

	public boolean exists(ObjectID oid) throws DataBackendException
	{
		throw new UnsupportedOperationException();
	}

	public Resource find(ObjectID oid) throws DataBackendException
	{
		throw new UnsupportedOperationException();
	}
	
	public List<Resource> find(Collection<ObjectID> list) throws DataBackendException
	{
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Checks that the node has an id, a user, and a descriptor with page, parent and owner ids,
	 * throwing DataBackendException with the same message key for any gap. It then either updates
	 * an already persisted page and its tree entry or inserts both.
	 */
	void store(NavigationNodeImplRdbms node) throws DataBackendException
	{
		if(node==null)
			return;
		NavigationNodeDB nodeDB = node.getNavigationNodeDB();
		
		if(node.getObjectID() == null || node.getObjectID().getIdentifier() == null)
			throw new DataBackendException("RDBMS_PAGE_STORE_DATA_ERROR_1");

		if(node.getUser() == null || node.getUser().getIdentifier() == null)
			throw new DataBackendException("RDBMS_PAGE_STORE_DATA_ERROR_1");

		TopologyDescriptorDB td = nodeDB.getTopologyDescriptor();
		if (td == null || td.getPageOid() == null)
			throw new DataBackendException("RDBMS_PAGE_STORE_DATA_ERROR_1");
		
		if(td.getParentOid() == null)
			throw new DataBackendException("RDBMS_PAGE_STORE_DATA_ERROR_1");		
		
		if(td.getOwnerOid() == null)
			throw new DataBackendException("RDBMS_PAGE_STORE_DATA_ERROR_1");

		String parentNodeOid = null;
		ObjectID parentOid = node.getParentObjectID();
		if(parentOid != null) {
			parentNodeOid = parentOid.getIdentifier();
			// Setting the parent to the opt-out root is treated as removal: the tree entries are
			// deleted through delete and nothing is stored.
			if(parentNodeOid.equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000")) {
				delete(node); // Delete opt out node when parent set to opt node
				return;
			}
			// A type 3 node placed directly under the user root is re-parented to the constant
			// all-zero id, so the space-owner lookup below is skipped.
			if(node.getType() == 3 && parentNodeOid.equals("USER_NAVTREE_ROOT_OID000000000000000"))
				node.setParentObjectID(new ObjectIDImplRdbms("000000000000000000000000000000000000"));
		}	
		
		String curOwner = td.getOwnerOid();
		byte[] preservedContent = null;
		boolean ownerChanged = false;
		
		// For a type 3 node under a real parent, the owner is taken from the parent page. Example:
		// the node is stored under A and the parent is owned by B. Its content is saved, the page
		// is deleted and marked unpersisted, its AC owner becomes B, and the insert branch below
		// recreates it under B with the saved content.
		if(node.getType() == 3) {
			String spaceOwnerId = null;
			parentOid = node.getParentObjectID();
			if(parentOid != null) {
				String spaceId = parentOid.getIdentifier();
				if(spaceId != null && !spaceId.equals("000000000000000000000000000000000000")) {
					// One context is opened and closed twice, once for the owner read and once for
					// the content read; each use is a separate transaction.
					ExecutionContext payloadContext = new ExecutionContext();
	                NavigationBoIbatis payloadIbatis = new NavigationBoIbatis(payloadContext);
	                try {
	                    payloadContext.open();
	                    payloadContext.begin();
	                    spaceOwnerId = payloadIbatis.readPageOwner(spaceId);
	                    payloadContext.commit();
	                } finally {
	                    payloadContext.close();
	                }
					// The move happens only for a page that is already persisted. A new node just
					// takes the space owner, and the insert branch writes it under that owner
					// directly.
					if (!nodeDB.getOwnerId().equals(spaceOwnerId) && node.isPagePersisted()) {
						try {
		                    payloadContext.open();
		                    payloadContext.begin();
		                    preservedContent = payloadIbatis.findContent(node.getObjectID().getIdentifier());
		                    payloadContext.commit();
		                } finally {
		                    payloadContext.close();
		                }
						try {
							node.delete();
						}
						catch (ConcurrentModificationException e) {
							throw new DataBackendException(e.toString());
						}
						// Clearing the persisted flag sends the node into the insert branch, which
						// writes the page under the new owner.
						node.setPagePersisted(false);

						ExecutionContext ac_ctx = new ExecutionContext();
						AcBoIbatis ac_ibatis = new AcBoIbatis(ac_ctx);
						AcResourceDB acDBImpl = null;
	                    try 
	                    {
	                    	ac_ctx.open();
	                    	ac_ctx.begin();
	                    	acDBImpl = ac_ibatis.readFullAcByOid(node.getObjectID().getIdentifier());
	                    	ac_ctx.commit();
	                    } 
	                    finally 
	                    {
	                    	ac_ctx.close();
	                    }

	                    AcInstance acInstance = null;
	                    // With no AC resource on file, one is created for the page with the new
	                    // owner; otherwise the loaded one is re-owned. Both are stored in their
	                    // own transactions, outside the main one.
	                    if(acDBImpl==null) {
	                    	acInstance = new AcInstanceImplRdbms(Activator.getIdentificationService());
							acInstance.setLinkedResourceID(new TypedObjectIDImpl(node.getObjectID().getIdentifier(), node.getObjectID().getUniqueName(), ResourceType.PAGE));
							acInstance.setOwner(spaceOwnerId);
							try {
								acInstance.store();
							}
							catch (ConcurrentModificationException e) {
								throw new DataBackendException(e.toString());
							}
	                    }
	                    else {
	                    	acInstance = new AcInstanceImplRdbms((AcResourceDB)acDBImpl, Activator.getIdentificationService());
	                    	acInstance.setOwner(spaceOwnerId);
	                    	try {
								acInstance.store();
							}
							catch (ConcurrentModificationException e) {
								throw new DataBackendException(e.toString());
							}
	                    }
					
						// ownerChanged stops the insert branch from creating a second AC resource
						// for the same page.
						ownerChanged = true;	
					}
					// The owner is set to the space owner even when unchanged, and curOwner
					// follows it, so the update branch compares with and restores this owner.
					nodeDB.setOwnerId(spaceOwnerId);
					curOwner = spaceOwnerId;
				}
				
			}
		}
		
		// The update or insert runs in one transaction. Only DataBackendException triggers the
		// rollback; other exceptions just close the context.
		ExecutionContext ctx = new ExecutionContext();
        NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
        ctx.open();
        try {
			// The modified time is stamped before the branch, so both the update and the insert
			// write it.
			nodeDB.setModified(System.currentTimeMillis());
			if(node.isPagePersisted()) {
				// The root and opt-out root pages are never updated here; for them the transaction
				// commits with no writes.
				if(!td.getPageOid().equals("USER_NAVTREE_ROOT_OID000000000000000") && !td.getPageOid().equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000")) {
					// The stored page owner decides the virtual flag: equal to curOwner means a
					// non-virtual entry, otherwise the descriptor is marked virtual.
					String realOwnerId = ibatis.readPageOwner(nodeDB.getPageOid());
					if(curOwner.equals(realOwnerId))
						node.setIsVirtual(0);
					else
						td.setIsVirtual(1);
					// Update the page under its real owner, then restore the tree owner
					node.getNavigationNodeDB().setOwnerId(realOwnerId);
					ibatis.updatePage(node.getNodeState(), nodeDB);
					node.getNavigationNodeDB().setOwnerId(curOwner);
					// Tree changes are written only for fields the node reports as modified:
					// "t_parent" moves the entry, and "t_body" rewrites the descriptor.
					if(node.isTreePersisted()) {
						if(node.isModified("t_parent")) {
							// user has changed node parent oid
							ibatis.changeParent(curOwner, nodeDB.getPageOid(), nodeDB.getParentId());
						}
						if(node.isModified("t_body"))
							ibatis.updateTopologyDescriptor(td);
					}
					else {
						// Page exists but has no tree entry for this owner yet; insert TD.
						ibatis.insertTopologyDescriptor(td);
					}
				}
			}
			else {
				// the page is not yet in DB. Insert it (and content).
				ctx.begin();
				// A freshly inserted page is stored under its own owner, so its tree entry is
				// never virtual.
				td.setIsVirtual(0);
				ibatis.insertPage(nodeDB);
				ibatis.insertTopologyDescriptor(td);
				// Content saved during an owner change is written back onto the re-inserted page.
				if(preservedContent != null) {
					FragmentDB fragDB = new FragmentDB();
					fragDB.setOid(nodeDB.getPageOid());
					fragDB.setContent(preservedContent);
					ibatis.updatePageContent(fragDB);
				}
				int pageType = node.getType();
				// AC resources are created for new type 1 and type 3 pages, except after an owner
				// change, which already stored one. store(ctx) joins this transaction, so the
				// rollback below also undoes it.
				if((!ownerChanged) && (pageType == 1 || pageType == 3)) {
					// Create AC resource for new regular and space pages
					AcInstanceImplRdbms acInstance = new AcInstanceImplRdbms(Activator.getIdentificationService());
					acInstance.setLinkedResourceID(new TypedObjectIDImpl(node.getObjectID().getIdentifier(), node.getObjectID().getUniqueName(), ResourceType.PAGE));
					acInstance.setOwner(nodeDB.getOwnerId());
					try {
						acInstance.store(ctx);
					}
					catch (ConcurrentModificationException e) {
						throw new DataBackendException(e.toString());
					}
				}
			}
			ctx.commit();
        }
        catch (DataBackendException e)
        {
        	ctx.rollback();
        	throw e;
        }
        finally
        {
        	ctx.close();
        }
	}

	/**
	 * Removes a node and all of its descendants from the tree of the descriptor's owner. Missing
	 * node, descriptor or ids are logged and ignored, a node absent from that tree is skipped
	 * silently, and the two root pages are refused with a warning.
	 */
	void delete(NavigationNodeImplRdbms lDynPage) throws DataBackendException {
		
		PageNavDataDB pnData = null;

		if (lDynPage.getNavigationNodeDB() == null) {
			LOGGER.error("delete", "RDBMS_PAGE_DELETE_ERROR_INSUFFICIENT_DATA_1", new Object[] {"null page data"});
			return;
		}
		TopologyDescriptorDB td = lDynPage.getNavigationNodeDB().getTopologyDescriptor();
		if (td == null) {
			LOGGER.error("delete", "RDBMS_PAGE_DELETE_ERROR_INSUFFICIENT_DATA_1", new Object[] {"null tree data"});
			return;
		}
		if (td.getOwnerOid() == null || td.getPageOid() == null || td.getParentOid() == null) {
			LOGGER.error("delete", "RDBMS_PAGE_DELETE_ERROR_INSUFFICIENT_DATA_1", new Object[] {"null pageId or requestorId or parentId"});
			return;
		}
		
		String userId;
		userId = td.getOwnerOid();

		// The tree owner in the descriptor, not the page owner, selects which user's tree is
		// pruned.
		pnData = getPageNavData(td.getPageOid(), userId);

		if (pnData == null) {
			return;
		}

		if("USER_NAVTREE_ROOT_OID000000000000000".equals(pnData.getPageId()) || "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000".equals(pnData.getPageId())) {
			LOGGER.warn("delete", "RDBMS_PAGE_DELETE_ROOT_PAGE_WARN_1", new Object[] {td.getOwnerOid()});
			return;
		}
		

		// Descendants come back grouped by depth, and the node itself is inserted as level 0.
		// Example: P with child C and grandchild G gives levels [[P],[C],[G]]. The loop below then
		// deletes G, C, P in that order, so each entry goes before the entry it hangs under.
		ArrayList<List<PageNavDataDB>> childrenArr = getAllChildrenReturnByLevel(td);
		// The node itself forms level 0
		List<PageNavDataDB> childList = new ArrayList<PageNavDataDB> (1);
		childList.add(pnData);
		childrenArr.add(0,childList);
		for (int i=childrenArr.size()-1; i>-1; i--) {
			childList = childrenArr.get(i);
			for (int j=0; j<childList.size(); j++) {
				pnData = childList.get(j);
				
				// If the tree owner also owns the page, the entry is deleted as primary. Otherwise
				// only this user's virtual entry is removed and the page is left alone.
				if (pnData.getPageOwnerId().equals(pnData.getTreeOwnerId())) {
					deleteATreeNode(pnData, true);
					// Widget, layout, markup and AC rows are removed only when pageExists reports
					// the id gone after the primary tree delete. Each removal is its own
					// transaction, so a failure leaves the earlier ones committed.
					if(!existsInDB(pnData.getPageId())) {
						deleteWidgetRelation(pnData.getPageId());
						deleteLayoutNode(pnData.getPageId());
						deleteLayoutMarkupNode(pnData.getPageId());
						deleteAcResource(pnData.getPageId());
					}	
				}
				else {
					deleteATreeNode(pnData, false);
				}
			}
		}				

	}

	/**
	 * Asks whether the page exists for the node's user id and page oid. An exception is rethrown
	 * without an explicit rollback, and the context is still closed.
	 */
	public boolean existsInDB(NavigationNodeImplRdbms node) throws DataBackendException 
	{
		boolean result = false;
		ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
        	NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
        	ctx.begin();
        	String pageOid = node.getObjectID().getIdentifier();        	
        	result = ibatis.pageExists(node.getUser().getIdentifier(), pageOid);
        	ctx.commit();
        }
        catch (DataBackendException e)
        {
        	throw e;
        }
        finally
        {
        	ctx.close();
        }
		return result;
	}
	
	/**
	 * Reads the page row through a descriptor built from the page owner. The entry in the
	 * requesting user's tree is preferred, and the owner's own entry is the fallback. If neither
	 * exists, a warning is logged and the node is built with a null descriptor. Returns null when
	 * the page row is missing.
	 */
	private NavigationNodeImplRdbms findPage(String nodeOwnerOid, User user, List<Group> userGroups, String pageOid) throws DataBackendException {
		NavigationNodeImplRdbms node = null;
        
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
        	NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
        	ctx.begin();
        	TopologyDescriptorDB td = new TopologyDescriptorDB();
        	td.setPageOid(pageOid);
        	td.setOwnerOid(nodeOwnerOid);
            NavigationNodeDB node1 = ibatis.findPageByTD(td);
                                    
            if (node1 != null) 
            {
            	// The same descriptor object is reused for both lookups by switching its owner, so
            	// the order of these setOwnerOid calls matters.
            	td.setOwnerOid(user.getObjectID().getIdentifier());
                TopologyDescriptorDB cTD = ibatis.findTopologyDescByPageAndOwner(td);
                if(cTD == null) {
                	td.setOwnerOid(nodeOwnerOid);
                	cTD = ibatis.findTopologyDescByPageAndOwner(td);
                }
                if(cTD == null) {
                    LOGGER.warn("findPage", "RDBMS_USER_PAGE_WITH_NO_TREE_ENTRY_2", new Object[]{pageOid, nodeOwnerOid});
                }
                node1.setTopologyDescriptor(cTD);
                node = new NavigationNodeImplRdbms(node1, user, userGroups);                
            }
            
            ctx.commit();
        }
        catch (DataBackendException e)
        {
        	throw e;
        }
        finally
        {
        	ctx.close();
        }
        return node;
	}
	
	/**
	 * Unlike the other findPage, the given descriptor is attached as is, with no second descriptor
	 * lookup.
	 */
	private PageInstance findPage(User user, List<Group> userGroups, TopologyDescriptorDB td) throws DataBackendException {
		NavigationNodeImplRdbms node = null;

		
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
        	NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
        	ctx.begin();
            NavigationNodeDB node1 = ibatis.findPageByTD(td);             
            if (node1 != null) 
            {
                node1.setTopologyDescriptor(td);
                node = new NavigationNodeImplRdbms(node1, user, userGroups);
            }            
            ctx.commit();
        }
        catch (DataBackendException e)
        {
        	throw e;
        }
        finally
        {
        	ctx.close();
        }	
        return node;
	}
	
	/**
	 * Resolves a page the user reaches only as a shared page. Null user data and the two root ids
	 * give null. A page in a space gets its stored descriptor and counts as tree-persisted. Any
	 * other page gets a synthetic descriptor with owner "NO_TREE_SHARED_NODE" under the opt-out
	 * root and counts as not tree-persisted.
	 */
	private NavigationNodeImplRdbms findSharedPage(User user, List<Group> userGroups, ObjectID pageOid, boolean alwaysReturnCommon) throws DataBackendException {
		
		if(user == null || user.getObjectID() == null || user.getObjectID().getIdentifier() == null)
            return null;
		
		if (pageOid.getIdentifier().equals("USER_NAVTREE_ROOT_OID000000000000000") 
				|| pageOid.getIdentifier().equals(RdbmsConsts.USER_NAVTREE_OPTOUT_OIDIMPL.getIdentifier())) {
			return null;
		}
		
        NavigationNodeImplRdbms ret = null;
        
        NavigationNodeDB res = null;
         
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
        	NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
        	ctx.begin();
       		// The page is read by oid alone, with no owner, because the user has no tree entry to
       		// supply one.
       		res = ibatis.findPage(pageOid.getIdentifier());
       		ctx.commit();
        }
        catch (DataBackendException e)
        {
        	ctx.rollback();
        	throw e;
        }
        finally
        {
        	ctx.close();
        }
		
		if(res == null)
			return null;
		
		boolean hasSpace = true;
		// Both a null and an empty space id mean the page is not in a space.
		if(res.getSpaceId() == null || res.getSpaceId().equals("")) 
			hasSpace = false;
		
		if(hasSpace) {
			ret = new NavigationNodeImplRdbms(res, user, userGroups);
			// The descriptor is looked up from the one the node constructor set, and null is
			// stored when no matching entry exists.
			ret.setTopologyDescriptor(findTDByPageAndOwner(ret.getTopologyDescriptor()));
			ret.setPagePersisted(true);
			ret.setTreePersisted(true);
		}
		else {
			ret = new NavigationNodeImplRdbms(res, user, userGroups);
			ret.setTopologyDescriptor(new TopologyDescriptorDB("NO_TREE_SHARED_NODE", ret.getObjectID().getIdentifier(), "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000"));
			ret.setPagePersisted(true);
			ret.setTreePersisted(false);
		}
		
		Collection<?> allowedAccess = ret.getAllowedAccess();
		if(allowedAccess != null && allowedAccess.size() > 0)
			return ret;
		else {
			// Without access, the node is returned only when alwaysReturnCommon is set, and then
			// with the title "FakeParent" under a Locale built from "fake"; findParent is the
			// caller that asks for this.
			if(alwaysReturnCommon) {
				ret.setTitle(new Locale("fake"), "FakeParent");
				return ret;
			}
			return null;
		}
	}	

	/**
	 * Same lookup with alwaysReturnCommon defaulted to false.
	 */
	private NavigationNodeImplRdbms findSharedPage(User user, List<Group> userGroups, ObjectID pageOid) throws DataBackendException {
		return findSharedPage(user, userGroups, pageOid, false);
	}	
	
	/**
	 * Lists the visible children of a parent in the requesting user's tree, removing entries whose
	 * page row is missing or not accessible. The loop repeats over the descriptors that clipping
	 * returns, and the whole walk is one transaction with intermediate commitAndContinue calls
	 * from clipNode.
	 */
	private List<PageInstance> findChildrenInOwnerTree(User user, List<Group> userGroups, PageInstance parent) throws DataBackendException {
		List<PageInstance> pages = new ArrayList<PageInstance>();
		
        ExecutionContext ctx = new ExecutionContext();
        List<TopologyDescriptorDB> lTDs = null;
        ctx.open();
        try 
        {
        	NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
        	ctx.begin();
        	lTDs = ibatis.findChildrenTdByPageAndOwner(parent.getObjectID().getIdentifier(), user.getObjectID().getIdentifier());
        	// Each round takes a list of child descriptors. It ends when a round holds only the
        	// two root entries, or when no entry was clipped, since clipping is what refills lTDs.
        	while(lTDs != null && lTDs.size() > 0) {
               HashMap<String, TopologyDescriptorDB> pageTDMap = new HashMap<String, TopologyDescriptorDB>();
	           ArrayList<String> pageOids = new ArrayList<String>();
	           // Root and opt-out root nodes are looked up separately
	           for (int i=0; i<lTDs.size(); i++) {
	        	   TopologyDescriptorDB td = lTDs.get(i);
	        	   String pageOid = td.getPageOid();
	               // The two root entries are resolved one by one through lookupSpecialNode and
	               // added without an access check; every other id is batched into a single
	               // findPageSet query.
	               if(!pageOid.equals("USER_NAVTREE_ROOT_OID000000000000000") && !pageOid.equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000")) {
		        	   pageOids.add(pageOid);
		        	   pageTDMap.put(pageOid, td);
	               }
	               else 
	               {
	            	   NavigationNodeDB db = 
	            		   lookupSpecialNode(ibatis, td);
	            	   
	                   NavigationNodeImplRdbms wnode = new NavigationNodeImplRdbms(db, user, userGroups);
	            	   wnode.setPagePersisted(true);
	            	   wnode.setTreePersisted(true);
	            	   pages.add(wnode);
	               }
	           }
	           
	           if(pageTDMap.size() == 0) {
	               // no regular nodes left to process
	        	   lTDs.clear();
	           }
	           else 
	           {
	        	   // Get all child pages
	        	   List<NavigationNodeDB> children = ibatis.findPageSet(pageOids);
	        	   // Stick them in map for easy access
	        	   HashMap<String, NavigationNodeDB> pageMap = new HashMap<String, NavigationNodeDB>(children.size());
	        	   for (int k=0; k<children.size(); k++) {
	        		   NavigationNodeDB db = children.get(k);
	        		   pageMap.put(db.getPageOid(), db);
	        	   }
	        	   // Fill up logically permitted page list, keep track of missing tds
	        	   // which may point to broken nodes
	        	   List<TopologyDescriptorDB> brokenTDs = new ArrayList<TopologyDescriptorDB>();
	        	   for (int m=0; m<pageOids.size(); m++) {
	        		   String pageOid = pageOids.get(m);
	        		   TopologyDescriptorDB td = pageTDMap.get(pageOid);
	        		   boolean added = false;
	        		   // A descriptor counts as broken when its page row is absent or the user has
	        		   // no allowed access; both cases go to clipping.
	        		   if(pageMap.containsKey(pageOid)) {
	        			   NavigationNodeDB realNode = pageMap.get(pageOid);
	        			   if(realNode!=null) {
	        				   realNode.setTopologyDescriptor(td);
	        				   NavigationNodeImplRdbms node = new NavigationNodeImplRdbms(realNode, user, userGroups);
	        				   node.setPagePersisted(true);
	        				   node.setTreePersisted(true);
	        				   Collection<?> allowedAccess = node.getAllowedAccess();
	        				   if(allowedAccess != null && allowedAccess.size() > 0) {
	        					   pages.add(node);
	        					   added = true;
	        				   }
	        			   }
	        		   }
	        		   if(!added)
	        			   brokenTDs.add(td);
	        	   }
	        	   // Clip broken leaves
	        	   lTDs.clear();
	        	   if(brokenTDs != null && brokenTDs.size() > 0) {
	        		   for (int i=0; i<brokenTDs.size(); i++) {
	        			   TopologyDescriptorDB brokenTD = brokenTDs.get(i);
	        			   // The descriptors clipTreeNode returns are fed into the next round and
	        			   // checked like the original children. Example: child A is visible and B
	        			   // is not. A is added, B is clipped, and if clipping returns [B1], the
	        			   // next round checks B1.
	        			   List<TopologyDescriptorDB> broken = clipNode(ibatis, brokenTD);
	        			   lTDs.addAll(broken);
	        		   }
	        	   }
	           }
            }

            ctx.commit();
        }
        catch (DataBackendException e)
        {
        	ctx.rollback();
        	throw e;
        }
        finally
        {
        	ctx.close();
        }
        
		return pages;
	}
	
    /**
     * Lists a space's visible children from the space owner's tree rather than the requesting
     * user's. Access data for all children is loaded in one batch and attached to each node, and
     * entries without a page or without access are skipped, not clipped.
     */
    private List<PageInstance> findChildrenInSpace(User user, List<Group> userGroups, PageInstance parent) 
            throws DataBackendException 
    {
        List<PageInstance> pages = new ArrayList<PageInstance>();

        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
           
            List<String> pageOids = new ArrayList<String>();
            HashMap<String, TopologyDescriptorDB> pageTDMap = new HashMap<String, TopologyDescriptorDB>();
        
            NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
            ctx.begin();
            String spaceOid = parent.getObjectID().getIdentifier();
            // The space page's owner selects whose tree holds the children, so a participant sees
            // the same ordering as the owner.
            String spaceOwner = ibatis.readPageOwner(spaceOid);
            List<TopologyDescriptorDB> lTDs = ibatis.findChildrenTdByPageAndOwner(spaceOid, spaceOwner);
            for (TopologyDescriptorDB td : lTDs) {
                String pageOid = td.getPageOid();
                pageOids.add(pageOid);
                pageTDMap.put(pageOid, td);
            }
            
            // An empty space commits and returns an empty list before the page and access queries
            // run.
            if (pageOids.size() == 0) {
                ctx.commit();
                return pages; // No children
            }
            
            // Get all child pages
            List<NavigationNodeDB> children = ibatis.findPageSet(pageOids);
            // Stick them in map for easy access
            HashMap<String, NavigationNodeDB> pageMap = new HashMap<String, NavigationNodeDB>(children.size());
            for (NavigationNodeDB db : children) {
                pageMap.put(db.getPageOid(), db);
            }
            
            // Preload access control
            AcBoIbatis acibatis = new AcBoIbatis(ctx);
            List<AcResourceDB> acLst = acibatis.readFullAcByOidSet(pageOids, user, userGroups);
            HashMap<String, AcResourceDB> acMap = new HashMap<String, AcResourceDB>();
            for(AcResourceDB db : acLst) {
                acMap.put(db.getResourceOid(), db);
            }        
            
            // Fill up logically permitted page list
            for (int m = 0; m < pageOids.size(); m++) {
                String pageOid = pageOids.get(m);
                TopologyDescriptorDB td = pageTDMap.get(pageOid);
                if (pageMap.containsKey(pageOid)) {
                    NavigationNodeDB realNode = pageMap.get(pageOid);
                    if (realNode != null) {
                        realNode.setTopologyDescriptor(td);
                        NavigationNodeImplRdbms node = new NavigationNodeImplRdbms(realNode, user, userGroups);
                        node.setPagePersisted(true);
                        node.setTreePersisted(true);
                        // When no AC row was loaded for a page, the map lookup gives null, which
                        // is passed to preloadAc unchanged.
                        node.preloadAc((AcResourceDB) acMap.get(td.getPageOid()));
                        Collection<?> allowedAccess = node.getAllowedAccess();
                        if (allowedAccess != null && allowedAccess.size() > 0) {
                            pages.add(node);
                        }
                    }
                }
            }
            
            ctx.commit();
        }
        catch (DataBackendException e)
        {
            ctx.rollback();
            throw e;
        }
        finally
        {
            ctx.close();
        }
        
        return pages;
    }
	
	/**
	 * Used for the root and opt-out root entries. It reads the page through the given descriptor,
	 * replaces the descriptor with the stored one for the same page and owner, and logs a warning
	 * when none exists. Returns null when the page row is missing.
	 */
	private NavigationNodeDB lookupSpecialNode(NavigationBoIbatis ibatis, TopologyDescriptorDB td) 
	throws DataBackendException
	{
        NavigationNodeDB db = ibatis.findPageByTD(td);             
        if (db != null) 
        {
            TopologyDescriptorDB cTD = ibatis.findTopologyDescByPageAndOwner(td);
            if(cTD == null) 
                LOGGER.warn("findPage", "RDBMS_USER_PAGE_WITH_NO_TREE_ENTRY_2", new Object[]{td.getPageOid(), td.getOwnerOid()});
            db.setTopologyDescriptor(cTD);
        }
	    return db;
	}
	
	/**
	 * Inserts the page and, when asked and a descriptor is attached, its tree entry in one
	 * transaction, returning whatever insertPage returns.
	 */
	private NavigationNodeDB insertNavigationNode(NavigationNodeDB nodeDB, boolean insertTD) throws DataBackendException 
	{
	    NavigationNodeDB retVal = null;
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
            NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
            ctx.begin();
            retVal = ibatis.insertPage(nodeDB);
            if(insertTD && nodeDB.getTopologyDescriptor() != null) {
            	ibatis.insertTopologyDescriptor(nodeDB.getTopologyDescriptor());
            }
            ctx.commit();
        }
        catch (DataBackendException e) 
        {
            ctx.rollback();
            throw e;
        }
        finally 
        {
            ctx.close();                    
        }
        return retVal;
	}

	/**
	 * Returns the shared pages visible to the user or the user's groups that are neither in the
	 * user's tree nor in a space. Example: tree ids [p1, p2] and shared pages [p2, p3, p4 in space
	 * s] give [p3].
	 */
	private List<NavigationNodeDB> readSharedContentNodesForParticipant(User user, List<Group> userGroups) 
	throws DataBackendException 
	{
        ExecutionContext ctx = new ExecutionContext(); 
        ctx.open();
        try 
        {
            NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
            ctx.begin();
            List<String> treeResources = ibatis.readTreePageIds(user.getObjectID().getIdentifier());
            // The tree ids are committed before the shared-page query, and both reads use the same
            // context.
            ctx.commitAndContinue();
            List<NavigationNodeDB> lstNavNodes = ibatis.readSharedPages(user, userGroups);
            
            ctx.commit();
            List<NavigationNodeDB> preResult = new ArrayList<NavigationNodeDB>();
            for(NavigationNodeDB node : lstNavNodes) {
                boolean present = false;
                // Membership is a linear scan per shared page, so the cost grows with tree size
                // times shared-page count.
                for (String item1 : treeResources) {
                    if(item1.equals(node.getOid())) {
                        present = true;
                        break;
                    }
                }
                if(!present)
                	preResult.add(node);
            }
            
            List<NavigationNodeDB> result = new ArrayList<NavigationNodeDB>();
            for(NavigationNodeDB dbNode : preResult) {
            	String spid = dbNode.getSpaceId();
            	if(spid != null && spid.length() != 0)
            		continue;
            	result.add(dbNode);
            }

            return result;
        }
        catch (DataBackendException e)
        {
            ctx.rollback();
            throw e;
        }
        finally 
        {
            ctx.close();            
        }
	}
	
	/**
	 * Reads the descriptor for the page and owner set on td, with no begin or commit around the
	 * single read; callers treat a null result as no entry.
	 */
	private TopologyDescriptorDB findTDByPageAndOwner(TopologyDescriptorDB td) throws DataBackendException
	{

        TopologyDescriptorDB tData = null;
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
            NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
            tData = ibatis.findTopologyDescByPageAndOwner(td);
        }
        catch (DataBackendException e)
        {
            ctx.rollback();
            throw e;
        }
        finally 
        {
            ctx.close();            
        }
		return tData;
	}
	
	/**
	 * Reads the navigation data for a page in the requestor's tree; null means the page has no
	 * entry in that tree.
	 */
	private PageNavDataDB getPageNavData(String pageId, String requestorId) throws DataBackendException 
	{
        PageNavDataDB pnData = null;
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
            NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
            pnData = ibatis.findPageNavDataByPageAndTreeOwner(pageId, requestorId);
        }
        catch (DataBackendException e)
        {
            ctx.rollback();
            throw e;
        }
        finally 
        {
            ctx.close();            
        }
		return pnData;
	}
	
	/**
	 * Walks the subtree breadth-first with one query per node, returning one list per depth
	 * starting at the direct children. Example: P with children C1, C2 and grandchild G under C1
	 * gives [[C1, C2], [G]]. No children give an empty list, and the loop stops at the first empty
	 * level.
	 */
	private ArrayList<List<PageNavDataDB>> getAllChildrenReturnByLevel(TopologyDescriptorDB treeNode) throws DataBackendException {
		ArrayList<List<PageNavDataDB>> allChildren;

		allChildren = new ArrayList<List<PageNavDataDB>>();
		PageNavDataDB ptree = new PageNavDataDB();
		ptree.setPageId(treeNode.getPageOid());
		ptree.setTreeOwnerId(treeNode.getOwnerOid());
		

		List<PageNavDataDB> tmpLSTData = retrieveChildPageNavData(ptree);
		if (tmpLSTData==null || tmpLSTData.size()==0)
			return allChildren;
  
		allChildren.add(tmpLSTData);
		
		boolean bNext=true;
		
		while (bNext) {
			// get next level
			ArrayList<PageNavDataDB> nextLevel = new ArrayList<PageNavDataDB>();
			for (int k=0; k<tmpLSTData.size(); k++) {
				PageNavDataDB item = tmpLSTData.get(k);
				List<PageNavDataDB> childen = retrieveChildPageNavData(item);
				if (childen!=null && childen.size()>0) {
					nextLevel.addAll(childen);
	
				}
			}

			if (nextLevel.size()>0) {
				allChildren.add(nextLevel);
				tmpLSTData = nextLevel;
			} else
				bNext=false;
		}
		
		return allChildren;
	}
	
	/**
	 * Returns the children of the given page in the tree of its tree owner, read in a context of
	 * its own.
	 */
	private List<PageNavDataDB> retrieveChildPageNavData(PageNavDataDB pageNav) throws DataBackendException {
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
		List<PageNavDataDB> retval;
        try 
        {
            NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
			List<PageNavDataDB> tmpLST = ibatis.readPageNavDataChildrenByTreeOwnerAndPage(pageNav);
            retval = tmpLST;
        }
        catch (DataBackendException e)
        {
            ctx.rollback();
            throw e;
        }
        finally 
        {
            ctx.close();            
        }
		return retval;		
	}
		
	/**
	 * Builds a descriptor from the tree owner, page and parent with zero numeric fields, and
	 * passes isPrimary through to choose the primary or non-primary deletion.
	 */
	private void deleteATreeNode(PageNavDataDB pnDB, boolean isPrimary) throws DataBackendException {
		ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
            NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
			ibatis.deleteTreeNode(new TopologyDescriptorDB(pnDB.getTreeOwnerId(), pnDB.getPageId(), pnDB.getParentId(), 0, 0, 0), isPrimary);
			ctx.commit();
        }
        catch (DataBackendException e)
        {
            ctx.rollback();
            throw e;
        }
        finally 
        {
            ctx.close();            
        }
	}

    /**
     * Removes the page's layout nodes in a transaction of its own.
     */
    private void deleteLayoutNode(String pageId) throws DataBackendException {
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try {
            LayoutBoIbatis ibatis = new LayoutBoIbatis(ctx);
            ibatis.deleteLayoutNodeByPage(pageId);
            ctx.commit();
        } catch (DataBackendException e) {
            ctx.rollback();
            throw e;
        } finally {
            ctx.close();
        }
    }
    
    /**
     * Removes the page's layout markup nodes in a transaction of its own.
     */
    private void deleteLayoutMarkupNode(String pageId) throws DataBackendException {
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try {
            LayoutBoIbatis ibatis = new LayoutBoIbatis(ctx);
            ibatis.deleteLayoutMarkupNodeByPage(pageId);
            ctx.commit();
        } catch (DataBackendException e) {
            ctx.rollback();
            throw e;
        } finally {
            ctx.close();
        }
    }
    
    /**
     * Removes the access-control resource keyed by the page id in a transaction of its own.
     */
    private void deleteAcResource(String pageId) throws DataBackendException {
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try {
            AcResourceDB acDB = new AcResourceDB();
            acDB.setResourceOid(pageId);
            AcBoIbatis ibatis = new AcBoIbatis(ctx);
            ibatis.deleteResource(acDB);
            ctx.commit();
        } catch (DataBackendException e) {
            ctx.rollback();
            throw e;
        } finally {
            ctx.close();
        }
    }    
    
    /**
     * Collects the definition and instance oids from the page's widget windows. A definition is
     * kept for deletion only if exactly one page still references it. The instance windows are
     * removed, and then the relations for those definitions and all instances go in one call.
     * Example: windows (d1, i1) and (d2, i2), with d1 used only here and d2 on three pages, delete
     * windows [i1, i2] and relations [d1, i1, i2].
     */
    private void deleteWidgetRelation(String pageId) throws DataBackendException {
        ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try {
        	
        	List<String> widgetDefinitionList = new ArrayList<String>();
        	List<String> widgetInstanceList = new ArrayList<String>();
        	List<String> toBeDeleted = new ArrayList<String>();
        	
        	WidgetBO ibatis = new WidgetBO(ctx);
        	List<WidgetWindowTO> windows = ibatis.findWidgetWindowsByPage(pageId);
        	// A null window list skips all widget deletes; the commit still runs.
        	if(windows != null) {
        		for (int i=0; i<windows.size(); i++) {
        			WidgetWindowTO window = windows.get(i);
        			if(window.getDefinitionOid() != null && window.getDefinitionOid().length() > 0)
        				widgetDefinitionList.add(window.getDefinitionOid());
        			if(window.getInstanceOid() != null && window.getInstanceOid().length() > 0)
        				widgetInstanceList.add(window.getInstanceOid());
        		}
        		// Look up only the definition oids referenced by the page requesting delete
        		if(widgetDefinitionList.size() > 0) {
        			for (int k=0; k<widgetDefinitionList.size(); k++) {
        				String defOid = widgetDefinitionList.get(k);
        				List<?> pages = ibatis.findPagesByWidgetDefinition(defOid);
        				if(pages != null) {
        					// A count of one means this page is the only reference, since the page
        					// being deleted is still counted.
        					if(pages.size() == 1) {
        						// Widget definition used only by this page -> delete
        						toBeDeleted.add(defOid);
        					}
        				}
        			}
        		}
        		
        		// Delete the windows of the page's widget instances
        		if(widgetInstanceList.size() > 0) {
        			ibatis.deleteWidgetWindowByInstanceIdList(widgetInstanceList);
        		}
        		
        		toBeDeleted.addAll(widgetInstanceList);
        		if(toBeDeleted.size() > 0)
        			ibatis.deleteWidgetRelationByIdList(toBeDeleted);
        	}
        	
            ctx.commit();
        } catch (DataBackendException e) {
            ctx.rollback();
            throw e;
        } finally {
            ctx.close();
        }
    }    

	/**
	 * Clips the entry as primary, then calls commitAndContinue, so the clip is committed while the
	 * caller's context stays open for further work.
	 */
	private List<TopologyDescriptorDB> clipNode(NavigationBoIbatis ibatis, TopologyDescriptorDB td) 
    throws DataBackendException
	{
        List<TopologyDescriptorDB> brokenTDs = ibatis.clipTreeNode(td, true);
        ibatis.getExecutionContext().commitAndContinue();
        return brokenTDs;
	}
	
	/**
	 * Resolved on first use from the persistence handler provider registered under the space model
	 * name and cached.
	 */
	SpaceInstanceHomeImplRdbms spaceHome = null;

	public SpaceInstanceHomeImplRdbms getSpaceHome() {
		if(spaceHome == null)
		{
			ResourceHome home = Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.space").getResourceHome();
			// The assert is checked only when assertions are enabled; otherwise a wrong type
			// surfaces as a ClassCastException on the cast.
			assert home instanceof SpaceInstanceHomeImplRdbms;
			spaceHome = (SpaceInstanceHomeImplRdbms) home;
		}
		return spaceHome;
	}
		
	/**
	 * Resolved on first use from the provider registered under the AC model name and cached.
	 */
	AcInstanceHomeImplRdbms acHome = null;
	
	public AcInstanceHomeImplRdbms getAcHome()
	{
		if(acHome == null)
		{
			ResourceHome home = Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.ac").getResourceHome();
			assert home instanceof AcInstanceHomeImplRdbms;
			acHome = (AcInstanceHomeImplRdbms)home;
		}
		return acHome;
	}
	
	/**
	 * Returns whatever readAllPages on the business object yields, read in one transaction.
	 */
	public List<String> readAllPages() throws DataBackendException {
		List retVal = new ArrayList();
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try {
			NavigationBoIbatis payloadIbatis = new NavigationBoIbatis(ctx);
            ctx.begin();
            
            retVal = payloadIbatis.readAllPages();

            ctx.commit();
        } catch (DataBackendException e) {
            ctx.rollback();
            throw e;
        } finally {
            ctx.close();
        }
        
        return retVal;
	}
	
	/**
	 * amount and from are passed to the business object unchanged, and its result is returned in
	 * one transaction.
	 */
	public List<String> readAllPages(int amount, int from) throws DataBackendException {
		List retVal = new ArrayList();
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try {
			NavigationBoIbatis payloadIbatis = new NavigationBoIbatis(ctx);
            ctx.begin();
            
            retVal = payloadIbatis.readAllPages(amount, from);

            ctx.commit();
        } catch (DataBackendException e) {
            ctx.rollback();
            throw e;
        } finally {
            ctx.close();
        }
        
        return retVal;
	}
	
	/**
	 * Unlike the node overload, this checks by page oid alone, with no user id. delete uses it to
	 * decide whether a page's dependent rows must go.
	 */
	public boolean existsInDB(String pageOid) throws DataBackendException {
		boolean result = false;
		ExecutionContext ctx = new ExecutionContext();
        ctx.open();
        try 
        {
        	NavigationBoIbatis ibatis = new NavigationBoIbatis(ctx);
        	ctx.begin();
        	
        	result = ibatis.pageExists(pageOid);        	
        	
        	ctx.commit();
        }
        catch (DataBackendException e)
        {
        	throw e;
        }
        finally
        {
        	ctx.close();
        }
		return result;
	}
}
