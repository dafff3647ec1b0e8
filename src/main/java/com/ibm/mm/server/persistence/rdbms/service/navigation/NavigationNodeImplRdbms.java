/*
 * Wraps one persisted navigation-node record (NavigationNodeDB plus its TopologyDescriptorDB) as a
 * page the framework can read and edit, and computes what the requesting user may do with it. Most
 * setters change the record only when the value differs, then mark a named portion ("p_body",
 * "p_locale", "t_body", "t_parent") in NavNodeState. isModified and getNodeState expose those
 * marks to the home that store() and delete() hand this object to. The requester and groups given
 * at construction drive both theme inheritance and getAllowedAccess, whose result is cached after
 * the first call. Personal pages take access from their own AC instance; space pages aggregate
 * access up the parent chain to the space and apply inheritance and propagation blocks on the way.
 */
package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.RoleBlock;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.AdminUser;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.framework.persistence.navigation.SpacePageInstance;
import com.ibm.mm.framework.persistence.space.SpaceInstance;
import com.ibm.mm.framework.services.IConfigService;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeState;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.TopologyDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceImplRdbms;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

// CHECKSTYLE:OFF
/**
 * <p>This class is the <code>PageInstance</code> implementation for the RDBMS-based persistence provider.</p>
 * <p>The requester User and groups passed in at construction are used as the context
 * for all the getAllowedAccess() processing.</p>
 */
public class NavigationNodeImplRdbms implements PageInstance, SpacePageInstance {
  
	private static final String COPYRIGHT =
		    "Licensed Materials - Property of Example Corp, , "
		        + "(C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. "
		        + "US Government Users Restricted Rights - Use, duplication or disclosure "
		        + "restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final LogMgr LOGGER 
	    = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", NavigationNodeImplRdbms.class);
	
	/**
	 * The underlying persisted data of this navigation node.
	 */
	private NavigationNodeDB navNodeDB;
	
	/**
	 * Returned by both getObjectID and getLayoutObjectID; the loading constructor builds it from
	 * the record's page oid, and setObjectID replaces it only while the page is not yet persisted.
	 */
	private ObjectID pageId;
	
	/**
	 * A reference to the navigation node home, for creation, modification and deletion.
	 */
	private NavigationHomeImplRdbms pageInstHome;
	
	/**
	 * Holds the dirty portions and the page/tree persisted flags; each constructor starts a new
	 * one.
	 */
	private NavNodeState nodeState;

	/**
	 * Access and lookup context; getAllowedAccess throws when the requester is null.
	 */
	private User requester = null;
	private List<Group> requesterGroups = null;
	
	/**
	 * Filled lazily by _getDefaultTheme and kept for the life of this node.
	 */
	private String defaultTheme = null;
	
	/**
	 * <p>default constructor, must be called by the "home".</p>
	 * 
	 * @param type an integer type value.
	 */
	public NavigationNodeImplRdbms(NavigationHomeImplRdbms navHome, int type, User requester, List<Group> groups) {
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("NavigationNodeImplRdbms(NavigationHomeImplRdbms home, int type)");
		
		// A new node's record gets only its type here; pageId stays null until setObjectID is
		// called.
		navNodeDB = new NavigationNodeDB();
		pageInstHome = navHome;
		navNodeDB.setType(type);
		nodeState = new NavNodeState();
		
		this.requester = requester;
		this.requesterGroups = groups;
		
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("NavigationNodeImplRdbms(NavigationHomeImplRdbms home, int type)");
	}

