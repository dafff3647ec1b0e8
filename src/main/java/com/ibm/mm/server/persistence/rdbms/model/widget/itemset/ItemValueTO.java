/*
 * Holds one item value for one locale, along with its item set and item data, and converts between
 * the form callers use and the form that is stored. An empty locale is stored as
 * ROOT_LOCALE_MAPPING and an empty value as BLANK_VALUE_MAPPING; setLocale/setMappedLocale and
 * setValue/setMappedValue each update both forms. Values longer than VALUE_COLUMN_LENGTH chars go
 * into largeValue as bytes, and getValue uses valueSize to choose where to read from.
 */
package com.ibm.mm.server.persistence.rdbms.model.widget.itemset;

/**
 * The ItemValue JavaBeans object represents a value of a specific preference on an Item,
 * specific to a locale.
 */
public class ItemValueTO {

    protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, "
            + ", (C) 5724-U69 Copyright Examplesoft Ltd. 2008, 2010 - "
            + "All Rights reserved. US Government Users Restricted Rights - "
            + "Use, duplication or disclosure restricted by GSA ADP Schedule "
            + "Contract with Examplesoft Ltd.";

    private static final String ROOT_LOCALE_MAPPING = "_ROOT_";
    private static final String BLANK_VALUE_MAPPING = "_BLANK";
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    /**
     * The limit is compared with String.length(), so it counts chars, not bytes.
     */
    private static final int VALUE_COLUMN_LENGTH = 1024;
    
    private String parentOid;
    private String itemSetTitle;
    private String onItemSetChanged;
    private String itemName;
    private String alias;
    private int readOnly;
    private String locale;
    private String value;
    private String mappedLocale;
    private String mappedValue;
    private int valueSize;
    private byte[] largeValue = EMPTY_BYTE_ARRAY;

    /*------------------------------------------------------------------------------*/
    /* ItemValueTO Execution Methods */
    /*------------------------------------------------------------------------------*/

    public String getParentOid() {
        return parentOid;
    }

    public void setParentOid(String oid) {
        parentOid = oid;
    }

    public String getItemSetTitle() {
        return itemSetTitle;
    }

    public void setItemSetTitle(String name) {
        itemSetTitle = name;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String name) {
        itemName = name;
    }

    public int getReadOnly() {
        return readOnly;
    }

    public void setReadOnly(int isOn) {
        readOnly = isOn;
    }

    public String getLocale() {
        return locale;
    }

    /* the empty (root) locale is stored under a placeholder name */
    public void setLocale(String localeName) {
        // A null name does not match "", so mappedLocale also becomes null.
        if ("".equals(localeName)) {
            mappedLocale = ROOT_LOCALE_MAPPING;
        } else {
            mappedLocale = localeName;
        }
        locale = localeName;
    }
    
    public String getMappedLocale() {
        return mappedLocale;
    }

    /**
     * The reverse of setLocale: ROOT_LOCALE_MAPPING gives back locale "", and any other name is
     * copied into both fields.
     */
    public void setMappedLocale(String mappedLocaleName) {
        if (ROOT_LOCALE_MAPPING.equals(mappedLocaleName)) {
            locale = "";
        } else {
            locale = mappedLocaleName;
        }
        mappedLocale = mappedLocaleName;
    }
    
    private int getValueSize() {
        return valueSize;
    }

    private void setValueSize(int size) {
        valueSize = size;
    }

    private byte[] getLargeValue() {
        return largeValue;
    }

    private void setLargeValue(byte[] blob) {
        largeValue = blob;
    }

    public String getValue() {
        // Example: after setValue with 1500 chars, valueSize is 1500, so the text is rebuilt from
        // largeValue using the platform default charset.
        if (valueSize <= VALUE_COLUMN_LENGTH) {
            return value;
        }
        return new String(largeValue);
    }

    /*
     * Empty values are stored under a placeholder; values longer than the
     * value column are kept as bytes in largeValue instead.
     */
    public void setValue(String newValue) {
        // newValue must not be null, because length() is called on it below. An empty string
        // leaves largeValue as it was but sets valueSize to 0, so getValue still returns value.
        if ("".equals(newValue)) {
            mappedValue = BLANK_VALUE_MAPPING;
        } else {
            if (newValue.length() <= VALUE_COLUMN_LENGTH) {
                mappedValue = newValue;
                largeValue = EMPTY_BYTE_ARRAY;
            } else {
                // A long value has BLANK_VALUE_MAPPING as its mapped form, so setMappedValue on
                // its own would read it back as ""; the text is carried only by largeValue and
                // valueSize.
                mappedValue = BLANK_VALUE_MAPPING;
                largeValue = newValue.getBytes();
            }
        }
        value = newValue;
        valueSize = newValue.length();
    }

    public String getMappedValue() {
        return mappedValue;
    }

    /**
     * Sets value but not valueSize or largeValue, so getValue returns this value only while
     * valueSize is at most VALUE_COLUMN_LENGTH.
     */
    public void setMappedValue(String newMappedValue) {
        if (BLANK_VALUE_MAPPING.equals(newMappedValue)) {
            value = "";
        } else {
            value = newMappedValue;
        }
        mappedValue = newMappedValue;
    }

    public String getOnItemSetChanged() {
        return onItemSetChanged;
    }
    
    public void setOnItemSetChanged(String name) {
        onItemSetChanged = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String midName) {
    	alias = midName;
    }
    
}
