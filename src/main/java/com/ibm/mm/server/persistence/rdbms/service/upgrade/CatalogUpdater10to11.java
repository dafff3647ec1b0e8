/*
 * Upgrades each listed user's widget catalog. The constructor reads two lists of widget definition
 * suffixes from under the configured root directory. updateAll then takes from the shared catalog,
 * looked up with a null user, the items whose definition ends with an add suffix. It groups them
 * per category in newWidgets, with the English titles in newWidgetsCategoryNames at the same
 * index. updateUser reads those two lists to delete a user's items ending with a remove suffix and
 * to store copies of the gathered items in the user's category of the same English title. Backend
 * exceptions reach callers as IOException carrying only the message.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import com.ibm.mashups.MetaData;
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

public class CatalogUpdater10to11
{
	/**
	 * Resolved against the configured root directory, with one definition suffix per line.
	 */
	private static final String ADD_LIST_FILE = "mm/config/widgetsToAdd.csv";

	private static final String REMOVE_LIST_FILE = "mm/config/widgetsToRemove.csv";

	List<String> users;

	CatalogHome catHome;

	/**
	 * Filled once by the constructor and only read afterwards.
	 */
	List<String> addList = new ArrayList<String>();

	List<String> removeList = new ArrayList<String>();

	/**
	 * Parallel to newWidgetsCategoryNames: entry i holds the shared-catalog items to copy into the
	 * category whose English title is entry i there. Both stay null until updateAll runs.
	 */
	ArrayList<ArrayList<CatalogItem>> newWidgets;

	/**
	 * Categories are matched between catalogs only by their English title.
	 */
	Locale enlocale = new Locale("en");

	ArrayList<String> newWidgetsCategoryNames;

	public CatalogUpdater10to11(CatalogHome catHome, List<String> users) throws IOException
	{
		this.catHome = catHome;
		this.users = users;
		readListFiles();
	}

	private void readListFiles() throws IOException
	{
		// A missing list file makes FileReader throw FileNotFoundException, which is an
		// IOException, so construction fails.
		String root = Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.root");
		File add = new File(root, ADD_LIST_FILE);
		File remove = new File(root, REMOVE_LIST_FILE);
		BufferedReader br = new BufferedReader(new FileReader(add));
		String line = br.readLine();
		// Reading stops at end of file or at the first blank or whitespace-only line, so any lines
		// after it are ignored. Lines are kept untrimmed, so trailing spaces become part of the
		// suffix.
		while (line != null && !line.trim().equals(""))
		{
			addList.add(line);
			line = br.readLine();
		}
		br.close();
		br = new BufferedReader(new FileReader(remove));
		line = br.readLine();
		while (line != null && !line.trim().equals(""))
		{
			removeList.add(line);
			line = br.readLine();
		}
		br.close();
	}

	public void updateAll() throws IOException
	{
		Catalog cat;
		try
		{
			// A null user selects the catalog used as the template for every user.
			cat = catHome.findByUser(null);
		}
		catch (DataBackendException e)
		{
			throw new IOException(e.getLocalizedMessage());
		}
		List categorys = cat.getCategories();
		newWidgets = new ArrayList<ArrayList<CatalogItem>>();
		newWidgetsCategoryNames = new ArrayList<String>();
		for (Iterator iter = categorys.iterator(); iter.hasNext();)
		{
			Category category = (Category) iter.next();
			ArrayList<CatalogItem> newList = new ArrayList<CatalogItem>();
			Collection catalogItems = cat.getCatalogItems(category.getObjectID());
			// This can be null when the category has no English title. It is still added so that
			// indexes stay aligned with newWidgets.
			String categoryName = (String) category.getTitles().get(enlocale);
			newWidgetsCategoryNames.add(categoryName);
			for (Iterator iterator = catalogItems.iterator(); iterator.hasNext();)
			{
				CatalogItem catItem = (CatalogItem) iterator.next();
				// An item matching two suffixes is added twice: "a.xml" matches both "a.xml" and
				// "xml".
				for (String addName : addList)
				{
					if (catItem.getDefinition().endsWith(addName))
					{
						newList.add(catItem);
					}
				}
			}
			// Added even when empty so that index i still matches the category name added above.
			newWidgets.add(newList);
		}
		// The first failing user ends the loop, and users handled before it keep their changes.
		for (String user : users)
		{
			try
			{
				updateUser(user);
			}
			catch (ConcurrentModificationException e)
			{
				throw new IOException(e.getLocalizedMessage());
			}
			catch (DataBackendException e)
			{
				throw new IOException(e.getLocalizedMessage());
			}
		}
	}

	private void updateUser(String name) throws ConcurrentModificationException, DataBackendException
	{
		// The user is identified only by login name; the placeholder User returns null for every
		// other attribute.
		UpgradeUser user = new UpgradeUser(new UpgradeObjectID(name));
		Catalog cat = catHome.findByUser(user);
		List categorys = cat.getCategories();
		for (Iterator iter = categorys.iterator(); iter.hasNext();)
		{
			Category category = (Category) iter.next();
			Collection catalogItems = cat.getCatalogItems(category.getObjectID());

			for (Iterator iterator = catalogItems.iterator(); iterator.hasNext();)
			{
				CatalogItem catItem = (CatalogItem) iterator.next();
				for (String r : addList)
				{
					if (catItem.getDefinition().endsWith(r))
					{
						// already exists
					}
				}
			}
		}
		int i = 0;
		for (; i < newWidgets.size(); i++)
		{
			String categoryName = (String) newWidgetsCategoryNames.get(i);
			Category category = null;
			for (Iterator iter = categorys.iterator(); iter.hasNext();)
			{
				Category tmp = (Category) iter.next();
				String tmpName = (String) tmp.getTitles().get(enlocale);
				if (tmpName != null && tmpName.equals(categoryName))
				{
					category = tmp;
					break;
				}
			}
			if (category == null)
			{
				System.out.println("Unexpected palette: user missing category: " + categoryName);
				return;
			}
			// One pass over the user's items both finds the highest ordinal and deletes items
			// matching a remove suffix.
			Collection catalogItems = cat.getCatalogItems(category.getObjectID());
			int highestOrdinal = 0;
			for (Iterator iterator = catalogItems.iterator(); iterator.hasNext();)
			{
				CatalogItem catItem = (CatalogItem) iterator.next();
				if (catItem.getOrdinal() > highestOrdinal)
				{
					highestOrdinal = catItem.getOrdinal();
				}
				for (String r : removeList)
				{
					if (catItem.getDefinition().endsWith(r))
					{
						// delete
						catItem.delete();
					}
				}
			}
			// Copies are placed after the existing items: with a highest ordinal of 5 and two
			// items to add, they get ordinals 6 and 7.
			ArrayList<CatalogItem> items = newWidgets.get(i);
			for (Iterator iterator = items.iterator(); iterator.hasNext();)
			{
				int index = 1;
				highestOrdinal += index;
				CatalogItem item = (CatalogItem) iterator.next();
				CatalogItem newItem = catHome.createCatalogItem();
				// Each copy gets a fresh id and the target user's id, so it belongs to that user
				// rather than to the shared catalog.
				newItem.setObjectID(Activator.getIdentificationService().generateID());
				newItem.setUser(new UpgradeObjectID(name));
				newItem.setCategoryOID(category.getObjectID());
				newItem.setAuthor(item.getAuthor());
				newItem.setContent(item.getContent());
				newItem.setDefinition(item.getDefinition());
				// Descriptions, metadata and titles are copied entry by entry for every locale or
				// key in the source item.
				Set entries = item.getDescriptions().entrySet();
				for (Iterator iterator2 = entries.iterator(); iterator2.hasNext();)
				{
					Map.Entry entry = (Map.Entry) iterator2.next();
					newItem.setDescription((Locale) entry.getKey(), (String) entry.getValue());
				}
				newItem.setIcon(item.getIcon());
				Set metadata = item.getMetaData().entrySet();
				for (Iterator iterator2 = metadata.iterator(); iterator2.hasNext();)
				{
					Map.Entry entry = (Map.Entry) iterator2.next();
					newItem.setMetaData((String) entry.getKey(), (String) entry.getValue());
				}
				newItem.setOrdinal(highestOrdinal);
				newItem.setPreview(item.getPreview());
				Set titles = item.getTitles().entrySet();
				for (Iterator iterator2 = titles.iterator(); iterator2.hasNext();)
				{
					Map.Entry entry = (Map.Entry) iterator2.next();
					newItem.setTitle((Locale) entry.getKey(), (String) entry.getValue());
				}
				// Each copy is stored on its own; the category and then the whole catalog are
				// stored afterwards.
				newItem.store();
			}
			category.store();
		}
		cat.store();
		System.out.println("Updated catalog for user: " + name);
	}

	/**
	 * Minimal User handed to findByUser, where only the object id and the login name taken from it
	 * carry data.
	 */
	private class UpgradeUser implements User
	{
		private ObjectID id;

		public UpgradeUser(ObjectID id)
		{
			this.id = id;
		}

		public ObjectID getObjectID()
		{
			return id;
		}

		public String getLoginName()
		{
			return id.getIdentifier();
		}

		public String getEmail()
		{
			return null;
		}

		public String getCN()
		{
			return null;
		}

		public String getSN()
		{
			return null;
		}

		public MetaData getMetaData()
		{
			return null;
		}

		public Date getCreated()
		{
			return null;
		}

		public Date getLastModified()
		{
			return null;
		}
	}

	/**
	 * Wraps a plain user name as an ObjectID, and getUniqueName returns null.
	 */
	private class UpgradeObjectID implements ObjectID
	{
		private String id;

		public UpgradeObjectID(String id)
		{
			this.id = id;
		}

		public String getIdentifier()
		{
			return id;
		}

		public String getUniqueName()
		{
			return null;
		}
	}

}
