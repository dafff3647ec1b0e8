/*
 * Runs the 1.0-to-1.1 database upgrade: for every page that has content, it rewrites the stored
 * fragment XML, theme id and name, and metadata, then updates every user's catalog. Page ids,
 * nodes, fragments and all writes go through ec1 and navBo1, which is bound to it, while ec2
 * serves only the widget-icon lookup. Each helper opens its context, runs one transaction, and
 * closes it again, rolling back and rethrowing on DataBackendException. Each page is committed
 * separately, so a failure partway through leaves the earlier pages upgraded. The catalog step
 * runs only after all pages are done.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v11;

import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.catalog.CatalogHome;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.UpgradeDaoSqlMap;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.model.NavNodeState;
import com.ibm.mm.server.persistence.rdbms.model.NavigationNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.CatalogBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.UpgradeBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.DBUpgrader;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * Upgrades the stored page fragments from 1.0 to 1.1 (theme id/name, fragment
 * content and metadata) and afterwards updates the users' catalogs.
 **/
public class DBUpgrade10to11 implements DBUpgrader {
    private final static LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", UpgradeDaoSqlMap.class);

    /**
     * navBo1 is built on ec1, so its calls take part in whichever ec1 transaction the calling
     * helper has begun.
     */
    ExecutionContext ec1 = null;
    NavigationBoIbatis navBo1 = null;
    ExecutionContext ec2 = null;
    NavigationBoIbatis navBo2 = null;
    int upgradeCount = 0;
    /**
     * A single parser is reused for every page; getDocument therefore returns the result of the
     * latest parse.
     */
    DOMParser parser = null;

    public DBUpgrade10to11() throws DataBackendException {
	ec1 = new ExecutionContext();
	navBo1 = new NavigationBoIbatis(ec1);
	ec2 = new ExecutionContext();
	navBo2 = new NavigationBoIbatis(ec2);
	upgradeCount = 0;
	this.parser  = new DOMParser();
	// Namespace processing is turned off so that prefixed names are parsed as plain names; if the
	// feature cannot be set, the error is printed and the parser keeps its default.
	try {
	    parser.setFeature("http://xml.org/sax/features/namespaces", false);
	} catch (SAXNotSupportedException e) {
	    e.printStackTrace();
	} catch (SAXNotRecognizedException e) {
	    e.printStackTrace();
	}
    }

    public void start() throws DataBackendException, ConcurrentModificationException {
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("start()");
		
		try {
			// test.txt sits in the working directory and is opened in append mode later, so it is
			// deleted first to hold only this run's output.
			new File("test.txt").delete();
		} catch (Exception e) {
			System.out.println("Error deleting debug output");
			e.printStackTrace();
		}
		
		// Loaded once, before the page loop, and the same map is handed to every fragment update.
		Map<String,String> widgetIcons = populateWidgetIcons();
		
		List<String> nodes = getAllPageIDs();
		Iterator<String> cosi = nodes.iterator();
		while(cosi.hasNext()) {
			String oid = cosi.next();
			if(oid.equals("USER_NAVTREE_ROOT_OID000000000000000") || 
					oid.equals("USER_NAVTREE_OPTOUT_NODE_ROOT_OID000")) {
				continue;	//the navigation tree root nodes are skipped
			}
			
		    NavigationNodeDB node = getDBNode(oid);
		    FragmentDB fragment = getDBFragment(oid);
		    // The content is decoded as UTF-8 and wrapped in a root element.
		    String xml = bytesToString(fragment.getContent());
		    // Because the wrapper is always added, this only skips pages whose conversion failed,
		    // such as null content; empty content becomes "<root></root>" and is still parsed.
		    if (xml==null || xml.length()<=0) {
		    	continue;
		    }
		    
			// parseDOM returns null when parsing fails, and that null is passed to the updater as
			// it is.
			Document document = parseDOM(xml);
		
			FragmentUpdater10to11 updater = new FragmentUpdater10to11(document, xml);
			
			// update returns whether this fragment needed changes; only then are the getters below
			// used and anything written.
			boolean upgrade = updater.update(widgetIcons);
			
			if(upgrade) {
				System.out.println("Upgraded node: " + oid);
				try {
					// The original and upgraded XML are appended as a pair, separated by blank
					// lines. A write failure is printed and does not stop the upgrade.
					FileWriter writer = new FileWriter("test.txt", true);
					BufferedWriter bwer = new BufferedWriter(writer);
					
					bwer.write("\n\n");
					bwer.write(xml + "\n");
					bwer.write(updater.getUpdatedXml() + "\n");
					
					bwer.close();
				} catch (Exception e) {
					System.out.println("Error writing debug output");
					e.printStackTrace();
				}

			    // Encoded as UTF-8 to match the decoding in bytesToString.
			    fragment.setContent(updater.getUpdatedXml().getBytes(StandardCharsets.UTF_8));
			    node.setThemeId(updater.getThemeID());
			    node.setThemeName(updater.getThemeName());
			    HashMap<String, String> metadata = updater.getMetadata();
			    // Content and theme are committed together first; metadata follows in a separate
			    // transaction and only when non-empty, so a metadata failure leaves the content
			    // change in place.
			    writeDB(fragment, node);
			    if (metadata!=null && metadata.size()>0) {
			    	writeMetadata(metadata, fragment);
			    }
		    } else {
		    	System.out.println("Skipped node: " + oid);
		    }
		}
		
		//update the catalogs of all users
		upgradeCatalogs();
	
		if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("start()");
    }

