/*
 * Tests the catalog home against the test database and a temporary public directory on disk. setUp
 * points the space root and public-folder properties at that directory. It registers a "tools"
 * category and a "clock" widget in the LocalWidgetRegistry through dynamic-proxy stubs, and a
 * user's first findByUser builds that user's catalog from them. Before each test,
 * writeCatalogFiles rewrites the default catalog and its include file, which findByUser(null) and
 * getIncludeCatalog read. The helpers reload catalogs by id, look up categories and items by
 * identifier, count rows and run the palette reset command through a recording interpreter.
 */
package com.ibm.mm.server.persistence.rdbms.service.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.catalog.CatalogCategoryNode;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.catalog.Catalog;
import com.ibm.mm.framework.persistence.catalog.CatalogItem;
import com.ibm.mm.framework.persistence.catalog.Category;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.LogCapture;
import com.ibm.mm.server.persistence.rdbms.RecordingInterpreter;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.widgets.registry.IWidgetCategoryInfo;
import com.ibm.mm.widgets.registry.IWidgetInfo;
import com.ibm.mm.widgets.registry.IWidgetNode;
import com.ibm.mm.widgets.registry.LocalWidgetRegistry;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.function.Function;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class CatalogHomeImplRdbmsTest {

	/**
	 * One test switches this property to the file-system model and then restores the database home
	 * with TestDatabase.select in its finally block.
	 */
	private static final String MODEL = "com.ibm.mm.framework.model.catalog";
	private static final String PUBLIC = "com.ibm.mashups.directory.public";
	/**
	 * The reset test requires each of these tables to hold rows before the command runs and none
	 * afterwards.
	 */
	private static final String[] TABLES = { "CATALOG", "CATALOG_INC", "CATALOG_CATEGORY", "CATALOG_CATEGORY_LOD",
			"CATALOG_CATEGORY_INC", "CATALOG_ENTRY", "CATALOG_ENTRY_LOD", "CATALOG_ENTRY_DD" };

	private static File catDir;
	private static CatalogHomeImplRdbms home;

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.create();
		// catDir resolves to root/public/cat because PUBLIC is set to "public"; the test that sets
		// it to "missing" relies on that folder not existing.
		File root = Files.createTempDirectory("catalogs").toFile();
		System.setProperty(Platform.SPACE_ROOT_PROPERTY, root.getPath());
		System.setProperty(PUBLIC, "public");
		catDir = new File(root, "public/cat");
		home = (CatalogHomeImplRdbms) TestDatabase.home("catalog");

		// The category stub offers English and German; its title function yields "Tools " plus the
		// locale, so Locale.GERMAN gives "Tools de".
		Map<String, Object> node = new HashMap<String, Object>();
		node.put("getLocales", Arrays.asList(Locale.ENGLISH, Locale.GERMAN));
		node.put("getTitle", (Function<Locale, String>) l -> "Tools " + l);
		node.put("getDescription", (Function<Locale, String>) l -> "Tool widgets " + l);
		node.put("getIncludeList", Collections.singletonMap("catalog_more.xml", "more"));
		CatalogCategoryNode categoryNode = stub(CatalogCategoryNode.class, node);
		LocalWidgetRegistry.getInstance().addCategory(stub(IWidgetCategoryInfo.class,
				Map.of("getId", "tools", "getCatalogCategoryNode", categoryNode)));

		// The insertion order is kept, and the empty value lets a later assertion check that "" is
		// stored and read back as itself.
		Map<String, String> meta = new LinkedHashMap<String, String>();
		meta.put("height", "200");
		meta.put("empty", "");
		Map<String, Object> widget = new HashMap<String, Object>();
		widget.put("getDefinitionURL", "widgets/clock.xml");
		widget.put("getIconURL", "widgets/clock.png");
		widget.put("getLocales", Collections.singletonList(Locale.ENGLISH));
		widget.put("getTitle", (Function<Locale, String>) l -> "Clock");
		widget.put("getDescription", (Function<Locale, String>) l -> "Shows the time");
		widget.put("getShortDescription", (Function<Locale, String>) l -> "Time");
		widget.put("getMetaData", stub(MetaData.class, Map.of("getNames", meta.keySet(),
				"getValue", (Function<String, String>) meta::get)));
		IWidgetNode widgetNode = stub(IWidgetNode.class, widget);
		// The widget is registered under the category id "tools", which ties the clock entry to
		// that category in each user catalog.
		LocalWidgetRegistry.getInstance().addWidget("tools", stub(IWidgetInfo.class, Map.of("getWidgetNode", widgetNode)));
	}

	/** The default catalog (including catalog_more.xml) and that include catalog, in the public directory. */
	@Before
	public void writeCatalogFiles() throws Exception {
		// mkdirs runs before each test, and write overwrites both files, so a test that changed a
		// file cannot affect the next one.
		catDir.mkdirs();
		// The default catalog includes catalog_more.xml and holds category "basics" with entry
		// "notes" at ordinal 2, which the file-system test reads back.
		write("catalog_default.xml", "<catalog><include>catalog_more.xml</include><category id=\"basics\">"
				+ "<title locale=\"en\">Basics</title><entry id=\"notes\" ordinal=\"2\"><title locale=\"en\">Notes</title>"
				+ "<definition>widgets/notes.xml</definition></entry></category></catalog>");
		// The include catalog has only a German title, so that test reads it with Locale.GERMAN.
		write("catalog_more.xml", "<catalog><category id=\"more\"><title locale=\"de\">Mehr</title>"
				+ "<entry id=\"feed\"><definition>widgets/feed.xml</definition></entry></category></catalog>");
	}

	@Test
	public void createsAUserCatalogFromTheWidgetRegistryAndFindsItByUserAndById() throws Exception {
		// The first call creates alice's catalog; the second must return the same object id
		// instead of creating another.
		Catalog catalog = home.findByUser(user("alice"));
		ObjectID oid = catalog.getObjectID();
		assertEquals(Collections.singletonList("catalog_more.xml"), catalog.getIncludes());

		Catalog found = home.findByUser(user("alice"));
		assertEquals(oid, found.getObjectID());
		// find takes a list of ids and returns one resource per id found, here exactly one.
		List<Resource> byId = home.find(Collections.singletonList(oid));
		assertEquals(1, byId.size());
		assertTrue(home.exists(oid));
		found = (Catalog) byId.get(0);
		assertEquals(Collections.singletonList("catalog_more.xml"), found.getIncludes());

		List<Category> categories = found.getCategories();
		assertEquals(1, categories.size());
		CatalogCategoryImplRdbms tools = (CatalogCategoryImplRdbms) categories.get(0);
		assertEquals("tools", tools.getObjectID().getIdentifier());
		// The titles and descriptions come from the stub's locale functions, which is why the
		// German title ends in "de" and the English description ends in "en".
		assertEquals("Tools de", tools.getTitles().get(Locale.GERMAN));
		assertEquals("Tool widgets en", tools.getDescriptions().get(Locale.ENGLISH));
		assertEquals(Collections.singletonMap("catalog_more.xml", "more"), tools.getIncludeList());

		Collection<CatalogItem> items = found.getCatalogItems(tools.getObjectID());
		assertEquals(1, items.size());
		CatalogEntryImplRdbms clock = (CatalogEntryImplRdbms) items.iterator().next();
		assertEquals("widgets/clock.xml", clock.getDefinition());
		assertEquals("widgets/clock.png", clock.getIcon());
		assertEquals("Clock", clock.getTitles().get(Locale.ENGLISH));
		assertEquals("Shows the time", clock.getDescriptions().get(Locale.ENGLISH));
		assertEquals("Time", clock.getShortDescriptions().get(Locale.ENGLISH));
		// The empty metadata value comes back as "", not dropped.
		assertEquals(Map.of("height", "200", "empty", ""), clock.getMetaData());
	}

	@Test
	public void createsStoresAndDeletesCategoriesItemsAndCatalogs() throws Exception {
		Catalog catalog = home.findByUser(user("bob"));
		ObjectID catalogId = catalog.getObjectID();

		// A new category gets its identifier and catalog id set by hand before store, which ties
		// it to bob's catalog.
		CatalogCategoryImplRdbms news = (CatalogCategoryImplRdbms) home.createCategory();
		news.setObjectID(new ObjectIDImpl("news", null));
		news.setCatalogID(catalogId);
		news.setTitle(Locale.ENGLISH, "News");
		news.setDescription(Locale.ENGLISH, "The news");
		news.store();

		CatalogItem feed = home.createCatalogItem();
		feed.setObjectID(new ObjectIDImpl("feed-1", null));
		feed.setUser(new ObjectIDImpl("bob", null));
		feed.setCategoryOID(news.getObjectID());
		feed.setDefinition("widgets/feed.xml");
		feed.setTitle(Locale.ENGLISH, "Feed");
		feed.setDescription(Locale.GERMAN, "Nachrichten");
		feed.setMetaData("rows", "10");
		feed.store();
		// Storing again with a new title and metadata value must update the entry, so the
		// read-back shows only "Feeds" and rows 20.
		feed.setTitle(Locale.ENGLISH, "Feeds");
		feed.setMetaData("rows", "20");
		feed.store();

		// Each catalog(catalogId) call reloads from the home, so every check reads stored state.
		catalog = catalog(catalogId);
		Category stored = category(catalog, "news");
		assertEquals("News", stored.getTitles().get(Locale.ENGLISH));
		assertEquals("The news", ((CatalogCategoryImplRdbms) stored).getDescriptions().get(Locale.ENGLISH));
		CatalogItem item = catalog.getCatalogItems(stored.getObjectID()).iterator().next();
		assertEquals("feed-1", item.getObjectID().getIdentifier());
		assertEquals("widgets/feed.xml", item.getDefinition());
		assertEquals("Feeds", item.getTitles().get(Locale.ENGLISH));
		assertEquals("Nachrichten", item.getDescriptions().get(Locale.GERMAN));
		assertEquals(Map.of("rows", "20"), item.getMetaData());

		// The item is deleted before its category, and each deletion is checked on a fresh reload.
		item.delete();
		assertTrue(catalog(catalogId).getCatalogItems(stored.getObjectID()).isEmpty());
		stored.delete();
		assertNull(category(catalog(catalogId), "news"));

		// The new include is appended after the existing catalog_more.xml, and that order must
		// survive store.
		catalog.addInclude("catalog_extra.xml");
		catalog.store();
		assertEquals(Arrays.asList("catalog_more.xml", "catalog_extra.xml"), catalog(catalogId).getIncludes());
		catalog.delete();
		assertFalse(home.exists(catalogId));
	}

	@Test
	public void readsTheDefaultAndAnIncludeCatalogFromTheFileSystem() throws Exception {
		// A null user reads the default catalog from the files written in writeCatalogFiles.
		Catalog defaultCatalog = home.findByUser(null);
		assertEquals(Collections.singletonList("catalog_more.xml"), defaultCatalog.getIncludes());
		Category basics = defaultCatalog.getCategories().get(0);
		assertEquals("Basics", basics.getTitles().get(Locale.ENGLISH));
		CatalogItem notes = defaultCatalog.getCatalogItems(basics.getObjectID()).iterator().next();
		assertEquals("notes", notes.getObjectID().getIdentifier());
		assertEquals(2, notes.getOrdinal());
		assertEquals("widgets/notes.xml", notes.getDefinition());

		Catalog more = home.getIncludeCatalog("catalog_more.xml", null);
		Category category = more.getCategories().get(0);
		assertEquals("Mehr", category.getTitles().get(Locale.GERMAN));
		assertEquals("widgets/feed.xml", more.getCatalogItems(category.getObjectID()).iterator().next().getDefinition());
	}

	@Test
	public void defaultPaletteResetDeletesTheDatabaseCatalogs() throws Exception {
		// Creating carol's catalog puts rows into every table, and each assertion names the table
		// that failed.
		home.findByUser(user("carol"));
		for (String table : TABLES) {
			assertTrue(table, count(table) > 0);
		}

		List<String> out;
		// with debug tracing on, the command also counts the rows before it deletes them
		try (LogCapture log = new LogCapture()) {
			out = resetPalette();
			assertTrue(log.keys.toString(), log.keys.stream().anyMatch(k -> k.startsWith("Catalog Count =")));
		}
		// The two lines are looked up in the Activator bundle, so the test matches whatever texts
		// the bundle holds.
		assertEquals(Arrays.asList(message("OSGI_CATALOG_UPDATE_STARTED"), message("OSGI_CATALOG_UPDATE_SUCCESSFUL")), out);
		for (String table : TABLES) {
			assertEquals(table, 0, count(table));
		}
	}

	@Test
	public void defaultPaletteResetOnTheFileSystemFailsWithoutThePublicFolder() throws Exception {
		// The model and public-folder properties are both restored in finally so that later tests
		// use the database home and the "public" folder again.
		System.setProperty(MODEL, "fs.persistence.catalog");
		try {
			System.setProperty(PUBLIC, "missing");
			// The second printed line, after the start message, must be the error, because the
			// "missing" folder does not exist under the space root.
			assertEquals(message("OSGI_CATALOG_UPDATE_ERROR"), resetPalette().get(1));
		} finally {
			System.setProperty(PUBLIC, "public");
			TestDatabase.select("catalog");
		}
	}

	@Test
	public void deletingACategoryLeavesTheSameCategoryOfOtherCatalogs() throws Exception {
		// Both users' catalogs get a category with the identifier "tools" from the shared registry
		// entry.
		Catalog erin = home.findByUser(user("erin"));
		Catalog frank = home.findByUser(user("frank"));
		// Deleting erin's "tools" must leave frank's category, with its title and its one clock
		// entry, untouched.
		category(erin, "tools").delete();
		assertNull(category(catalog(erin.getObjectID()), "tools"));
		Category tools = category(catalog(frank.getObjectID()), "tools");
		assertNotNull(tools);
		assertEquals("Tools en", tools.getTitles().get(Locale.ENGLISH));
		assertEquals(1, frank.getCatalogItems(tools.getObjectID()).size());
	}

	@Test
	public void storingACategoryKeepsItsIncludesAndAddsNewOnes() throws Exception {
		ObjectID catalogId = home.findByUser(user("gina")).getObjectID();
		CatalogCategoryImplRdbms tools = (CatalogCategoryImplRdbms) category(catalog(catalogId), "tools");
		// Changing the title and adding an include in one store must keep the include that came
		// from the registry, catalog_more.xml.
		tools.setTitle(Locale.ENGLISH, "Gina's tools");
		tools.addInclude("catalog_extra.xml", "extra");
		tools.store();

		tools = (CatalogCategoryImplRdbms) category(catalog(catalogId), "tools");
		assertEquals("Gina's tools", tools.getTitles().get(Locale.ENGLISH));
		assertEquals(Map.of("catalog_more.xml", "more", "catalog_extra.xml", "extra"), tools.getIncludeList());
		assertEquals(1, catalog(catalogId).getCatalogItems(tools.getObjectID()).size());
	}

	@Test
	public void removedTitlesDescriptionsAndMetadataStayRemovedAfterStore() throws Exception {
		ObjectID catalogId = home.findByUser(user("hank")).getObjectID();
		Category tools = category(catalog(catalogId), "tools");
		// Two titles, a German description and short description, and two metadata entries give
		// each remove call something to take away and something to leave.
		CatalogEntryImplRdbms map = (CatalogEntryImplRdbms) home.createCatalogItem();
		map.setObjectID(new ObjectIDImpl("map-1", null));
		map.setUser(new ObjectIDImpl("hank", null));
		map.setCategoryOID(tools.getObjectID());
		map.setTitle(Locale.ENGLISH, "Map");
		map.setTitle(Locale.GERMAN, "Karte");
		map.setDescription(Locale.GERMAN, "Eine Karte");
		map.setShortDescription(Locale.GERMAN, "Karte");
		map.setMetaData("zoom", "3");
		map.setMetaData("size", "big");
		map.store();
		// The German short description is not removed, so the read-back must still hold it while
		// the removed values stay gone.
		map.removeTitle(Locale.GERMAN);
		map.removeDescription(Locale.GERMAN);
		map.removeMetaData("zoom");
		map.store();

		CatalogEntryImplRdbms read = item(catalogId, tools, "map-1");
		assertEquals(Map.of(Locale.ENGLISH, "Map"), read.getTitles());
		assertTrue(read.getDescriptions().isEmpty());
		assertEquals(Map.of(Locale.GERMAN, "Karte"), read.getShortDescriptions());
		assertEquals(Map.of("size", "big"), read.getMetaData());
		// The descriptions are already empty, so these three calls clear everything that is left,
		// and the reload checks that all of it stays cleared.
		read.removeAllTitles();
		read.removeAllShortDescriptions();
		read.removeAllMetaDatas();
		read.store();
		read = item(catalogId, tools, "map-1");
		assertTrue(read.getTitles().isEmpty() && read.getShortDescriptions().isEmpty() && read.getMetaData().isEmpty());
	}

	/**
	 * Scans the items of the category in a freshly loaded catalog and returns null when none has
	 * the identifier.
	 */
	private static CatalogEntryImplRdbms item(ObjectID catalogId, Category category, String id) throws Exception {
		for (CatalogItem item : catalog(catalogId).getCatalogItems(category.getObjectID())) {
			if (item.getObjectID().getIdentifier().equals(id)) {
				return (CatalogEntryImplRdbms) item;
			}
		}
		return null;
	}

	/**
	 * Takes the first result, so it expects the id to be found.
	 */
	private static Catalog catalog(ObjectID oid) throws Exception {
		return (Catalog) home.find(Collections.singletonList(oid)).get(0);
	}

	/**
	 * Returns null when no category matches, which the deletion tests assert.
	 */
	private static Category category(Catalog catalog, String id) {
		for (Category category : catalog.getCategories()) {
			if (category.getObjectID().getIdentifier().equals(id)) {
				return category;
			}
		}
		return null;
	}

	private static void write(String name, String xml) throws Exception {
		Files.write(new File(catDir, name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Counts every row of the named table in the MASHUPS schema.
	 */
	private static int count(String table) throws Exception {
		try (Connection c = TestDatabase.connect();
				ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM MASHUPS." + table)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	private static String message(String key) {
		return ResourceBundle.getBundle(com.ibm.mm.server.persistence.rdbms.Activator.BUNDLE_RESOURCE).getString(key);
	}

	/** Runs the admin command and returns the lines it printed. */
	private static List<String> resetPalette() {
		// The interpreter collects each line the command prints, in order.
		RecordingInterpreter ci = new RecordingInterpreter();
		new com.ibm.mm.server.persistence.rdbms.Activator()._defaultPaletteReset(ci);
		return ci.lines;
	}

	/**
	 * The stub answers only getObjectID; any other method of this User returns null.
	 */
	private static User user(String id) {
		return stub(User.class, Map.of("getObjectID", new ObjectIDImpl(id, null)));
	}

	/**
	 * An implementation of the interface that answers each method from the map by its name: a
	 * Function is applied to the first argument, anything else is returned as it is.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T stub(Class<T> type, Map<String, ?> answers) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
			Object answer = answers.get(method.getName());
			// A Function answer is applied to args[0], so it fits only methods with at least one
			// argument; getTitle(Locale.GERMAN) on the category stub, for example, gives "Tools
			// de". Methods missing from the map return null, which makes the proxy throw for a
			// primitive return type.
			return answer instanceof Function ? ((Function<Object, Object>) answer).apply(args[0]) : answer;
		}));
	}
}
