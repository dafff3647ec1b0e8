// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.widget;

import java.util.Collection;
import java.util.Locale;

import com.ibm.mashups.ObjectID;

/**
 * Accessors for a widget event's id, name, alias, payload type, published and handled flags,
 * handler names and per-locale title and description.
 */
public interface WidgetEvent {

	ObjectID getObjectID();

	void setObjectID(ObjectID oid);

	String getName();

	void setName(String name);

	String getAlias();

	void setAlias(String alias);

	String getPayloadType();

	void setPayloadType(String payloadType);

	boolean isPublished();

	void setPublished(boolean published);

	boolean isHandled();

	void setHandled(boolean handled);

	String getOnEventHandler();

	void setOnEventHandler(String onEventHandler);

	String getOnNewWireHandler();

	void setOnNewWireHandler(String onNewWireHandler);

	String getOnRemoveWireHandler();

	void setOnRemoveWireHandler(String onRemoveWireHandler);

	Collection<Locale> getLocales();

	String getTitle(Locale locale);

	void setTitle(Locale locale, String title);

	String getDescription(Locale locale);

	void setDescription(Locale locale, String description);
}
