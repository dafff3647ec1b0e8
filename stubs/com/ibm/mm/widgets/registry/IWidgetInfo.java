// Stand-in for the host server's widget registry entry: only the members this bundle calls.
package com.ibm.mm.widgets.registry;

public interface IWidgetInfo {

	IWidgetNode getWidgetNode();
}