    /**
     * Reads the ids in its own ec1 transaction; the context is closed before the caller starts
     * loading pages.
     */
    private List<String> getAllPageIDs() throws DataBackendException {
	if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("getAllPageIDs()");
	List<String> ret = null;
	ec1.open();
	try {
	    UpgradeBoIbatis bo = new UpgradeBoIbatis(ec1);
	    ec1.begin();
	    ret = bo.getAllPagesWithContent();
	    ec1.commit();
	} catch (DataBackendException dbe) {
	    ec1.rollback();
	    throw dbe;
	} finally {
	    ec1.close();
	}
	
	if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("getAllPageIDs()");
	
	return ret;
    }
    
    /**
     * Same transaction pattern as getAllPageIDs, but on ec2.
     */
    private Map<String,String> populateWidgetIcons() throws DataBackendException {
	if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceEntry("populateWidgetIcons()");
	Map<String,String> ret = null;
	ec2.open();
	try {
	    UpgradeBoIbatis bo = new UpgradeBoIbatis(ec2);
	    ec2.begin();
	    ret = bo.getWidgetUrlToIcon();
	    ec2.commit();
	} catch (DataBackendException dbe) {
	    ec2.rollback();
	    throw dbe;
	} finally {
	    ec2.close();
	}	
	
	if (LOGGER.isTraceEntryExitEnabled()) LOGGER.traceExit("populateWidgetIcons()");
	
	return ret;
    }
    
    /**
     * The fragment row and its content bytes are fetched separately within one transaction, and
     * the content is attached to the fragment before it is returned.
     */
    private FragmentDB getDBFragment(String oid) throws DataBackendException {
    	FragmentDB ret = null;
    	ec1.open();
    	try {
    	    ec1.begin();
    	    ret = navBo1.findPageFragment(oid);
    	    byte[] b = navBo1.findContent(oid);
    	    ret.setContent(b);
    	    ec1.commit();
    	} catch (DataBackendException dbe) {
    	    ec1.rollback();
    	    throw dbe;
    	} finally {
    	    ec1.close();
    	}		
		return ret;
    }
    
    private NavigationNodeDB getDBNode(String oid) throws DataBackendException {
    	NavigationNodeDB node = null;
		ec1.open();
		try {
		    ec1.begin();		   
		    node = navBo1.findPage(oid);
		    ec1.commit();
		} catch (DataBackendException dbe) {
		    ec1.rollback();
		    throw dbe;
		} finally {
		    ec1.close();
		}
		return node;
    }
    
    /**
     * The page update and the content update share one transaction, so either both commit or both
     * roll back.
     */
    private void writeDB(FragmentDB fragment, NavigationNodeDB node) throws DataBackendException {
    	ec1.open();
    	try {
    	    ec1.begin();
    	    NavNodeState ns = new NavNodeState();
    	    ns.setModified("p_body");
    	    navBo1.updatePage(ns, node);
    	    navBo1.updatePageContent(fragment);
    	    ec1.commit();
    	} catch (DataBackendException dbe) {
    		ec1.rollback();
    	    throw dbe;
    	} finally {
    	    ec1.close();
    	}
    }
    
	/**
	 * The root element gives the parser a single document element even when the fragment has
	 * several top-level elements; a decoding error is printed and yields null.
	 */
	private String bytesToString(byte[] b) {
		String log = null;
		try {
			log = new String(b, 0, b.length, "UTF-8");
			log = "<root>" + log + "</root>";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return log;
	}
	
    /**
     * The wrapped text goes through fragment2Xml before parsing; I/O or SAX errors are printed and
     * turn into a null result.
     */
    private Document parseDOM(String xml) {
    	
    	xml = FragmentUpdater10to11.fragment2Xml(xml);
    	
		try {
			parser.parse(new InputSource(new StringReader(xml)));
			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		return parser.getDocument();
    }
    
    /**
     * The entries are first added to the fragment in memory and then persisted with one
     * updateMetadata call in its own transaction; HashMap iteration gives no fixed order.
     */
    private void writeMetadata(HashMap<String, String> metadata, FragmentDB fragment) throws DataBackendException {
    	Iterator<Map.Entry<String, String>> i = metadata.entrySet().iterator();
    	while (i.hasNext()) {
    		Map.Entry<String, String> entry = i.next();
    		String key = entry.getKey();
    		String value = entry.getValue();
    		fragment.addMetaData(key, value);
    	}
    	ec1.open();
    	try {
    		ec1.begin();
    		navBo1.updateMetadata(fragment);
    		ec1.commit();
    	} catch (DataBackendException dbe) {
    		ec1.rollback();
    		throw dbe;
    	} finally {
    		ec1.close();
    	}
    }
    
    /**
     * The user list is read and its ec1 transaction closed before the catalog update starts, and
     * that update works through the catalog CatalogHome rather than ec1. An IOException, including
     * a missing list file, is rethrown as DataBackendException with only its message.
     */
    private void upgradeCatalogs() throws DataBackendException {
	List<String> users = null;
    	ec1.open();
    	try {
    	    ec1.begin();
    	    users = (new CatalogBoIbatis(ec1)).findAllCatalogUsers();
    	    ec1.commit();
    	} catch (DataBackendException dbe) {
    	    ec1.rollback();
    	    throw dbe;
    	} finally {
    	    ec1.close();
    	}
    	
    	CatalogHome catHome = (CatalogHome)(Activator.getPersistenceHandlerProvider("com.ibm.mm.framework.model.catalog").getResourceHome());
    	try {
		(new CatalogUpdater10to11(catHome, users)).start();
	} catch (IOException e) {
		e.printStackTrace();
		throw new DataBackendException(e.getMessage());
	}
    }

}
