package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20;

import com.ibm.mm.framework.Platform;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Rewrites one stored fragment: renames widget events, rewrites base and widget URLs, and adds row
 * data for column layouts. The static maps are shared by all instances and are loaded from files
 * under the directory in "com.ibm.mashups.directory.root" when the first instance is built.
 */
public class FragmentUpdater20{
    
    private static final boolean IS_DEBUG = false;
    private static final String DEBUG_OUTPUT = "D:\\ibm-mm\\migrationLogs\\fragment-";
    
    private static final String EVENT_MAP_LOCATION = "mm/config/widgetEventMap.csv";
    private static final String URL_MAP_LOCATION = "mm/config/widgetUrlMap.xml";
    private static final String CONFIG_LOCATION = "Config/config.properties";
    
    /**
     *  The following ArrayList is of String arrays (size 3). 
     *  Each array is used to handle event name changes and has the following principle:
     *  - [0] contains the widget title to which the changed event is mapped.
     *  - [1] contains the old event name (i.e. what event is being changed)
     *  - [2] contains the new name for the [1] event
     */
    private static ArrayList<String[]> _eventMap = null;
    
    protected Document _fragmentDoc = null;         // XML document that contains the fragment
    protected String _fragmentContent = null;       // String form of the fragment
    protected String _layoutType = null;            // Layout type of the fragment as a string

    private static final String LAYOUT_FREEFORM = "freeformLayout";
    private static final String LAYOUT_COLUMN = "columnLayout";
    private static final String LAYOUT_OTHER = "otherLayout";
    
    /**
     * This map is keyed by the widget id and stores the link to the widget definition (or its title)
     */
    protected final HashMap<String, String> _widgetTitleMap = new HashMap<String, String>();


    public static final String ROOT = "root";   // default root node name
    public static final String ROOTSTART = "<root>";
    public static final String ROOTEND = "</root>";
    
    /**
     * Static map containing URLs that need to be updated (prefix -> new prefix)
     */
    protected static final Properties _widgetUrlMap = new Properties();
    
    /**
     * Static map containing base URL update data (not complete internal URLs); 
     * maps old prefix to the new prefix.
     */
    protected static final Properties _baseUrlMap = new Properties();
    
    /**
     * Used to map old widget prefixes to the new ones.
     * Prefixes are like: "com_acme_widgets"; as opposed to module name: "com.acme.widgets"
     */
    protected static final Properties _widgetNameMap = new Properties();
    
    /**
     * Additional config parameters to configure the migration
     */
    protected static final Properties _configMap = new Properties();
    
    /** Set until the static maps have been initialized */
    protected static boolean _doInit = true;
    
    // any updating changes are written to this object
    protected String _updatedXml = null;
    // if there are any updates, it is true; else is false
    protected boolean _isUpdated = false;
    protected String _metadata = null;
    protected Map<String, String> _metadataMap = null;
    
    /**
     * The constructor
     * @param fragmentDoc XML document representing the fragment 
     * @param fragmentContent String containing the fragment
     */
    public FragmentUpdater20(Document fragmentDoc,
            String fragmentContent, String metadata, Map<String, String> metadataMap)
    {
        _fragmentDoc = fragmentDoc;
        _fragmentContent = fragmentContent;
        _metadata = metadata;
        _metadataMap = metadataMap;

        // initialize the static maps once
        if (_doInit) {
            // The event map is loaded first and never throws. If the URL or config map throws,
            // _doInit stays true and the next constructor runs all three loaders again.
            initializeEventMap();
            initializeUrlMap();
            initializeConfigMap();
            _doInit = false;
        }
    }
    