	/**
	 * Creates a PageInstance object based on the given NavigationNodeDB.
	 * 
	 * @param navNodeDB - a NavigationNodeDB instance.
	 */
	NavigationNodeImplRdbms(NavigationNodeDB navNodeDB, User requester, List<Group> groups) {
	  if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("NavigationNodeImplRdbms(NavigationNodeDB navNodeDB)");
	  
	  // A loaded node starts with its own new home rather than the caller's; setHome can replace
	  // it.
	  pageInstHome = new NavigationHomeImplRdbms();
		this.navNodeDB = navNodeDB;
		pageId = new ObjectIDImpl(navNodeDB.getPageOid(), null);
		this.navNodeDB.setParentId(navNodeDB.getParentId());
		nodeState = new NavNodeState();
		
    this.requester = requester;
    this.requesterGroups = groups;
    
    if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("NavigationNodeImplRdbms(NavigationNodeDB navNodeDB)");

    // Any space id other than null or the all-zero sentinel forces type 3, the type the rest of
    // the class treats as a space page, so access and theme lookups take the space path.
    if (navNodeDB.getSpaceId() != null &&
        (!"000000000000000000000000000000000000".equals(navNodeDB.getSpaceId()))
    ) {
      navNodeDB.setType(3);
    }

	}
	
	/**
	 * Returns the underlying NavigationNodeDB for this NavigationNodeImplRdbms instance.
	 * 
	 * @return the underlying NavigationNodeDB for this NavigationNodeImplRdbms instance.
	 */
	NavigationNodeDB getNavigationNodeDB() {
		return navNodeDB;
	}

	/**
	 * Replaces the home that store, delete and the find lookups in theme and access code go
	 * through.
	 */
	void setHome(NavigationHomeImplRdbms value) {
		pageInstHome = value;
	}
	
	@Override
	public void addLocale(Locale locale, String title, String description) {
		// A null locale is ignored and marks nothing dirty.
		if (locale != null) {
			navNodeDB.addLocaleOwnerInfo(locale, title, description);
			nodeState.setModified("p_locale");
		}
	}
	
	public void addLocale(Locale locale) {
		addLocale(locale, "no title", "no description");
	}

	@Override
	public ObjectID getCommunityId() {
		// A missing community id yields null rather than an ObjectID with a null identifier.
		if (navNodeDB.getCommunityId() == null) {
			return null;
		}
		else {
			return new ObjectIDImpl(navNodeDB.getCommunityId(), null);
		}
	}

	public String getDescription(Locale locale) {
		return navNodeDB.getDescription(locale);
	}

	public ObjectID getLayoutObjectID() {
		return pageId;
	}

	public Iterable<Locale> getLocales() {
		return navNodeDB.getLocaleSet();
	}

	public int getOrdinal() {
		// Without a topology descriptor the ordinal reads as 0.
		if (navNodeDB.getTopologyDescriptor() == null) {
			return 0;
		}
		else {
			return navNodeDB.getTopologyDescriptor().getOrdinal();
		}
	}

	public Iterable<String> getParameterNames() {
		// Parameters are not kept by this record; every parameter accessor and mutator throws
		// UnsupportedOperationException.
		throw new UnsupportedOperationException();
	}

	public String getParameterValue(String name) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ObjectID getParentObjectID() {
		// Reads the parent from the topology descriptor, which must be set. A null parent oid does
		// not match the sentinel and comes back as an ObjectID whose identifier is null, which is
		// why callers also test getIdentifier() for null.
		TopologyDescriptorDB tristDB = navNodeDB.getTopologyDescriptor();

		//
		// Null is used to indicate no parent id
		//

		if ("000000000000000000000000000000000000".equals(tristDB.getParentOid())) {
		  return null;
		}

		return new ObjectIDImpl(tristDB.getParentOid(), null);
	}

	@Override
	public void setParentObjectID(ObjectID value) {
	  //
	  // parentId of null or "000000000000000000000000000000000000" indicates
	  // root node
	  //
		if (value != null && value.getIdentifier() != null) {
			// Marks "t_parent" only when the identifier actually changes.
			if (!value.getIdentifier().equals(navNodeDB.getParentId())) {
				navNodeDB.setParentId(value.getIdentifier());
				nodeState.setModified("t_parent");
			}
		}
		else {
			// A null value, or one without an identifier, resets the parent to the all-zero root
			// sentinel; the stored parent id must be non-null here.
			if (!navNodeDB.getParentId().equals("000000000000000000000000000000000000") ) { 
				navNodeDB.setParentId("000000000000000000000000000000000000");
				nodeState.setModified("t_parent");
			}

		}
	}

