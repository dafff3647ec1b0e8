package com.ibm.mm.server.persistence.rdbms.service.widget.parser;

/**
 *  Constants used by the widget BLOB parsers.
 *
 */
public interface Constants {
    
    /** Element name for an alternative text. */
    public static final String ELEM_ALT = "alt";

    /** Element name for a widget event. */
    public static final String ELEM_EVENT = "event";
    
    /** Element name for a widget item (property). */
    public static final String ELEM_ITEM = "item";
    
    /** Element name for a widget item set (set of widget properties). */
    public static final String ELEM_ITEMSET = "itemset";

    /** Element name for the root element of a widget XML document. */
    public static final String ELEM_WIDGET = "widget";

    
    /** Attribute name for the id of an element. */
    public static final String ATTR_ID = "id";

    /** Attribute name for the name of an element. */
    public static final String ATTR_NAME = "name";
    
    /** Attribute name for the alias name of an element. */
    public static final String ATTR_ALIAS = "alias";
    
    /** Attribute name for the handled attribute of an element. */
    public static final String ATTR_HANDLED = "handled";
    
    /** Attribute name for the published attribute of an element. */
    public static final String ATTR_PUBLISHED = "published";
    
    /** Attribute name for the onEvent attribute of an element. */
    public static final String ATTR_ON_EVENT = "onEvent";
    
    /** Attribute name for the onNewWire attribute of an element. */
    public static final String ATTR_ON_NEW_WIRE = "onNewWire";
    
    /** Attribute name for the onRemoveWire attribute of an element. */
    public static final String ATTR_ON_REMOVE_WIRE = "onRemoveWire";
    
    /** Attribute name for the payloadType attribute of an element. */
    public static final String ATTR_PAYLOAD_TYPE = "payloadType";
    
    /** Attribute name for the description attribute of an element. */
    public static final String ATTR_DESCRIPTION = "description";
    
    /** Attribute name for the title attribute of an element. */
    public static final String ATTR_TITLE = "title";
    
    /** Attribute name for the language attribute of an element. */
    public static final String ATTR_LANG = "lang";

    /** Attribute name for the value attribute of an element. */
    public static final String ATTR_VALUE = "value";
    
    /** Attribute name for the readOnly attribute of an element. */
    public static final String ATTR_READONLY = "readOnly";
    
    /** Attribute name for the onItemSetChanged attribute of an element. */
    public static final String ATTR_ON_ITEMSET_CHANGED = "onItemSetChanged";
    
    /** Attribute name for the (root) sandbox attribute of an element. */  
    public static final String ATTR_SANDBOX = "sandbox";
    
}
