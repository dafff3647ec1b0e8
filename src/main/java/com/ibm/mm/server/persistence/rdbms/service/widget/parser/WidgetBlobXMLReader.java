/*
 * Rebuilds a widget node's item sets and events from a stored XML blob, using the element and
 * attribute names in Constants, which WidgetBlobXMLWriter also uses. The one static method creates
 * empty item set and event providers and walks the StAX event stream. The current item set, item
 * name and event are held in locals while their element is open, so nested item and alt elements
 * attach to the right parent; closing tags clear them again. The filled providers are then set on
 * the node, and when the blob is null they are set empty.
 */
package com.ibm.mm.server.persistence.rdbms.service.widget.parser;

import com.ibm.mashups.service.IdentificationService;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.EventProvider;
import com.ibm.mm.framework.persistence.widget.ItemSetProvider;
import com.ibm.mm.framework.persistence.widget.WidgetDefinitionInstance;
import com.ibm.mm.framework.persistence.widget.WidgetEvent;
import com.ibm.mm.framework.persistence.widget.WidgetInstanceInstance;
import com.ibm.mm.framework.persistence.widget.WidgetNodeInstance;
import com.ibm.mm.framework.persistence.widget.itemset.ItemSet;
import com.ibm.mm.server.persistence.rdbms.service.widget.EventProviderRdbmsImpl;
import com.ibm.mm.server.persistence.rdbms.service.widget.ItemSetProviderRdbmsImpl;
import com.ibm.mm.server.persistence.rdbms.service.widget.WidgetDefinitionInstanceRdbmsImpl;
import com.ibm.mm.server.persistence.rdbms.service.widget.WidgetInstanceInstanceRdbmsImpl;
import com.ibm.mm.server.persistence.rdbms.service.widget.WidgetResourceHomeRdbmsImpl;
import com.ibm.mm.util.LocalHelper;

import java.io.ByteArrayInputStream;
import java.util.Locale;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 *  The <code>WidgetBlobXMLReader</code> class is responsible for 
 *  constructing a widget instance's itemset and event provider from a BLOB.
 *  
 *  The BLOB is assumed to contains a valid XML document which is parsed using 
 *  the StAX API. All parsing errors are mapped to a <code>DataBackendException</code>.
 *
 */
public class WidgetBlobXMLReader implements Constants {

    protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, , (C) 5724-U69 Copyright Examplesoft 2008, 2010 - All Rights reserved. " +
    		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule" +
    		" Contract with Examplesoft.";
	
    /**
     * Looked up once when the class loads; it turns each event's stored id string into an
     * ObjectID.
     */
    private static final IdentificationService ID_SERVICE = Activator.getIdentificationService();
    /**
     * Flags are read as "true".equals(value), so a missing attribute (null) or "TRUE" reads as
     * false, since the match is case-sensitive.
     */
    private static final String TRUE = "true";
            