  /**
   * Looks up the config service by name on first use only; later calls reuse the cached id.
   */
  private String _getDefaultTheme() {
    if (defaultTheme == null) {
      IConfigService configService = (IConfigService)
      Platform.getInstance().getPlatformService("com.ibm.mashups.service.config");
      defaultTheme = configService.getString("com.ibm.mashups.theme.defaultThemeId");
    }
    return defaultTheme;
  }

	@Override
	public ObjectID getThemeObjectID() {

	  // Built first so every fallback below returns the node's own theme.
	  ObjectIDImpl objectID = new ObjectIDImpl(navNodeDB.getThemeId(), navNodeDB.getThemeName());
	  // Only type 3 nodes can inherit a theme; any other type returns its own.
	  if (navNodeDB.getType() != 3) {
	    //
	    // Personal page
	    //
	    return objectID;
	  }
	  
	  //
	  // Space Page
	  // If theme ID is 1 and theme name is Default Page theme name
	  // then return the theme id and theme name from the space's root node
	  //

	  if (!"1".equals(navNodeDB.getThemeId()) || !_getDefaultTheme().equals(navNodeDB.getThemeName())) {
      //
      // Non default
      //
      return objectID;
	  }
	  
	  // Reaching here means a space page still on theme "1" with the default name. A null or
	  // identifier-less parent, the all-zero sentinel, or either user nav-tree root id marks a
	  // root-level node with nothing to inherit from. For example, a default-themed page whose
	  // parent is another page instead goes on to fetch the space's root node.
	  if (getParentObjectID() == null || getParentObjectID().getIdentifier() == null ||
	      getParentObjectID().getIdentifier().equals("000000000000000000000000000000000000") ||
	      getParentObjectID().getIdentifier().equals("USER_NAVTREE_ROOT_OID000000000000000") ||
	      getParentObjectID().getIdentifier().equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000")
      ) {
	  
	    //
	    // Root-level node, just return theme ID
	    //
	    return objectID;
	  }
	  
	  try {
	    // Both lookups run with this node's requester context; a space with no root navigation id
	    // leaves the node on its own theme.
	    SpaceInstance space = pageInstHome.getSpaceHome().find(requester, requesterGroups, getSpaceID());
	    if (space.getRootNavigationID() == null) {
	      return objectID;
	    }
	    PageInstance rootNode = pageInstHome.find(requester, requesterGroups, space.getRootNavigationID());
      
      // Recurses through the root node's getThemeObjectID, which stops at a node that is not type
      // 3, has a non-default theme, or has a root-level parent.
      ObjectID retVal = rootNode.getThemeObjectID();
  
      return retVal;
	  } catch (DataBackendException e) {
	    // A backend failure is logged and falls back to the node's own theme instead of
	    // propagating.
	    LOGGER.error("getThemeObjectID", "CANNOT_INHERIT_ROOT_THEME_1", new Object[0], e);
	  }
    return objectID;
	}

	public String getTitle(Locale locale) {
		return navNodeDB.getTitle(locale);
	}

	@Override
	public int getType() {
		return navNodeDB.getType();
	}

	public void removeLocale(Locale locale) {
		// Removing a locale the record does not have changes nothing and marks nothing.
		if (navNodeDB.supportsLocale(locale)) {
			navNodeDB.removeLocale(locale);
			nodeState.setModified("p_locale");
		}
	}

	public void removeLocales() {
		// Marks "p_locale" even when there were no locales to clear.
		navNodeDB.clearLocales();
		nodeState.setModified("p_locale");
	}

	public void removeParameter(String name) {
		throw new UnsupportedOperationException();
	}

	public void removeParameters() {
		throw new UnsupportedOperationException();
	}

