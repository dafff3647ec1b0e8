/*
 * Command-line harness that sets the mashups configuration-path system property and then runs the
 * 1.0-to-1.1 database upgrade once, printing progress to standard output.
 */
package com.ibm.mm.server.persistence.rdbms.service.upgrade;

import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;

/**
 * This class is used for testing purposes only
 */
public class TestUpgrade {
	
	public static void main(String[] args) {
		// The property is set before any upgrade object is built, so the configuration it points
		// to is in place before the upgrade's constructor or start() runs.
		System.setProperty("com.ibm.mashups.configuration.path", "C:/ibm-mm/runtime/tomcat/conf");
		System.out.println("Starting test");
		
		try {
			TestUpgrade tester = new TestUpgrade();
			tester.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("Finished test");
		
	}

	/**
	 * Backend and concurrency failures, including those thrown by the upgrader's constructor, are
	 * printed and swallowed here, so main still prints its finish message; main's own catch only
	 * ever sees unchecked exceptions.
	 */
	public void start() {
		com.ibm.mm.server.persistence.rdbms.service.upgrade.v11.DBUpgrade10to11 upgrader;
		try {
			upgrader = 
				new com.ibm.mm.server.persistence.rdbms.service.upgrade.v11.DBUpgrade10to11();
			upgrader.start();
		} catch (DataBackendException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		}
	}
}
