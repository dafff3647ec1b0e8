package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.services.IConfigService;
import com.ibm.mm.server.persistence.rdbms.model.LocaleOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;

/**
 * Simple factory for creating common NavigationNodeDB objects.
 */
public class NavigationNodeDBFactory
{

	/**
	 * The factory holds no state, so this one eagerly created instance can serve every caller.
	 */
	private static final NavigationNodeDBFactory INST = new NavigationNodeDBFactory();

  	/**
  	 * Private to enforce singleton.
  	 */
  	private NavigationNodeDBFactory()
  	{
  	}
	
  	// ------------------------------------------------------------------------
  	// Public interface
  	// ------------------------------------------------------------------------
  	
  	/**
  	 * Access the singleton instance. 
  	 * 
  	 * @return the singleton instance
  	 */
  	public static NavigationNodeDBFactory instance()
  	{
  		return INST;
  	}
  	
  	/**
  	 * Create a user root navigation node with hard-coded values.
  	 * 
  	 * @param ownerOid the user id for whom to create the node
  	 * @return the created navigation node db object
  	 */
  	public NavigationNodeDB createDefaultUserRootNode(String ownerOid)
  	{
  		NavigationNodeDB defaultRoot = createSimpleNavigationNodeDB();
		defaultRoot.setOwnerId(ownerOid);
  		// This OID is fixed and the same for every user. Only the owner ids set here distinguish
  		// one user's root from another's.
  		defaultRoot.setOid("USER_NAVTREE_ROOT_OID000000000000000");
  		defaultRoot.setParentId("000000000000000000000000000000000000");
  		defaultRoot.setOrdinal(0);
 		defaultRoot.getTopologyDescriptor().setOwnerOid(ownerOid);
  		LocaleOwnerDescriptorDB localeOwnerDescriptor[] = new LocaleOwnerDescriptorDB[1];
  	  	localeOwnerDescriptor[0] = new LocaleOwnerDescriptorDB();
		localeOwnerDescriptor[0].setLocale("en");
		localeOwnerDescriptor[0].setDescription("Default navigation tree root");
		localeOwnerDescriptor[0].setTitle("Default Navigation Root");
		// Copies the OID set above, so this step must stay after setOid.
		localeOwnerDescriptor[0].setResourceOid(defaultRoot.getOid());
		localeOwnerDescriptor[0].setOwnerOid(ownerOid);
		defaultRoot.setLocales(localeOwnerDescriptor);
   		defaultRoot.setThemeId("1");
   		// The theme name is read from configuration on every call, so later nodes pick up a
   		// changed default while the theme id stays "1".
   		Platform platform = Platform.getInstance();
   		IConfigService configService = (IConfigService) platform
   			.getPlatformService("com.ibm.mashups.service.config");
  		String themeName = configService
 			.getString("com.ibm.mashups.theme.defaultThemeId");
   		defaultRoot.setThemeName(themeName);
  		// Apart from the OID, the locale texts and this type, the setup matches
  		// createDefaultUserOptOutNode, which uses type 2.
  		defaultRoot.setType(0);
  		
		return defaultRoot;		
  	}
  
  	/**
  	 * Create a user 'optout' root navigation node with hard-coded values. The
  	 * OID used will be the same for all users.
  	 * 
  	 * @param ownerOid the user id for whom to create the node
  	 * @return the created navigation node db object
  	 */
  	public NavigationNodeDB createDefaultUserOptOutNode(String ownerOid)
  	{
  		NavigationNodeDB defaultRoot = createSimpleNavigationNodeDB();
		defaultRoot.setOwnerId(ownerOid);
  		// Like the user root OID and the parent id, this fixed id is 36 characters long.
  		defaultRoot.setOid("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000");
  		defaultRoot.setParentId("000000000000000000000000000000000000");
  		defaultRoot.setOrdinal(0);
 		defaultRoot.getTopologyDescriptor().setOwnerOid(ownerOid);
  		LocaleOwnerDescriptorDB localeOwnerDescriptor[] = new LocaleOwnerDescriptorDB[1];
  	  	localeOwnerDescriptor[0] = new LocaleOwnerDescriptorDB();
		localeOwnerDescriptor[0].setLocale("en");
		localeOwnerDescriptor[0].setDescription("Default shared pages tree root");
		localeOwnerDescriptor[0].setTitle("Default Shared Root");
		localeOwnerDescriptor[0].setResourceOid(defaultRoot.getOid());
		localeOwnerDescriptor[0].setOwnerOid(ownerOid);
		defaultRoot.setLocales(localeOwnerDescriptor);
   		defaultRoot.setThemeId("1");
   		Platform platform = Platform.getInstance();
   		IConfigService configService = (IConfigService) platform
   			.getPlatformService("com.ibm.mashups.service.config");
  		String themeName = configService
 			.getString("com.ibm.mashups.theme.defaultThemeId");
   		defaultRoot.setThemeName(themeName);
  		defaultRoot.setType(2);
  		
		return defaultRoot;		
  	}


  	/**
  	 * Create a simple 'empty' NavigationNodeDB. The creation time will be 
  	 * set to now, and the modification time will be set to the creation time.
  	 * Byte count and zip flag are set to 0 and the state to 1.
  	 *
  	 * @return the new, empty NavigationNodeDB
  	 */
  	private NavigationNodeDB createSimpleNavigationNodeDB()
  	{
  		// Read once so that created and modified hold exactly the same value.
  		long now = System.currentTimeMillis();
  		
  		NavigationNodeDB navNode = new NavigationNodeDB();
   		navNode.setByteCount(0);
   		navNode.setIsZipped(0);
   		navNode.setState(1);
   		navNode.setCreated(now);
   		navNode.setModified(now);
   		
		return navNode;		

  	}

}