	public void setCommunityId(ObjectID value) {
		// value must be non-null; "p_body" is marked only when the identifier differs or none was
		// stored.
		if (navNodeDB.getCommunityId() == null || !navNodeDB.getCommunityId().equals(value.getIdentifier())) {
			navNodeDB.setCommunityId(value.getIdentifier());
			nodeState.setModified("p_body");
		}
	}

	public void setDescription(Locale locale, String value) {
		if (navNodeDB.supportsLocale(locale)) {
			// Null-safe comparison: a stored null and a non-null value counts as a change, while
			// stored "a" and new "a" marks nothing.
			if (navNodeDB.getDescription(locale) == null ? value != null : !navNodeDB.getDescription(locale).equals(value)) {
				navNodeDB.setDescription(locale, value);
				nodeState.setModified("p_locale");
			}
		}
		else {
			// An unknown locale is added with a null title, so setting a description also creates
			// the locale.
			navNodeDB.addLocaleOwnerInfo(locale, null, value);
			nodeState.setModified("p_locale");
		}
	}
	
	public void setOrdinal(int value) {
		TopologyDescriptorDB tristDB = navNodeDB.getTopologyDescriptor();
		// With no topology descriptor the new ordinal is dropped silently.
		if (tristDB != null && tristDB.getOrdinal() != value) {
			tristDB.setOrdinal(value);
			nodeState.setModified("t_body");
		}
	}

	public void setParameter(String name, String value) {
		throw new UnsupportedOperationException();
	}

	public void setThemeObjectID(ObjectID value) {
		// Always marks "p_body", even for an unchanged theme; the unique name becomes the theme
		// name that getThemeObjectID compares with the default.
		navNodeDB.setThemeId(value.getIdentifier());
		navNodeDB.setThemeName(value.getUniqueName());
		nodeState.setModified("p_body");
	}

	public void setTitle(Locale locale, String value) {
		if (navNodeDB.supportsLocale(locale)) {
			if (navNodeDB.getTitle(locale) == null ? value != null : !navNodeDB.getTitle(locale).equals(value)) {
				navNodeDB.setTitle(locale, value);
				nodeState.setModified("p_locale");
			}
		}
		else {
			// An unknown locale is added with a null description.
			navNodeDB.addLocaleOwnerInfo(locale, value, null);
			nodeState.setModified("p_locale");
		}
	}

	public boolean supportsLocale(Locale locale) {
		return navNodeDB.supportsLocale(locale);
	}

	@Override
	public void delete() throws DataBackendException,ConcurrentModificationException {
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("delete()");
		
		// Hands this node to the home, which has access to both the record and the dirty state.
		pageInstHome.delete(this);
		
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("delete()");
	}

	public boolean existsInDB() {
		return isPagePersisted();
	}

	public Date getCreated() {
		// Each call returns a new Date built from the stored value, so callers can change it
		// without touching the record.
		return new Date(navNodeDB.getCreated());
	}

	public Date getLastModified() {
		return new Date(navNodeDB.getModified());
	}

	@Override
	public ObjectID getObjectID() {
		return pageId;
	}

	@Override
	public ObjectID getUser() {
		// Never returns null, even when the record has no owner id.
		return new ObjectIDImpl(navNodeDB.getOwnerId(), null);
	}

	@Override
	public void setUser(ObjectID user) {
		if (navNodeDB.getOwnerId() == null || !navNodeDB.getOwnerId().equals(user.getIdentifier())) {
			navNodeDB.setOwnerId(user.getIdentifier());

			//
			// setting the user modifies tristdb
			//

			nodeState.setModified("t_body");
		}
	}

	public ObjectID getGroup() {
		// Groups are not stored: getGroup always returns null and setGroup does nothing.
		return null;
	}

	public void setGroup(ObjectID group) {
	}
	
