package com.ibm.mm.server.persistence.rdbms.service.space;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.RoleBlock;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.AdminUser;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.framework.persistence.space.SpaceInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.SpaceNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.AcBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.SpaceBoIbatis;
import com.ibm.mm.util.LocalHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * This class implements the retrieval and storage of attributes of a
 * space instance. It maintains a reference to a space data node
 * in the memory model, to which it propagates changes that are made
 * through the <i>SpaceInstance</i> API. Additionally, it utilizes
 * business objects of type <i>SpaceBoIbatis</i> and <i>AcBoIbatis</i>
 * for persistence access to storage.
 */
public class SpaceInstanceImplRdbms implements SpaceInstance 
{
	/** The underlying data node for this space */
	private SpaceNodeDB nodeDB;
	
	/** Whether the space exists in the database, or
	 *  it is created in the context of a new transaction */
	private boolean existsInDB = false;
	
	/** Whether the space attributes have changed */
	private boolean spaceChanged = false;
	
	/** Whether any locales have changed */
	private boolean localesChanged = false;
	
	/** Whether metadata has changed */
	private boolean metadataChanged = false;

	/**
	 * Create instance resource. Also stores the requesting user and associated
	 * requester groups, as operations on this resource will most likely be done in the
	 * context of the requester
	 * 
	 * @param requester			the requesting user
	 * @param requesterGroups	list of groups to which the requester belongs
	 */
	public SpaceInstanceImplRdbms(User requester, List<Group> requesterGroups) {
		// A new instance is not yet in the database, so store() inserts it.
		nodeDB = new SpaceNodeDB();	
		this.existsInDB = false;	
		this.requester = requester;
		this.requesterGroups = requesterGroups;
	}
	
	/**
	 * Initialize instance resource from database contents. Also stores the
	 * requesting user and associated requester groups, as operations on this resource
	 * will most likely be done in the context of the requester
	 * 
	 * @param nodeDB			the spaces node database representation
	 * @param requester			the requesting user
	 * @param requesterGroups	list of groups to which the requester belongs
	 */
	public SpaceInstanceImplRdbms(SpaceNodeDB nodeDB, User requester, List<Group> requesterGroups) {
		// A loaded instance counts as existing, so store() updates only when a change flag is set.
		this.nodeDB = nodeDB;
		this.existsInDB = true;
		this.requester = requester;
		this.requesterGroups = requesterGroups;
	}
 
	
	@Override
	public void addLocale(Locale locale, String title, String description) {
		if(locale!=null) {
			nodeDB.addLocaleOwnerInfo(locale, title, description);
			localesChanged = true;
		}
	}

	public void addLocale(Locale locale) {
		this.addLocale(locale, "no title", "no description");		
	}

	   /**
     * {@inheritDoc}
     */
	public ObjectID getTemplateId() {
		if(nodeDB.getTemplateId() == null)
			return null;
		return new ObjectIDImpl(nodeDB.getTemplateId(), null);
	}

	
	  /**
     * {@inheritDoc}
     */
	public String getDescription(Locale locale) {
		return nodeDB.getDescription(locale);
	}

	   /**
     * {@inheritDoc}
     */
	public Map<Locale, String> getDescriptions() {
		LocaleOwnerDescriptorDB[] localesList = nodeDB.getLocales();
		Map<Locale, String> descs = new HashMap<Locale, String>(localesList.length);
		for (LocaleOwnerDescriptorDB ldb : localesList) {
			Locale loc = LocalHelper.getLocale(ldb.getLocale());
			descs.put(loc, ldb.getDescription());
		}
		return descs;
	}

	   /**
     * {@inheritDoc}
     */
	public Iterable<Locale> getLocales() {
		return nodeDB.getLocaleSet();
	}

	   /**
	     * {@inheritDoc}
	     */
	public Map<String, String> getMetaData() {
		MetadataOwnerDescriptorDB[] mdList = nodeDB.getMetadata();
		Map<String, String> metadata = new HashMap<String, String>(mdList.length);
		for (MetadataOwnerDescriptorDB md : mdList) {
			metadata.put(md.name, md.value);
		}
		return metadata;
	}

	   /**
     * {@inheritDoc}
     */
	@Override
	public String getOwnerID() {
		// The owner comes from the AC instance when one exists, otherwise from the node. Loading
		// access sets acOwner as a side effect, and a backend failure falls back to the node
		// owner.
		if (!this.loadedAccess) {  
			try {
				getAllowedAccess();
			} catch (DataBackendException e) {
				return this.nodeDB.getOwnerId();
			}
		}
		return this.acOwner;	
	}
	
