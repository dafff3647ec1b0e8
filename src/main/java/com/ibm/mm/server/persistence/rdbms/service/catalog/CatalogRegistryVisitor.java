package com.ibm.mm.server.persistence.rdbms.service.catalog;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.GuidGenerator;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.CatalogCategoryDB;
import com.ibm.mm.server.persistence.rdbms.model.CatalogDB;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;
import com.ibm.mm.server.persistence.rdbms.model.IncludeDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.LocaleDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogCategoryBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogEntryBoIbatis;
import com.ibm.mm.widgets.registry.IRegistryVisitor;
import com.ibm.mm.widgets.registry.IWidgetCategoryInfo;
import com.ibm.mm.widgets.registry.IWidgetInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * IRegistryVisitor for the Catalog Service. This visitor collects the
 * categories and widgets of a widget registry as catalog database objects
 * and persists them.
 */
public class CatalogRegistryVisitor implements IRegistryVisitor {

    private static final LogMgr LOGGER = Log
            .get(CatalogRegistryVisitor.class);

    // Current Category for which we got startCategory / endCategory
    private CatalogCategoryDB _currentCategoryDB;

    /**
     * returns the catalog db
     * 
     * @return catalogdb
     */
    CatalogDB getCatalogDB() {
        return _catalogDB;
    }

    /**
     * Non-null only between startCategory and endCategory, so visitWidget must only be called
     * inside a category.
     */
    private ArrayList<CatalogEntryDB> _currentEntryList;

    /**
     * Captured once per visitor, so the catalog, every category and every entry get the same
     * created and modified timestamp.
     */
    private long _now = System.currentTimeMillis();

    private CatalogDB _catalogDB;

    /**
     * Keeps categories in visit order; persist writes them in this order.
     */
    private ArrayList<CatalogCategoryDB> _categoryList;

    // List of entries by category (HashMap category --> List<entry>)
    private HashMap<CatalogCategoryDB, ArrayList<CatalogEntryDB>> _entriesByCategory;