	@Override
	public void setObjectID(ObjectID pageId) {
		// Before the page is persisted, both pageId and the record oid change. Once the page is
		// persisted but the tree is not, only the descriptor's page oid changes and pageId keeps
		// its old value. Once both are persisted, the call does nothing.
		if (!isPagePersisted()) {
			this.pageId = pageId;
			navNodeDB.setOid(pageId.getIdentifier());
			nodeState.setModified("p_body");
		}
		else if (!isTreePersisted()) {
			navNodeDB.getTopologyDescriptor().setPageOid(pageId.getIdentifier());
			nodeState.setModified("t_body");
		}
	}

	@Override
	public void store() throws DataBackendException,ConcurrentModificationException {
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("store()");
		
		pageInstHome.store(this);
		
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("store()");
	}

	void setIsVirtual(int value) {
		// Requires a topology descriptor; marks "t_body" only on a real change.
		if (navNodeDB.getTopologyDescriptor().getIsVirtual() != value) {
			navNodeDB.getTopologyDescriptor().setIsVirtual(value);
			nodeState.setModified("t_body");
		}
	}
	
	NavNodeState getNodeState() {
		return nodeState;
	}
	
	void setTopologyDescriptor(TopologyDescriptorDB value) {
		// Swapping the descriptor marks nothing dirty.
		navNodeDB.setTopologyDescriptor(value);
	}
	
	TopologyDescriptorDB getTopologyDescriptor() {
		return navNodeDB.getTopologyDescriptor();
	}

	public boolean isModified(String portion) {
		return nodeState.isModified(portion);
	}
	public void setPagePersisted (boolean pagePersisted) {
		nodeState.setPagePersisted (pagePersisted);
	}
	public boolean isPagePersisted () {
		return nodeState.isPagePersisted();
	}
	public void setTreePersisted (boolean treePersisted) {
		nodeState.setTreePersisted (treePersisted);
	}
	public boolean isTreePersisted () {
		return nodeState.isTreePersisted();
	}
	public int getNumChildren() {
		// Both child-count accessors require a descriptor; setting the count marks nothing dirty.
		return navNodeDB.getTopologyDescriptor().getNumChildren();
	}
	public void setNumChildren(int numChildren) {
		navNodeDB.getTopologyDescriptor().setNumChildren(numChildren);
	}
	public boolean isVisible() {
		// Visibility is not stored: every node reads as visible and setVisible does nothing.
		return true;
	}
	public void setVisible(boolean visible) {
	}
	
	public ObjectID getSpaceID() {
	  if (navNodeDB.getSpaceId() == null) return null;
	  return new ObjectIDImpl(navNodeDB.getSpaceId(), null);
	}
	@Override
	public void setSpaceID(ObjectID spaceID) {
	  String spaceIdentifer = null;
	  if (spaceID != null) {
	    spaceIdentifer = spaceID.getIdentifier();
	  }
	  // A null stored space id always takes this branch, so even setSpaceID(null) turns the node
	  // into type 3 and marks "p_body".
	  if (navNodeDB.getSpaceId() == null || !navNodeDB.getSpaceId().equals(spaceIdentifer) ) {
	    navNodeDB.setSpaceId(spaceIdentifer);
	    navNodeDB.setType(3);
	    nodeState.setModified("p_body");
	  }
	}
	public boolean fragmentExists() {
	  // Same answer as existsInDB, which reads the page-persisted flag.
	  return existsInDB();
	}
	
	public Map<String, String> getMetaData() {
	  return navNodeDB.getMetadata();
	}
  
  /**
   * Cached permissions; loadedAccess is separate because the personal-page path may cache null.
   * Neither is ever reset, so later AC or owner changes are not seen by this node.
   */
  private Collection<AcPermission> allowedAccess = null;
  private boolean loadedAccess = false;
  
