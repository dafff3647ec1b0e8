/*
 * Holds one template as a TemplateNodeDB row plus dirty flags, and writes it back through
 * TemplateBoIbatis. Setters only change the in-memory node and set nodeChanged, contentChanged or
 * localesChanged. store then inserts a new instance, or for one read from the backend updates just
 * the parts whose flags are set, and clears the flags after the commit. existsInDB is true for
 * instances built from a loaded node and after a successful store; it becomes false after delete
 * or when setObjectID changes the id. Content is fetched lazily in getContent.
 */
package com.ibm.mm.server.persistence.rdbms.service.template;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.template.TemplateType;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.template.TemplateInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.TemplateNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.TemplateBoIbatis;
import com.ibm.mm.util.LocalHelper;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TemplateInstanceImplRdbms implements TemplateInstance {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, "
			+ ", (C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. "
			+ "US Government Users Restricted Rights - "
			+ "Use, duplication or disclosure restricted by GSA ADP Schedule "
			+ "Contract with Example Vendor.";

	private TemplateNodeDB nodeDB;
	private boolean existsInDB = false;
	private boolean nodeChanged = false;
	private boolean contentChanged = false;
	private boolean localesChanged = false;

	public TemplateInstanceImplRdbms() {
		nodeDB = new TemplateNodeDB();
		existsInDB = false;
	}

	/**
	 * Assumes the node came from the backend, so the first store updates rather than inserts.
	 */
	public TemplateInstanceImplRdbms(TemplateNodeDB nodeDB) {
		this.nodeDB = nodeDB;
		existsInDB = true;
	}

	public void addLocale(Locale selectable, String title, String description) {
		if (selectable != null) {
			nodeDB.addLocaleOwnerInfo(selectable, title, description);
			localesChanged = true;
		}
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#addLocale(java.util.Locale)
	 */
	public void addLocale(Locale selectable) {
		// Fills in fixed placeholder texts; because the title is non-empty, supportsLocale then
		// reports this locale as supported.
		addLocale(selectable, "no title",
				"no description");
	}

	public String getDescription(Locale selectable) {
		return nodeDB.getDescription(selectable);
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#getDescriptions()
	 */
	public Map<Locale, String> getDescriptions() {
		LocaleDescriptorDB[] locales = nodeDB.getLocales();
		// Keys come from converting each stored locale string with LocalHelper; if two descriptors
		// convert to the same Locale, the later one overwrites the earlier.
		Map<Locale, String> res = new HashMap<Locale, String>(locales.length);
		for (LocaleDescriptorDB ltd : locales) {
			res.put(LocalHelper.getLocale(ltd.getLocale()),
					ltd.getDescription());
		}
		return res;
	}

	public Iterable<Locale> getLocales() {
		return nodeDB.getLocaleSet();
	}

	public String getOwnerID() {
		return nodeDB.getOwnerId();
	}

	public String getTitle(Locale selectable) {
		return nodeDB.getTitle(selectable);
	}

	public Map<Locale, String> getTitles() {
		LocaleDescriptorDB[] locales = nodeDB.getLocales();
		Map<Locale, String> res = new HashMap<Locale, String>(locales.length);
		for (LocaleDescriptorDB ltd : locales) {
			res.put(LocalHelper.getLocale(ltd.getLocale()), ltd.getTitle());
		}
		return res;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#removeAllDescriptions()
	 */
	public void removeAllDescriptions() {
		LocaleDescriptorDB[] locales = nodeDB.getLocales();
		for (LocaleDescriptorDB ltd : locales) {
			// Blanks each description but keeps the locale entries and their titles, so
			// supportsLocale results do not change.
			nodeDB.setDescription(LocalHelper.getLocale(ltd.getLocale()), "");
		}
		localesChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#removeAllTitles()
	 */
	public void removeAllTitles() {
		// Clears whole locale entries, descriptions included, exactly as removeLocales does.
		nodeDB.clearLocales();
		localesChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#removeDescription(java.util.Locale)
	 */
	public void removeDescription(Locale selectable) {
		nodeDB.setDescription(selectable, "");
		localesChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#removeLocale(java.util.Locale)
	 */
	public void removeLocale(Locale selectable) {
		nodeDB.removeLocale(selectable);
		localesChanged = true;
	}

	public void removeLocales() {
		nodeDB.clearLocales();
		localesChanged = true;
	}

	public void removeTitle(Locale selectable) {
		// Drops the whole locale entry through removeLocale, so that locale's description goes
		// along with its title.
		nodeDB.removeLocale(selectable);
		localesChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#setCreated(java.util.Date)
	 */
	public void setCreated(Date created) {
		// TODO Check why not sure whether this operation is allowed
		nodeDB.setCreated(created.getTime());
		// The value comes from created.getTime(), so created must not be null; the flag makes
		// store send the node row.
		nodeChanged = true;
	}

	public void setDescription(Locale selectable, String description) {
		nodeDB.setDescription(selectable, description);
		localesChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#setLastModified(java.util.Date)
	 */
	public void setLastModified(Date lastModified) {
		// TODO Check why not sure whether this operation is allowed
		nodeDB.setModified(lastModified.getTime());
		// For a row already in the backend, store overwrites the modified time with the current
		// clock whenever this flag is set, so the value given here is kept only on an insert.
		nodeChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#setOwnerID(java.lang.String)
	 */
	public void setOwnerID(String oid) {
		nodeDB.setOwnerId(oid);
		nodeChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#setTitle(java.util.Locale,
	 *      java.lang.String)
	 */
	public void setTitle(Locale selectable, String title) {
		nodeDB.setTitle(selectable, title);
		localesChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#supportsLocale(java.util.Locale)
	 */
	public boolean supportsLocale(Locale locale) {
		String title = nodeDB.getTitle(locale);
		// A locale counts as supported only with a non-null, non-empty title; a description alone
		// is not enough.
		if ((title == null) || title.equals(""))
			return false;
		return true;
	}

	public boolean existsInDB() {
		return existsInDB;
	}

	public Date getCreated() {
		long result = nodeDB.getCreated();
		return new Date(result);
	}

	public Date getLastModified() {
		long result = nodeDB.getModified();
		return new Date(result);
	}

	public ObjectID getUser() {
		// Each call builds a new ObjectIDImpl from the stored owner id, with null as its second
		// argument.
		return new ObjectIDImpl(nodeDB.getOwnerId(), null);
	}

	public void setUser(ObjectID oid) {
		nodeDB.setOwnerId(oid.getIdentifier());
		nodeChanged = true;
	}

	public void setObjectID(ObjectID oid) {
		// Only a changed id resets existsInDB, so the next store inserts a row under the new id.
		// Setting the same id again leaves the flags untouched: a loaded row with id "a" given "a"
		// still updates on store.
		if (nodeDB.getId() == null
				|| !nodeDB.getId().equals(oid.getIdentifier())) {
			nodeDB.setId(oid.getIdentifier());
			existsInDB = false;
			nodeChanged = true;
		}
	}

	public ObjectID getObjectID() {
		return new ObjectIDImpl(nodeDB.getId(), null);
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#getContent()
	 */
	public byte[] getContent() throws DataBackendException {
		byte[] content = nodeDB.getContent();
		// On-demand load
		if (content == null || content.length == 0) {
			// Missing or empty content triggers a read by node id in its own transaction. The
			// loaded bytes are cached on the node, so later calls skip the backend unless the
			// stored content is itself empty.
			ExecutionContext ctx = null;
			ctx = new ExecutionContext();
			ctx.open();
			try {
				TemplateBoIbatis bo = new TemplateBoIbatis(ctx);
				ctx.begin();
				content = bo.readTemplateContent(nodeDB.getId());
				nodeDB.setContent(content);
				ctx.commit();
			} catch (DataBackendException ex) {
				ctx.rollback();
				throw ex;
			} finally {
				ctx.close();
			}
		}
		return nodeDB.getContent();
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#setContent(byte[])
	 */
	public void setContent(byte[] content) {
		nodeDB.setContent(content);
		// content must not be null, since its length becomes the byte count. Both nodeChanged and
		// contentChanged are set, so store sends the node and the content.
		nodeDB.setByteCount(content.length);
		nodeChanged = true;
		contentChanged = true;
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#getTemplateType()
	 */
	public TemplateType getTemplateType() {
		return TemplateType.getByName(nodeDB.getType());
	}

	/**
	 * @see com.ibm.mm.framework.persistence.template.TemplateInstance#setTemplateType(com.ibm.mashups.template.TemplateType)
	 */
	public void setTemplateType(TemplateType templateType) {
		nodeDB.setType(templateType.toString());
		nodeChanged = true;
	}

	public void store() throws DataBackendException,
			ConcurrentModificationException {

		ExecutionContext ctx = null;
		ctx = new ExecutionContext();
		ctx.open();
		try {
			TemplateBoIbatis bo = new TemplateBoIbatis(ctx);
			ctx.begin();
			if (existsInDB) {
				// Issue an UPDATE
				if (nodeChanged || contentChanged || localesChanged) {
					// Any dirty flag bumps the modified time and rewrites the node row; for
					// example, a setTitle alone leads to this node update plus
					// updateTemplateLocales, with no content write.
					nodeDB.setModified(System.currentTimeMillis());
					bo.updateTemplateNode(nodeDB);
				}
				if (contentChanged) {
					bo.updateTemplateContent(nodeDB);
				}
				if (localesChanged) {
					bo.updateTemplateLocales(nodeDB);
				}

			} else {
				// Issue an INSERT
				bo.insertTemplateNode(nodeDB);
			}
			ctx.commit();
			// Reset flags
			nodeChanged = false;
			// The flags are cleared only after the commit; if a DataBackendException is thrown
			// they stay set, so a repeated store resends the same changes.
			contentChanged = false;
			localesChanged = false;
			// After an insert, this switches later stores to the update path.
			existsInDB = true;
		} catch (DataBackendException ex) {
			ctx.rollback();
			throw ex;
		} finally {
			ctx.close();
		}
	}

	public void delete() throws DataBackendException,
			ConcurrentModificationException {

		ExecutionContext ctx = null;
		ctx = new ExecutionContext();
		ctx.open();
		try {
			TemplateBoIbatis bo = new TemplateBoIbatis(ctx);
			ctx.begin();
			bo.deleteTemplate(nodeDB);
			ctx.commit();
			// Marks the instance as new again, so a later store would insert the node afresh.
			existsInDB = false;
		} catch (DataBackendException ex) {
			ctx.rollback();
			throw ex;
		} finally {
			ctx.close();
		}
	}
}
