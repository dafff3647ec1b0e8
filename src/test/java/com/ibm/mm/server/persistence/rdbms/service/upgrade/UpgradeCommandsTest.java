/*
 * Runs the Activator's upgrade console commands against the test database, a temporary directory
 * tree and a local hub server. setUp writes the 2.0 configuration files: a widget URL map, an
 * event map, and config and port files for both releases. It then points system properties at
 * them. run calls a command with proxy fakes for the console, the request and the response, and
 * returns what was printed; the status passed to sendError ends up in the status field. Each test
 * seeds data in the old form and checks the upgraded result. The system properties are restored
 * after the class.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.hub.HubServer;
import com.ibm.mm.server.persistence.rdbms.Activator;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.DBCopier20;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.MigrationColumn;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.v20.db.MigrationTable;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The upgrade commands of the bundle's Activator, run on data in the earlier release's form: its
 * widget URLs (port 9080, /mum/widgets/) become the 2.0 ones (port 8080, /mum/widgets20/), as the
 * 2.0 configuration made here says.
 */
public class UpgradeCommandsTest {

	/**
	 * As a ClassRule, one folder tree serves the whole class, so files written by one test remain
	 * for the next.
	 */
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	private static final String OLD_WIDGET = "http://localhost:9080/mum/widgets/Feed.xml";
	private static final String NEW_WIDGET = "http://localhost:8080/mum/widgets20/Feed.xml";
	private static final String OLD_PAGE = "<span class=\"mm_iWidget\" id=\"w1\"><a class=\"mm_Definition\" href=\""
			+ OLD_WIDGET + "\">Feed</a></span>";

	/**
	 * The properties as they were before setUp; tearDown puts them back.
	 */
	private static Properties saved;
	private static File publicDir;
	/**
	 * An instance field because the response fake inside run writes it; run resets it to 200
	 * first.
	 */
	private int status;

	/**
	 * Matches the Activator command methods, so method references like Activator::_updatedb can be
	 * passed to run.
	 */
	interface Command {
		void run(Activator a, CommandInterpreter ci, HttpServletRequest req, HttpServletResponse resp);
	}

	@BeforeClass
	public static void setUp() throws Exception {
		TestDatabase.create();
		// Cloned because System.getProperties returns the live object, which the setProperty calls
		// below would change.
		saved = (Properties) System.getProperties().clone();
		File root = tmp.newFolder("mm20");
		File mm11 = tmp.newFolder("mm11");
		// Maps the old widget path to the 2.0 one; the port change 9080 to 8080 comes from the two
		// port files written below.
		write(new File(root, "mm/config/widgetUrlMap.xml"), "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">"
				+ "<properties><entry key=\"/mum/widgets/\">/mum/widgets20/</entry></properties>");
		write(new File(root, "mm/config/widgetEventMap.csv"), "title,source,target\n");
		// Backslashes become slashes because properties parsing treats a backslash as an escape,
		// which would break a Windows path.
		write(new File(root, "Config/config.properties"), "Mashup11AppServerDir=" + mm11.getPath().replace('\\', '/')
				+ "\nMashup11Ports=ports.properties\nMashup20Ports=Config/ports.properties\nMashupDomains=mashups.example.com\n");
		write(new File(mm11, "ports.properties"), "WC_defaulthost=9080\nWC_defaulthost_secure=9443\n");
		write(new File(root, "Config/ports.properties"), "WC_defaulthost=8080\nWC_defaulthost_secure=8443\n");
		publicDir = tmp.newFolder("public");
		write(new File(publicDir, "cat/catalog_default.xml"), "<catalog/>");

		System.setProperty("com.ibm.mashups.directory.root", root.getPath());
		// Relative to this root, the public directory "public" resolves to publicDir; the failure
		// test expects "missing" under the same root.
		System.setProperty("com.ibm.mm.framework.spaceRootDir", tmp.getRoot().getPath());
		System.setProperty("com.ibm.mashups.directory.public", "public");
		// Selects the database models for navigation and catalog.
		// updateDataFollowsTheNavigationSetting overrides the navigation property and calls this
		// again to restore it.
		TestDatabase.select("navigation");
		TestDatabase.select("catalog");
		// The data-source lookups of the commands go through this JNDI factory; the copyDatabase
		// failure below shows an unbound name once its property is cleared.
		System.setProperty("java.naming.factory.initial", "com.ibm.mm.framework.naming.DataSourceContextFactory");
	}

	@AfterClass
	public static void tearDown() {
		System.setProperties(saved);
	}

