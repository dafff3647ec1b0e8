// Stand-in for the host server's widget item set: named items, each with a read-only flag and
// one value per locale.
package com.ibm.mm.framework.persistence.widget.itemset;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ItemSet {

	private static class Item {
		boolean readOnly;
		final Map<String, String> values = new LinkedHashMap<String, String>();
	}

	private final String title;

	private String onItemSetChanged;

	private final Map<String, Item> items = new LinkedHashMap<String, Item>();

	public ItemSet(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public String getOnItemSetChanged() {
		return onItemSetChanged;
	}

	public void setOnItemSetChanged(String onItemSetChanged) {
		this.onItemSetChanged = onItemSetChanged;
	}

	/** The item names, in the order they were first set. */
	public List<String> getNames() {
		return new ArrayList<String>(items.keySet());
	}

	public boolean isReadOnly(String name) {
		Item item = items.get(name);
		return item != null && item.readOnly;
	}

	public void setReadOnly(String name, boolean readOnly) {
		item(name).readOnly = readOnly;
	}

	/** The locales that have a value for the item; empty for an unknown item. */
	public List<String> getLocales(String name) {
		Item item = items.get(name);
		return item == null ? new ArrayList<String>() : new ArrayList<String>(item.values.keySet());
	}

	public String getItemValue(String name, String locale) {
		Item item = items.get(name);
		return item == null ? null : item.values.get(locale);
	}

	public void setItemValue(String name, String value, String locale) {
		item(name).values.put(locale, value);
	}

	private Item item(String name) {
		Item item = items.get(name);
		if (item == null) {
			item = new Item();
			items.put(name, item);
		}
		return item;
	}
}