	/** {@inheritDoc} */
	@Override
	public Collection<AcPermission> getAllowedAccess() throws DataBackendException {
	  if (loadedAccess) return allowedAccess;
	  
	  // Fails before any lookup when no requester was supplied.
	  if (requester == null) {
	    throw new DataBackendException("NO_USER_GROUP_CONTEXT");
	  }
    
    //
    // Check if page is in space context then has to cater for
    // both space-level block/propagation/inheritance and
    // page level block/propagation/inheritance
    //
    if (navNodeDB.getType() == 3) {
      // Space pages combine space- and page-level grants and blocks; other types use only the
      // page's own AC instance.
      allowedAccess = getSpacePageAllowedAccess();
    }
    else {
      allowedAccess = getPersonalPageAllowedAccess();
    }
    loadedAccess = true;
    
    return allowedAccess;
  }
	
	private Collection<AcPermission> getPersonalPageAllowedAccess() throws DataBackendException {
    // If admin, then return the admin access rights.
    if (requester instanceof AdminUser) {
      // Admins get the implicit admin permission set without loading any AC data.
      return AcPermission.getImplicitPermissions(AcPermission.ADMIN);
    }
    
    // The personal page owner should have full access
    if (navNodeDB.getOwnerId().equals(requester.getObjectID().getIdentifier())) {
      return AcPermission.getImplicitPermissions(AcPermission.MANAGER);
    }
    
    // Shares acInstance and loadedAc with getAggregateAccess and preloadAc, so the AC instance is
    // loaded at most once, and a missing one is remembered as null.
    if (!loadedAc) {
      acInstance = AcInstanceImplRdbms.loadAcByOid(navNodeDB.getOid());
      loadedAc = true;
    }
    if (acInstance == null) {
      // With no AC instance a non-owner gets null, not an empty collection.
      return null;
    }

    return AcPermission.getImplicitPermissions(acInstance.getMemberAccess(requester, requesterGroups));
	}
	
	private Collection<AcPermission> getSpacePageAllowedAccess() throws DataBackendException {
	  // Starts the aggregation as the requested node itself, so ownership counts and this node's
	  // propagation blocks are not applied.
	  return AcPermission.getImplicitPermissions(getAggregateAccess(false));
	}
	