    /**
     * Reads the blob of a widget instance node and constructs from the XML data the 
     * itemset and event provider objects that belong to the widget instance.
     * 
     * @param blob the blob content of a widget instance node as XML document
     * @param instanceNode the widget instance node for which the blob content is read
     * @param resourceHome the home object for the persistence layer of this object
     * @throws DataBackendException if the XML cannot be parsed
     */
	public static void readXMLBlob(byte[] blob, WidgetNodeInstance instanceNode, 
			WidgetResourceHomeRdbmsImpl resourceHome) throws DataBackendException {
		
		WidgetInstanceInstanceRdbmsImpl instance =null;
		WidgetDefinitionInstanceRdbmsImpl definition =null;
		
		// The node type decides which concrete class gets the providers; the casts require the
		// Rdbms implementations. For any other node both stay null and the parsed providers are
		// dropped.
		if (instanceNode instanceof WidgetInstanceInstance) {
				instance = (WidgetInstanceInstanceRdbmsImpl)instanceNode;
		} else if (instanceNode instanceof WidgetDefinitionInstance) {
				definition = (WidgetDefinitionInstanceRdbmsImpl)instanceNode;
		}
			
		// Created before the null check, so a node with no blob still gets fresh, empty providers.
		ItemSetProvider itemSetProvider = new ItemSetProviderRdbmsImpl(instanceNode, null, resourceHome);
		EventProvider eventProvider = new EventProviderRdbmsImpl(instanceNode, null, resourceHome);
		
		if (blob != null) {
	        ByteArrayInputStream is = new ByteArrayInputStream(blob);
	        XMLInputFactory factory = XMLInputFactory.newInstance();
	        // no DTDs or external entities in stored blobs
	        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
	        // Together with the line above, this stops the parser from processing a DTD or
	        // resolving external entities found in a stored blob.
	        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
	
	        XMLStreamReader reader;
	        int eventType;

	        // Parse context: each of these is non-null only while its element is open; elementName
	        // and attrValue are scratch values reused for every element.
	        ItemSet itemSet = null;
	        String itemName = null;
	        WidgetEvent event = null;
	        String elementName = "";
	        String attrValue = "";
	        
	        String id, alias, onEvent, onNewWire, onRemoveWire, payloadType;
	        String title, description, lang;	        
	        boolean handled, published;
	        Locale locale;
	        try {
	            reader = factory.createXMLStreamReader(is);

	            // The first next() moves past START_DOCUMENT; each pass handles one event until
	            // END_DOCUMENT.
	            eventType = reader.next();
	            while (eventType != XMLStreamConstants.END_DOCUMENT) {
	                switch (eventType) {
	                    case XMLStreamConstants.START_ELEMENT:
	                        elementName = reader.getLocalName();
	                        
	                        if (ELEM_WIDGET.equals(elementName)) {
	                        	attrValue = reader.getAttributeValue(null, ATTR_SANDBOX);
	                        	if (instance != null) {
	                        		// Only instance nodes keep the sandbox flag. For definitions
	                        		// the writer stores an empty value and the reader skips it.
	                        		instance.setSandboxed(TRUE.equals(attrValue));
	                        	}	                        	
	                        	
	                        } else if (ELEM_ITEMSET.equals(elementName)) {
	                        	id = reader.getAttributeValue(null, ATTR_ID);
	                        	attrValue = reader.getAttributeValue(null, ATTR_ON_ITEMSET_CHANGED);
	                        	// The id attribute becomes the item set's key; the writer fills it
	                        	// from getTitle().
	                        	itemSet = itemSetProvider.addItemSet(id);
	                        	itemSet.setOnItemSetChanged(attrValue);
	                        
	                        } else if (ELEM_ITEM.equals(elementName) && itemSet != null) {
	                        	id = reader.getAttributeValue(null, ATTR_ID);
	                        	attrValue = reader.getAttributeValue(null, ATTR_READONLY);
	                        	// Kept until the item's end tag so that each nested alt knows
	                        	// which property it belongs to.
	                        	itemName = id;
	                        	itemSet.setReadOnly(itemName, TRUE.equals(attrValue));
	                        
	                        } else if (ELEM_ALT.equals(elementName) && itemName != null) {
	                        	lang = reader.getAttributeValue(null, ATTR_LANG);
	                        	attrValue = reader.getAttributeValue(null, ATTR_VALUE);
	                        	itemSet.setItemValue(itemName, attrValue, lang);
	                        	
	                        } else if (ELEM_EVENT.equals(elementName)) {
	                           	id = reader.getAttributeValue(null, ATTR_ID);
	                           	attrValue = reader.getAttributeValue(null, ATTR_NAME);
	                        	alias = reader.getAttributeValue(null, ATTR_ALIAS);
	                        	handled = TRUE.equals(reader.getAttributeValue(null, ATTR_HANDLED));
	                        	published = TRUE.equals(reader.getAttributeValue(null, ATTR_PUBLISHED));
	                        	onEvent = reader.getAttributeValue(null, ATTR_ON_EVENT);
	                        	onNewWire = reader.getAttributeValue(null, ATTR_ON_NEW_WIRE);
	                        	onRemoveWire = reader.getAttributeValue(null, ATTR_ON_REMOVE_WIRE);
	                        	payloadType = reader.getAttributeValue(null, ATTR_PAYLOAD_TYPE);
	                        	
	                        	// The event is keyed by its name attribute, while the stored id
	                        	// string is turned back into an ObjectID for it.
	                        	event = eventProvider.addWidgetEvent(attrValue);
	                        	event.setObjectID(ID_SERVICE.generateID(id, null));
	                        	event.setAlias(alias);
	                        	event.setHandled(handled);
	                        	event.setPublished(published);
	                        	event.setOnEventHandler(onEvent);
	                        	event.setOnNewWireHandler(onNewWire);
	                        	event.setOnRemoveWireHandler(onRemoveWire);
	                        	event.setPayloadType(payloadType);
	                        	
	                        } else if (ELEM_ALT.equals(elementName) && event != null) {
	                           	description = reader.getAttributeValue(null, ATTR_DESCRIPTION);
	                           	title = reader.getAttributeValue(null, ATTR_TITLE);
	                           	lang = reader.getAttributeValue(null, ATTR_LANG);
	                           	// The lang string is turned into a Locale, and both the title and
	                           	// the description are stored under that Locale.
	                           	locale = LocalHelper.getLocale(lang);
	                        	event.setTitle(locale, title);
	                        	event.setDescription(locale, description);
	                        }
	                        break;
	                        
	                    case XMLStreamConstants.END_ELEMENT:
	                        // Closing tags reset the context, so a later alt can't attach to a
	                        // finished item or event.
	                        elementName = reader.getLocalName();
	                        
	                        if (ELEM_ITEM.equals(elementName)) {
	                        	itemName = null;
	                        	
	                        } else if (ELEM_ITEMSET.equals(elementName)) {
	                        	// An item set closed before its items end would leave itemName
	                        	// set, and the alt branch would then call setItemValue on a null
	                        	// itemSet; well-formed nesting keeps this from happening.
	                        	itemSet = null;
	                        	
	                        } else if (ELEM_EVENT.equals(elementName)) {
	                        	event = null;
	                        }
	                        break;
	                    
	                    // ignore all other events
	                    default:
	                        break;
	                }
	                
	                eventType = reader.next();
	            }

	        } catch (XMLStreamException ex) {
	            // Only the message is carried over; the XMLStreamException is not kept as a cause.
	            throw new DataBackendException(ex.getMessage());     
	        }		
		}
		
		// An instance takes priority over a definition; since the casts above are exclusive, at
		// most one branch applies.
		if (instance != null) {
			instance.setEventProvider(eventProvider);
			instance.setItemSetProvider(itemSetProvider);
        } else if (definition != null) {
        	definition.setEventProvider(eventProvider);
    		definition.setItemSetProvider(itemSetProvider);
        }
	}
}
