package com.ibm.mm.server.persistence.rdbms.service.widget.parser;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.widget.EventProvider;
import com.ibm.mm.framework.persistence.widget.ItemSetProvider;
import com.ibm.mm.framework.persistence.widget.WidgetDefinitionInstance;
import com.ibm.mm.framework.persistence.widget.WidgetEvent;
import com.ibm.mm.framework.persistence.widget.WidgetInstanceInstance;
import com.ibm.mm.framework.persistence.widget.WidgetNodeInstance;
import com.ibm.mm.framework.persistence.widget.itemset.ItemSet;
import com.ibm.mm.server.persistence.rdbms.service.widget.WidgetDefinitionInstanceRdbmsImpl;
import com.ibm.mm.server.persistence.rdbms.service.widget.WidgetInstanceInstanceRdbmsImpl;

import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

/**
 *  The <code>WidgetBlobXMLWriter</code> class is responsible for 
 *  generating an XML BLOB for the Itemset and Event meta information of
 *  widget instance or definition.
 *   
 */
public class WidgetBlobXMLWriter implements Constants {

    protected static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, , (C) 5724-U69 Copyright Examplesoft 2008, 2010 - All Rights reserved. " +
    		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule" +
    		" Contract with Examplesoft.";

	private static final String EMPTY_STRING = "";
    
    /**
     * Generate an XML BLOB for the Itemset, Item and Event meta information
     * of a widget instance or definition node.   
     * 
     * @param instanceNode the instance for which a blob shall be generated.
     * @return the XML document as <code>byte[]</code>
     * @throws DataBackendException if writing the XML fails.
     */
    public static byte[] generateXMLBlob(WidgetNodeInstance instanceNode) throws DataBackendException {
    	
    	WidgetInstanceInstanceRdbmsImpl instance = null;
    	WidgetDefinitionInstanceRdbmsImpl definition = null;
    	
		// Same dispatch as the reader. Only instances have a sandbox flag.
		if (instanceNode instanceof WidgetInstanceInstance) {
			instance = (WidgetInstanceInstanceRdbmsImpl)instanceNode;
		} else if (instanceNode instanceof WidgetDefinitionInstance) {
			definition = (WidgetDefinitionInstanceRdbmsImpl)instanceNode;
		}    	
    	
    	final ByteArrayOutputStream os = new ByteArrayOutputStream(); 
        XMLOutputFactory factory = XMLOutputFactory.newInstance();
        XMLStreamWriter w;

        try {
            w = factory.createXMLStreamWriter(os);
            w.writeStartDocument("UTF-8", "1.0");
            w.writeStartElement(ELEM_WIDGET);
            // Written for completeness; the reader does not read the widget id back.
            w.writeAttribute(ATTR_ID, instanceNode.getObjectID().getIdentifier());
            
            // Definitions write an empty sandbox value and instances write "true" or "false". The
            // reader treats anything but "true" as false.
            String sandbox = EMPTY_STRING;
            if (instance != null) {
            	sandbox = "" + instance.isSandboxed();
            }
			w.writeAttribute(ATTR_SANDBOX, sandbox);
			
			// The node itself must implement both provider interfaces, or these casts throw
			// ClassCastException.
			writeItemSets(w, (ItemSetProvider) instanceNode);
			writeEvents(w, (EventProvider) instanceNode);
			
            w.writeEndElement();
            w.writeEndDocument();
            w.flush();
            w.close();
            
        } catch (XMLStreamException ex) {
            throw new DataBackendException(ex.getMessage());
        }

        return os.toByteArray();		
    }
    
    /**
     * Generate the itemset meta information (incl. item values) as XML snippet.
     * 
     * @param writer the StAX writer
     * @param itemSetProvider the item set provider of the widget
     * @throws DataBackendException if any error occurs
     * @throws XMLStreamException 
     */
    private static void writeItemSets(XMLStreamWriter writer, ItemSetProvider itemSetProvider) throws DataBackendException, XMLStreamException {
        
        // iterate over all itemsets
        for (final ItemSet itemSet : (List<ItemSet>) (List) itemSetProvider.getItemSets()) {
        		// create XML elements itemset
                writer.writeStartElement(ELEM_ITEMSET);
                // The itemset title is written as its id; the reader passes it to addItemSet, so
                // it must identify the set.
                writer.writeAttribute(ATTR_ID, itemSet.getTitle());
                // Null becomes "", so after a read-back the handler is "" rather than null.
                writer.writeAttribute(ATTR_ON_ITEMSET_CHANGED, notNullString(itemSet.getOnItemSetChanged()));
                
                // iterator over all items
                for (final String propertyName : (List<String>) (List) itemSet.getNames()) {
                	writeItem(writer, itemSet, propertyName);
                }
                
                // close itemset node
                writer.writeEndElement();
        }
    }
    