	@Test
	public void updatedbUpgradesPagesCatalogsAndAccessControl() throws Exception {
		// Seeds one page whose content has the old widget URL, a layout attribute row and a
		// community whose ACL gives upgBob permission '2'. It also seeds a catalog with one
		// category and one entry using the old URL.
		try (Connection c = TestDatabase.connect()) {
			PreparedStatement page = c.prepareStatement("INSERT INTO MASHUPS.NAVNODE (OID, OWNER_OID, CONTENT, BYTE_COUNT,"
					+ " IS_ZIPPED, CREATED, MODIFIED, STATE) VALUES ('upgPage', 'upgAlice', ?, 0, 0, 0, 0, 1)");
			page.setBytes(1, OLD_PAGE.getBytes(StandardCharsets.UTF_8));
			page.execute();
			Statement st = c.createStatement();
			st.execute("INSERT INTO MASHUPS.NAVNODE_DD VALUES ('upgPage', 'upgAlice', 'LayoutWidgetAttributes', 'width:2;')");
			st.execute("INSERT INTO MASHUPS.COMMUNITY_DEF VALUES ('upgComm', 'upgAlice', 'upgPage', 'page', 0, 0, 1)");
			st.execute("INSERT INTO MASHUPS.ACL VALUES ('upgComm', 'upgBob', 0, '2', 0, 0, 1)");
			st.execute("INSERT INTO MASHUPS.CATALOG (OID, ACCOUNT_OID, CREATED, MODIFIED) VALUES ('upgCat', 'upgAlice', 0, 0)");
			st.execute("INSERT INTO MASHUPS.CATALOG_CATEGORY (OID, CATALOG_OID, NAME, CREATED, MODIFIED, STATE)"
					+ " VALUES ('upgKey', 'upgCat', 'tools', 0, 0, 1)");
			st.execute("INSERT INTO MASHUPS.CATALOG_ENTRY (OID, CATALOG_OID, CATEGORY_OID, DEFINITION_URL, ICON_URL,"
					+ " DEF_URL_TYPE, ICON_URL_TYPE, CREATED, MODIFIED, STATE) VALUES ('upgEntry', 'upgCat', 'upgKey', '"
					+ OLD_WIDGET + "', 'feed.png', 0, 0, 0, 0, 1)");
		}

		String out = run(Activator::_updatedb, null);

		assertEquals(out, 200, status);
		String member = "SELECT L.ROLE_NAME FROM MASHUPS.AC_ROLE L JOIN MASHUPS.AC_MEMBER M ON M.ROLE_OID = L.ROLE_OID"
				+ " WHERE L.RESOURCE_OID = 'upgPage' AND M.MEMBER_UID = 'upgBob'";
		// Permission '2' in the ACL turns into an EDITOR role for upgBob on the page.
		assertEquals("EDITOR", query(member));
		// a second run finds the data upgraded and rebuilds the access control from the permissions
		TestDatabase.execute("UPDATE MASHUPS.ACL SET PERMISSIONS = '0' WHERE COMMUNITY_OID = 'upgComm'");
		out = run(Activator::_updatedb, null);
		assertEquals(out, 200, status);
		assertEquals("USER", query(member));
		assertEquals(NEW_WIDGET, query("SELECT DEFINITION_URL FROM MASHUPS.CATALOG_ENTRY WHERE OID = 'upgEntry'"));
		// The entry's CATEGORY_OID ends up as the category name 'tools', not the key 'upgKey'.
		assertEquals("tools", query("SELECT CATEGORY_OID FROM MASHUPS.CATALOG_ENTRY WHERE OID = 'upgEntry'"));
		assertTrue(new String(queryBytes("SELECT CONTENT FROM MASHUPS.NAVNODE WHERE OID = 'upgPage'"), StandardCharsets.UTF_8)
				.contains(NEW_WIDGET));
		// The stored 'width:2;' attribute value is split into a row named width with the value 2.
		assertEquals("2", query("SELECT VALUE FROM MASHUPS.NAVNODE_DD WHERE RESOURCE_OID = 'upgPage' AND NAME = 'width'"));
	}

	@Test
	public void updatefileUpgradesPagesAndCatalogsInThePublicDirectory() throws Exception {
		File page = new File(publicDir, "pages/p1/index.html");
		write(page, OLD_PAGE);
		write(new File(publicDir, "cat/catalog_alice.xml"), "<catalog><category id=\"tools\"><entry id=\"e1\"><definition>"
				+ OLD_WIDGET + "</definition><icon>feed.png</icon></entry></category></catalog>");

		String out = run(Activator::_updatefile, null);

		assertEquals(out, 200, status);
		assertTrue(Files.readString(page.toPath()).contains(NEW_WIDGET));
		assertTrue(Files.readString(new File(publicDir, "cat/catalog_alice.xml").toPath()).contains(NEW_WIDGET));
	}