    /**
     * Constructor.
     * 
     */
    public CatalogRegistryVisitor(String ownerId, CatalogHomeImplRdbms rdbmsHome)
            throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("CatalogRegistryVisitor(String ownerId)");
        }

        // Build catalog db object
        _catalogDB = new CatalogDB();
        // A fresh GUID per visitor, so each visitor builds a separate catalog whose oid every
        // include, category and entry below points to.
        _catalogDB.setOid(GuidGenerator.getNewGuid());
        _catalogDB.setAccountOid(ownerId); // OwnerOid / AccountOid
        _catalogDB.setUniqueName("optional_name");
        _catalogDB.setCreated(_now);
        _catalogDB.setModified(_now);

        // Read includes of standard catalog
        List cats = rdbmsHome.findByUser(null).getIncludes();
        // Copies the include names of the catalog found for a null user; a null or empty list
        // leaves the new catalog without includes.
        if ((cats != null) && (cats.size() > 0)) {
            IncludeDescriptorDB[] includes = new IncludeDescriptorDB[cats.size()];
            for (int i = 0; i < cats.size(); i++) {
                // Each include must be a String, otherwise the cast throws ClassCastException.
                String include = (String) cats.get(i);

                includes[i] = new IncludeDescriptorDB();
                includes[i].setOid(GuidGenerator.getNewGuid());
                includes[i].setIncludeCat(include);
                includes[i].setCatalogOid(_catalogDB.getOid());
            }

            _catalogDB.setIncludes(includes);
        }

        _categoryList = new ArrayList<CatalogCategoryDB>();
        _entriesByCategory = new HashMap<CatalogCategoryDB, ArrayList<CatalogEntryDB>>();

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("CatalogRegistryVisitor(String ownerId)");
        }
    }

    /** @see IRegistryVisitor#startCategory(IWidgetCategoryInfo) */
    public void startCategory(IWidgetCategoryInfo category) {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("startCategory()");
        }

        // Start and end calls must alternate; a second startCategory without endCategory replaces
        // the current entry list, and widgets visited before it are never mapped.
        CatalogCategoryDB catCat = createCatalogDB(category);
        _categoryList.add(catCat);
        _currentCategoryDB = catCat;

        // Create a new list to hold entries up to call to endCategory
        _currentEntryList = new ArrayList<CatalogEntryDB>();

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("startCategory()");
        }
    }

    /** @see IRegistryVisitor#endCategory() */
    public void endCategory() {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("endCategory()");
        }

        // Keyed by the category instance that persist later looks up, so every category added in
        // startCategory needs this endCategory call to have an entry list.
        _entriesByCategory.put(_currentCategoryDB, _currentEntryList);

        _currentCategoryDB = null;
        _currentEntryList = null;

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("endCategory()");
        }
    }

    /** @see IRegistryVisitor#visitWidget(IWidgetInfo) */
    public void visitWidget(IWidgetInfo widget) {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("visitWidget()");
        }

        CatalogEntryDB catEntryDB = createEntryDB(widget);
        _currentEntryList.add(catEntryDB);

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("visitWidget()");
        }
    }

    /**
     * Creates a CatalogCategory object.
     * 
     * @param category
     *            Category from the widget registry.
     * @return CatalogCategoryDB, which can be added to the repository.
     */
    private CatalogCategoryDB createCatalogDB(IWidgetCategoryInfo category) {
        CatalogCategoryDB categoryDb = new CatalogCategoryDB();
        // DbOid is a new GUID, while Oid keeps the registry category id; the locale and include
        // descriptors below reference the GUID.
        String catCatOid = GuidGenerator.getNewGuid();
        categoryDb.setCatalogOid(_catalogDB.getOid());
        categoryDb.setDbOid(catCatOid);
        categoryDb.setOid(category.getId());
        categoryDb.setCreated(_now);
        categoryDb.setModified(_now);

        CatalogCategoryNode catCatNode = category.getCatalogCategoryNode();

        Collection locales = (catCatNode != null) ? catCatNode.getLocales() : null;
        if ((locales != null) && (!locales.isEmpty())) {
            LocaleDescriptorDB[] localeDBs = new LocaleDescriptorDB[locales
                    .size()];

            // Array slots are filled in the collection's iteration order.
            int i = 0;
            for (Iterator iter = locales.iterator(); iter.hasNext();) {
                Locale loc = (Locale) iter.next();
                localeDBs[i] = new LocaleDescriptorDB();

                localeDBs[i].setResourceOid(catCatOid);
                localeDBs[i].setLocale(loc.toString());
                if (catCatNode != null) {
                    localeDBs[i]
                            .setDescription(catCatNode.getDescription(loc));
                    localeDBs[i].setTitle(catCatNode.getTitle(loc));
                }
                i++;
            }

            categoryDb.setLocales(localeDBs);
        }

        Map includes = (catCatNode != null) ? catCatNode.getIncludeList() : null;
        if ((includes != null) && (!includes.isEmpty())) {
            IncludeDescriptorDB[] catIncs = new IncludeDescriptorDB[includes
                    .size()];

            int i = 0;
            for (Iterator iter = includes.keySet().iterator(); iter.hasNext();) {
                catIncs[i] = new IncludeDescriptorDB();

                // Keys and values of the include map must be Strings.
                String key = (String) iter.next();
                String value = (String) includes.get(key);

                catIncs[i].setOid(GuidGenerator.getNewGuid());
                catIncs[i].setIncludeCat(key);
                catIncs[i].setIncludeCategory(value);

                // Includes point to the catalog oid and to the category's DbOid, the key under
                // which the category DAO reads them back.
                catIncs[i].setCatalogOid(categoryDb.getCatalogOid());
                catIncs[i].setCategoryOid(categoryDb.getDbOid());
                i++;
            }

            categoryDb.setIncludes(catIncs);
        }

        return categoryDb;
    }

    /**
     * Creates a CatalogEntryDB object.
     * 
     * @param widget
     *            Widget from the widget registry.
     * @return CatalogEntryDB, which can be added to the repository.
     */
    private CatalogEntryDB createEntryDB(IWidgetInfo widget) {
        CatalogEntryDB entryDB = new CatalogEntryDB();
        String catEntryOid = GuidGenerator.getNewGuid();

        entryDB.setOid(catEntryOid);
        entryDB.setCatalogOid(_catalogDB.getOid());
        // Uses the registry id of the current category, so this is only valid while a category is
        // open.
        entryDB.setCategoryOid(_currentCategoryDB.getOid());
        entryDB.setState(1);
        entryDB.setCreated(_now);
        entryDB.setModified(_now);
        entryDB.setDefinitionUrl(widget.getWidgetNode().getDefinitionURL());
        entryDB.setContentUrl(widget.getWidgetNode().getContentURL());
        entryDB.setIconUrl(widget.getWidgetNode().getIconURL());
        entryDB.setPreviewUrl(widget.getWidgetNode().getPreviewURL());
        entryDB.setPreviewTnUrl(widget.getWidgetNode().getPreviewTnURL());
        entryDB.setHelpUrl(widget.getWidgetNode().getHelpURL());

        // first, fill the locales
        // Catalog Entry
        Collection locales = widget.getWidgetNode().getLocales();
        if ((locales != null) && (!locales.isEmpty())) {
            LocaleDescriptorDB[] localeDBs = new LocaleDescriptorDB[locales
                    .size()];

            int i = 0;
            for (Iterator iter = locales.iterator(); iter.hasNext();) {
                Locale loc = (Locale) iter.next();

                localeDBs[i] = new LocaleDescriptorDB();
                localeDBs[i].setResourceOid(catEntryOid);
                localeDBs[i].setLocale(loc.toString());
                localeDBs[i].setDescription(widget.getWidgetNode()
                        .getDescription(loc));
                localeDBs[i].setShortDescription(widget.getWidgetNode()
                        .getShortDescription(loc));
                localeDBs[i].setTitle(widget.getWidgetNode().getTitle(loc));
                i++;
            }

            entryDB.setLocales(localeDBs);
        }

        // Meta Data
        MetaData metaData = widget.getWidgetNode().getMetaData();
        // A null MetaData stores no metadata; a MetaData with no names stores an empty array
        // rather than none, unlike the locales above.
        if (metaData != null) {
            Collection metaNames = metaData.getNames();

            MetadataDescriptorDB[] metaDBs = new MetadataDescriptorDB[metaNames
                    .size()];
            int i = 0;
            for (Iterator iter = metaNames.iterator(); iter.hasNext();) {
                String name = (String) iter.next();
                String value = metaData.getValue(name);

                metaDBs[i] = new MetadataDescriptorDB();
                metaDBs[i].setResourceOid(catEntryOid);
                metaDBs[i].setName(name);
                metaDBs[i].setValue(value);
                i++;
            }

            entryDB.setMetadata(metaDBs);
        }

        return entryDB;
    }

    /**
     * Persists the visited catalog: the catalog itself, then for each
     * category the CatalogCategory with its locales and includes, and for
     * each widget of that category the CatalogEntry with its locales and
     * metadata.
     * 
     * @throws DataBackendException
     */
    void persist(ExecutionContext ec) throws DataBackendException {
        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceEntry("persist()");
        }

        CatalogBoIbatis catalogBoIbatis = new CatalogBoIbatis(ec);
        CatalogCategoryBoIbatis catBoIbatis = new CatalogCategoryBoIbatis(ec);
        CatalogEntryBoIbatis entryBoIbatis = new CatalogEntryBoIbatis(ec);

        CatalogCategoryDB categoryDb;
        CatalogEntryDB entryDb;

        // The catalog row is written first so the categories and entries that reference its oid
        // follow it.
        catalogBoIbatis.update(_catalogDB);

        // for each category do the persistence of all the data
        for (int ci = 0; ci < _categoryList.size(); ci++) {
            categoryDb = (CatalogCategoryDB) _categoryList.get(ci);
            ArrayList entries = (ArrayList) _entriesByCategory.get(categoryDb);

            // We must now write the catalogCategory into the database
            // including all locale, includes, etc.
            // DBs.
            catBoIbatis.update(categoryDb);
            // Each category and each entry is committed on its own, so a failure partway leaves
            // the rows written before it committed.
            ec.commitAndContinue();

            // We must now write all entries into the database including
            // all locale, includes, etc.
            // DBs.
            for (int ei = 0; ei < entries.size(); ei++) {
                entryDb = (CatalogEntryDB) entries.get(ei);
                entryBoIbatis.update(entryDb);
                ec.commitAndContinue();
            }

            // Commits once more after the last entry of the category, and also when the category
            // has no entries.
            ec.commitAndContinue();
        }

        if (LOGGER.isTraceEntryExitEnabled()) {
            LOGGER.traceExit("persist()");
        }
    }
}
