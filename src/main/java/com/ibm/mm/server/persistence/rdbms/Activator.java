/*
 * Registers this bundle activator as an OSGi console command provider and offers maintenance
 * commands: catalog reset, database copy, data, file and hub upgrades, and widget personalization
 * removal. Each command picks a localized message bundle through getMessageBundle. Config service
 * keys decide the storage kind: the catalog key chooses RDBMS or filesystem catalog deletion, and
 * the navigation key chooses database or file upgrade. Upgrade failures go through
 * handleCommandInterpreterException, which logs the error, prints it to the console and sends HTTP
 * 500 on the response. The static plugin field is set by both the constructor and start, and is
 * cleared by stop.
 */
package com.ibm.mm.server.persistence.rdbms;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.commands.IWebCommandInterpreter;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.model.CatalogEntryDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.DefaultCatalogUpdateBoIbatis;
import com.ibm.mm.server.persistence.rdbms.service.upgrade.UpgradeFactory;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.util.tracker.ServiceTracker;

public class Activator implements BundleActivator, CommandProvider {


	private static final String COPYRIGHT = Messages.Copyright;

    //declare Tracer and Loggers here
    private static final LogMgr LOGGER = Log.get("com.ibm.mm.server.persistence.rdbms.resources.Messages", //$NON-NLS-1$
        Activator.class);

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.mm.server.persistence.rdbms"; //$NON-NLS-1$
    public static final String BUNDLE_RESOURCE = "com.ibm.mm.server.persistence.rdbms.resources.Messages"; //$NON-NLS-1$

    // The shared instance
    private static Activator plugin;


    private BundleContext context;

    // These are used to manage the Eclipse Registry
    private ServiceTracker registryTracker;
    private IExtensionRegistry registry;


    private ObjectID user;

    private CatalogEntryDB entryDB;


