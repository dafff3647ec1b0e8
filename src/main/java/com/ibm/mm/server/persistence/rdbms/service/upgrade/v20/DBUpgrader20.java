/*
 * Upgrades stored mashup data in three passes: page content, then catalogs, then access control.
 * start() loads a widget-URL-to-icon map and walks every page id that has content. For each page
 * it reads the node and fragment, rewrites the markup with FragmentUpdater20, and writes back the
 * content and any updated metadata. Two ExecutionContext/NavigationBoIbatis pairs are held as
 * fields, one for page work and one for the widget icon lookup. Every helper opens its context,
 * begins, commits or rolls back, and closes it, so each read or write is its own short transaction
 * rather than one per page.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20;

import com.ibm.mashups.ResourceType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.ac.AcInstance;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.TypedObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.UpgradeDaoSqlMap;
import com.ibm.mm.server.persistence.rdbms.model.CommunityDefinitionDB;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeState;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PermissionDB;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcInstanceHomeImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ac.AcPersistenceProviderImplRdbms;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CommunityBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.UpgradeBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.DBUpgrader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class DBUpgrader20 implements DBUpgrader {
	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
		+ ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - "
		+ "Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	/**
	 * logging
	 */
	private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", UpgradeDaoSqlMap.class);

	ExecutionContext pageContext = null;	
	NavigationBoIbatis pageNavBo = null;
	
	ExecutionContext widgetContext = null;
	NavigationBoIbatis widgetNavBo = null;
		
	int upgradeCount = 0;
	
	org.apache.xerces.parsers.DOMParser parser = null;

	/**
	 * Sets up both contexts and a Xerces DOM parser with namespace processing turned off. A parser
	 * that rejects that feature only prints the exception, so construction still succeeds; only
	 * the NavigationBoIbatis constructors can throw DataBackendException.
	 */
	public DBUpgrader20() throws DataBackendException
	{			
		pageContext = new ExecutionContext();
		pageNavBo = new NavigationBoIbatis(pageContext);	
		
		widgetContext = new ExecutionContext();
		widgetNavBo = new NavigationBoIbatis(widgetContext);	
		
		upgradeCount = 0;		
		parser = new org.apache.xerces.parsers.DOMParser();
		try {
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
		} catch (SAXNotSupportedException e) {
			e.printStackTrace();
		} catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * <p> Upgrades the content of all pages, then the catalogs and the access control.
	 * 
	 * @throws ConcurrentModificationException 
	 * @throws DataBackendException 
	 */
	public void start() throws DataBackendException, ConcurrentModificationException
	{
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceEntry("start()");
		}

		// Removes any test.txt left by an earlier run, so the file written below holds only this
		// run's modified pages. A failed delete is printed and the upgrade carries on.
		try {
			File f = new File("test.txt");
			f.delete();
		} catch (Exception ex) {
			System.out.println("Error deleting debug output");
			ex.printStackTrace();
		}
		
		// Get the showWidget to icon mapping
		Map<String, String> iconMap = populateWidgetIcons();
		
		// The ids come from one committed transaction, so pages added after this call are not
		// visited in this run.
		List<String> allPages = getAllPageIDs();
		// Iterate over all pages
		for (Iterator<String> itr = allPages.iterator(); itr.hasNext();)
		{
			String nodeId = itr.next();
			// The two tree-root ids are skipped before any node or fragment is read for them.
			if (nodeId.equals("USER_NAVTREE_ROOT_OID000000000000000") || nodeId.equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000"))
			{
				continue;
			}
			
			// Get the node from the database
			NavigationNodeDB node = getDBNode(nodeId);
			
			// Get the content for the page
			FragmentDB dbFragment = getDBFragment(nodeId);
			
			// Check if the content is available
			String content = bytesToString(dbFragment.getContent());			
			// bytesToString wraps the text in a root element, so even an empty byte array gives
			// "<root></root>" (13 characters). Only a null result, from null bytes or a decoding
			// failure, skips the page.
			if (content != null && content.length() > 0)
			{
				FragmentUpdater20 fixer = null;
				boolean modified = false;
				
				// Load the content as a dom
				Document fragmentDom = FragmentUtils.parseDOMFromHtml(content);
				// If the markup cannot be parsed into a DOM, modified stays false and the page is
				// reported as skipped.
				if (fragmentDom != null)
				{										
					// Load the metadata into a Map
					Map<String, String> metaDataMap = getMetadata(dbFragment);
					
					fixer = new FragmentUpdater20(fragmentDom, content, null, metaDataMap);
					modified = fixer.update(iconMap);
				}
				
				// Only pages where update() reported a change are written. Both the database and
				// the test.txt record depend on this flag.
				if (modified)
				{
					System.out.println("Upgraded node: " + nodeId);
										
					// Appends the original wrapped content and the updated XML, separated by blank
					// lines, to test.txt. Any error here is printed and does not stop the database
					// write that follows.
					FileWriter out = null;
					try {
						File outputFile = new File("test.txt");
						out = new FileWriter(outputFile, true);
						BufferedWriter writer= new BufferedWriter(out);
						writer.write("\n\n");
						writer.write(content+"\n");
						writer.write(fixer.getUpdatedXml()+"\n");
						writer.close();
					} catch (Exception ex) {
						System.out.println("Error writing debug output");
						ex.printStackTrace();
					} finally {
						// Closes the underlying FileWriter as well, so the file handle is released
						// when the BufferedWriter was never closed because an exception came
						// first.
						if (out != null) {
							try {
								out.close();
							} catch (IOException closeEx) {
								closeEx.printStackTrace();
							}
						}
					}
										
					// Encodes as UTF-8, the same charset bytesToString uses to decode. The content
					// is set before writeDB, which persists this fragment object.
					dbFragment.setContent(fixer.getUpdatedXml().getBytes(StandardCharsets.UTF_8));	
					writeDB(dbFragment, node);
					
					Map<String, String> updatedMetaDataMap = fixer.getMetaDataMap();
					// Metadata is rewritten only when the updater returns a non-empty map. A null
					// or empty map leaves the stored metadata as it is.
					if (updatedMetaDataMap != null && updatedMetaDataMap.size() > 0)
					{
						writeMetadata(updatedMetaDataMap, dbFragment);						
					}		
				}
				else
				{
					System.out.println("Skipped node: " + nodeId);
				}
			}
		}
		
		// Once all the pages have been updated we must take a look at the catalogs 
		upgradeCatalogs();
		
		// Upgrade the Access Control
		this.upgradeAccessControl();

		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceExit("start()");
		}
	}	
	
	/**
	 * 
	 * <p> Create ACRs based on existing community permissions
	 * 
	 * @throws com.ibm.mm.framework.persistence.exceptions.DataBackendException
	 */
	private void upgradeAccessControl() throws DataBackendException
	{
		// Builds one access-control record per community. Each record has a users role and an
		// editors role, filled from the community's stored permissions.
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceEntry("upgradeAccessControl()");
		}
		
		AcPersistenceProviderImplRdbms provider = new AcPersistenceProviderImplRdbms();
		AcInstanceHomeImplRdbms home = (AcInstanceHomeImplRdbms)provider.getResourceHome();
		
		ExecutionContext context = new ExecutionContext();
		context.open();

		try {				
			UpgradeBoIbatis upgradeBo = new UpgradeBoIbatis(context);
			context.begin();
			
			// Clears existing resources through the upgrade BO, inside the same transaction,
			// before any record is created.
			upgradeBo.deleteAllResources();
			
			List<CommunityDefinitionDB> communities = upgradeBo.getAllCommunityDefinitions();
			for (CommunityDefinitionDB community : communities)
			{				
				String communityId = community.getOid();
								
				// Create the AcInstance
				AcInstance acr = home.create();
				
				// Set the name/owner
				acr.setOwner(community.getOwnerUid());	                     	                   
				
				// Set the linked resource.  This is what causes the security interceptor to fire
				acr.setLinkedResourceID(new TypedObjectIDImpl(community.getResourceOid(), null, ResourceType.PAGE));
				
				// Add the 'users' role
				RoleInstance userRole = acr.createRole(AcPermission.USER.toString());

				// Add the USER permission to the 'users' role
				userRole.addPermission(AcPermission.USER);
								
				// Add the 'editors' role
				RoleInstance editorRole = acr.createRole(AcPermission.EDITOR.toString());
				
				// Add the EDITOR permission to the 'editors' role
				editorRole.addPermission(AcPermission.EDITOR);
				
				// Check the community permissions
				CommunityBoIbatis communityBo = new CommunityBoIbatis(context);				
				// A new CommunityBoIbatis is made for each community but shares the same context,
				// so reads happen inside the open transaction.
				List<PermissionDB> permissions = communityBo.readCommunityPermissions(communityId);
				
				boolean isGroup = false;
				for (PermissionDB permission : permissions)
				{
					// participant type 1 denotes a group
					isGroup = permission.getParticipantType() == 1;
					
					// The value is trimmed so padded values such as " 2" still match. "0" adds the
					// participant to the users role and "2" to the editors role. Any other value
					// adds the participant to neither role.
					String perm = permission.getPermissions().trim();
					if ("0".equals(perm))
					{
						userRole.addMember(permission.getParticipantUid(), isGroup);
					}
					else if ("2".equals(perm))
					{
						editorRole.addMember(permission.getParticipantUid(), isGroup);
					}
				}
				acr.store();			
								
				// Commits each community's record before moving on to the next. The final commit
				// covers whatever is still pending when the loop ends, including the case where
				// there are no communities.
				context.commitAndContinue();
			}	
		
			context.commit();
		} catch (DataBackendException e) {
			context.rollback();
			throw e;
		} catch (ConcurrentModificationException e) {
			// Rolls back, then wraps the exception in a DataBackendException with an empty
			// message, so callers only see the declared backend exception type.
			context.rollback();
			// We shouldn't get this exception.  But if we do, rethrow as Data backend exception
			throw new DataBackendException("", null, e);
		} finally {
			context.close();
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceExit("upgradeAccessControl()");
		}
	}
	
	private List<String> getAllPageIDs() throws DataBackendException
	{
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceEntry("getAllPageIDs()");
		}

		// Stays null only if an exception is thrown. In that case the rollback runs and the
		// exception propagates, so null is never returned.
		List<String> result = null;
		
		pageContext.open();
		try {				
			UpgradeBoIbatis upgradeBo = new UpgradeBoIbatis(pageContext);
			pageContext.begin();
			result = upgradeBo.getAllPagesWithContent();
			pageContext.commit();
		} catch (DataBackendException e) {
			pageContext.rollback();
			throw e;
		} finally {
			pageContext.close();
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceExit("getAllPageIDs()");
		}

		return result;
	}

	/**
	 * 
	 * <p> Get the mappings from widget URLs to icons
	 * 
	 * @throws DataBackendException
	 */
	private Map<String, String> populateWidgetIcons() throws DataBackendException
	{
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceEntry("populateWidgetIcons()");
		}

		// Uses its own context, separate from pageContext, so the icon lookup's open, commit and
		// close never touch the page context.
		Map<String, String> widgetUrlToIcon = null;
		
		widgetContext.open();
		try {				
			UpgradeBoIbatis upgradeBo = new UpgradeBoIbatis(widgetContext);
			widgetContext.begin();
			widgetUrlToIcon = upgradeBo.getWidgetUrlToIcon();
			widgetContext.commit();
		} catch (DataBackendException e) {
			widgetContext.rollback();
			throw e;
		} finally {
			widgetContext.close();
		}
		
		if (LOGGER.isTraceEntryExitEnabled())
		{
			LOGGER.traceExit("populateWidgetIcons()");
		}

		return widgetUrlToIcon;
	}
	
	/**
	 * Reads the fragment row and its content bytes separately, then attaches the bytes to the
	 * fragment. Both reads happen in one transaction, so the returned object carries the content
	 * that start() decodes.
	 */
	private FragmentDB getDBFragment(String nodeId) throws DataBackendException
	{
		FragmentDB dbFragment = null;
		
		pageContext.open();
		try {				
			pageContext.begin();
			dbFragment = pageNavBo.findPageFragment(nodeId);
			byte[] content = pageNavBo.findContent(nodeId);
			dbFragment.setContent(content);
			pageContext.commit();
		} catch (DataBackendException e) {
			pageContext.rollback();
			throw e;
		} finally {
			pageContext.close();
		}

		return dbFragment;
	}
	
	private NavigationNodeDB getDBNode(String nodeId) throws DataBackendException
	{
		NavigationNodeDB node = null;
		
		pageContext.open();
		try {				
			pageContext.begin();
			node = pageNavBo.findPage(nodeId);
			pageContext.commit();
		} catch (DataBackendException e) {
			pageContext.rollback();
			throw e;
		} finally {
			pageContext.close();
		}

		return node;
	}
	
	private void writeDB(FragmentDB fragmentDB, NavigationNodeDB navNodeDB) throws DataBackendException 
	{
		// The node update and the content update share one transaction. A failure in either rolls
		// back both before the exception is rethrown.
		pageContext.open();
		try {
			pageContext.begin();
			NavNodeState navState = new NavNodeState();
			// Flags only p_body as changed in the state passed to updatePage.
			navState.setModified("p_body");
			pageNavBo.updatePage(navState, navNodeDB);
			pageNavBo.updatePageContent(fragmentDB);
			
			pageContext.commit();
		} catch (DataBackendException e) {
			pageContext.rollback();
			throw e;
		} finally {
			pageContext.close();
		}
	}
	
	/**
	 * Decodes as UTF-8 and wraps the result in a single root element, so fragments with several
	 * top-level elements still parse as one document. Any exception, including null content, is
	 * printed and yields null.
	 */
	private String bytesToString(byte[] content)
	{
		String fragmentStr = null;
		try 
		{
			fragmentStr = new String(content, 0, content.length, "UTF-8");
			fragmentStr = "<root>" + fragmentStr + "</root>";
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return fragmentStr;
	}
	
	private Map<String, String> getMetadata(FragmentDB dbFragment) throws DataBackendException
	{
		// Later entries with a duplicate name overwrite earlier ones. An empty metadata array
		// gives an empty map.
		Map<String, String> metaDataMap = new HashMap<String, String>();
		
		MetadataOwnerDescriptorDB[] metaData = dbFragment.getMetadata();		
		int numValues = metaData.length;
		for (int i=0; i<numValues; i++)
		{
			metaDataMap.put(metaData[i].getName(), metaData[i].getValue());
		}
		
		return metaDataMap;		
	}
	
	private void writeMetadata(Map<String, String> metaDataMap, FragmentDB page) throws DataBackendException
	{
		Iterator<Map.Entry<String, String>> iter = metaDataMap.entrySet().iterator();
		while (iter.hasNext()) 
		{
			Map.Entry<String, String> entry = iter.next();
			String name = entry.getKey();
			String value = entry.getValue();
			// Null or blank values are not added to the page. They are only noted when entry/exit
			// tracing is enabled.
			if (value == null || value.trim().length() == 0) {
				if (LOGGER.isTraceEntryExitEnabled()) {
					String uri = page.getOid();
					LOGGER.traceEntry("writeMetadata() found a null value where key = " + name + " for page id = " + uri);
				}
			}
			else {
				page.addMetaData(name, value);
			}
		}
		
		// updateMetadata runs even when every entry was skipped, and it persists whatever metadata
		// the page object holds at that point.
		pageContext.open();
		try {
			pageContext.begin();
			pageNavBo.updateMetadata(page);
			pageContext.commit();
		} catch (DataBackendException e) {
			pageContext.rollback();
			throw e;
		} finally {
			pageContext.close();
		}
	}

	private void upgradeCatalogs() throws DataBackendException
	{
		List catalogs = null;
		
		pageContext.open();
		try {				
			pageContext.begin();
			// Catalog users are read in their own committed transaction on pageContext before the
			// updater starts.
			catalogs = new CatalogBoIbatis(pageContext).findAllCatalogUsers();
			pageContext.commit();
		} catch (DataBackendException e) {
			pageContext.rollback();
			throw e;
		} finally {
			pageContext.close();
		}

		// The catalog home comes from the persistence handler registered under the catalog model
		// name, not from this class's contexts.
		CatalogHome home = (CatalogHome)Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.catalog").getResourceHome();
		CatalogUpdater20 updater;
		try {
			updater = new CatalogUpdater20(home, catalogs);
			updater.start();
		} catch (IOException e) {
			e.printStackTrace();
			throw new DataBackendException(e.getMessage());
		}
	}
}
