/*
 * Upgrades the pages stored on a hub by downloading each page's resource feed, rewriting the HTML
 * fragment inside it, and uploading the changed page entry back. start drives the flow: it fetches
 * the page list Atom feed, collects every downloadURL, and for each one downloads the resource and
 * passes it through upgradeResource. When that yields XML, it rebuilds the page's entry with
 * buildPutString and PUTs it to the entry's self link. upgradeFragment unpacks the base64 zip held
 * in the resource's third entry, lets FragmentUpdater20 rewrite the HTML, and packs it back. All
 * requests share the cookie and the connection setup from getURLConnection, and trace appends each
 * step to a file that the constructor deletes first.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v20;

import com.ibm.mm.framework.util.io.base64.Base64InputStream;
import com.ibm.mm.framework.util.io.base64.Base64OutputStream;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.HubUpgrader;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import javax.xml.transform.TransformerException;

import org.apache.xerces.parsers.DOMParser;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HubUpgrader20 implements HubUpgrader
{
    /**
     * Base address of the hub; start appends the page list query to it.
     */
    private final String hubUrl;
    /**
     * Sent unchanged as the Cookie header on every GET and PUT.
     */
    private final String cookie;
    private final DOMParser parser;
    /**
     * Tracing is on while this is non-null; the constructor always sets it.
     */
    private       String debugFile = null;
	
    public HubUpgrader20(String hubUrl, String cookie)
    {
        this.hubUrl = hubUrl;
        this.cookie = cookie;
        parser = new DOMParser();
        // Namespace processing is turned off on this parser; failures to set the feature are only
        // printed, so construction still succeeds.
        try {
			parser.setFeature("http://xml.org/sax/features/namespaces", false);
		} catch (SAXNotSupportedException e) {
			e.printStackTrace();
		} catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		}
        
        debugFile = "hubUpgradeTrace.txt";
        // Clear the debug file, if there is one
        if (debugFile != null) {
            // Deleting the old trace here lets trace append from an empty file for this run.
            File f = new File("hubUpgradeTrace.txt");
            f.delete();
        }

    }
    
	public void start() throws IOException
	{
		// The whole feed is read into memory before parsing; a failed request throws IOException
		// out of start.
		String pageListXml = httpGet(hubUrl + "/atom?collection=pages");
		trace("pageListXml: " + pageListXml);
		Document pageListDoc = FragmentUtils.parseDOM(pageListXml);
		// A feed that cannot be parsed ends the run quietly without touching any page.
		if (null == pageListDoc) return;
		
		List<Node> downloadUrls = parsePageList(pageListDoc);
		if (null == downloadUrls) return;
		
		for (Node downloadUrlNode : downloadUrls)
		{
			// The element's text is the full URL of the page's resource feed.
			String url = downloadUrlNode.getTextContent();
			
			trace("Downloading URL: " + url);
			String resourceXml = httpGet(url);
			trace("Retrieved resource: " + resourceXml);
			
			String newResourceXml = upgradeResource(resourceXml);
			if (null == newResourceXml)
			{
				// Skipped when the resource could not be parsed or the fragment updater reported
				// no change; nothing is uploaded for it.
				System.out.println("Skipped node: " + url);
				continue;
			}
			System.out.println("Updated node: " + url);
			trace("New resource XML: " + newResourceXml);
			
			// Walks up from downloadURL through mashuppage and content to the entry element that
			// owns it.
			Node resourceEntryNode = downloadUrlNode.getParentNode().getParentNode().getParentNode();
			// Takes the sixth child node of the entry, which must be an Element carrying the href
			// that the PUT goes to.
			Node selfLinkNode = resourceEntryNode.getChildNodes().item(5);
			assert(selfLinkNode instanceof Element);
			String selfURL = ((Element)selfLinkNode).getAttribute("href");
			
			trace("Uploading to: " + selfURL);
			// buildPutString edits this entry inside pageListDoc in place; the other entries were
			// collected earlier and are reached through their own nodes, so they are unaffected.
			String putString = buildPutString(pageListDoc, resourceEntryNode, newResourceXml);
			trace("Upload request: " + putString);
			String putResult = httpPut(putString, selfURL);
			trace("Upload result: " + putResult);
		}
	}
	
	/*
	 * Append some text to the debug trace file when tracing is enabled, otherwise do nothing
	 */
	private void trace(String msg)
	{
		if (null != debugFile)
		{
			try {
				// The file is opened in append mode and closed on every call, so each message is
				// on disk even if the run later fails.
				FileWriter fw = new FileWriter("hubUpgradeTrace.txt", true);
				BufferedWriter bw = new BufferedWriter(fw);
				bw.write(msg + "\n\n");
				bw.close();
			} catch (Exception e) {
				// Trace failures are reported and swallowed so that they never stop the upgrade.
				System.out.println("Error writing debug output");
				e.printStackTrace();
			}
		}
	}
	
	private String httpGet(String urlString) throws IOException
	{
		HttpURLConnection connection = getURLConnection(urlString);
		connection.setRequestMethod("GET");
        connection.setRequestProperty("Cookie", cookie);
        
        // readConnection sends the request, reads the full body and disconnects.
        return readConnection(connection);
	}
	
	private String httpPut(String putString, String urlString) throws IOException
	{
		HttpURLConnection connection = getURLConnection(urlString);
		connection.setRequestMethod("PUT");
        connection.setRequestProperty("Cookie", cookie);
        // Output must be enabled before getOutputStream can be called for the request body.
        connection.setDoOutput(true);
        OutputStream output = connection.getOutputStream();
        // The body is sent, and readConnection reads the response, as UTF-8.
        output.write(putString.getBytes("UTF-8"));
        output.flush();
 
		return readConnection(connection);
	}
	
	private String readConnection(HttpURLConnection connection) throws IOException
	{
        // For error status codes HttpURLConnection throws here, so a failed request surfaces as
        // IOException to the caller.
        InputStream input = connection.getInputStream();
        int n = 0;
        byte buf[] = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Copies the body in 1024-byte chunks until end of stream, so responses of any length are
        // kept whole.
        while ((n = input.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        bos.flush();
        // Decodes only after all bytes are collected, so a multi-byte UTF-8 character split across
        // chunks is still read correctly.
        String retval = bos.toString("UTF-8");
        connection.disconnect();
		return retval;
	}
	
	private HttpURLConnection getURLConnection(String url) throws IOException
	{
		URL myURL = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) myURL.openConnection();
		if (connection instanceof HttpsURLConnection)
		{
			configSSL((HttpsURLConnection) connection);             
		}
        // Caching is disabled so every request reaches the hub instead of reusing an earlier
        // response.
        connection.setDefaultUseCaches(false);
        connection.setUseCaches(false);
       
        // Waits up to 100 seconds for data on a read before timing out.
        connection.setReadTimeout(100000);
       
        // Builds a Date header in English day and month names with the time in GMT, whatever the
        // local locale and time zone are.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date now = new Date();
        connection.setRequestProperty("Date", sdf.format(now));
        return connection;
	}
	
	private void configSSL(HttpsURLConnection connection)
	{
        X509TrustManager x509trustManager = new X509TrustManager() {
                       
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
                        public X509Certificate[] getAcceptedIssuers() {
                                return null;
                        }
        };
        
        TrustManager[] trustManagerArray = {x509trustManager};

        // Use the default SSL context; the trust manager above is not installed
        SSLContext sslContext;
		try
		{
			// The default context uses the JVM's configured trust settings; any failure is
			// rethrown unchecked, so start stops instead of continuing without a socket factory.
			sslContext = SSLContext.getInstance("Default");
	        connection.setSSLSocketFactory(sslContext.getSocketFactory());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/*
	 * Get the pages list from the feed
	 */
	private List<Node> parsePageList(Document doc)
	{
		// The path uses no namespace prefixes and starts at the document root; null is returned
		// only when XPath evaluation fails, and an empty list when nothing matches.
		NodeList nodes = runXpath(doc, "/feed/entry/content/mashuppage/downloadURL");
		if (null == nodes) return null;
		ArrayList<Node> nodeList = new ArrayList<Node>();
		// The matches are copied into a List so start can iterate them with a for-each loop.
		for (int i = 0; i < nodes.getLength(); i ++)
			nodeList.add(nodes.item(i));
		return nodeList;
	}
	
	private NodeList runXpath(Node node, String xpathExpression)
	{
        NodeList nodes = null;
        try {
			// Evaluation errors are printed and turned into null; callers that call item(0)
			// directly rely on the expression always evaluating.
			nodes = XPathAPI.selectNodeList(node, xpathExpression);
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
        return nodes;		
	}
	
	/*
	 * Upgrades the given resource XML to a fragment ATOM representation.
	 * Returns null if the resource could not be parsed or was not updated.
	 */
	private String upgradeResource(String resourceAtomXml) throws IOException
	{
		Document resourceDoc = FragmentUtils.parseDOM(resourceAtomXml);
		if (null == resourceDoc) return null; // error with one of the resources
		FragmentUpdater20 updater = upgradeFragment(resourceDoc);
        // A null updater means the zipped content was missing or unreadable, and a false flag
        // means nothing changed; both cause the resource to be skipped.
        if (updater == null || !updater.getUpdated())
            return null;
		// Extract required values from resource doc
		String titleStr = runXpath(resourceDoc, "/feed/entry[1]/title").item(0).getTextContent();
		String updatedStr = runXpath(resourceDoc, "/feed/updated").item(0).getTextContent();
		// Strips the fixed prefix, so "resource:id:abc" gives "abc", which then forms
		// "fragment:id:abc".
		String resourceId = runXpath(resourceDoc, "/feed/id").item(0).getTextContent().substring("resource:id:".length());
		Node selfUrlNode = runXpath(resourceDoc, "/feed/link").item(0);
		assert(selfUrlNode instanceof Element);
		String selfUrlWithUri = ((Element)selfUrlNode).getAttribute("href");
		String baseUrl = selfUrlWithUri.substring(0, selfUrlWithUri.indexOf("?"));
		
		//
		// Create a new <atom:entry> element in the resource doc and
		// populate it with info from the resource doc.  The namespace 
		// prefixes are boilerplate strings.
		//
		Element entryElement = resourceDoc.createElement("atom:entry");
		// The new entry goes before the last child of the root element, so that last child stays
		// at the end.
		Node lastFeedNode = resourceDoc.getFirstChild().getLastChild();
		resourceDoc.getFirstChild().insertBefore(entryElement, lastFeedNode);
		
		Element idElement = resourceDoc.createElement("atom:id");
		idElement.setTextContent("fragment:id:" + resourceId);
		entryElement.appendChild(idElement);
		
		Element titleElement = resourceDoc.createElement("atom:title");
		titleElement.setTextContent(titleStr);
		entryElement.appendChild(titleElement);
		
		Element updatedElement = resourceDoc.createElement("atom:updated");
		updatedElement.setTextContent(updatedStr);
		entryElement.appendChild(updatedElement);

		//
		// Create the <atom:content> element which wraps the fragment XML
		//
		Element contentElement = resourceDoc.createElement("atom:content");
		contentElement.setAttribute("type", "application/xml");
		entryElement.appendChild(contentElement);
		// The fragment element is left empty
		Element fragmentElement = resourceDoc.createElement("model:fragment");
		contentElement.appendChild(fragmentElement);

		//
		// Add the <atom:link> elements
		//
		Element linkElement = resourceDoc.createElement("atom:link");
		linkElement.setAttribute("href", baseUrl +
                                         "?uri=fragment-media:id:" +
                                         resourceId +
                                         "/index.html");
		linkElement.setAttribute("rel", "edit-media");
		linkElement.setAttribute("type", "application/atom+xml");
		entryElement.appendChild(linkElement);
		
		linkElement = resourceDoc.createElement("atom:link");
		linkElement.setAttribute("rel", "alternate");
		linkElement.setAttribute("href", baseUrl +
                                         "?uri=fragment-media:id:" +
                                         resourceId +
                                         "/index.html");
		linkElement.setAttribute("type", "text/html");
		linkElement.setAttribute("model:rel", "media");
		entryElement.appendChild(linkElement);
		
		linkElement = resourceDoc.createElement("atom:link");
		linkElement.setAttribute("rel", "alternate");
		linkElement.setAttribute("href", baseUrl +
                                         "?uri=fragment-media:id:" + 
                                         resourceId +
                                         "/index.html");
		linkElement.setAttribute("type", "application/atom+xml");
		linkElement.setAttribute("model:rel", "media-link");
		entryElement.appendChild(linkElement);
		
		linkElement = resourceDoc.createElement("atom:link");
		linkElement.setAttribute("href", baseUrl +
                                         "?uri=fragment:id:" +
                                         resourceId);
		linkElement.setAttribute("rel", "self");
		linkElement.setAttribute("type", "application/atom+xml");
		entryElement.appendChild(linkElement);

		linkElement = resourceDoc.createElement("atom:link");
		linkElement.setAttribute("href", baseUrl +
                                         "?uri=fragment:id:" +
                                         resourceId);
		linkElement.setAttribute("rel", "edit");
		linkElement.setAttribute("type", "application/atom+xml");
		entryElement.appendChild(linkElement);

		// Serializes the whole feed: the original entries, the rewritten content and the new
		// fragment entry together.
		return FragmentUtils.convertNodeToXml(resourceDoc);
	}
	
	private FragmentUpdater20 upgradeFragment(Document resourceDoc) throws IOException
    {
		FragmentUpdater20 retval = null;
		// The path is relative to the document node and selects the content of the third entry;
		// anything other than exactly one match skips the resource.
		NodeList b64content = runXpath(resourceDoc, "feed/entry[3]/content");
		if (null == b64content || b64content.getLength() != 1) return null;
		
		Node contentNode = b64content.item(0);		
		String html = unzip(contentNode.getTextContent());
		if (null == html) return null;
		
		// Wrapping in a single root lets HTML with several top-level elements be parsed as one
		// document.
		html = "<root>" + html + "</root>";
		
		Document doc = FragmentUtils.parseDOMFromHtml(html);
		if (null == doc) return null;
		
		retval = new FragmentUpdater20(doc, html, null, null);
		// update receives an empty map and reports whether it changed the document.
		boolean updated = retval.update(Collections.emptyMap());
		if (updated)
			contentNode.setTextContent(zip(retval.getUpdatedXml()));
		
		return retval;
	}
	
	private String buildPutString(Document doc, Node resourceAtomNode, String newResourceXml) throws IOException
	{
		assert(resourceAtomNode instanceof Element);
		
		((Element)resourceAtomNode).setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		
		// Remove the links, summary and updated timestamp of the entry
		NodeList linkElems = runXpath(resourceAtomNode, "./link");
		for (int i = 0; i < linkElems.getLength(); i ++)
			resourceAtomNode.removeChild(linkElems.item(i));
		// Each child removed from here on must exist in the entry, because item(0) is used without
		// a check.
		Node summaryElem = runXpath(resourceAtomNode, "./summary").item(0);
		resourceAtomNode.removeChild(summaryElem);
		Node updatedElem = runXpath(resourceAtomNode, "./updated").item(0);
		resourceAtomNode.removeChild(updatedElem);
		
		Node mashupPageNode = runXpath(resourceAtomNode, "./content/mashuppage").item(0);
		// Remove the page statistics and download nodes
		mashupPageNode.removeChild(runXpath(mashupPageNode, "./rating").item(0));
		mashupPageNode.removeChild(runXpath(mashupPageNode, "./useCount").item(0));
		mashupPageNode.removeChild(runXpath(mashupPageNode, "./dateModified").item(0));
		mashupPageNode.removeChild(runXpath(mashupPageNode, "./numComments").item(0));
		mashupPageNode.removeChild(runXpath(mashupPageNode, "./categories").item(0));
		mashupPageNode.removeChild(runXpath(mashupPageNode, "./downloads").item(0));
		mashupPageNode.removeChild(runXpath(mashupPageNode, "./downloadURL").item(0));
		
		// Add a <catalog:documentation> and a <catalog:archive> node
		Node docURLNode = runXpath(mashupPageNode, "./documentationURL").item(0);
		
		Element documentationElement = doc.createElement("catalog:documentation");
		documentationElement.setAttribute("xmlns:catalog", "http://www.ibm.com/xmlns/atom/opensearch/mashuppage/1.0/");
		// The documentation element is placed just before documentationURL, or appended at the end
		// when that node is absent.
		mashupPageNode.insertBefore(documentationElement, docURLNode);
		
		String resourceName = runXpath(mashupPageNode, "./name").item(0).getTextContent();
		Element resourceElem = doc.createElement("catalog:archive");
		resourceElem.setAttribute("mimetype", "application/xml");
		// The archive file name is the page name plus ".xml", e.g. "Sales" becomes "Sales.xml".
		resourceElem.setAttribute("filename", resourceName + ".xml");
		resourceElem.setAttribute("xmlns:catalog", "http://www.ibm.com/xmlns/atom/opensearch/mashuppage/1.0/");
		// The whole upgraded resource feed travels base64-encoded inside the archive element.
		resourceElem.setTextContent(base64encode(newResourceXml.getBytes("UTF-8")));
		mashupPageNode.appendChild(resourceElem);
		
		// Move the permission node to the end
		Node permission = runXpath(mashupPageNode, "./permission").item(0);
		// Removing and re-appending permission makes it the last child, after the new archive
		// element.
		mashupPageNode.removeChild(permission);
		mashupPageNode.appendChild(permission);
		
		return FragmentUtils.convertNodeToXml(resourceAtomNode);
	}
	
	private String zip(String html) throws IOException
	{
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(ostream);
		// The archive always holds one entry named index.html, the name that unzip looks for.
		ZipEntry ze = new ZipEntry("index.html");
		
		zos.putNextEntry(ze);
		zos.write(html.getBytes("UTF-8"));
		zos.closeEntry();
		// Closing the zip stream writes the archive's trailing directory, so the byte array is
		// only complete after this call.
		zos.close();
		ostream.close();
		
		return base64encode(ostream.toByteArray());
	}
	
	private String base64encode(byte[] bytes) throws IOException
	{
		ByteArrayOutputStream ostream = new ByteArrayOutputStream();
		Base64OutputStream zostream = new Base64OutputStream(ostream);
		// CR output is disabled on the encoder before any bytes are written.
		zostream.setUseCR(false);
		zostream.write(bytes);
		// Flushing pushes the encoded bytes into ostream before its contents are read; base64 text
		// is plain ASCII, so it decodes as US-ASCII.
		zostream.flush();
		return ostream.toString("US-ASCII");
	}
	
	private String unzip(String base64encoded) throws IOException
	{
        // Decodes in a chain: ASCII text to base64 decoding to zip reading, all in memory.
        ByteArrayInputStream bistream = new ByteArrayInputStream(base64encoded.getBytes("US-ASCII"));
        Base64InputStream b64stream = new Base64InputStream(bistream);
        ZipInputStream zistream = new ZipInputStream(b64stream);

        ZipEntry entry = null;
        // Skips entries until one named index.html in any letter case is found.
        while (null != (entry = zistream.getNextEntry()) && !entry.getName().equalsIgnoreCase("index.html"))
        	zistream.closeEntry();
        // An archive without index.html yields null, which upgradeFragment treats as nothing to
        // upgrade.
        if (entry == null) return null;
        
        byte[] buf = new byte[2048];
        int lengthRead = 0;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Reads the selected entry until the stream reports no more bytes and decodes it as UTF-8,
        // matching how zip writes it.
        while ((lengthRead = zistream.read(buf)) > 0)
            baos.write(buf, 0, lengthRead);
        
        return baos.toString("UTF-8");
	}
}
