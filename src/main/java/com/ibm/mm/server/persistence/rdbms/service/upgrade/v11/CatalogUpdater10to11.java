/*
 * Copies selected widgets from a source catalog into every listed user's catalog and removes
 * unwanted ones, as the catalog part of the 1.0-to-1.1 upgrade. The constructor reads two suffix
 * lists from the configured root directory. start() then builds, per source category, the items
 * whose definition ends with an add suffix, recording each category's English title at the same
 * index. updateUser uses those parallel lists to find each user's category with the same English
 * title. There it deletes items matching a remove suffix, appends copies of the template items
 * after the highest existing ordinal, and stores the item, category and catalog.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v11;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.catalog.Catalog;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;
import com.ibm.mm.framework.persistence.catalog.Category;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.CatalogUpgrader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class CatalogUpdater10to11 implements CatalogUpgrader {
	
	/**
	 * Both paths are resolved against the configured mashups root directory; each line of a file
	 * is taken as one definition suffix.
	 */
	private static final String ADD_LIST_FILE = "mm/config/widgetsToAdd.csv";
	private static final String REMOVE_LIST_FILE = "mm/config/widgetsToRemove.csv";

	/**
	 * User identifiers; each becomes the id of an UpgradeUser when that user's catalog is looked
	 * up.
	 */
	List<String> users;
	
	CatalogHome catHome;
	List<String> addList = new ArrayList<String>();
	List<String> removeList = new ArrayList<String>();
	
	/**
	 * Filled by start(): entry i holds the source items to copy into the category whose English
	 * title is newWidgetsCategoryNames entry i, so both lists must stay the same length and order.
	 */
	ArrayList<ArrayList<CatalogItem>> newWidgets;
	
	/**
	 * Categories are matched between catalogs only by their English title.
	 */
	Locale enlocale = new Locale("en");

	ArrayList<String> newWidgetsCategoryNames;

	/**
	 * readListFiles runs here, so a missing or unreadable list file makes construction fail with
	 * IOException before start() can be called.
	 */
	public CatalogUpdater10to11(CatalogHome catHome, List<String> users) throws IOException {
		super();
		this.catHome = catHome;
		this.users = users;
		
		readListFiles();
	}

	/**
	 * Each file is read until its first empty or whitespace-only line; anything after that line is
	 * ignored. Lines are stored untrimmed, so trailing spaces become part of the suffix and can
	 * stop a match.
	 */
	private void readListFiles() throws IOException {
		String root = Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.root");
		File listFile = new File(root, ADD_LIST_FILE);
		File rmListFile = new File(root, REMOVE_LIST_FILE);
		
		BufferedReader reader = new BufferedReader(new FileReader(listFile));
		String nextLine = reader.readLine();
		while(nextLine != null && !nextLine.trim().equals("")) {
			addList.add(nextLine);
			nextLine = reader.readLine();
		}
		reader.close();
		
		reader = new BufferedReader(new FileReader(rmListFile));
		nextLine = reader.readLine();
		while(nextLine != null && !nextLine.trim().equals("")) {
			removeList.add(nextLine);
			nextLine = reader.readLine();
		}
		reader.close();
	}

	
	/**
	 * Source data is taken from the catalog returned for a null user. Any backend failure, for the
	 * source catalog or for any user, is rethrown as IOException carrying only the message. The
	 * first failing user also stops the remaining users.
	 */
	public void start() throws IOException {
		Catalog copyCat;

		try {
			copyCat = catHome.findByUser(null);
		} catch (DataBackendException e1) {
			throw new IOException(e1.getLocalizedMessage());
		}
		
		List categories = copyCat.getCategories();
		
		// Recreated on each call, so running start() again rebuilds the template lists instead of
		// appending to old ones.
		newWidgets = new ArrayList<ArrayList<CatalogItem>>();
		newWidgetsCategoryNames = new ArrayList<String>();

		for(Iterator cit = categories.iterator(); cit.hasNext(); ) {
			Category category = (Category) cit.next();
			ArrayList<CatalogItem> newCatItems = new ArrayList<CatalogItem>();
			Collection catItems = copyCat.getCatalogItems(category.getObjectID());
			
			// A category without an English title contributes a null name, which is still added so
			// indexes stay aligned.
			String catName = (String)category.getTitles().get(enlocale);
			newWidgetsCategoryNames.add(catName);
			
			for(Iterator it = catItems.iterator(); it.hasNext(); ) {
				CatalogItem item = (CatalogItem) it.next();
				// An item is added once for every add suffix it ends with, so a definition ending
				// in "/clock.xml" with suffixes "clock.xml" and "/clock.xml" is copied twice.
				Iterator<String> aub = addList.iterator();
				while(aub.hasNext()) {
					String match = aub.next();
					if(item.getDefinition().endsWith(match)) {
						newCatItems.add(item);
					}
				}
			}
			// Added even when empty, keeping index i aligned with newWidgetsCategoryNames.
			newWidgets.add(newCatItems);
		}
		
		Iterator<String> iter = users.iterator();
		while(iter.hasNext()) {
			String user = iter.next();
			try {
				updateUser(user);
			} catch (ConcurrentModificationException e) {
				throw new IOException(e.getLocalizedMessage());
			} catch (DataBackendException e) {
				throw new IOException(e.getLocalizedMessage());
			}
		}
	}


	/**
	 * Processes the template categories in source order against this user's catalog; the first
	 * user category whose English title equals the name wins.
	 */
	private void updateUser(String user) throws ConcurrentModificationException, DataBackendException {
		User usr = new UpgradeUser(new UpgradeObjectID(user));
		Catalog userCat = catHome.findByUser(usr);
		
		List userCategories = userCat.getCategories();
		
		for(int i=0; i<newWidgets.size(); i++) {
			Category cat = null;
			String catName = newWidgetsCategoryNames.get(i);
			for(Iterator cit = userCategories.iterator(); cit.hasNext(); ) {
				Category category = (Category) cit.next();

				if(((String)category.getTitles().get(enlocale)).equals(catName)) {
					cat = category;
					break;
				}
			}
			
			// A missing category ends this user's update at once: later categories and
			// userCat.store() are skipped, but start() goes on to the next user.
			if (cat == null) {
				System.out.println("Unexpected palette: user missing category: " + catName);				
				return;
			}
			
			// The maximum is taken over all items before deletions, so removed items still count.
			// For example, with existing ordinals 3 and 7 and two items to add, the copies get 8
			// and 9; in an empty category they get 1 and 2.
			int highestOrdinal = 0;

			Collection catItems = userCat.getCatalogItems(cat.getObjectID());
			for(Iterator it = catItems.iterator(); it.hasNext(); ) {
				CatalogItem item = (CatalogItem) it.next();
				if (item.getOrdinal() > highestOrdinal) {
					highestOrdinal = item.getOrdinal();
				}
				
				for (Iterator<String> sit = removeList.iterator(); sit.hasNext(); ) {
					String suffix = sit.next();
					if (item.getDefinition().endsWith(suffix)) {
						item.delete();
					}
				}
			}
			
			ArrayList<CatalogItem> addItems = newWidgets.get(i);
			for(Iterator<CatalogItem> it = addItems.iterator(); it.hasNext(); ) {
				CatalogItem items = it.next();
				highestOrdinal++;
				
				// Each copy gets a freshly generated object id, this user as owner and the user's
				// own category, and its remaining fields are copied one by one from the template
				// item.
				CatalogItem item = catHome.createCatalogItem();
				item.setObjectID(Activator.getIdentificationService().generateID());
				item.setUser(new UpgradeObjectID(user));
				item.setCategoryOID(cat.getObjectID());
				item.setAuthor(items.getAuthor());
				item.setContent(items.getContent());
				item.setDefinition(items.getDefinition());
				
				Map map1 = items.getDescriptions();
				Set keys1 = map1.entrySet();
				for (Iterator iter = keys1.iterator(); iter.hasNext(); ) {
					Map.Entry entry = (Map.Entry)iter.next();
					Locale locale = (Locale)entry.getKey();
					item.setDescription(locale,(String)entry.getValue());
				}
				
				item.setIcon(items.getIcon());
				
				map1 = items.getMetaData();
				keys1 = map1.entrySet();
				for (Iterator iter = keys1.iterator(); iter.hasNext(); ) {
					Map.Entry entry = (Map.Entry)iter.next();
					String key = (String)entry.getKey();
					item.setMetaData(key,(String)entry.getValue());
				}
				
				item.setOrdinal(highestOrdinal);
				item.setPreview(items.getPreview());
				
				map1 = items.getTitles();
				keys1 = map1.entrySet();
				for (Iterator iter = keys1.iterator(); iter.hasNext(); ) {
					Map.Entry entry = (Map.Entry)iter.next();
					Locale locale = (Locale)entry.getKey();
					item.setTitle(locale,(String)entry.getValue());
				}
				
				// Each new item is stored on its own, before the category and finally the whole
				// user catalog are stored.
				item.store();
			}
			
			cat.store();

		}
		userCat.store();
		
		System.out.println("Updated catalog for user: " + user);
	}
	
	/**
	 * Minimal User that only carries an id for the findByUser lookup; the login name is that id's
	 * identifier and every other attribute is null.
	 */
	private class UpgradeUser implements User {
		private ObjectID id;
		
		public UpgradeUser(ObjectID id) {
			super();
			this.id = id;
		}

		public ObjectID getObjectID() {	return this.id;	}

		public String getLoginName() { return this.id.getIdentifier(); }

		public String getEmail() { return null; }

		public String getCN() {	return null; }

		public String getSN() {	return null; }

		public MetaData getMetaData() {	return null; }

		public ModifiableMetaData getModifiableMetaData() {	return null; }

		public Date getCreated() { return null; }

		public Date getLastModified() {	return null; }
	}
	
	/**
	 * ObjectID wrapping a plain identifier string; getUniqueName always returns null.
	 */
	private class UpgradeObjectID implements ObjectID {
		private String id;
		
		public UpgradeObjectID(String id) {
			super();
			this.id = id;
		}

		public String getIdentifier() {	return this.id;	}

		public String getUniqueName() { return null; }
	}
}
