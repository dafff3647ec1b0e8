// Stand-in for the host server's widget registry visitor: only the members this bundle implements.
package com.ibm.mm.widgets.registry;

public interface IRegistryVisitor {

	void startCategory(IWidgetCategoryInfo category);

	void endCategory();

	void visitWidget(IWidgetInfo widget);
}