	   /**
     * {@inheritDoc}
     */
	@Override
	public ObjectID getRootNavigationID() {
		if(nodeDB.getRootNavId() == null)
			return null;
		return new TypedObjectIDImpl(nodeDB.getRootNavId(), null, ResourceType.PAGE);
	}

	   /**
     * {@inheritDoc}
     */
	public String getTitle(Locale locale) {
		return nodeDB.getTitle(locale);
	}

	   /**
     * {@inheritDoc}
     */
	public Map<Locale, String> getTitles() {
		LocaleOwnerDescriptorDB[] localesList = nodeDB.getLocales();
		Map<Locale, String> descs = new HashMap<Locale, String>(localesList.length);
		for (LocaleOwnerDescriptorDB ldb : localesList) {
			Locale loc = LocalHelper.getLocale(ldb.getLocale());
			descs.put(loc, ldb.getTitle());
		}
		return descs;
	}

	   /**
     * {@inheritDoc}
     */
	public void removeAllDescriptions() {
		// Blanks descriptions only; locales and titles stay.
		LocaleOwnerDescriptorDB[] localesList = nodeDB.getLocales();
		for (LocaleOwnerDescriptorDB ldb : localesList) {
			Locale loc = LocalHelper.getLocale(ldb.getLocale());
			this.nodeDB.setDescription(loc, "");
		}
		localesChanged = true;		
	}

	   /**
     * {@inheritDoc}
     */
	public void removeAllMetaDatas() {
		this.nodeDB.removeAllMetaDatas();
		metadataChanged = true;		
	}

	   /**
     * {@inheritDoc}
     */
	public void removeAllTitles() {
		// Clears every locale entry, descriptions included, the same as removeLocales.
		this.nodeDB.clearLocales();
		localesChanged = true;
	}

	   /**
     * {@inheritDoc}
     */
	public void removeDescription(Locale locale) {
		this.nodeDB.setDescription(locale, "");
		localesChanged = true;
	}

	   /**
     * {@inheritDoc}
     */
	public void removeLocale(Locale locale) {
		this.nodeDB.removeLocale(locale);
		localesChanged = true;
	}

	   /**
     * {@inheritDoc}
     */
	public void removeLocales() {
		this.nodeDB.clearLocales();
		localesChanged = true;
	}

	   /**
     * {@inheritDoc}
     */
	public void removeMetaData(String name) {
		this.nodeDB.removeMetaData(name);
		metadataChanged = true;		
	}

	   /**
     * {@inheritDoc}
     */
	public void removeTitle(Locale locale) {
		// Removes the whole locale entry, so the description for that locale goes too.
		this.nodeDB.removeLocale(locale);
		localesChanged = true;
	}

	   /**
     * {@inheritDoc}
     */
	public void setTemplateID(ObjectID templateID) {
		if(templateID!=null) {
			this.nodeDB.setTemplateId(templateID.getIdentifier());
			spaceChanged = true;
		}
	}

	   /**
     * {@inheritDoc}
     */
	public void setCreated(Date d) {
		// d must not be null; it is stored as epoch milliseconds.
		this.nodeDB.setCreated(d.getTime());
		spaceChanged = true;
	}

	   /**
     * {@inheritDoc}
     */
	public void setDescription(Locale locale, String desc) {
		this.nodeDB.setDescription(locale, desc);
		localesChanged = true;
	}

	   /**
     * {@inheritDoc}
     */
	public void setLastModified(Date d) {
		this.nodeDB.setModified(d.getTime());
		spaceChanged = true;		
	}

	 /**
     * {@inheritDoc}
     */
	@Override
	public void setMetaData(String name, String value) {
		this.nodeDB.addMetaData(name, value);
		metadataChanged = true;		
	}

	 /**
     * {@inheritDoc}
     */
	@Override
	public void setOwnerID(String value) {
		this.nodeDB.setOwnerId(value); 
		spaceChanged = true;		
	}
	
