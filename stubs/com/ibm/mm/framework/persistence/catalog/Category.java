// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.catalog;

import java.util.Locale;
import java.util.Map;

import com.ibm.mm.framework.persistence.Resource;

public interface Category extends Resource {

	Map<Locale, String> getTitles();
}
