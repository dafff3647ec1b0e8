/*
 * Upgrades the mashup pages stored on a hub from the 1.0 resource format to 1.1, over HTTP. start
 * fetches the page list feed, then downloads each page's resource XML. upgradeResource rewrites
 * the XML as text, then upgrades the zipped fragment inside it through FragmentUpdater10to11 and
 * adds a fragment entry. buildPutString then strips the page's list entry down and embeds the new
 * XML as a base64 archive, and httpPut sends the result back to the entry's link. Each request,
 * response and rebuilt document is appended to a trace file in the working directory.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade.v11;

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
import java.io.StringReader;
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
import java.util.Map;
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
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class HubUpgrade10to11 implements HubUpgrader {
	/**
	 * Text replacements applied in array order to the raw resource XML before it is parsed. The
	 * order matters because the second pattern is a prefix of the first: "fragment-media::id"
	 * becomes "fragment-media-zip:id:" only because the first pair runs first. Run the other way,
	 * it would become "fragment-media-zip::id". The third pair matches only this exact root tag
	 * text and swaps in a root with updated namespace declarations and an added xsi prefix.
	 */
	private static String[][] XML_REPLACEMENTS = {
		{ "fragment-media::id","fragment-media-zip:id:" },
		{ "fragment-media:","fragment-media-zip:" },
		{ "<atom:feed xmlns:atom=\"http://www.w3.org/2005/Atom\" xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" xmlns:resource=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/resource-model\" xmlns:nm=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/navigation-model\" xmlns:app=\"http://www.w3.org/2007/app\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\" xmlns:model=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements\" xmlns:fragment=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/fragment-model\">",
			"<atom:feed xmlns:atom=\"http://www.w3.org/2005/Atom\" xmlns:xhtml=\"http://www.w3.org/1999/xhtml\" xmlns:resource=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.1/resource-model\" xmlns:nm=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/navigation-model\" xmlns:fragment=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.1/fragment-model\" xmlns:app=\"http://www.w3.org/2007/app\" xmlns:thr=\"http://purl.org/syndication/thread/1.0\" xmlns:model=\"http://www.ibm.com/xmlns/prod/lotus/mashups/v1.0/model-elements\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-datatypes\">"},
	};
	
	private final String hubUrl;
	private final DOMParser parser;
	private final String cookie;
	/**
	 * A non-null value turns tracing on; the constructor always sets it.
	 */
	private String debugFile = null;
	
	public HubUpgrade10to11(String hubUrl, String cookie) {
		this.hubUrl = hubUrl;
		this.cookie = cookie;
		parser = new DOMParser();
		try {
			// Namespace processing is off, so elements keep their literal qualified names. The
			// XPath queries below match those names, and prefixed names like "atom:entry" are
			// created as plain names. The other three features stop the parser from loading
			// external entities and DTDs.
			parser.setFeature("http://xml.org/sax/features/namespaces",false);
			parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
			parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
			parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
		} catch (SAXNotSupportedException e) {
			e.printStackTrace();
		} catch (SAXNotRecognizedException e) {
			e.printStackTrace();
		}
		
		// Tracing is always on, and the previous trace file is deleted so each run starts with an
		// empty trace.
		debugFile = "hubUpgradeTrace.txt";
		
		if (debugFile != null) {
			new File("hubUpgradeTrace.txt").delete();
		}
	}

	@Override
	public void start() throws IOException {
		// The page list is parsed once, and its DOM is kept because buildPutString edits that
		// page's entry in place to build each upload body.
		String pageListXml = httpGet(hubUrl+"/atom?collection=pages");
		trace("pageListXml: "+pageListXml);
		Document resourceListDom = parseDOM(pageListXml);
		List<Node> resourceUrls = parsePageList(resourceListDom);
		// A failed XPath query on the list yields null, and nothing is upgraded.
		if (resourceUrls == null) {
			return;
		}
		
		for (Node uriNode : resourceUrls) {
			String uri = uriNode.getTextContent();
			trace("Downloading URL: "+uri);
			String resourceXml = httpGet(uri);
			trace("Retrieved resource: "+resourceXml);
			String newXml = upgradeResource(resourceXml);
			// Null means the resource was not in the expected two-entry shape or its fragment
			// needed no change, so nothing is uploaded.
			if (newXml == null) {
				System.out.println("Skipped node: "+uri);
				continue;
			}
			
			System.out.println("Updated node: "+uri);
			trace("New resource XML: "+newXml);
			
			// Walks up from downloadURL through mashuppage and content to the page's entry
			// element.
			Node resourceNode = uriNode.getParentNode().getParentNode().getParentNode();
			// Child index 5 counts text nodes such as whitespace, so this picks the link element
			// only when the entry has the exact layout the list feed produces.
			Node linkNode = resourceNode.getChildNodes().item(5);
			assert linkNode instanceof Element;
			String targetUri = ((Element) linkNode).getAttribute("href");
			trace("Uploading to: "+targetUri);
			String uploadString = buildPutString(resourceListDom, resourceNode, newXml);
			trace("Upload request: "+uploadString);
			String uploadResult = httpPut(uploadString, targetUri);
			trace("Upload result: "+uploadResult);
		}
	}

	private void trace(String msg) {
		if (debugFile != null) {
			try {
				// Opens in append mode and closes on every call, so each message lands in the file
				// even if the run stops later.
				FileWriter fstream = new FileWriter("hubUpgradeTrace.txt", true);
				BufferedWriter out = new BufferedWriter(fstream);
				out.write(msg+"\n\n");
				out.close();
			} catch (Exception e) {
				System.out.println("Error writing debug output");
				e.printStackTrace();
			}
		}
	}

	private String httpGet(String uri) throws IOException {
		HttpURLConnection c = getURLConnection(uri);
		c.setRequestMethod("GET");
		// Every request carries the session cookie passed to the constructor.
		c.setRequestProperty("Cookie", cookie);
		return readConnection(c);
	}

	private String httpPut(String data, String uri) throws IOException {
		HttpURLConnection c = getURLConnection(uri);
		c.setRequestMethod("PUT");
		c.setRequestProperty("Cookie", cookie);
		c.setDoOutput(true);
		OutputStream os = c.getOutputStream();
		// The body is sent as UTF-8. readConnection then reads the response, which is what
		// actually completes the request.
		os.write(data.getBytes("UTF-8"));
		os.flush();
		return readConnection(c);
	}

	/**
	 * Reads the whole response body in 1 KB chunks, decodes it as UTF-8 and disconnects. A
	 * non-success status surfaces as an IOException from getInputStream.
	 */
	private String readConnection(HttpURLConnection c) throws IOException {
		InputStream is = c.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] array = new byte[1024];
		int count = 0;
		while ((count = is.read(array)) != -1) {
			bos.write(array, 0, count);
		}
		bos.flush();
		String ret = bos.toString("UTF-8");
		c.disconnect();
		return ret;
	}

	private HttpURLConnection getURLConnection(String uri) throws IOException {
		URL url = new URL(uri);
		HttpURLConnection c = (HttpURLConnection) url.openConnection();
		if (c instanceof HttpsURLConnection) {
			configSSL((HttpsURLConnection) c);
		}
		// setDefaultUseCaches changes the default for URL connections opened later, not just this
		// one.
		c.setDefaultUseCaches(false);
		c.setUseCaches(false);
		// The read timeout is in milliseconds, so 100 * 1000 is 100 seconds.
		c.setReadTimeout(100 * 1000);
	    // Sends a Date header in the HTTP date style, with the day name and month in English and
	    // the time in GMT.
	    SimpleDateFormat sdf = new SimpleDateFormat(
	            "EEE, d MMM yyyy HH:mm:ss z", Locale.US);
	    sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
	    c.setRequestProperty("Date", sdf.format(new Date()));
		return c;
	}
	
	private void configSSL(HttpsURLConnection c) {
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
		        public X509Certificate[] getAcceptedIssuers() {
		            return null;
		        }

		        public void checkClientTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		        }

		        public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
		        }
		    }
		};
        try {
        	SSLContext sc = SSLContext.getInstance("Default");
			c.setSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// Any failure to set up the socket factory is rethrown unchecked, so it ends the whole
			// upgrade.
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Parse errors are printed and turned into a null return; the parser instance is shared by all
	 * calls.
	 */
	private Document parseDOM(String xml)
	{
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

	private List<Node> parsePageList(Document resourceListDom) {
		// Each downloadURL in a page entry names one resource to upgrade; the returned nodes stay
		// attached to the list DOM so start can walk back to their entry.
		String xpath = "/feed/entry/content/mashuppage/downloadURL";
		NodeList list = runXpath(resourceListDom, xpath);
		if (list == null) {
			return null;
		}
		
		ArrayList<Node> ret = new ArrayList<Node>();
		for (int i = 0; i < list.getLength(); i++) {
			ret.add(list.item(i));
		}
		return ret;
	}

	/**
	 * An XPath error is printed and returned as null rather than thrown.
	 */
	private NodeList runXpath(Node node, String xpath) {
		NodeList list = null;
		try {
			list = XPathAPI.selectNodeList(node, xpath);
		} catch (TransformerException e) {
			e.printStackTrace();
			return null;
		}
		return list;
	}

	private String upgradeResource(String resourceXml) throws IOException {
		for (String[] fromTo : XML_REPLACEMENTS) {
			resourceXml = resourceXml.replace(fromTo[0], fromTo[1]);
		}
		
		Document dom = parseDOM(resourceXml);
		NodeList entries = runXpath(dom, "/feed/entry");
		// A resource is upgraded only when it has exactly two entries, and the second one must
		// hold the zipped fragment.
		if (entries.getLength() != 2) {
			return null;
		}
		FragmentUpdater10to11 fragUp = upgradeFragment(dom);
		if (!fragUp.getUpdated()) {
			return null;
		}
		
		String titleText = runXpath(dom, "/feed/entry[1]/title").item(0).getTextContent();
		String updateDate = runXpath(dom, "/feed/updated").item(0).getTextContent();
		// Strips the "resource:id:" prefix, so an id of "resource:id:p1" gives "p1", and the new
		// entry's id becomes "fragment:id:p1".
		String idText = runXpath(dom, "/feed/id").item(0).getTextContent().substring("resource:id:".length());

		Node feedLink = runXpath(dom, "/feed/link").item(0);
		assert feedLink instanceof Element;
		String baseURL = ((Element) feedLink).getAttribute("href");
		// Keeps the href up to its first '?', so "base?uri=x" gives "base"; the href must contain
		// a '?'.
		baseURL = baseURL.substring(0, baseURL.indexOf("?"));
		
		Element newEntry = dom.createElement("atom:entry");
		// dom.getFirstChild() is taken as the feed root, and the new entry goes ahead of the
		// root's last child node.
		Node insertBefore = dom.getFirstChild().getLastChild();
		dom.getFirstChild().insertBefore(newEntry, insertBefore);
		Element id = dom.createElement("atom:id");
		id.setTextContent("fragment:id:"+idText);
		newEntry.appendChild(id);
		
		Element title = dom.createElement("atom:title");
		title.setTextContent(titleText);
		newEntry.appendChild(title);
		
		Element updated = dom.createElement("atom:updated");
		updated.setTextContent(updateDate);
		newEntry.appendChild(updated);

		Element content = dom.createElement("atom:content");
		content.setAttribute("type", "application/xml");
		newEntry.appendChild(content);
		Element fragment = dom.createElement("model:fragment");
		content.appendChild(fragment);
		// Each metadata pair collected by the fragment updater becomes one model:metadata element
		// holding a single string-typed model:value.
		for (Map.Entry<String,String> e : fragUp.getMetadata().entrySet()) {
			Element metadata = dom.createElement("model:metadata");
			metadata.setAttribute("name", e.getKey());
			fragment.appendChild(metadata);
			Element value = dom.createElement("model:value");
			value.setAttribute("xsi:type", "xsd:string");
			value.setAttribute("value", e.getValue());
			metadata.appendChild(value);
		}

		Element edMedLink = dom.createElement("atom:link");
		// These links are added after the text replacements ran, so they keep the
		// "fragment-media:id:" form; with idText "p1" this is
		// "base?uri=fragment-media:id:p1/index.html".
		edMedLink.setAttribute("href",baseURL+"?uri=fragment-media:id:"+idText+"/index.html");
		edMedLink.setAttribute("rel","edit-media");
		edMedLink.setAttribute("type","application/atom+xml");
		newEntry.appendChild(edMedLink);

		Element altLink = dom.createElement("atom:link");
		altLink.setAttribute("rel","alternate");
		altLink.setAttribute("href",baseURL+"?uri=fragment-media:id:"+idText+"/index.html");
		altLink.setAttribute("type","text/html");
		altLink.setAttribute("model:rel","media");
		newEntry.appendChild(altLink);

		Element altXmlLink = dom.createElement("atom:link");
		altXmlLink.setAttribute("rel","alternate");
		altXmlLink.setAttribute("href",baseURL+"?uri=fragment-media:id:"+idText+"/index.html");
		altXmlLink.setAttribute("type","application/atom+xml");
		altXmlLink.setAttribute("model:rel","media-link");
		newEntry.appendChild(altXmlLink);
		
		Element selfLink = dom.createElement("atom:link");
		selfLink.setAttribute("href",baseURL+"?uri=fragment:id:"+idText);
		selfLink.setAttribute("rel","self");
		selfLink.setAttribute("type","application/atom+xml");
		newEntry.appendChild(selfLink);

		Element editLink = dom.createElement("atom:link");
		editLink.setAttribute("href",baseURL+"?uri=fragment:id:"+idText);
		editLink.setAttribute("rel","edit");
		editLink.setAttribute("type","application/atom+xml");
		newEntry.appendChild(editLink);
		
		return FragmentUpdater10to11.node2XmlString(dom);
	}

	private FragmentUpdater10to11 upgradeFragment(Document dom) throws IOException {
		// Relative to the document node, so it selects the same content as an absolute path would.
		// Anything other than exactly one match aborts the whole run with an IOException.
		NodeList result = runXpath(dom, "feed/entry[2]/content");
		if (result == null || result.getLength() != 1) {
			throw new IOException("Unexpected error: resource with no fragment");
		}
		
		Node content = result.item(0);
		// The content text is a base64 zip, and only its index.html entry is used.
		String fragXml = unzip(content.getTextContent());
		String fullFragXml = FragmentUpdater10to11.fragment2Xml("<root>"+fragXml+"</root>");
		Document fragDom = parseDOM(fullFragXml);
		FragmentUpdater10to11 updater = new FragmentUpdater10to11(fragDom, fullFragXml);
		// Only when the updater reports a change is the fragment re-zipped into the content
		// element; otherwise the DOM keeps the original bytes.
		boolean wasMangled = updater.update(Collections.<String,String>emptyMap());
		if (wasMangled) {
			content.setTextContent(zip(updater.getUpdatedXml()));
		}
		
		return updater;
	}

	/**
	 * Edits the page's entry in the list DOM in place and returns it as the upload body. Each
	 * child removed below is expected to be present in the entry.
	 */
	private String buildPutString(Document listDom, Node resourceNode, String resourceXml) throws IOException {
		assert resourceNode instanceof Element;
		((Element) resourceNode).setAttribute("xmlns", "http://www.w3.org/2005/Atom");
		
		NodeList linkNodes = runXpath(resourceNode, "./link");
		for (int i = 0; i < linkNodes.getLength(); i++) {
			resourceNode.removeChild(linkNodes.item(i));
		}
		
		resourceNode.removeChild(runXpath(resourceNode, "./summary").item(0));
		resourceNode.removeChild(runXpath(resourceNode, "./updated").item(0));
		Node mashupNode = runXpath(resourceNode, "./content/mashuppage").item(0);
		mashupNode.removeChild(runXpath(mashupNode, "./rating").item(0));
		mashupNode.removeChild(runXpath(mashupNode, "./useCount").item(0));
		mashupNode.removeChild(runXpath(mashupNode, "./dateModified").item(0));
		mashupNode.removeChild(runXpath(mashupNode, "./numComments").item(0));
		mashupNode.removeChild(runXpath(mashupNode, "./categories").item(0));
		mashupNode.removeChild(runXpath(mashupNode, "./downloads").item(0));
		mashupNode.removeChild(runXpath(mashupNode, "./downloadURL").item(0));
		Node documentation = runXpath(mashupNode, "./documentationURL").item(0);

		// New elements are created from listDom because the DOM inserts them into nodes owned by
		// that same document.
		Element docsNode = listDom.createElement("catalog:documentation");
		docsNode.setAttribute("xmlns:catalog", "http://www.ibm.com/xmlns/atom/opensearch/mashuppage/1.0/");
		// insertBefore with a null reference node appends, so the element is still added if
		// documentationURL is absent.
		mashupNode.insertBefore(docsNode, documentation);

		String pageName = runXpath(mashupNode, "./name").item(0).getTextContent(); 
		Element archiveNode = listDom.createElement("catalog:archive");
		archiveNode.setAttribute("mimetype", "application/xml");
		// The archive is named after the page, so a page called "Home" is uploaded as "Home.xml".
		archiveNode.setAttribute("filename", pageName+".xml");
		archiveNode.setAttribute("xmlns:catalog", "http://www.ibm.com/xmlns/atom/opensearch/mashuppage/1.0/");
		archiveNode.setTextContent(base64encode(resourceXml.getBytes("UTF-8")));
		mashupNode.appendChild(archiveNode);
		
		// move the permission element to the end of the page
		Node perm = runXpath(mashupNode, "./permission").item(0);
		mashupNode.removeChild(perm);
		mashupNode.appendChild(perm);
		
		return FragmentUpdater10to11.node2XmlString(resourceNode);
	}
	
	/**
	 * Wraps the data as a single index.html entry, the name unzip looks for. zos must be closed
	 * before toByteArray so the zip's trailing directory is written.
	 */
	private String zip(String data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(baos);
		zos.putNextEntry(new ZipEntry("index.html"));
		zos.write(data.getBytes("UTF-8"));
		zos.closeEntry();
		zos.close();
		baos.close();
		return base64encode(baos.toByteArray());
	}
	
	private String base64encode(byte[] array) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		Base64OutputStream b64os = new Base64OutputStream(baos);
		// Turns off CR characters in the output; the encoded bytes are read back as US-ASCII.
		b64os.setUseCR(false);
		b64os.write(array);
		b64os.flush();
		return baos.toString("US-ASCII");
	}
	
	private String unzip(String data) throws IOException {
		ByteArrayInputStream baos = new ByteArrayInputStream(data.getBytes("US-ASCII"));
		Base64InputStream b64is = new Base64InputStream(baos);
		ZipInputStream zis = new ZipInputStream(b64is);
		ZipEntry entry;
		// Skips entries until one named index.html, in any letter case, or until the archive ends.
		while ((entry = zis.getNextEntry()) != null && !entry.getName().equalsIgnoreCase("index.html")) {
			zis.closeEntry();
		}
		if (entry == null) {
			throw new IOException("no index.html");
		}
		byte[] tmpBuf = new byte[2048];
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		int size = 0;
		// ZipInputStream reads stop at the end of the current entry, so only index.html's bytes
		// are collected.
		while ((size = zis.read(tmpBuf)) > 0) {
			bos.write(tmpBuf, 0, size);
		}
		return bos.toString("UTF-8");
	}
}
