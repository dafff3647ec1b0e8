/*
 * Turns the flat item-value rows of one widget node into ItemSet objects grouped by item set
 * title. Each row adds one named item to its set, carrying a value, a locale and a read-only flag.
 * For example, rows (A, x), (A, y) and (B, z) give two sets: A holding items x and y, and B
 * holding item z. After construction the provider works only on its in-memory map. Adding, getting
 * and removing sets never touch the original rows. addItemSet acts as get-or-create, getItemSet
 * returns null for an unknown title, and getItemSets returns a new list in HashMap order.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.ItemSetProvider;
import com.ibm.mm.framework.persistence.widget.WidgetNodeInstance;
import com.ibm.mm.framework.persistence.widget.itemset.ItemSet;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemValueTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ItemSetProviderRdbmsImpl implements ItemSetProvider
{
  protected static final String COPYRIGHT =
    "Licensed Materials - Property of Acme Software, , (C) 5724-U69"
        + " Copyright Acme Software 2008, 2010"
        + " - All Rights reserved."
        + " US Government Users Restricted Rights - Use, duplication"
        + " or disclosure restricted by GSA ADP Schedule"
        + " Contract with Acme Software.";

  private static final String LOG_CLASS = ItemSetProviderRdbmsImpl.class
      .getName();
  private static final Level LOG_LEVEL = Level.FINER;
  private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);

  /**
   * These are the raw rows as passed in; they are read once in the constructor and are not updated
   * afterwards.
   */
  List<ItemValueTO> itemValues;
  Map<String, ItemSet> itemSets;
  WidgetResourceHomeRdbmsImpl home;
  WidgetNodeInstance parentNode;

  public ItemSetProviderRdbmsImpl (WidgetNodeInstance parentNode,
                                   List<ItemValueTO> itemValues,
                                   WidgetResourceHomeRdbmsImpl home)
  {
    this.itemValues = itemValues;
    this.itemSets = new HashMap<String, ItemSet>();
    this.home = home;
    this.parentNode = parentNode;
    // With a null row list the provider starts with an empty map instead of failing.
    if (this.itemValues != null)
    {
      calculateItemSets();
    }
  }

  public ObjectID getParentID ()
  {
    return parentNode.getObjectID();
  }

  /**
   * Calculate the items sets from the database items that are held in memory in
   * this (itemSetProvider).
   */
  private void calculateItemSets ()
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "calculateItemSets()", new Object[]
        {});
    if (traceLoggable)
      LOGGER.log(LOG_LEVEL, "This provider has {0} item values", itemValues.size());
    Iterator<ItemValueTO> it = itemValues.iterator();
    while (it.hasNext())
    {
      ItemValueTO iv = (ItemValueTO) it.next();
      String title = iv.getItemSetTitle();
      // The onItemSetChanged value is taken only from the first row seen for each title. Any
      // different value on later rows for the same title is ignored.
      if (!itemSets.containsKey(title))
      {
        ItemSet is = new ItemSet(title);
        is.setOnItemSetChanged(iv.getOnItemSetChanged());
        // The key is the same title held in the local variable, so the get that follows always
        // finds this set.
        itemSets.put(iv.getItemSetTitle(), is);
      }
      ItemSet is = itemSets.get(title);
      is.setItemValue(iv.getItemName(), iv.getValue(), iv.getLocale());
      // Any nonzero stored flag counts as read-only: a row with 1 marks the item read-only, while
      // a row with 0 leaves it writable.
      is.setReadOnly(iv.getItemName(),
                      iv.getReadOnly() != 0);
    }
    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "calculateItemSets()");
  }

  /*
   * Add an itemSet with (title) to (this). If an itemset with the given title
   * exists this itemset instance will be returned.
   */

  public ItemSet addItemSet (String title)
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "addItemSet(title)", new Object[]
        { title });

    ItemSet result = null;
    // An existing set is returned unchanged. A newly created set gets only its title, with no
    // onItemSetChanged value set here.
    if (!this.itemSets.containsKey(title))
    {
      this.itemSets.put(title, new ItemSet(title));
    }
    result = (ItemSet) this.itemSets.get(title);

    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "addItemSet(title)", result);

    return result;
  }

  public ItemSet getItemSet (String title) throws DataBackendException
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "getItemSet(title)", new Object[]
        { title });

    ItemSet result = null;
    // Returns null when no set has this title; nothing is created.
    result = (ItemSet) this.itemSets.get(title);

    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "getItemSet(title)", result);

    return result;
  }

  public List<ItemSet> getItemSets () throws DataBackendException
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "getItemSets()", new Object[]
        {});

    // A copy of the map's values, so changes to the returned list do not add or remove sets in the
    // provider.
    List<ItemSet> result = new ArrayList<ItemSet>();
    Iterator<String> it = this.itemSets.keySet().iterator();

    while (it.hasNext())
    {
      String title = (String) it.next();
      result.add((ItemSet) this.itemSets.get(title));
    }

    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "getItemSets()", result);

    return result;
  }

  public void removeItemSet (String title) throws DataBackendException
  {
    boolean traceLoggable = LOGGER.isLoggable(LOG_LEVEL);
    if (traceLoggable)
      LOGGER.entering(LOG_CLASS, "removeItemSet(title)", new Object[]
        { title });

    // The check only guards the trace message. Removing an absent title is a no-op either way.
    if (this.itemSets.containsKey(title))
    {
      if (traceLoggable)
        LOGGER.log(LOG_LEVEL, "ItemSet found, removing");
      this.itemSets.remove(title);
    }

    if (traceLoggable)
      LOGGER.exiting(LOG_CLASS, "removeItemSet(title)");
  }
}
