/*
 * Describes one widget event: its name, alias, handled and published ints, payload type and
 * handler names, plus a title and description per locale. Per-locale text is kept in
 * localeDescriptors, keyed by Locale.toString(), while locales holds the matching Locale objects;
 * the add, set, remove and clear methods change both together. Lookups by Locale return "" when
 * there is no entry or no text, and the setters that take a Locale create an entry the first time
 * they are used.
 */
package com.ibm.mm.server.persistence.rdbms.model.widget;

import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.layout.LocalePageDescriptorDB;
import com.ibm.mm.util.LocalHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

public class WidgetEventTO extends IdentifiableTO {

	private String parentOid;
	private String name;
	private String alias;
	private int handled;
	private int published;
	private String payloadType;
	
	/* per-locale titles and descriptions, keyed by the locale's string form */
	private HashMap<String, LocaleDescriptorDB> localeDescriptors = new HashMap<String, LocaleDescriptorDB>();
	/**
	 * A Locale is added here only when a new key is put into localeDescriptors, so the list tracks
	 * the map's entries.
	 */
	private ArrayList<Locale> locales = new ArrayList<Locale>();	
	private String onEventHandler;
	private String onNewWireHandler;
	private String onRemoveWireHandler;
	
	/**
	 * These fields are separate from the per-locale map; the title and description accessors
	 * without a Locale argument read and write only these.
	 */
	private String locale;
	private String title;
	private String description;
	
	public String getParentOid() {
		return parentOid;
	}
	public void setParentOid(String parentOid) {
		this.parentOid = parentOid;
	}
	public int getHandled() {
		return handled;
	}
	public void setHandled(int handled) {
		this.handled = handled;
	}
	public int getPublished() {
		return published;
	}
	public void setPublished(int published) {
		this.published = published;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		this.alias = alias;
	}
	public String getPayloadType() {
		return payloadType;
	}
	public void setPayloadType(String payloadType) {
		this.payloadType = payloadType;
	}
	public String getOnEventHandler() {
		return onEventHandler;
	}
	public String getOnNewWireHandler() {
		return onNewWireHandler;
	}
	public void setOnNewWireHandler(String onNewWireHandler) {
		this.onNewWireHandler = onNewWireHandler;
	}
	public void setOnEventHandler(String onEventHandler) {
		this.onEventHandler = onEventHandler;
	}
	
	public String getOnRemoveWireHandler() {
		return onRemoveWireHandler;
	}
	public void setOnRemoveWireHandler(String onRemoveWireHandler) {
		this.onRemoveWireHandler = onRemoveWireHandler;
	}
	
	/**
	 * The array is sized to the map, and its order is the HashMap's iteration order, not the order
	 * in which locales were added.
	 */
	public final LocaleDescriptorDB[] getLocales() {
		Collection<LocaleDescriptorDB> ld = localeDescriptors.values();
		LocaleDescriptorDB[] ldDB = new LocaleDescriptorDB[ld.size()];
		int i=0;
		Iterator<LocaleDescriptorDB> it = ld.iterator();
		while(it.hasNext()) {
			ldDB[i] = it.next();
			++i;
		}				
		return ldDB;
	}		
	/**
	 * Clears everything first; if two descriptors share a locale string, the first one is stored
	 * and the second one's title and description overwrite it.
	 */
	public final void setLocales(LocaleDescriptorDB[] newLocales) {
		clearLocales();			
		for (int i = 0; i < newLocales.length; i++) {
			addLocaleOwnerDesc(newLocales[i]);
		}
	}
	
	public void clearLocales() {
		locales.clear();
		localeDescriptors.clear();		
	}	
	
	/**
	 * An existing entry keeps its object and only has its title and description overwritten;
	 * otherwise a new LocalePageDescriptorDB is stored.
	 */
	public final void addLocaleOwnerInfo(Locale localeName, String title, String description) {
		String localeStr = localeName.toString();
		LocaleDescriptorDB localeDesc = (LocaleDescriptorDB)localeDescriptors.get(localeStr);
        if (localeDesc != null) {
        	localeDesc.setDescription(description);
        	localeDesc.setTitle(title);
        }        	
        else {
            localeDesc = new LocalePageDescriptorDB();
            localeDesc.setTitle(title);
            localeDesc.setDescription(description);
            localeDesc.setLocale(localeStr);
            // Takes the oid that is current at this call, so a later setOid does not reach this
            // descriptor.
            localeDesc.setResourceOid(this.oid);	            
            locales.add(localeName);
            localeDescriptors.put(localeStr, localeDesc);
        }			
	}
	
	/**
	 * For a new locale, the caller's own descriptor object is stored rather than a new one, and
	 * its resource oid stays as the caller set it.
	 */
	public final void addLocaleOwnerDesc(LocaleDescriptorDB desc) {
		String localeStr = desc.getLocale();
		LocaleDescriptorDB localeDesc = (LocaleDescriptorDB)localeDescriptors.get(localeStr);
        if (localeDesc != null) {
        	localeDesc.setDescription(desc.getDescription());      
        	localeDesc.setTitle(desc.getTitle());  
        }        	
        else {
        	Locale locale = LocalHelper.getLocale(desc.getLocale());
            locales.add(locale);
            localeDescriptors.put(localeStr, desc);
        }			
	}
	
	/**
	 * Example: a locale that was never added, or one whose description is null, gives "".
	 */
	public String getDescription(Locale localeName) {
     	LocaleDescriptorDB tmp = (LocaleDescriptorDB)localeDescriptors.get(localeName.toString());
     	if(tmp == null) {
     		return "";
     	}
     	else {
     		String s_tmp = tmp.getDescription();
     		if(s_tmp == null) {
     			s_tmp = "";
     		}
     		return s_tmp;
     	}
	}
	
	public void setDescription(Locale localeName, String description) {
     	LocaleDescriptorDB tmp = (LocaleDescriptorDB)localeDescriptors.get(localeName.toString());
     	if(tmp != null) {
     		tmp.setDescription(description);
     	}
     	else {
     		// An unknown locale gets a new entry with an empty title, so getTitle then returns ""
     		// for it.
     		this.addLocaleOwnerInfo(localeName, "", description);
     	}
	}
	
	public String getTitle(Locale localeName) {
     	LocaleDescriptorDB tmp = (LocaleDescriptorDB)localeDescriptors.get(localeName.toString());
     	if(tmp == null) {
     		return "";
     	}
     	else {
     		String s_tmp = tmp.getTitle();
     		if(s_tmp == null) {
     			s_tmp = "";
     		}
     		return s_tmp;
     	}
	}
	
	public void setTitle(Locale localeName, String title) {
     	LocaleDescriptorDB tmp = (LocaleDescriptorDB)localeDescriptors.get(localeName.toString());
     	if(tmp != null) {
     		tmp.setTitle(title);
     	}
     	else {
     		this.addLocaleOwnerInfo(localeName, title, "");
     	}
	}	
	
	/**
	 * The map entry is removed by the string form and the list entry by Locale equality.
	 */
	public final void removeLocale(Locale locale) {
        localeDescriptors.remove(locale.toString());
        locales.remove(locale);
	}
	
	public final void removeLocales() {
		localeDescriptors.clear();
		locales.clear();
	}
	
	/**
	 * Returns the internal list itself, so changes made through it bypass localeDescriptors.
	 */
	public Collection<java.util.Locale> getLocaleSet() {
		return locales;
	}
	
	public String getLocale() {
		return locale;	
	}
	
	public void setLocale(String locale) {
		this.locale = locale;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}	
		
}
