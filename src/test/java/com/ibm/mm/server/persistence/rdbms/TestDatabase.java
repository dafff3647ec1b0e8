package com.ibm.mm.server.persistence.rdbms;

import com.ibm.mm.framework.persistence.Activator;
import com.ibm.mm.framework.persistence.ResourceHome;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * One in-memory Derby database per test run, built from the shipped DDL, with the settings that
 * point the DAO layer at it.
 */
public final class TestDatabase {

	public static final String URL = "jdbc:derby:memory:MashupDB";

	/** The prefix of the model settings that name a model's persistence provider. */
	public static final String MODEL = "com.ibm.mm.framework.model.";

	private static boolean created;

	private TestDatabase() {
	}

	public static synchronized void create() throws Exception {
		if (created)
			return;
		System.setProperty("schemaName", "MASHUPS");
		System.setProperty("jdbc.connectionurl", URL);
		try (Connection c = connect(true); Statement st = c.createStatement();
				InputStream in = TestDatabase.class.getResourceAsStream("resources/MashupDB.sql")) {
			String ddl = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "");
			for (String sql : ddl.split(";"))
				if (!sql.isBlank())
					st.execute(sql);
		}
		created = true;
	}

	public static Connection connect() throws SQLException {
		return connect(false);
	}

	private static Connection connect(boolean create) throws SQLException {
		return DriverManager.getConnection(URL + (create ? ";create=true" : ""), "MASHUPS", "");
	}

	/** Points the setting of the model (com.ibm.mm.framework.model.<model>) at this bundle's provider. */
	public static void select(String model) {
		System.setProperty(MODEL + model, "rdbms.persistence." + model);
	}

	/** Selects this bundle's provider for the model and returns its home as the host resolves it. */
	public static ResourceHome home(String model) {
		select(model);
		return Activator.getPersistenceHandlerProvider(MODEL + model).getResourceHome();
	}

	/** Runs one statement on its own connection. */
	public static void execute(String sql) throws SQLException {
		try (Connection c = connect(); Statement st = c.createStatement()) {
			st.execute(sql);
		}
	}
}