	private Collection<AcPermission> getAggregateAccess(boolean isParent) throws DataBackendException {
    // Walks up the parent chain. With isParent false the set holds this node's direct permissions;
    // with isParent true it holds what the node passes down to a child. For a page P under Q,
    // where Q sits at root level: Q starts from the space's member access minus space PROPAGATION
    // blocks, removes its own INHERITANCE-blocked permissions, adds its grants skipping ownership,
    // and removes its PROPAGATION-blocked permissions. P then removes its INHERITANCE-blocked
    // permissions and adds its own grants.
    String requesterID = requester.getObjectID().getIdentifier();
	  Set<AcPermission> accessSet = new HashSet<AcPermission>();
	  
	  // If admin, then return the admin access rights.
    if (requester instanceof AdminUser) {
      // Admins short-circuit at every level, including parents reached through recursion.
      accessSet.add(AcPermission.ADMIN);
      return accessSet;
    }
    
    //
    // Load up the AC instance for the current page
    //
    if (!loadedAc) {
      acInstance = AcInstanceImplRdbms.loadAcByOid(navNodeDB.getOid());
      loadedAc = true;
    }
    
    // Check for manager access of page
    //
    String pageOwner = (acInstance == null) ? getUser().getIdentifier() : acInstance.getOwner();
    // Ownership grants manager only on the node being asked about, never on an ancestor.
    if (requesterID.equals(pageOwner) && !isParent) {
      accessSet.add(AcPermission.MANAGER);
      return accessSet;
    }
	  
    if (getParentObjectID() != null && getParentObjectID().getIdentifier() != null &&
        !getParentObjectID().getIdentifier().equals("000000000000000000000000000000000000") &&
        !getParentObjectID().getIdentifier().equals("USER_NAVTREE_ROOT_OID000000000000000") &&
        !getParentObjectID().getIdentifier().equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000")
    ) {
      
      //
      // Non-leaf node, get the parent and the parent's aggregate access
      //
      PageInstance parent = pageInstHome.find(requester, requesterGroups, getParentObjectID());
      if (parent != null) {
        // The assert only runs with assertions enabled; the cast still requires the parent to be
        // this class.
        assert parent instanceof NavigationNodeImplRdbms;
        Collection<AcPermission> parentAccess = ((NavigationNodeImplRdbms)parent).getAggregateAccess(true);
        if (parentAccess != null) {
          accessSet.addAll(parentAccess);
        }
      }

    }
    else {
      //
      // Leaf node, get the space access
      //
      AcInstance spaceInst = AcInstanceImplRdbms.loadAcByOid(getSpaceID().getIdentifier());
      if (spaceInst != null) {
        Collection<AcPermission> spaceAccess = spaceInst.getMemberAccess(requester, requesterGroups);
        if (spaceAccess != null) {
          accessSet.addAll(spaceAccess);
          List<RoleBlock> blocks = spaceInst.getRoleBlocks();
          if (blocks != null) {
            for (RoleBlock block : blocks) {
              AcBlockType blockType = block.getBlockType();
              AcPermission acPermission = block.getAcPermission();
              // Only PROPAGATION blocks on the space are applied; they stop those permissions
              // reaching the top-level pages.
              if (blockType.equals(AcBlockType.PROPAGATION)) {
                accessSet.remove(acPermission);
              }
              //
              // No any other role blocks on spaces
              //
            }
          }
        }
      } 
    }
    
    if (acInstance != null) {
      List<RoleBlock> blocks = acInstance.getRoleBlocks();
    
      // Do Inheritance blocks if any
      if (blocks != null) {
        for (RoleBlock block : blocks) {
          AcBlockType blockType = block.getBlockType();
          AcPermission acPermission = block.getAcPermission();
          // Inheritance blocks strip what came from the parent or space before the page's own
          // grants are added, so a page can still grant a blocked permission directly.
          if(blockType.equals(AcBlockType.INHERITANCE)) {
            if (accessSet.contains(acPermission)){
              accessSet.remove(acPermission);
            }
          }
        } 
      }

      Collection<AcPermission> pageAccess = null;
      //
      // Add the permissions for the current page which will contain
      // *possibly* the propagation permissions
      // 
      
      // If we are a parent node, then we need to exclude members from members:owner of parents
      if (isParent) {
        // As a parent, the ownership-based membership from getMemberAccessSkipOwnership is left
        // out, so owning an ancestor gives no rights below it.
        pageAccess = acInstance.getMemberAccessSkipOwnership(requester, requesterGroups);
      }
      else {
        pageAccess = acInstance.getMemberAccess(requester, requesterGroups);
      }

      if (pageAccess != null) {
        accessSet.addAll(pageAccess); 
      }
      //
      // The block "propagation" must be removed to take effect
      //
      
      // If we are the parent node then the page-level propagation
      // blocks must be removed
      if (isParent && blocks != null) {
        for (RoleBlock block : blocks) {
          AcBlockType blockType = block.getBlockType();
          AcPermission acPermission = block.getAcPermission();
          if(blockType.equals(AcBlockType.PROPAGATION)) {
            accessSet.remove(acPermission);
          }
        } 
      }
    }
    // Direct permissions only; getSpacePageAllowedAccess expands them into implicit sets.
    return accessSet;
  }

	
  /**
   * Package-visible cache shared by both access paths; loadedAc lets a missing AC instance be
   * cached as null.
   */
  AcInstance acInstance = null;
  boolean loadedAc = false;
  
  /**
   * Explicitly set the ACInstance
   * 
   * @param acInstanceDB
   */
  public void preloadAc(AcResourceDB acInstanceDB) {
    // A null argument leaves lazy loading in place; otherwise the given row is wrapped and later
    // access checks skip the database load.
    if (acInstanceDB != null) {
      IdentificationService idService = Activator.getIdentificationService();
      acInstance = new AcInstanceImplRdbms(acInstanceDB, idService);
      loadedAc = true;
    }
  }
	
}