	 /**
     * {@inheritDoc}
     */
	public void setOwnerLoginName(String name) {
		// intentionally does nothing; the owner login name is derived from the owner ID
	}
	 /**
     * {@inheritDoc}
     */
	public String getOwnerLoginName() {
		// Returns the same value as getOwnerID; setOwnerLoginName has no effect.
		return getOwnerID();
	}
	 /**
     * {@inheritDoc}
     */
	@Override
	public void setRootNavigationID(ObjectID rootNav) {
		if(rootNav!=null) {
			// TODO: Check if this is a root node (only locals allowed)
			this.nodeDB.setRootNavId(rootNav.getIdentifier());
			spaceChanged = true;
		}
		
	}
	 /**
     * {@inheritDoc}
     */
	public void setTitle(Locale locale, String title) {
		this.nodeDB.setTitle(locale, title);
		localesChanged = true;		
	}

	 /**
     * {@inheritDoc}
     */
	public boolean supportsLocale(Locale locale) {
		// Only a non-empty title counts, so a locale with just a description is not supported.
		String title = nodeDB.getTitle(locale);
		if(title!=null && !title.equals(""))
			return true;
		return false;
	}

	/**
	 * Whether the space exists in the database
	 * 
	 * @return <i>true</i> if the space exists in the database,
	 * <i>false otherwise</i>.
	 */
	public boolean existsInDB()
	{
		return this.existsInDB;
	}

	public Date getCreated()
	{
		long dbTs = nodeDB.getCreated();
		return new Date(dbTs);
	}

	public Date getLastModified()
	{
		long dbTs = nodeDB.getModified();
		return new Date(dbTs);
	}

	public ObjectID getUser() 
	{
		return new ObjectIDImpl(nodeDB.getOwnerId(), null);
	}

	@Override
	public void setObjectID(ObjectID oid) {
		// Setting a first id, or an id different from the current one, marks the instance as new,
		// so the next store() inserts a row under that id. Setting the same id again changes
		// nothing.
		if (nodeDB.getId()==null) {
			this.nodeDB.setId(oid.getIdentifier());
			this.existsInDB = false;
			spaceChanged = true;
		} else {
			if (!this.nodeDB.getId().equals(oid.getIdentifier()))
			{
				this.nodeDB.setId(oid.getIdentifier());
				this.existsInDB = false;
				spaceChanged = true;
			}
		}
	}

	public void setUser(ObjectID user)
	{
		nodeDB.setOwnerId(user.getIdentifier());
		spaceChanged = true;
	}

	@Override
	public TypedObjectID getObjectID() {
		return new TypedObjectIDImpl(nodeDB.getId(), null, ResourceType.SPACE);
	}

	/**
	 * Unlike getTemplateId, this wraps a null template id instead of returning null.
	 */
	public ObjectID getTemplateID() {
		return new ObjectIDImpl(nodeDB.getTemplateId(), null);
	}


	@Override
	public void store() throws DataBackendException,
			ConcurrentModificationException {
	
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try
		{
			SpaceBoIbatis spaceBO = new SpaceBoIbatis(ctx);
			ctx.begin();
			if (!existsInDB)
			{
				// A new space gets its node row and an AC resource row, owned by the node owner,
				// in the same transaction.
				spaceBO.insertSpaceNode(this.nodeDB);
				AcBoIbatis acBO = new AcBoIbatis(ctx);
				AcResourceDB acResourceDB = new AcResourceDB();
				acResourceDB.setResourceOid(this.nodeDB.getId());
				acResourceDB.setOwnerUid(this.nodeDB.getOwnerId());
				acResourceDB.setResourceType(ResourceType.SPACE.toString());
				acBO.insertResource(acResourceDB);
			}
			else
			{
				if (spaceChanged || localesChanged || metadataChanged){
					// The modified time is set to now on every changed update, replacing any value
					// given through setLastModified.
					this.nodeDB.setModified(System.currentTimeMillis());
					spaceBO.updateSpaceNode(this.nodeDB);
				}
				if(metadataChanged){
					spaceBO.updateSpaceMetadata(nodeDB);
				}
				if(localesChanged){
					spaceBO.updateSpaceLocales(nodeDB);
				}

			}
			ctx.commit();
			this.spaceChanged = false;
			this.metadataChanged = false;
			this.localesChanged = false;
			this.existsInDB = true;
		}
		catch (DataBackendException rollbackEx)
		{
			ctx.rollback();
			throw rollbackEx;
		}
		finally
		{
			ctx.close();
		}		
	}