	/**
	 * The constructor
	 */
	public Activator() {
		super();
		// Publishes the instance right away, so getDefault works even before start has run.
		plugin = this;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.osgi.framework.BundleActivator#start(org.osgi.framework.BundleContext
	 * )
	 */
	public void start(BundleContext context) throws Exception {
		this.context = context;
		// Reassigned here so that getDefault points at the activator that was actually started;
		// stop clears it to null.
		plugin = this;
	  // Registered with no service properties; the console finds this provider's commands from its
	  // methods whose names begin with an underscore.
	  context.registerService(CommandProvider.class.getName(), this, null);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * org.osgi.framework.BundleActivator#stop(org.osgi.framework.BundleContext
	 * )
	 */
	public void stop(BundleContext context) throws Exception {

		plugin = null;
		this.context = null;
	}

	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return plugin;
	}

    /* (non-Javadoc)
     * @see org.eclipse.osgi.framework.console.CommandProvider#getHelp()
     */
    public String getHelp() {
        // An empty help text means this provider adds nothing to the console's help listing.
        return ""; //$NON-NLS-1$
    }

	/**
	 * Deletes the non-default catalogs and prints the outcome; a web interpreter only gets the
	 * final result line, not the start line.
	 */
	public void _defaultPaletteReset(CommandInterpreter ci)
	{
        ResourceBundle bundle = getMessageBundle(ci);

		boolean success = false;
        if (!(ci instanceof IWebCommandInterpreter)) {
            ci.println(bundle.getString("OSGI_CATALOG_UPDATE_STARTED")); //$NON-NLS-1$
        }
		if (LOGGER.isTraceDebugEnabled()) {
	        LOGGER.traceDebug("_defaultPaletteReset", "OSGI_CATALOG_UPDATE_STARTED"); //$NON-NLS-1$
		}

		// Both checked exceptions are logged and swallowed, so success stays false and the error
		// message is printed below.
		try {
			success = updateCatalogs();
		} catch (DataBackendException e) {
			LOGGER.error("_defaultPaletteReset", "OSGI_CATALOG_UPDATE_ERROR", null, e); //$NON-NLS-1$
		} catch (ConcurrentModificationException e) {
			LOGGER.error("_defaultPaletteReset", "OSGI_CATALOG_UPDATE_ERROR", null, e); //$NON-NLS-1$
		}

		if (success) {
			ci.println(bundle.getString("OSGI_CATALOG_UPDATE_SUCCESSFUL")); //$NON-NLS-1$
    		if (LOGGER.isTraceDebugEnabled()) {
    	        LOGGER.traceDebug("_defaultPaletteReset", "OSGI_CATALOG_UPDATE_SUCCESSFUL"); //$NON-NLS-1$
    		}
		} else {
			ci.println(bundle.getString("OSGI_CATALOG_UPDATE_ERROR")); //$NON-NLS-1$
    		if (LOGGER.isTraceDebugEnabled()) {
    	        LOGGER.traceDebug("_defaultPaletteReset", "OSGI_CATALOG_UPDATE_ERROR"); //$NON-NLS-1$
    		}
		}
	}

	/**
	 * Deletes all non-default book/categories in the FS or RDBMS.
	 *
	 * @return is success
	 * @throws DataBackendException
	 * @throws ConcurrentModificationException
	 */
	public boolean updateCatalogs() throws DataBackendException, ConcurrentModificationException {

		boolean res;

		// A missing key yields the empty string, which does not match the RDBMS value and so
		// selects filesystem deletion.
		String catalogPersistenceName = Platform.getInstance().getConfigService().getString(
				"com.ibm.mm.framework.model.catalog", ""); //$NON-NLS-1$

		// Only the exact value rdbms.persistence.catalog selects the database path.
		if ("rdbms.persistence.catalog".equals(catalogPersistenceName)) { //$NON-NLS-1$
			res = updateCatalogsRdbms();
		} else {
			res = updateCatalogsFilesystem();
		}

		return res;
	}

	/**
	 * Deletes all non-default book/categories in the filesystem.
	 *
	 * @return is success
	 * @throws DataBackendException
	 * @throws ConcurrentModificationException
	 */
	private boolean updateCatalogsFilesystem() throws DataBackendException, ConcurrentModificationException {

		boolean res = true;

		String publicDirName = Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.public"); //$NON-NLS-1$
		// If the public directory key is absent the path stays null and the method returns false
		// without touching disk; for example, root /data with name public gives /data/public on
		// Unix.
		String publicDirPath = publicDirName == null ? null : Platform.getInstance().getSpaceRootDir()
			+ File.separator
			+ publicDirName;

		if (publicDirPath == null)
		{
			LOGGER.error("updateCatalogsFilesystem", "OSGI_CATALOG_UPDATE_FS_NO_CONFIG_PARAMETER"); //$NON-NLS-1$
			return false;
		}

		try {
			File publicDir = new File(publicDirPath);
			if (!publicDir.exists() || !publicDir.isDirectory()) {
				LOGGER.error("updateCatalogsFilesystem", "OSGI_CATALOG_UPDATE_FS_MISSING_DIR_1", new Object[] { publicDir.toString() }); //$NON-NLS-1$
				return false;
			}

			// Catalog files are kept in the cat subdirectory of the public directory.
			File catDir = new File(publicDir, "cat");
			if (!catDir.exists() || !catDir.isDirectory()) {
				LOGGER.error("updateCatalogsFilesystem", "OSGI_CATALOG_UPDATE_FS_MISSING_DIR_1", new Object[] { catDir.toString() }); //$NON-NLS-1$
				return false;
			}

			// listFiles returns null when the directory cannot be read, and that case is treated
			// as a failure.
			File [] files = catDir.listFiles();
			if (files == null) {
				LOGGER.error("updateCatalogsFilesystem", "OSGI_CATALOG_UPDATE_FS_MISSING_DIR_1", new Object[] { publicDir.toString() }); //$NON-NLS-1$
				return false;
			}

			// Every entry except catalog_default.xml, matched ignoring case, is passed to delete.
			for (int i = 0; i < files.length; i++) {
				File file = files[i];

				if (!"catalog_default.xml".equalsIgnoreCase(file.getName())) { //$NON-NLS-1$
					File ourFile = file;
					// delete is evaluated first so that every file is still attempted after an
					// earlier failure; for example, if the second of three deletes fails, res
					// becomes false but the third file is still removed.
					res = ourFile.delete() && res;
				}
			}

		} catch (SecurityException ex) {
			// A SecurityException thrown by the file checks or deletes turns the result into false
			// instead of propagating.
			LOGGER.error("updateCatalogsFilesystem", "OSGI_CATALOG_UPDATE_FS_SECURITY_EXCEPTION", null, ex); //$NON-NLS-1$
			res = false;
		}

		return res;
	}

	/**
	 * Deletes all non-default book/categories in the RDBMS.
	 *
	 * @return is success
	 * @throws DataBackendException
	 * @throws ConcurrentModificationException
	 */
	private boolean updateCatalogsRdbms() throws DataBackendException, ConcurrentModificationException {

		boolean res;
		// ExecutionContext keeps per-thread session and transaction counters, so open and begin
		// must be paired with commit and close on the same thread.
		ExecutionContext exeContext = new ExecutionContext();
		DefaultCatalogUpdateBoIbatis bo = new DefaultCatalogUpdateBoIbatis(exeContext);
		exeContext.open();
		try {
			exeContext.begin();

			bo.deleteAllCatalogsEntries();

			exeContext.commit();
			res = true;

		} catch (DataBackendException e) {
			// A DataBackendException rolls back and is rethrown, so the caller logs it and reports
			// failure.
			exeContext.rollback();
			throw e;
		} finally {
			// Runs on every path so that the thread's session counter is unwound.
			exeContext.close();
		}

		return res;
	}

	/**
	 * Copies the database only when navigation uses RDBMS; otherwise the success message is
	 * printed without copying anything.
	 */
	public void _copyDatabase(CommandInterpreter ci, HttpServletRequest req, HttpServletResponse resp)
	{
        ResourceBundle bundle = getMessageBundle(ci);

		ci.println(bundle.getString("OSGI_DB_COPY_STARTED")); //$NON-NLS-1$
		if(isDBPersistence())
		{
			try {
				UpgradeFactory.getDBCopier().start();
				ci.println(bundle.getString("OSGI_DB_COPY_SUCCESSFUL")); //$NON-NLS-1$
			} catch (Exception ex)
			{
				handleCommandInterpreterException(ci, resp, "_copyDatabase", "OSGI_DB_COPY_FAILED", ex);
			}

		}
		else
		{
			ci.println(bundle.getString("OSGI_DB_COPY_SUCCESSFUL")); //$NON-NLS-1$
		}
	}

	/**
	 * Dispatches to the database upgrade or the file upgrade based on the navigation storage
	 * setting.
	 */
	public void _updateData(CommandInterpreter ci, HttpServletRequest req, HttpServletResponse resp)
	{
		if(isDBPersistence())
		{
			_updatedb(ci, req, resp);
		}
		else
		{
			_updatefile(ci, req, resp);
		}
	}


	/**
	 * A missing navigation key defaults to the empty string and yields false.
	 */
	protected boolean isDBPersistence() {
		String navigationComp = Platform.getInstance().getConfigService().getString("com.ibm.mm.framework.model.navigation", ""); //$NON-NLS-1$
		return "rdbms.persistence.navigation".equals(navigationComp); //$NON-NLS-1$
	}

	public void _updatedb(CommandInterpreter ci, HttpServletRequest req, HttpServletResponse resp)
    {

        ResourceBundle bundle = getMessageBundle(ci);

		ci.println(bundle.getString("OSGI_DB_UPDATE_STARTED")); //$NON-NLS-1$
		try{
			// Uses the same success key as the file and hub upgrades.
			UpgradeFactory.getDBUgrader().start();
			ci.println(bundle.getString("OSGI_DB_FS_UPDATE_SUCCESSFUL")); //$NON-NLS-1$
		} catch (Exception ex)
		{
			handleCommandInterpreterException(ci, resp, "_updatedb", "OSGI_DB_UPDATE_FAILED", ex);
		}
	}

	public void _updatefile(CommandInterpreter ci, HttpServletRequest req, HttpServletResponse resp)
    {

        ResourceBundle bundle = getMessageBundle(ci);

		ci.println(bundle.getString("OSGI_FS_UPDATE_STARTED")); //$NON-NLS-1$

		// The path is joined from the space root and the configured public directory name, then
		// handed to the file upgrader.
		String publicDirPath = Platform.getInstance().getSpaceRootDir()
		+ File.separator
		+ Platform.getInstance().getConfigService().getString("com.ibm.mashups.directory.public"); //$NON-NLS-1$
		try{
			UpgradeFactory.getFileUpgrader(publicDirPath).start();
			ci.println(bundle.getString("OSGI_DB_FS_UPDATE_SUCCESSFUL")); //$NON-NLS-1$
		} catch (Exception ex)
		{
			handleCommandInterpreterException(ci, resp, "_updatefile", "OSGI_FS_UPDATE_FAILED", ex);
		}
	}

	public void _updatehub(CommandInterpreter ci, HttpServletRequest req, HttpServletResponse resp)
    {

        ResourceBundle bundle = getMessageBundle(ci);

		ci.println(bundle.getString("OSGI_HUB_UPDATE_STARTED")); //$NON-NLS-1$
		String url = Platform.getInstance().getConfigService().getString("com.ibm.mashups.hub.url"); //$NON-NLS-1$
		// A missing or empty hub URL falls back to /mashuphub.
		if ((url == null) || (url.length() == 0)) {
			url = "/mashuphub"; //$NON-NLS-1$
			ci.println("Missing config parameter: com.ibm.mashups.hub.url, using default of " + url);
		}
		if (url.startsWith("/")) {
			url = req.getScheme() + "://localhost:" + req.getLocalPort() + url;
		}
		ci.println(MessageFormat.format(bundle.getString("OSGI_HUB_UPDATE_URL"), url));
		// The caller's Cookie header, which may be null, is passed to the hub upgrader together
		// with the URL.
		String cookie = req.getHeader("Cookie");
		try{
			UpgradeFactory.getHubUpgrader(url, cookie).start();
			ci.println(bundle.getString("OSGI_DB_FS_UPDATE_SUCCESSFUL")); //$NON-NLS-1$
		} catch (Exception ex)
		{
			handleCommandInterpreterException(ci, resp, "_updatehub", "OSGI_HUB_UPDATE_FAILED", ex);
		}
	}

        /**
         * This method handles any errors that might occur when running
         * from the console. This method will also log the messages to
         * the <code>LOGGER</code>
         *
         * @param ci The CommandInterpreter to output the messages to
         * @param resp The HTTP response where the exception will be sent as a 500
         * @param method The name of the method that the error occurred in
         * @param messageKey This must be one of the keys in the ResourceBundle for messages.
         * @param ex The exception that caused the error
         */
		protected void handleCommandInterpreterException(CommandInterpreter ci, HttpServletResponse resp, String method, String messageKey, Exception ex) {

            // Picks the bundle in the same way as the failing command, so the console text and the
            // HTTP error text share one locale.
            ResourceBundle bundle = getMessageBundle(ci);

            LOGGER.error(method, messageKey, null, ex);

            // The text is the localized message, a newline, then the exception message; for
            // example "Update failed" and "timeout" give "Update failed\ntimeout". A null
            // exception message appears as the text null.
            String message = bundle.getString(messageKey) + "\n" + ex.getMessage();

            ci.println(message);

            ex.printStackTrace();

            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, message);
            } catch (IOException ioException) {
                // An IOException while sending the error is rethrown unchecked, so it reaches the
                // command's caller.
                throw new RuntimeException(ioException);
            }
        }

        /**
         * Uses the request locale for a web interpreter and the JVM default locale otherwise;
         * ResourceBundle.getBundle then applies its standard fallback and throws
         * MissingResourceException if no bundle is found.
         */
        public final static ResourceBundle getMessageBundle(CommandInterpreter ci) {

            ResourceBundle bundle = null;
            Locale locale = null;

            if (ci instanceof IWebCommandInterpreter) {
                HttpServletRequest request = ((IWebCommandInterpreter)ci).getRequest();
                locale = request.getLocale();
            } else {
                locale = Locale.getDefault();
            }

            bundle = ResourceBundle.getBundle(BUNDLE_RESOURCE, locale);

            return bundle;
        }

    public void _removeAllWidgetPersonalizationInstances(CommandInterpreter ci, HttpServletRequest req, HttpServletResponse resp)
    {
        getMessageBundle(ci);

        try{
            // Any exception is printed with its toString text and sent as HTTP 500, without a
            // localized message.
            WidgetPersonalizationRemover.remove(req,resp);
        } catch (Exception ex)
        {
            // errors are reported to the console and the HTTP caller
            ci.println(ex.toString());
            ex.printStackTrace();
            try {
                resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, ex.toString());
            } catch (IOException ioException) {
                throw new RuntimeException(ioException);
            }
        }
    }
}