	@Test
	public void updateDataFollowsTheNavigationSetting() throws Exception {
		File page = new File(publicDir, "pages/p2/index.html");
		write(page, OLD_PAGE);
		// With file navigation, updateData reports an Fs update and rewrites the page file.
		// finally switches back, after which it reports a Db update.
		System.setProperty("com.ibm.mm.framework.model.navigation", "file.persistence.navigation");
		try {
			String out = run(Activator::_updateData, null);
			assertTrue(out, out.startsWith("Fs update started"));
			assertTrue(Files.readString(page.toPath()).contains(NEW_WIDGET));
		} finally {
			TestDatabase.select("navigation");
		}
		assertTrue(run(Activator::_updateData, null).startsWith("Db update started"));
	}

	@Test
	public void copyDatabaseCopiesEveryTableFromTheEarlierRelease() throws Exception {
		// The source and the target are separate in-memory Derby databases, which the command
		// reaches through these data-source name properties.
		System.setProperty("jdbc/mashupDS11.databaseName", "memory:upgrade11");
		System.setProperty("jdbc/mashupDS.databaseName", "memory:upgrade20");
		try (Connection src = DriverManager.getConnection("jdbc:derby:memory:upgrade11;create=true");
				Connection dest = DriverManager.getConnection("jdbc:derby:memory:upgrade20;create=true")) {
			// The target gets the full 2.0 DDL; the source gets each registered table in its old
			// form with one row.
			createSchema(dest);
			for (MigrationTable table : registeredTables()) {
				createOldTable(src, table);
			}

			String out = run(Activator::_copyDatabase, null);

			assertEquals(out, 200, status);
			for (MigrationTable table : registeredTables()) {
				// createOldTable also skips such tables, so the source has nothing to copy for
				// them.
				if (table.getColumns() == null) {
					continue; // a table that is not copied
				}
				try (ResultSet rs = dest.createStatement().executeQuery("SELECT COUNT(*) FROM MASHUPS." + table.getTableName())) {
					rs.next();
					// Each copied table must hold exactly the one seeded row.
					assertEquals(table.getTableName(), 1, rs.getInt(1));
				}
			}
			try (ResultSet rs = dest.createStatement().executeQuery("SELECT CONTENT, SPACE_OID FROM MASHUPS.NAVNODE")) {
				rs.next();
				// The NAVNODE content must arrive byte for byte, and SPACE_OID must be left null.
				assertArrayEquals("x".getBytes(StandardCharsets.UTF_8), rs.getBytes(1));
				assertNull(rs.getString(2));
			}
		}
	}

	@Test
	public void updatehubPutsEveryUpgradedPageBack() throws Exception {
		// The second argument is the cookie the hub expects. Without it, as failuresAnswer500
		// shows, the hub answers 403.
		HubServer hub = new HubServer(0, "session=1");
		try {
			String id = hub.addPage("page1", OLD_PAGE);
			System.setProperty("com.ibm.mashups.hub.url", hub.getUrl());

			String out = run(Activator::_updatehub, "session=1");

			assertEquals(out, 200, status);
			assertTrue(hub.getPageHtml(id).contains(NEW_WIDGET));
			// The upgraded entry also carries a catalog:archive element.
			assertTrue(hub.getEntry(id).contains("<catalog:archive"));
		} finally {
			hub.stop();
		}
	}

	/** A command that fails prints the failure with its cause and answers 500. */
	@Test
	public void failuresAnswer500() throws Exception {
		HubServer hub = new HubServer(0, "session=1");
		try {
			System.setProperty("com.ibm.mashups.hub.url", hub.getUrl());
			// No cookie is sent, so the hub refuses; the command prints the cause under "Hub
			// update failed" and sends 500.
			String out = run(Activator::_updatehub, null);
			assertEquals(500, status);
			assertTrue(out, out.contains("Hub update failed\nServer returned HTTP response code: 403"));
		} finally {
			hub.stop();
		}

		// With the source database name unset, the source data source is not bound and the copy
		// fails.
		System.clearProperty("jdbc/mashupDS11.databaseName");
		String out = run(Activator::_copyDatabase, null);
		assertEquals(500, status);
		assertTrue(out, out.contains("Db copy failed\njava:comp/env/jdbc/mashupDS11 is not bound"));

		// Points the public directory at a folder that does not exist; finally restores "public"
		// for later tests.
		System.setProperty("com.ibm.mashups.directory.public", "missing");
		try {
			out = run(Activator::_updatefile, null);
			assertEquals(500, status);
			assertTrue(out, out.contains("Fs update failed\n" + new File(tmp.getRoot(), "missing").getAbsolutePath()));
		} finally {
			System.setProperty("com.ibm.mashups.directory.public", "public");
		}
	}

