// Stand-in for the host server's local widget registry: an in-memory list of categories, each with
// its widgets, filled with addCategory/addWidget. visit() walks it in the order added:
// startCategory, visitWidget for each of the category's widgets, endCategory.
package com.ibm.mm.widgets.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocalWidgetRegistry {

	private static final LocalWidgetRegistry INSTANCE = new LocalWidgetRegistry();

	private final Map<String, IWidgetCategoryInfo> categories = new LinkedHashMap<String, IWidgetCategoryInfo>();
	private final Map<String, List<IWidgetInfo>> widgets = new LinkedHashMap<String, List<IWidgetInfo>>();

	public static LocalWidgetRegistry getInstance() {
		return INSTANCE;
	}

	/** Adds the category, or replaces the one with its id (keeping that one's widgets). */
	public synchronized void addCategory(IWidgetCategoryInfo category) {
		categories.put(category.getId(), category);
		widgets.computeIfAbsent(category.getId(), id -> new ArrayList<IWidgetInfo>());
	}

	/** Adds the widget to the category with the given id, which must have been added. */
	public synchronized void addWidget(String categoryId, IWidgetInfo widget) {
		List<IWidgetInfo> list = widgets.get(categoryId);
		if (list == null) {
			throw new IllegalArgumentException("No category " + categoryId);
		}
		list.add(widget);
	}

	public synchronized void visit(IRegistryVisitor visitor) {
		for (IWidgetCategoryInfo category : categories.values()) {
			visitor.startCategory(category);
			for (IWidgetInfo widget : widgets.get(category.getId())) {
				visitor.visitWidget(widget);
			}
			visitor.endCategory();
		}
	}
}
