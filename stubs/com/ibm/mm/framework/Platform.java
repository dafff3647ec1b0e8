// Stand-in for the host server's platform: its settings are Java system properties (set them with -D).
package com.ibm.mm.framework;

import java.net.InetAddress;
import java.net.UnknownHostException;

import com.ibm.mm.framework.services.IConfigService;

public class Platform {

	/** "true" makes isWASBased() report a WebSphere-based host. */
	public static final String WAS_BASED_PROPERTY = "com.ibm.mm.framework.wasBased";

	/** The space root directory; the working directory when unset. */
	public static final String SPACE_ROOT_PROPERTY = "com.ibm.mm.framework.spaceRootDir";

	/** Overrides the server identifier (else the host name). */
	public static final String SERVER_ID_PROPERTY = "com.ibm.mm.framework.serverIdentifier";

	/** The platform service name under which the config service is found. */
	public static final String CONFIG_SERVICE = "com.ibm.mashups.service.config";

	private static final Platform INSTANCE = new Platform();

	private final IConfigService configService = new SystemPropertiesConfigService();

	public static Platform getInstance() {
		return INSTANCE;
	}

	public IConfigService getConfigService() {
		return configService;
	}

	/** The only service here is the config service; any other name gives null. */
	public Object getPlatformService(String name) {
		return CONFIG_SERVICE.equals(name) ? configService : null;
	}

	public boolean isWASBased() {
		return Boolean.getBoolean(WAS_BASED_PROPERTY);
	}

	public String getSpaceRootDir() {
		return System.getProperty(SPACE_ROOT_PROPERTY, System.getProperty("user.dir"));
	}

	/**
	 * The setting, else the local host name; withProcess appends ":" and this JVM's process id,
	 * so that two servers on one host differ.
	 */
	public String getServerIdentifier(boolean withProcess) {
		String id = System.getProperty(SERVER_ID_PROPERTY);
		if (id == null) {
			try {
				id = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				id = InetAddress.getLoopbackAddress().getHostName();
			}
		}
		return withProcess ? id + ":" + ProcessHandle.current().pid() : id;
	}

	private static class SystemPropertiesConfigService implements IConfigService {

		public String getString(String key) {
			return System.getProperty(key);
		}

		public String getString(String key, String defaultValue) {
			return System.getProperty(key, defaultValue);
		}
	}
}