	/** Runs the command with a console and an HTTP request (with that Cookie) and response. */
	private String run(Command command, String cookie) {
		StringBuilder out = new StringBuilder();
		// Only sendError changes status, so a command that never calls it counts as 200.
		status = 200;
		CommandInterpreter ci = fake(CommandInterpreter.class, (p, m, a) -> {
			// Records only single-argument print and println calls; println adds "\n", as the
			// "failed\n" texts checked above expect.
			if (m.getName().startsWith("print") && a != null && a.length == 1) {
				out.append(a[0]).append(m.getName().equals("println") ? "\n" : "");
			}
			return null;
		});
		// Answers only the scheme, the local port, the locale and the Cookie header; every other
		// call returns null.
		HttpServletRequest req = fake(HttpServletRequest.class, (p, m, a) -> {
			switch (m.getName()) {
			case "getScheme": return "http";
			case "getLocalPort": return 8080;
			case "getLocale": return Locale.getDefault();
			case "getHeader": return "Cookie".equals(a[0]) ? cookie : null;
			default: return null;
			}
		});
		HttpServletResponse resp = fake(HttpServletResponse.class, (p, m, a) -> {
			if (m.getName().equals("sendError")) {
				status = (Integer) a[0];
			}
			return null;
		});
		// Each run uses a new Activator.
		command.run(new Activator(), ci, req, resp);
		return out.toString();
	}

	private static <T> T fake(Class<T> type, java.lang.reflect.InvocationHandler handler) {
		// A JDK dynamic proxy for the single interface, with every call passed to the handler.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, handler));
	}

	@SuppressWarnings("unchecked")
	private static List<MigrationTable> registeredTables() throws Exception {
		// Reads DBCopier20's private _tables by reflection, so the test builds and checks the same
		// tables the copier uses.
		Field tables = DBCopier20.class.getDeclaredField("_tables");
		tables.setAccessible(true);
		return (List<MigrationTable>) tables.get(new DBCopier20());
	}

	/**
	 * The table in the earlier release's form: the columns that have a source name, with one row
	 * ('x' in text, 1 in numbers).
	 */
	private static void createOldTable(Connection c, MigrationTable table) throws Exception {
		if (table.getColumns() == null) {
			return;
		}
		StringBuilder columns = new StringBuilder();
		StringBuilder names = new StringBuilder();
		StringBuilder values = new StringBuilder();
		for (MigrationColumn column : table.getColumns()) {
			// Columns without a source name are left out of the old table.
			if (column.getSourceName() == null) {
				continue;
			}
			int type = column.getType();
			// Maps the JDBC type to a Derby column type; any other type becomes CLOB.
			String sqlType = type == Types.VARCHAR ? "VARCHAR(255)" : type == Types.BIGINT ? "BIGINT"
					: type == Types.INTEGER ? "INTEGER" : type == Types.BLOB ? "BLOB" : "CLOB";
			// Empty before the first column, ", " after it, so the three lists stay aligned.
			String sep = names.length() == 0 ? "" : ", ";
			columns.append(sep).append(column.getSourceName()).append(' ').append(sqlType);
			names.append(sep).append(column.getSourceName());
			// Seeds 1 for numeric columns, a cast BLOB literal for BLOB, and 'x' for text.
			values.append(sep).append(type == Types.BIGINT || type == Types.INTEGER ? "1" : type == Types.BLOB ? "CAST(X'78' AS BLOB)" : "'x'");
		}
		Statement st = c.createStatement();
		st.execute("CREATE TABLE MASHUPS." + table.getTableName() + " (" + columns + ")");
		st.execute("INSERT INTO MASHUPS." + table.getTableName() + " (" + names + ") VALUES (" + values + ")");
	}

	/** The 2.0 schema, from the shipped DDL. */
	private static void createSchema(Connection c) throws Exception {
		try (InputStream in = TestDatabase.class.getResourceAsStream("resources/MashupDB.sql")) {
			// Line comments are stripped before splitting on ';', so a ';' inside a comment cannot
			// split a statement. Blank pieces, such as the text after the last ';', are skipped.
			String ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String sql : ddl.split(";")) {
				if (!sql.isBlank()) {
					c.createStatement().execute(sql);
				}
			}
		}
	}

	private static String query(String sql) throws Exception {
		try (Connection c = TestDatabase.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			// Returns the first column of the first row, or null when there is no row.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static byte[] queryBytes(String sql) throws Exception {
		try (Connection c = TestDatabase.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getBytes(1) : null;
		}
	}

	private static void write(File file, String text) throws Exception {
		// Creates nested folders such as pages/p1; writeString writes the text as UTF-8.
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
}
