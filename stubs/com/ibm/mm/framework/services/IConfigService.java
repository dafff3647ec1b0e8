// Stand-in for the host server's configuration service: only the members this bundle calls.
package com.ibm.mm.framework.services;

public interface IConfigService {

	String getString(String key);

	String getString(String key, String defaultValue);
}