    /**
     * Initialize the config map object and other properties 
     */
    private void initializeConfigMap() {
        final String mm20Dir = Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.root");
    
        File mm20File = new File(mm20Dir, CONFIG_LOCATION);
        if (!mm20File.exists())
            throw new RuntimeException(new FileNotFoundException(mm20File.getAbsolutePath()));
        
    	// load Mashups 1.1. port list
        try {
            FileInputStream cfgIn = new FileInputStream(mm20File);
            try {
                _configMap.load(cfgIn);
            } finally {
                cfgIn.close();
            }
            String mm11Dir = (String)_configMap.get("Mashup11AppServerDir");
            if (null == mm11Dir)
                throw new InvalidParameterException("Mashup11AppServerDir");
            File mm11 = new File(mm11Dir);
            if (!mm11.exists() || !mm11.isDirectory())
                throw new RuntimeException(new FileNotFoundException(mm11.getAbsolutePath()));
            
            // "Mashup11Ports" is a path relative to the 1.1 directory, and "Mashup20Ports" is
            // relative to the 2.0 root.
            Properties mm11PortProp = getPropertiesFile(mm11, (String)_configMap.get("Mashup11Ports"));
            String mm11Http = mm11PortProp.getProperty("WC_defaulthost");
            String mm11Https = mm11PortProp.getProperty("WC_defaulthost_secure");
            // Both 1.1 ports must be present and non-empty before any base URL entries are built.
            if (null == mm11Http || mm11Http.length() == 0 || null == mm11Https || mm11Https.length() == 0)
                throw new InvalidParameterException("WC_defaulthost and/or WC_defaulthost_secure is invalid for Mashups 1.1");

            // load Mashups 2.0 port list
            String mm20Ports = (String)_configMap.get("Mashup20Ports");
            Properties mm20PortProp = getPropertiesFile(new File(mm20Dir), mm20Ports);
            String mm20Http = mm20PortProp.getProperty("WC_defaulthost");
            String mm20Https = mm20PortProp.getProperty("WC_defaulthost_secure");
            if (null == mm20Http || mm20Http.length() == 0 || null == mm20Https || mm20Https.length() == 0)
                throw new InvalidParameterException("WC_defaulthost and/or WC_defaulthost_secure is invalid for Mashups 2.0");

            // create a list of mappings for the hostnames
            String[] mmDomains = ((String)_configMap.get("MashupDomains")).split(",");
            String[] mmHostnames = new String[mmDomains.length + 2];
            System.arraycopy(mmDomains, 0, mmHostnames, 0, mmDomains.length);
            mmHostnames[mmDomains.length] = "localhost";
            mmHostnames[mmDomains.length + 1] = "127.0.0.1";

            // create a map of mappings for Mashups base URL
            for (int i = 0; i < mmHostnames.length; i++) {
                String hostname = mmHostnames[i].trim();
                String urlMatch = "http://" + hostname + ":" + mm11Http + "/";
                String urlUpdate = "http://" + hostname + ":" + mm20Http + "/";
                _baseUrlMap.setProperty(urlMatch, urlUpdate);
                urlMatch = "https://" + hostname + ":" + mm11Https + "/";
                urlUpdate = "https://" + hostname + ":" + mm20Https + "/";
                _baseUrlMap.setProperty(urlMatch, urlUpdate);
                urlMatch = "http%3A//" + hostname + "%3A" + mm11Http + "/";
                urlUpdate = "http://" + hostname + ":" + mm20Http + "/";
                _baseUrlMap.setProperty(urlMatch, urlUpdate);
                urlMatch = "https%3A//" + hostname + "%3A" + mm11Https + "/";
                urlUpdate = "https://" + hostname + ":" + mm20Https + "/";
                _baseUrlMap.setProperty(urlMatch, urlUpdate);
                urlMatch = "http://" + hostname + "%3A" + mm11Http + "/";
                urlUpdate = "http://" + hostname + ":" + mm20Http + "/";
                _baseUrlMap.setProperty(urlMatch, urlUpdate);
                urlMatch = "https://" + hostname + "%3A" + mm11Https + "/";
                urlUpdate = "https://" + hostname + ":" + mm20Https + "/";
                _baseUrlMap.setProperty(urlMatch, urlUpdate);
            }
            
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    
    /** load propoerties file and return a Properties object */
    private Properties getPropertiesFile(File dir, String fileRelPath) throws IOException {
    	// A null or empty relative path is rejected before any file lookup.
    	if (null == fileRelPath || fileRelPath.length() == 0)
    		throw new InvalidParameterException("path");
    	File f = new File(dir, fileRelPath);
    	if (!f.exists() || !f.isFile())
    		throw new RuntimeException(new FileNotFoundException(f.getAbsolutePath()));
    	
    	Properties p = new Properties();
    	FileInputStream pIn = new FileInputStream(f);
    	try {
    		p.load(pIn);
    	} finally {
    		pIn.close();
    	}
    	return p;
    }
    
    
    /**
     * Initialize the map used to update widget URLs.
     */
    private void initializeUrlMap() {
        final String mm20Dir = Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.root");
    
        File mm20File = new File(mm20Dir, URL_MAP_LOCATION);
        if (!mm20File.exists())
            throw new RuntimeException(new FileNotFoundException(mm20File.getAbsolutePath()));
        
        try {
            FileInputStream urlIn = new FileInputStream(mm20File);
            try {
                _widgetUrlMap.loadFromXML(urlIn);
            } finally {
                urlIn.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Retrieve the xml documentContent.
     * @return the xml documentContent for the document
     */
    public String getUpdatedXml() {
        return _updatedXml;
    }
    
    public boolean getUpdated() {
        return _isUpdated; 
    }
    
    public String getMetaData() {
        return _metadata;
    }
    
    public Map<String, String> getMetaDataMap() {
        return _metadataMap;
    }
    
    /**
     * Returns true if the _fragmentContent is using freeform layout, otherwise false.
     * @return boolean true if using freeform layout otherwise false.
     */
    protected boolean isFreeFormLayout() {
        // Matches "layout : freeForm" anywhere in the content, ignoring case, with optional
        // whitespace around the colon. Freeform is tested first, so content matching both patterns
        // counts as freeform.
        String findLayout=".*layout[\\s]*:[\\s]*freeForm.*";
        Pattern layoutPattern = Pattern.compile(findLayout, Pattern.CASE_INSENSITIVE);
        Matcher matcher = layoutPattern.matcher(_fragmentContent);
        return matcher.find();
    }
    
    /**
     * Returns true if the _fragmentContent is using columnLayout layout.
     * @return boolean true if using columnLayout layout otherwise false.
     */
    protected boolean isColumnLayout() {
        String findLayout=".*layout[\\s]*:[\\s]*columnlayout.*";
        Pattern layoutPattern = Pattern.compile(findLayout, Pattern.CASE_INSENSITIVE);
        Matcher matcher = layoutPattern.matcher(_fragmentContent);
        return matcher.find();
    }

    /**
     * Run the conversion process of node-based content to xml-based content for a single fragment.
     * @return boolean true if any conversions were needed, otherwise false
     */
    public boolean update( Map<String,String> metaData )
    {
        // if the fragment is empty, just return
        if(_fragmentContent == null || _fragmentContent.equals("") )
            return false;

        // check if the fragment _layoutType, so that we know which parse routine to call
        if (isFreeFormLayout()) {
            _layoutType = LAYOUT_FREEFORM;
        } else if (isColumnLayout()) {
            _layoutType = LAYOUT_COLUMN;
        } else {
            _layoutType = LAYOUT_OTHER;
        }
        
        // build _updatedXml only once
        if(_updatedXml != null)
            return false;
        
        // checking _fragmentDoc
        writeDebugContent(true);
        
        // get all widgets 
        NodeList widgetList = getWidgets();
        
        // prepare widget title cache for the handling event names 
        trackWidgetIds(widgetList);
        
        // handle metadata
        handleMetadata();
        
        // convert and handle each widget
        handleWidgets(widgetList, metaData);
        
        // convert the xml widget Nodes back to HTML
        _updatedXml = "";
        // Only the top-level /root/span widgets are written back, each followed by a newline, plus
        // one trailing newline.
        if (widgetList != null) {
            for (int w = 0; w < widgetList.getLength(); w++) {
                _updatedXml += FragmentUtils.convertNodeToHtml(widgetList.item(w)) + "\n";
            }
            _updatedXml += "\n";
        }
        
        writeDebugContent(false);
        
        // This is set whenever the conversion ran, even if no widget actually changed.
        _isUpdated = true;
        
        return true;
    }

    
    /** handle metadata */
    private void handleMetadata() {
    	
    	// handle metadata of fragments
    	if (_metadata != null && _metadata.length() > 0) {
        	
            Document metaDoc = null;
            InputStream is = null;
            try {
                is = new ByteArrayInputStream(_metadata.getBytes("UTF-8"));
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                // These settings stop the metadata parser from resolving external entities or
                // loading an external DTD.
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setExpandEntityReferences(false);
                DocumentBuilder builder = dbf.newDocumentBuilder();
                metaDoc = builder.parse(is);
            } catch (ParserConfigurationException e) {
                e.printStackTrace();            
                throw new RuntimeException(e);
            } catch (SAXException e) {
                e.printStackTrace();            
                throw new RuntimeException(e);
            } catch (IOException e) {
                e.printStackTrace();            
                throw new RuntimeException(e);
            }
            
            boolean metaChanged = false;
            String layoutAttributes = null;
            NodeList metaNodes = metaDoc.getElementsByTagName("metadata");
            
            // look for the node
            for (int i = 0; i < metaNodes.getLength(); i++) {
                Element m = (Element)metaNodes.item(i);
                // Only the first "LayoutWidgetAttributes" node is used, and its name is compared
                // ignoring case.
                if ("LayoutWidgetAttributes".equalsIgnoreCase(m.getAttribute("name"))) {
                    metaChanged = true;
                    layoutAttributes = m.getTextContent();
                    break;
                }
            }
            
            // insert the missing metadata nodes
            if (metaChanged && layoutAttributes != null) {
            	Map<String, String> layoutData = FragmentUtils.parseLayoutData(layoutAttributes);
                // The parsed layout entries are appended as new metadata elements under the
                // document's first child.
                Element root = (Element)metaDoc.getFirstChild();
            	Iterator<Map.Entry<String, String>> ldIter = layoutData.entrySet().iterator();
            	while (ldIter.hasNext()) {
            		Element m = metaDoc.createElement("metadata");
            		Map.Entry<String, String> ld = ldIter.next();
            		String name = ld.getKey();
            		String value = ld.getValue();
            		m.setAttribute("name", name);
            		m.setTextContent(value);
            		root.appendChild(m);
            	}
            	// set the updated stringyfied metadata
                _metadata = FragmentUtils.convertNodeToXml(metaDoc);
            }
    	}
    	
    	
    	// handle metadata of an initial fragment (created from browsing)
    	if (_metadataMap != null && _metadataMap.size() > 0) {
            String layoutAttributes = _metadataMap.get("LayoutWidgetAttributes");
            if (null != layoutAttributes) {
                Map<String, String> layoutData = FragmentUtils.parseLayoutData(layoutAttributes);
                for (Map.Entry<String, String> ld : layoutData.entrySet()) {
                	String name = ld.getKey();
                	String value = ld.getValue();
                	// Parsed layout entries overwrite any existing keys of the same name in the
                	// caller's map.
                	_metadataMap.put(name, value);
                }
            }
    	}
    }
    
    /**
     * Locate all widgets in the fragment. 
     * Look for <span> tags that are the first child under <root>
     */
    private NodeList getWidgets() {
        // first, just locate the widgets (as <span/> tags)
        NodeList widgetListTmp = runXpath( _fragmentDoc, ("/" + ROOT + "/span") );
        if (widgetListTmp != null)
            widgetListTmp.getLength();
        
        return widgetListTmp;
    }
    
    /**
     * Go through the list of widgets and do updates where necessary
     * @param widgetList
     */
    private void handleWidgets(NodeList widgetList, Map<String, String> metaData) {
        if (widgetList == null)
            return;
        
        // handle each widget individually
        for (int n = 0; n < widgetList.getLength(); n++) {
            Node widgetNode = widgetList.item(n);
            assert (widgetNode instanceof Element);
            
            Element widgetElement = (Element)widgetNode;
            
            handleWidget(widgetElement, metaData);
        }
    }
    
    /**
     * Handle a single widget.
     * @param widgetElement
     * @param metaData
     */
    private void handleWidget(Element widgetElement, Map<String, String> metaData) {
        // handle event names
        handleEventNames(widgetElement);

        // handle URL changes
        handleUrlChanges(widgetElement);
        
        // handle layout changes
        handleLayoutChanges(widgetElement);
    }
    
    
    /**
     * Makes sure that widgets in a column layout carry row data in their layoutdata attribute.
     * @param widget
     */
    private void handleLayoutChanges(Element widget) {
        if (LAYOUT_COLUMN.equals(_layoutType)) {
            // make sure that the row data is set in the layoutdata
            String layoutData = widget.getAttribute("layoutdata");
            // Column-layout widgets without ";row:" get row 1 appended, so "column:2" becomes
            // "column:2;row:1;". Empty layoutdata is left as is.
            if (layoutData != null && layoutData.length() > 0 && layoutData.indexOf(";row:") == -1) {
                widget.setAttribute("layoutdata", layoutData + ";row:" + 1 + ";");
            }
        }
    }

    /**
     * Renames the source and target events of the widget's received events
     * according to the event map.
     * @param widget
     */
    private void handleEventNames(Element widget) {
        String widgetId = widget.getAttribute("id");
        ArrayList<Node> sourceEvents = new ArrayList<Node>();
        ArrayList<Node> targetEvents = new ArrayList<Node>();
        
        // each received event needs exactly one source and one target event
        NodeList eventList = runXpath(widget, "./span");
        for (int i = 0; i < eventList.getLength(); i++) {
            Node eventNode = eventList.item(i);
            if (eventNode instanceof Element) {
                Element eventElement = (Element)eventNode;
                if (eventElement.getAttribute("class").equals("mm_ReceivedEvent")) {
                    NodeList sourceList = runXpath(eventElement, "./a");
                    if (sourceList != null && sourceList.getLength() == 1) {
                        sourceEvents.add(sourceList.item(0));
                    } else {
                        System.out.println("Unexpected error: no source event for: " + widgetId);
                        return;
                    }
                    NodeList targetList = runXpath(eventElement, "./span");
                    if (targetList != null && targetList.getLength() == 1) {
                        targetEvents.add(targetList.item(0));
                    } else {
                        System.out.println("Unexpected error: no target event for: " + widgetId);
                        return;
                    }
                }
            }
        }
        if (sourceEvents.size() == 0 && targetEvents.size() == 0) {
            return;
        }
        if (sourceEvents.size() != targetEvents.size()) {
            System.out.println("Unexpected error: event quantity mismatch for widget: " + widgetId);
            return;
        }
        
        // handle each of the source events
        for (Node xn : sourceEvents) {
            assert (xn instanceof Element);
            Element handlerNode = (Element)xn;
            // The class checks run inside the renaming loop. Source events handled before a bad
            // one keep their new names, and no target events are renamed.
            if (!"mm_SourceEvent".equals(handlerNode.getAttribute("class"))) {
                System.out.println("Unexpected error: source event is not a mm_SourceEvent in: " + widgetId);
                return;
            }
            // Drops the first character of the href, so "#w2" becomes "w2", the widget id used to
            // look up the source widget's title.
            String href = handlerNode.getAttribute("href").substring(1);
            String title = _widgetTitleMap.get(href);
            String oldEventName = handlerNode.getTextContent();
            String newEventName = getUpdatedEvent(title, oldEventName);
            handlerNode.setTextContent(newEventName);
        }
        
        // handle each of the target events
        for (Node xn : targetEvents) {
            assert (xn instanceof Element);
            Element handlerNode = (Element)xn;
            if (!"mm_TargetEvent".equals(handlerNode.getAttribute("class"))) {
                System.out.println("Unexpected error: target event is not a mm_TargetEvent in: " + widgetId);
                return;
            }
            String oldEventName = handlerNode.getTextContent();
            // A target event belongs to this widget, so it is renamed using this widget's own
            // title.
            String newEventName = getUpdatedEvent(_widgetTitleMap.get(widgetId), oldEventName);
            handlerNode.setTextContent(newEventName);
        }
    }
    
    /**
     * The first row matching both title and old name wins. Names with no matching row come back
     * unchanged.
     */
    private String getUpdatedEvent(String title, String oldEventName) {
        for (String[] ee : _eventMap) {
            if (ee[0].equals(title) && ee[1].equals(oldEventName)) {
                return ee[2];
            }
        }
        return oldEventName;
    }
    
    private void initializeEventMap() {
        final String mm20Dir = Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.root");
    
        File mm20File = new File(mm20Dir, EVENT_MAP_LOCATION);
        _eventMap = new ArrayList<String[]>();
        String title = null;

        try {
            BufferedReader in = new BufferedReader(new FileReader(mm20File));
            // The first line is a header and is always skipped. A line counts as a comment only
            // when "#" is in column 0.
            String inputLine = in.readLine(); // skip the header line
            inputLine = in.readLine();
            while (inputLine != null) {
            	if (inputLine.trim().equals("") || inputLine.indexOf("#") == 0
            			|| inputLine.indexOf(",", inputLine.indexOf(",") + 1) < 0) {
            		// skip empty lines, comments and rows with fewer than two commas
            	} else {
                	// A row is "title,sourceEvent,targetEvent". The target is everything after the
                	// second comma, so it may itself contain commas. For example, "T1,a,b"
                	// followed by ",c,d" gives {T1,a,b} and {T1,c,d}.
                	int cma = inputLine.indexOf(",");
                	int cmz = inputLine.indexOf(",", cma + 1);
                    String oldTitle = inputLine.substring(0, cma);
                    // an empty title column reuses the previous title
                    if (oldTitle != null && !oldTitle.equals("")) {
                        title = oldTitle;
                    }
                    String sourceEvent = inputLine.substring(cma + 1, cmz);
                    String targetEvent = inputLine.substring(cmz + 1);

                	_eventMap.add(new String[] {title, sourceEvent, targetEvent});
            	}
                inputLine = in.readLine();
            }
            in.close();
        } catch (FileNotFoundException e) {
            System.out.println("Cannot find event map at: " + mm20File.getPath());
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } 

        System.out.println("Using widget event map:");
        for (String[] ee : _eventMap) {
            System.out.println("  " + ee[0] + ": " + ee[1] + " -> " + ee[2]);
        }
    }
    
    /**
     * This routine collects the titles of all widgets for easy retrieval 
     * the handleEventNames processing.
     * @param widgetList NodeList of the widgets in the source HTML
     */
    private void trackWidgetIds(NodeList widgetList) {
        if (widgetList == null)
            return;
        
        // handle each widget individually
        for (int n = 0; n < widgetList.getLength(); n++) {
            Node widgetNode = widgetList.item(n);
            assert (widgetNode instanceof Element);
            Element widgetElement = (Element)widgetNode;

            String widgetId = widgetElement.getAttribute("id");
            NodeList titleList = runXpath(widgetElement, "./a");
            if (titleList != null && titleList.getLength() == 1) {
                Element linkNode = (Element)titleList.item(0);
                if ("mm_Definition".equals(linkNode.getAttribute("class"))) {
                    String href = linkNode.getAttribute("href");
                    // The value stored per widget id is the href of its mm_Definition link. This
                    // is the value compared with the first column of the event map.
                    _widgetTitleMap.put(widgetId, href);
                }
            } else {
                // A widget without exactly one direct <a> ends tracking. Widgets after it get no
                // entry, so their event names are looked up with a null title and stay unchanged.
                System.out.println("Unexpected error: no definition for widget: " + widgetId);
                return;
            }
        }
    }

    
    /**
     * Run the specified XPath on the specified node (assuming it is an Element)
     * @param node The node on which XPath runs (should be Element)
     * @param path The XPath
     * @return NodeList list of the nodes identified by the XPath
     */
    private NodeList runXpath(Node node, String path) {
        NodeList xpathList = null;
        if (node != null && path != null) {
            try {
                xpathList = XPathAPI.selectNodeList(node, path);
            } catch (TransformerException e) {
                e.printStackTrace();
                // An XPath error is printed and reported as null rather than thrown.
                return null;
            }
        }
        return xpathList;
    }

    
    /**
     * These routines update internal locations and handle URL changes for the 
     * title, content, and feedUrl attributes
     * @param widget
     */
    private void handleUrlChanges(Element widget) {
    	
        // handle <a href= "">Content</a>  for widget title, content and fields in edit-mode
    	// (sort of a catch all for content, title and fields)
        NodeList eles = runXpath(widget, ".//a");
        for (int i = 0; i < eles.getLength(); i++) {
            if (!(eles.item(i) instanceof Element))
                continue;
            
            Element e = (Element)eles.item(i);
            String c = e.getTextContent();
            String h = e.getAttribute("href");
            if ((c != null && c.length() > 0) || (h != null && h.length() > 0)) {
                // Base URLs are rewritten first, so widget URL map keys are matched against
                // already updated text.
                c = updateBaseUrl(c);
                if (!c.equals(e.getTextContent())) {
                    e.setTextContent(c);
                }
                h = updateBaseUrl(h);
                if (!h.equals(e.getAttribute("href"))) {
                    e.setAttribute("href", h);
                }
                // Each widget URL map key replaces only its first occurrence in the text and in
                // the href.
                for (Iterator<?> iter = _widgetUrlMap.keySet().iterator(); iter.hasNext(); ) {
                    String oldUrl = (String)iter.next();
                    String newUrl = (String)_widgetUrlMap.get(oldUrl);
                    if (c.indexOf(oldUrl) > -1) {
                        c = c.replaceFirst(Pattern.quote(oldUrl), Matcher.quoteReplacement(newUrl));
                        e.setTextContent(c);
                    }
                    if (h.indexOf(oldUrl) > -1) {
                        h = h.replaceFirst(Pattern.quote(oldUrl), Matcher.quoteReplacement(newUrl));
                        e.setAttribute("href", h);
                    }
                }
            }
        }
        
        // handle <span><a href="#feedURL" class="mm_item">Content</a></span> for FeedURL
        NodeList anchorList2 = runXpath(widget, "./span/a");
        for (int i = 0; i < anchorList2.getLength(); i++) {
            if (!(anchorList2.item(i) instanceof Element))
                continue;
            Element item = (Element)anchorList2.item(i);
            String c = item.getTextContent();
            String h = item.getAttribute("href");
            String classname = item.getAttribute("class");
            if ("#feedURL".equals(h) && "mm_item".equalsIgnoreCase(classname)) {
                 // Feed URL content is JSON-like. It is replaced by just its decoded "URL" value,
                 // with the base URL rewritten.
                 item.setTextContent(updateBaseUrl(parseUrlFromContent(c)));
            }
        }
    }
    

    /** check if the url contains any base url */
    private String updateBaseUrl(String url) {
    	String newUrl = url;
    	// Strings of 6 characters or fewer are returned unchanged.
    	if (url != null && url.length() > 6) {
	    	Iterator<Object> i = _baseUrlMap.keySet().iterator();
	    	while (i.hasNext()) {
	    		String k1 = (String)i.next();
	    		String k2 = _baseUrlMap.getProperty(k1);
	    		// A key must start the trimmed URL. Once one matches, every occurrence of that key
	    		// is replaced, and no further keys are tried. Properties iteration order decides
	    		// which key is tried first.
	    		if (url.trim().indexOf(k1) == 0) {
	    			newUrl = url.replace(k1, k2);
	    			break;
	    		}
	    	}
    	}
    	return newUrl;
    }
    

    /**
     * Parse the content field. There should be a simple JSON string in which the values we want will be in the "URL" field.
     * @param content JSON-ish string
     * @return URL portion needed for the feed URL
     */
    private String parseUrlFromContent(String content) {
        Map<String, String> parsed = FragmentUtils.convertJSONStringToMap(content);
        String url = parsed.get("URL");
        // Without a "URL" field, the content is returned as is.
        if (url == null)
            return content;
        try {
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // If decoding fails, the undecoded value is returned.
            return url;
        }
        return url;
    }
    
    /**
     * @return the _baseUrlMap
     */
    public static Properties getBaseUrlMap() {
        // Returns the shared static map itself, so a caller's changes affect every instance.
        return _baseUrlMap;
    }

    /**
     * @return the _widgetUrlMap
     */
    public static Properties getWidgetUrlMap() {
        // Returns the shared static map itself, so a caller's changes affect every instance.
        return _widgetUrlMap;
    }
    
    /**
     * Called before and after conversion, and does nothing here.
     */
    protected void writeDebugContent(boolean b) {
        // we do not need this during production 
    }
}
