/*
 * Migrates stored catalogs to a new layout by rewriting widget URLs and pruning per-user catalogs
 * against a shared default. The constructor reads a list of item titles from a file under the
 * configured root directory. start() then loads the catalog found for a null user plus every
 * catalog it includes, and rewrites their URLs. Next it updates category keys in the database when
 * catalog persistence is relational, and finally cleans each listed user's catalog. URL rewriting
 * draws on the widget and base URL maps held by FragmentUpdater20. setupDefaultCatalogs must run
 * before updateUser, which reads _defaultCatalogs and _defaultIncludes.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.catalog.Catalog;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;
import com.ibm.mm.framework.persistence.catalog.Category;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.UpgradeBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.CatalogUpgrader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class CatalogUpdater20 implements CatalogUpgrader {

    /**
     * Every title lookup in this class uses this locale, so only the "en" titles of categories and
     * items are compared.
     */
    Locale _defaultLocale = new Locale("en");
    
    /**
     * User identifiers given at construction; each one is wrapped in an UpgradeUser so its catalog
     * can be looked up.
     */
    List<String> _users;
    CatalogHome _catHome;
    /**
     * Filled by setupDefaultCatalogs with the catalog found for a null user, followed by each
     * catalog it includes.
     */
    List<Catalog> _defaultCatalogs;
    List<Category> _defaultCategories;
    /**
     * Include ids of the default catalog, added back to every user catalog once its cleanup is
     * done.
     */
    List<String> _defaultIncludes = new ArrayList<String>();
    
    /**
     * Holds the raw lines of the list file, blank and "#" lines included; isDeprecatedItem filters
     * them when it compares.
     */
    List<String> _depricatedItems = new ArrayList<String>();
    private static final String NON_MIGRATED_ITEM_LIST = "mm/config/depricatedCatalogEntryList.txt";
    
    /**
     * Minimal User handed to findByUser. Only the object id and the login name, which is the id's
     * identifier, carry data; every other getter returns null.
     */
    private class UpgradeUser implements User {

        private ObjectID id ;
        
        public UpgradeUser( ObjectID id ){
            this.id = id;
        }
    
        public ObjectID getObjectID() {
            return this.id;
        }

        public String getLoginName() {
            return this.id.getIdentifier();
        }

        public String getEmail() {
            return null;
        }

        public String getCN() {
            return null;
        }

        public String getSN() {
            return null;
        }

        public MetaData getMetaData() {
            return null;
        }

        public ModifiableMetaData getModifiableMetaData() {
            return null;
        }

        public Date getCreated() {
            return null;
        }

        public Date getLastModified() {
            return null;
        }
        
    }
    
    /**
     * ObjectID that wraps a plain user string as its identifier; getUniqueName returns null.
     */
    private class UpgradeObjectID implements ObjectID {
        
        private String id;
        
        public UpgradeObjectID( String id ){
            this.id = id;
        }

        public String getIdentifier() {
            return this.id;
        }

        public String getUniqueName() {
            return null;
        }
        
    }
    
    /**
     * The list file is read here, once. If it is missing, the list stays empty and no item is
     * removed for being listed.
     */
    public CatalogUpdater20( CatalogHome catHome, List<String> users ) throws IOException {
        _catHome = catHome;
        _users = users;
        
        _depricatedItems = getDepricatedItemList();
    }
    
    /**
     * Default catalogs are loaded and rewritten first because updateUser compares against them. A
     * backend error on one user ends the loop, so later users are not processed, and it surfaces
     * as an IOException that keeps only the message.
     */
    public void start() throws IOException {
        setupDefaultCatalogs();
        updateForeignKeys();

        for (String user : _users) {
            try {
                updateUser(user);
            } catch (ConcurrentModificationException e) {
                throw new IOException(e.getLocalizedMessage());
            } catch (DataBackendException e) {
                throw new IOException(e.getLocalizedMessage());
            }
        }
    }
    
    protected void setupDefaultCatalogs() throws IOException {
        
        _defaultCatalogs = new ArrayList<Catalog>();
        Catalog defaultCat;
        
        try {
            // Passing a null user looks up the default catalog. Its URLs are rewritten before it
            // is used as the reference for comparisons.
            defaultCat = _catHome.findByUser( null );
            updateCatalogUrls( defaultCat );
            _defaultCatalogs.add( defaultCat );
        } catch (DataBackendException e) {
            throw new IOException(e.getLocalizedMessage());
        }
        
        // defaultCat is always set by this point, because the catch above rethrows.
        List includes = defaultCat.getIncludes();
        Iterator incIter = includes.iterator();
        while (incIter.hasNext()) {
            String id = (String) incIter.next();
            try {
                Catalog includeCat = _catHome.getIncludeCatalog(id, null);
                updateCatalogUrls(includeCat);
                _defaultCatalogs.add( includeCat );
            } catch (DataBackendException e) {
                throw new IOException(e.getLocalizedMessage());
            }
        }
        
        // The include ids are kept so that updateUser can add them back to each user catalog.
        _defaultIncludes.addAll( includes );
    }
    
    /**
     * Returns true only when the catalog model setting names relational persistence. If the
     * setting is absent, the empty default yields false.
     */
    protected boolean isDBPersistence() {
        return "rdbms.persistence.catalog".equals(Platform.getInstance().getConfigService().getString( "com.ibm.mm.framework.model.catalog", "" ));
    }
    
    /**
     * Runs only in relational mode. It updates category keys in a single transaction, and the
     * context is closed whether or not that succeeds.
     */
    protected void updateForeignKeys() throws IOException {
        if( isDBPersistence() ){
            ExecutionContext context = new ExecutionContext();
            context.open();
            try {
                UpgradeBoIbatis ibatis = new UpgradeBoIbatis(context);
                context.begin();
                ibatis.updateCategoryKeys();
                context.commit();
            } catch (DataBackendException e) {
                throw new IOException(e.getLocalizedMessage());
            } finally {
                context.close();
            }
        }
    }
    
    /**
     * A user catalog is looked up through the wrapper user, and its URLs are rewritten. Then each
     * item already offered by a default catalog, or listed in the file, is deleted, and a category
     * left empty is deleted too. Each category is stored after its pass, and the catalog is stored
     * once more after the default includes are added.
     */
    protected void updateUser(String user) throws ConcurrentModificationException, DataBackendException {
        UpgradeUser upUser = new UpgradeUser( new UpgradeObjectID( user ) );
        Catalog userCatalog = _catHome.findByUser( upUser );
        updateCatalogUrls( userCatalog );
        
        List cats = userCatalog.getCategories();
        Iterator iter = cats.iterator();
        while (iter.hasNext()) {
            Category cat = (Category) iter.next();
            Iterator nodes = userCatalog.getCatalogItems(cat.getObjectID()).iterator();
            while (nodes.hasNext()) {
                CatalogItem node = (CatalogItem) nodes.next();
                // if at default, remove from user catalog
                if( isHandledByDefaultCatalog(userCatalog, cat, node )){
                    node.delete();
                }else if (isDeprecatedItem(node)) {
                    node.delete();
                }
            }

            // remove the category if it is now empty
            if( userCatalog.getCatalogItems(cat.getObjectID()).size() == 0 ){
                // The item list is fetched again after the deletions, so the size reflects the
                // items removed above.
                cat.delete();
            }
            
            userCatalog.store();
        }
        
        // add back defaults to user
        for (String def : _defaultIncludes) {
            // Every default include id is added whether or not the user catalog already had it.
            userCatalog.addInclude(def);
        }
        
        userCatalog.store();
    }
    
    /**
     * Matches on "en" titles only, and returns true at the first hit. For example, a user item
     * "Clock" in a category "Tools" matches when any default catalog has a category titled "Tools"
     * that holds an item titled "Clock". The same title under a different category does not match.
     */
    protected boolean isHandledByDefaultCatalog(Catalog catalog, Category category, CatalogItem item) {
        Iterator catIter = _defaultCatalogs.iterator();
        while (catIter.hasNext()) {
            Catalog defaultCatalog = (Catalog) catIter.next();
            List catList = defaultCatalog.getCategories();
            Iterator catListIter = catList.iterator();
            while (catListIter.hasNext()) {
                Category defaultCategory = (Category) catListIter.next();
                if (((String) defaultCategory.getTitles().get(_defaultLocale)).equals( (String) category.getTitles().get(_defaultLocale))){
                    Collection itemList = defaultCatalog.getCatalogItems( defaultCategory.getObjectID() );
                    Iterator itemListIter = itemList.iterator();
                    while (itemListIter.hasNext()) {
                        CatalogItem defaultItem = (CatalogItem) itemListIter.next();
                        if (((String) defaultItem.getTitles().get(_defaultLocale)).equals( (String) item.getTitles().get(_defaultLocale) )) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Blank lines and lines starting with "#" are skipped. Other lines are compared with the
     * item's "en" title, ignoring case, so a line "Old Widget" matches an item titled "old
     * widget".
     */
    protected boolean isDeprecatedItem(CatalogItem item) {
        
        ListIterator iter = _depricatedItems.listIterator();
        while( iter.hasNext() ){
            String name = (String) iter.next();
            // skip blank lines and comment lines
            if( !name.trim().equals("") && !(name.indexOf("#") == 0) ){
                if( name.equalsIgnoreCase(( String ) item.getTitles().get( _defaultLocale ))){
                    return true;
                }
            }
        }
        
        return false;
    }
    
    /**
     * Reads the file one line per entry. If a read fails, the error is printed and the lines read
     * so far are returned.
     */
    private ArrayList<String> getDepricatedItemList()
    {
        ArrayList<String> depricatedItems = new ArrayList<String>();
        String rootPath = Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.root");
        File deprecatedList = new File( rootPath, CatalogUpdater20.NON_MIGRATED_ITEM_LIST );

        // make sure the file exists and we can read it.
        if ( deprecatedList.exists() && deprecatedList.canRead() )
        {
            BufferedReader reader;
            try
            {
                reader = new BufferedReader( new FileReader(deprecatedList) );
    
                // read the file
                String line = reader.readLine();
                while ( line != null )
                {
                    // add the name to the list.
                    depricatedItems.add( line );
                    line = reader.readLine();
                }
                reader.close();
            }
            catch (IOException ioe )
            {
                ioe.printStackTrace();
            }
        }
        // list does not exist or can't be read.
        else
        {
            System.out.println( deprecatedList.getAbsolutePath() + " does not exist" );
        }
        
        return depricatedItems;
    }
    
    
    
    /**
     * Rewrites the definition URL, the icon URL and the widgetParam metadata value of every item
     * in every category. An entry is stored only when one of these values changed, but each
     * category and the catalog are always stored. Backend errors are printed and swallowed, so
     * callers carry on.
     */
    protected void updateCatalogUrls(Catalog catalog) {

        try {
        
            Iterator catsIter = catalog.getCategories().iterator();
            while (catsIter.hasNext()) {
                Category category = (Category) catsIter.next();
                Iterator entryIter = catalog.getCatalogItems(category.getObjectID()).iterator();
                while (entryIter.hasNext()) {
                    CatalogItem entry = (CatalogItem) entryIter.next();
                    
                    String oldDefUrl = entry.getDefinition();
                    String newDefUrl = updateUrl( oldDefUrl );
                    // The null check keeps equals from being called on null; updateUrl hands a
                    // null value back unchanged.
                    if( oldDefUrl != null && !oldDefUrl.equals(newDefUrl)){
                        entry.setDefinition(newDefUrl);
                        entry.store();
                    }
                    
                    String oldIconUrl = entry.getIcon();
                    String newIconUrl = updateUrl( oldIconUrl );
                    if( oldIconUrl != null && !oldIconUrl.equals(newIconUrl)){
                        entry.setIcon(newIconUrl);
                        entry.store();
                    }
                    
                    Map metaData = entry.getMetaData();
                    if( metaData != null ){
                        String metaValue = (String) metaData.get("widgetParam");
                        if( metaValue != null && metaValue.length() > 0 ){
                            String newValue = updateMetaDataUrl(metaValue);
                            if( !metaValue.equals(newValue)){
                                entry.setMetaData(  "widgetParam", newValue );
                                entry.store();
                            }
                        }
                    }
                }
                category.store();
            }
            catalog.store();
        
        } catch (DataBackendException e) {
            e.printStackTrace();
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Works in two passes. First, the first widget key found anywhere in the URL is replaced once
     * with replaceFirst, which treats the key as a regular expression. Then, for URLs longer than
     * 6 characters, the first base key that starts the URL is replaced. For example, if key "a/"
     * maps to "b/", then "a/x.xml" becomes "b/x.xml". When several keys match, the map's iteration
     * order decides which one wins.
     */
    protected String updateUrl( String url ){
        
        if( url != null && url.length() > 0 ){
            
            Iterator widgetUrlIter = FragmentUpdater20.getWidgetUrlMap().keySet().iterator();
            while( widgetUrlIter.hasNext() ){
                String widget = (String) widgetUrlIter.next();
                String newWidget = ( String ) FragmentUpdater20._widgetUrlMap.get( widget );
                
                if( url.indexOf( widget ) > -1 ){
                    url = url.replaceFirst( widget, newWidget );
                    break;
                }
            }
            
            if( url.length() > 6 ){
                Properties props = FragmentUpdater20.getBaseUrlMap();
                Iterator iter = props.keySet().iterator();
                while( iter.hasNext() ){
                    String oldKey = (String) iter.next();
                    String newKey = props.getProperty(oldKey);
                    
                    // Only a key at position 0 counts, since it must be a prefix of the URL.
                    if( url.indexOf( oldKey ) != 0 ){
                        continue;
                    }
                    
                    // String.replace changes every occurrence of the key, not only the prefix.
                    url = url.replace( oldKey, newKey );
                    break;
                }                
            }
            
            
        }
        
        return url;
    }
    
    /**
     * Unlike updateUrl, a key counts only when it occurs after position 0, so a value that starts
     * with the key, or lacks it, is left unchanged. The first matching key is replaced everywhere
     * in the value. The length check above 6 already covers the non-empty check.
     */
    protected String updateMetaDataUrl( String url ){
        
        if( url != null && url.length() > 0 && url.length() > 6 ){
            Properties props = FragmentUpdater20.getBaseUrlMap();
            Iterator iter = props.keySet().iterator();
            while( iter.hasNext() ){
                String oldKey = (String) iter.next();
                String newKey = props.getProperty(oldKey);
                
                if( url.indexOf( oldKey ) <= 0 ){
                    continue;
                }
                
                url = url.replace( oldKey, newKey );
                break;
            }
        }
        
        return url;
    }
    
}
