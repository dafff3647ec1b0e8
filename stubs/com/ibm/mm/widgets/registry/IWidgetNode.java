// Stand-in for the description of a widget in the host server's widget registry: only the members this bundle calls.
package com.ibm.mm.widgets.registry;

import java.util.Collection;
import java.util.Locale;

import com.ibm.mashups.MetaData;

public interface IWidgetNode {

	String getDefinitionURL();

	String getContentURL();

	String getIconURL();

	String getPreviewURL();

	String getPreviewTnURL();

	String getHelpURL();

	Collection<Locale> getLocales();

	String getTitle(Locale locale);

	String getDescription(Locale locale);

	String getShortDescription(Locale locale);

	MetaData getMetaData();
}
