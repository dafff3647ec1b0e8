// Stand-in for the hub (the server of shared pages that updatehub upgrades): a small HTTP server on
// localhost under /mashuphub that serves the pages it holds as the Atom feeds the upgrade reads
// (GET atom?collection=pages, GET atom?uri=resource:id:N) and keeps the page entries PUT back
// (PUT atom?uri=page:id:N): the entry replaces the page's entry in the list, and the resource feed
// in its catalog:archive element replaces the page's resource.
package com.ibm.mashups.hub;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HubServer {

	public static final String CONTEXT = "/mashuphub";

	private final HttpServer server;
	/** The Cookie header every request must carry, or null for none. */
	private final String cookie;
	/** Per page (index = id - 1): its entry in the page list and its resource feed. */
	private final List<String> entries = new ArrayList<String>();
	private final List<String> resources = new ArrayList<String>();

	/**
	 * Starts the hub on the loopback address; port 0 picks a free port.
	 */
	public HubServer(int port, String cookie) throws IOException {
		this.cookie = cookie;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(CONTEXT + "/atom", this::handle);
		server.start();
	}

	/** The hub URL, the value of the setting com.ibm.mashups.hub.url. */
	public String getUrl() {
		return "http://localhost:" + server.getAddress().getPort() + CONTEXT;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Adds a page whose media (index.html) is the given markup, in the form of the earlier release;
	 * returns its id.
	 */
	public synchronized String addPage(String name, String html) throws IOException {
		String id = String.valueOf(entries.size() + 1);
		String atom = getUrl() + "/atom?uri=";
		String now = Instant.now().toString();
		entries.add("<entry>\n <id>page:id:" + id + "</id>\n <title>" + name + "</title>\n"
			+ " <link rel=\"self\" href=\"" + atom + "page:id:" + id + "\"/>\n"
			+ " <summary>" + name + "</summary>\n <updated>" + now + "</updated>\n"
			+ " <content type=\"application/xml\"><mashuppage><name>" + name + "</name><rating>0</rating>"
			+ "<useCount>0</useCount><dateModified>" + now + "</dateModified><numComments>0</numComments>"
			+ "<categories/><downloads>0</downloads><downloadURL>" + atom + "resource:id:" + id + "</downloadURL>"
			+ "<documentationURL/><permission>public</permission></mashuppage></content>\n</entry>");
		// the upgrade adds atom: and model: names to the resource feed, so the feed declares them
		resources.add("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:atom=\"http://www.w3.org/2005/Atom\""
			+ " xmlns:model=\"urn:mashuphub:model\">\n <id>resource:id:" + id + "</id>\n"
			+ " <updated>" + now + "</updated>\n <link rel=\"self\" href=\"" + atom + "resource:id:" + id + "\"/>\n"
			+ " <entry><title>" + name + "</title></entry>\n <entry><title>metadata</title></entry>\n"
			+ " <entry><title>index.html</title><content type=\"application/zip\">" + zip(html) + "</content></entry>\n</feed>");
		return id;
	}

	/** The page's entry in the page list: the one last PUT, else the one the hub made. */
	public synchronized String getEntry(String id) {
		return entries.get(Integer.parseInt(id) - 1);
	}

	private synchronized String getResource(String id) {
		return resources.get(Integer.parseInt(id) - 1);
	}

	/** The page's media (index.html), from its current resource feed. */
	public String getPageHtml(String id) throws IOException {
		NodeList entryNodes = parse(getResource(id)).getElementsByTagName("entry");
		String content = ((Element) entryNodes.item(2)).getElementsByTagName("content").item(0).getTextContent();
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(content.trim())));
		for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
			if (e.getName().equalsIgnoreCase("index.html")) {
				return new String(zip.readAllBytes(), StandardCharsets.UTF_8);
			}
		}
		return null;
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String query = exchange.getRequestURI().getRawQuery();
			query = query == null ? "" : URLDecoder.decode(query, StandardCharsets.UTF_8);
			String method = exchange.getRequestMethod();
			if (cookie != null && !cookie.equals(exchange.getRequestHeaders().getFirst("Cookie"))) {
				send(exchange, 403, "Not signed in");
			} else if (method.equals("GET") && query.equals("collection=pages")) {
				StringBuilder feed = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n<title>pages</title>\n");
				synchronized (this) {
					for (String entry : entries) {
						feed.append(entry).append('\n');
					}
				}
				send(exchange, 200, feed.append("</feed>").toString());
			} else if (method.equals("GET") && query.startsWith("uri=resource:id:") && has(query.substring(16))) {
				send(exchange, 200, getResource(query.substring(16)));
			} else if (method.equals("GET") && query.startsWith("uri=page:id:") && has(query.substring(12))) {
				send(exchange, 200, getEntry(query.substring(12)));
			} else if (method.equals("PUT") && query.startsWith("uri=page:id:") && has(query.substring(12))) {
				String entry = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String archive = parse(entry).getElementsByTagName("catalog:archive").item(0).getTextContent();
				String resource = new String(Base64.getMimeDecoder().decode(archive.trim()), StandardCharsets.UTF_8);
				parse(resource);
				int index = Integer.parseInt(query.substring(12)) - 1;
				synchronized (this) {
					entries.set(index, entry);
					resources.set(index, resource);
				}
				System.out.println("Hub: stored page " + (index + 1) + ", its index.html is now:\n" + getPageHtml(String.valueOf(index + 1)));
				send(exchange, 200, entry);
			} else {
				send(exchange, 404, "Not found: " + method + " " + query);
			}
		} catch (RuntimeException e) {
			// an entry without an archive or with one that does not parse
			send(exchange, 400, String.valueOf(e));
		}
	}

	private synchronized boolean has(String id) {
		return id.matches("[1-9][0-9]*") && Integer.parseInt(id) <= entries.size();
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/atom+xml" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Parses without namespace processing, as the upgrade writes prefixed names it does not declare. */
	private static Document parse(String xml) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static String zip(String html) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("index.html"));
			zip.write(html.getBytes(StandardCharsets.UTF_8));
		}
		return Base64.getMimeEncoder().encodeToString(bytes.toByteArray());
	}

	/**
	 * Runs a hub: java com.ibm.mashups.hub.HubServer PORT [PAGE.html ...] holds one page per file
	 * (named after it) until the process ends.
	 */
	public static void main(String[] args) throws IOException {
		HubServer hub = new HubServer(Integer.parseInt(args[0]), null);
		for (int i = 1; i < args.length; i++) {
			File file = new File(args[i]);
			hub.addPage(file.getName(), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		}
		System.out.println("Hub at " + hub.getUrl() + " with " + (args.length - 1) + " pages");
	}
}
