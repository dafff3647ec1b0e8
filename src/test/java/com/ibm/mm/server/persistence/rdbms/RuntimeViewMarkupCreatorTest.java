package com.ibm.mm.server.persistence.rdbms;

import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.NAVIGATION;
import static com.ibm.mm.server.persistence.rdbms.TestDatabase.home;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.storePage;
import static com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport.user;
import static org.junit.Assert.assertTrue;

import com.ibm.mashups.user.User;
import com.ibm.mm.server.persistence.rdbms.service.navigation.ModelTestSupport;
import com.ibm.mm.server.persistence.rdbms.service.navigation.NavigationHomeImplRdbms;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class RuntimeViewMarkupCreatorTest {

	@BeforeClass
	public static void setUp() throws Exception {
		ModelTestSupport.setUp();
	}

	@Test
	public void listsEveryPageIdWithTheCount() throws Exception {
		NavigationHomeImplRdbms pages = (NavigationHomeImplRdbms) home(NAVIGATION);
		User owner = user("runtimeViewOwner");
		storePage(pages, owner, "runtimeViewPage", pages.getRootByOwner(owner, null).getObjectID(), 1);
		int count = pages.readAllPages().size();

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			RuntimeViewMarkupCreator.create(null, null);
		} finally {
			System.setOut(out);
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("Total pages to be processed to create runtime view markup: " + count));
		assertTrue(text, text.contains("create runtime view markup for page: runtimeViewPage"));
	}
}
