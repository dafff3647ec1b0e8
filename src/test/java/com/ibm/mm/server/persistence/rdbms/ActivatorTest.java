package com.ibm.mm.server.persistence.rdbms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.mm.server.persistence.rdbms.example.ExampleHost;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the bundle through the example host and runs a command over HTTP. */
public class ActivatorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void defaultPaletteResetKeepsOnlyTheDefaultCatalog() throws Exception {
		File cat = tmp.newFolder("public", "cat");
		Files.writeString(new File(cat, "catalog_default.xml").toPath(), "<catalog/>");
		Files.writeString(new File(cat, "catalog_user.xml").toPath(), "<catalog/>");
		Properties saved = (Properties) System.getProperties().clone();
		System.clearProperty("com.ibm.mm.framework.model.catalog"); // the file-system catalogs
		System.setProperty("com.ibm.mm.framework.spaceRootDir", tmp.getRoot().getPath());
		System.setProperty("com.ibm.mashups.directory.public", "public");

		ExampleHost host = new ExampleHost(0, tmp.newFolder("osgi").getPath());
		try {
			HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + host.getPort()
					+ "/defaultPaletteReset").openConnection();
			assertEquals(200, con.getResponseCode());
			try (InputStream in = con.getInputStream()) {
				assertEquals("Catalog update successful", new String(in.readAllBytes(), StandardCharsets.UTF_8).trim());
			}
			assertArrayEquals(new String[] { "catalog_default.xml" }, cat.list());
		} finally {
			host.stop();
			System.setProperties(saved);
		}
	}
}