	@Override
	public void delete() throws DataBackendException, ConcurrentModificationException 
	{
		// The root page, the AC instance and the space row are each deleted in their own
		// transaction, so a failure partway leaves the earlier deletions in place.
		PageInstance pi = SpaceInstanceHomeImplRdbms.getNavHome().find(requester, requesterGroups, getRootNavigationID());
		if (pi!=null) 
			pi.delete();
	
		AcInstance acInstance = SpaceInstanceHomeImplRdbms.getAcHome().find(requester, requesterGroups, this.getObjectID());
		if (acInstance!=null)
			acInstance.delete();
		ExecutionContext ctx = new ExecutionContext();
		ctx.open();
		try
		{
			SpaceBoIbatis spaceBO = new SpaceBoIbatis(ctx);
			ctx.begin();
			spaceBO.deleteSpace(this.nodeDB);
			ctx.commit();
			this.existsInDB = false;
		}
		catch (DataBackendException rollbackEx)
		{
			ctx.rollback();
			throw rollbackEx;
		}
		finally
		{
			ctx.close();
		}		
		
	}

	
	/**
	 * loadedAccess and loadedAc are separate because the AC record can be preloaded while
	 * permissions are still uncomputed.
	 */
	private Collection<AcPermission> allowedAccess = null;
	private String acOwner = null;
	private boolean loadedAccess = false;
	
	@Override
	public Collection<AcPermission> getAllowedAccess() throws DataBackendException {
		if (this.loadedAccess)
			return this.allowedAccess;	
		// The result is cached after the first call, including a null result, so later AC changes
		// are not seen by this instance.
		this.allowedAccess = AcPermission.getImplicitPermissions(getAccess(false));
		this.loadedAccess = true;
		return this.allowedAccess;
	}	
	private User requester;
	private List<Group> requesterGroups;

	public Collection<AcPermission> getAccess(boolean invokeByPropagation) throws DataBackendException {
		if(!this.loadedAc){
			this.acInstance = AcInstanceImplRdbms.loadAcByOid(this.nodeDB.getId());
			this.loadedAc = true;
		}
		
		if(this.acInstance==null)
			this.acOwner = nodeDB.getOwnerId();
		else 
			this.acOwner = this.acInstance.getOwner();
		

		// Admins get ADMIN regardless of AC data. This check comes before the owner check, so an
		// admin owner gets ADMIN, not MANAGER.
		if(requester instanceof AdminUser) {
			Collection<AcPermission> cacp = new ArrayList<AcPermission>();
			cacp.add(AcPermission.ADMIN);
			return cacp;
		}
		
		if(this.acOwner.equals(requester.getObjectID().getIdentifier())) {
			Collection<AcPermission> cacp = new ArrayList<AcPermission>();
			cacp.add(AcPermission.MANAGER);  // TODO: Should be all?
			return cacp;
		}
	
		// With no AC record, a non-owner gets null, which the home filters treat as no access.
		if(this.acInstance==null)
			return null;
		
		Collection<AcPermission> explicitACPermyssions = this.acInstance.getMemberAccess(requester, requesterGroups);
		
		List<RoleBlock> roleBlocks = this.acInstance.getRoleBlocks(); 
		// Role blocks apply only when invokeByPropagation is true. Then any permission with a
		// PROPAGATION block is removed; for example, [MANAGER, USER] with MANAGER blocked gives
		// [USER].
		if(invokeByPropagation == false || (roleBlocks == null)){
			return explicitACPermyssions;
		}
		else{
			// roles blocked for propagation are removed from the member access
			for (RoleBlock roleBlock : roleBlocks) {
				AcBlockType rbType = roleBlock.getBlockType();
				AcPermission blockedRole = roleBlock.getAcPermission();
				if(rbType.equals(AcBlockType.PROPAGATION)) {
					explicitACPermyssions.remove(blockedRole);
				}
			}
			return explicitACPermyssions;
		}
	}

	/**
	 * A null record still marks the AC as loaded, meaning no AC exists. getAccess then uses the
	 * node owner and returns null for non-owners.
	 */
	public void preloadAc(AcResourceDB acResourceDB) {
		if(acResourceDB!=null) {
			IdentificationService idService = Activator.getIdentificationService();
			this.acInstance = new AcInstanceImplRdbms(acResourceDB, idService);
			
		}
		this.loadedAc = true;
		
	}
	
	AcInstance acInstance = null;
	boolean loadedAc = false;
	/**
	 * Load the access control instance associated with this resource
	 * 
	 * @throws DataBackendException
	 */
	public AcInstance getAcInstance() throws DataBackendException
	{
		// The load goes through getAllowedAccess, which also computes and caches the permissions.
		if (!this.loadedAc)
			getAllowedAccess();
		return this.acInstance;
	}
	
		

}