    /**
     * One item element with an alt child per locale that has a value. The reader relies on this
     * nesting to assign values.
     */
    private static void writeItem(XMLStreamWriter writer, ItemSet itemSet, String propertyName) throws XMLStreamException {
        writer.writeStartElement(ELEM_ITEM);
        writer.writeAttribute(ATTR_ID, propertyName);
        // Written as "true" or "false", matching the reader's exact "true" test.
        writer.writeAttribute(ATTR_READONLY, "" + itemSet.isReadOnly(propertyName));
        
        for (final String lang : (List<String>) (List) itemSet.getLocales(propertyName)) {
                // write one alternative value for each lang
                writer.writeStartElement(ELEM_ALT);
                writer.writeAttribute(ATTR_LANG, lang);
                // The value is not null-guarded, unlike the event attributes.
                writer.writeAttribute(ATTR_VALUE, itemSet.getItemValue(propertyName, lang));
                writer.writeEndElement();
        }
        
        writer.writeEndElement();
    }

    /**
     * Generate the event meta information as XML snippet.
     * 
     * @param writer the StAX writer
     * @param eventProvider the event provider of the widget
     * @throws XMLStreamException 
     * @throws DataBackendException 
     */
    private static void writeEvents(XMLStreamWriter writer, EventProvider eventProvider) throws DataBackendException, XMLStreamException {
               
        // iterate over all events
        for (final WidgetEvent event : (List<WidgetEvent>) (List) eventProvider.getWidgetEvents()) {
                writer.writeStartElement(ELEM_EVENT);
                
                // The reader regenerates the event ObjectID from this identifier.
                writer.writeAttribute(ATTR_ID, event.getObjectID().getIdentifier());
                writer.writeAttribute(ATTR_NAME, event.getName());
                // Optional event attributes go through notNullString, so null handlers, alias and
                // payload type come back as "".
                writer.writeAttribute(ATTR_ALIAS, notNullString(event.getAlias()));
                writer.writeAttribute(ATTR_HANDLED, "" + event.isHandled());
                writer.writeAttribute(ATTR_PUBLISHED, "" + event.isPublished());
                writer.writeAttribute(ATTR_ON_EVENT, notNullString(event.getOnEventHandler()));
                writer.writeAttribute(ATTR_ON_NEW_WIRE, notNullString(event.getOnNewWireHandler()));
                writer.writeAttribute(ATTR_ON_REMOVE_WIRE, notNullString(event.getOnRemoveWireHandler()));
                writer.writeAttribute(ATTR_PAYLOAD_TYPE, notNullString(event.getPayloadType()));
                
                // iterate over all localized descriptions
                for (final Locale locale : (Collection<Locale>) (Collection) event.getLocales()) {
                	writeEventDescription(writer, event, locale);
                }
                
                // close event node
                writer.writeEndElement();
        }
    	
    }

    /**
     * Write the localized descriptions of an Event
     * @param writer XML output writer
     * @param event the event which description shall be written
     * @param locale the locale
     * @throws XMLStreamException 
     */
    private static void writeEventDescription(XMLStreamWriter writer, WidgetEvent event, Locale locale) throws XMLStreamException {
            writer.writeStartElement(ELEM_ALT);
            
            writer.writeAttribute(ATTR_DESCRIPTION, event.getDescription(locale));
            writer.writeAttribute(ATTR_TITLE, event.getTitle(locale));
            // Written with Locale.toString() (for example "en_US"), which the reader turns back
            // into a Locale via LocalHelper.getLocale.
            writer.writeAttribute(ATTR_LANG, locale.toString());
            
            writer.writeEndElement();

    }

    
    /**
     * Maps null to "", for example null becomes "" and "x" stays "x".
     */
    private static String notNullString(String s) {
    	if (s == null) {
    		return EMPTY_STRING;
    	} else {
    		return s;
    	}
    }
}
