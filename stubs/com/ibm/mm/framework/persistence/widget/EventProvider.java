// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.widget;

import java.util.List;

public interface EventProvider {

	WidgetEvent addWidgetEvent(String eventName);

	WidgetEvent getWidgetEvent(String eventName);

	List<WidgetEvent> getWidgetEvents();

	void removeWidgetEvent(String eventName);

	void removeWidgetEvents();
}
