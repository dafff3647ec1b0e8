// Stand-in for the host server's model bundle activator: hands out the model providers by model id,
// here the user model (UserModelProviderImpl) and the access-control model (AcModelProviderImpl,
// which is both the AcModelProvider and the AcModelControllerProvider). Both hold their data in memory.
package com.ibm.mm.framework.model;

import com.ibm.mashups.model.provider.ModelProvider;

public final class Activator {

	public static final String USER_MODEL = "com.ibm.mashups.model.user";

	public static final String AC_MODEL = "com.ibm.mashups.model.ac";

	private static final UserModelProviderImpl USER_MODEL_PROVIDER = new UserModelProviderImpl();

	private static final AcModelProviderImpl AC_MODEL_PROVIDER = new AcModelProviderImpl();

	private Activator() {
	}

	/** The provider of the model with the given id, or null for a model this host does not have. */
	public static ModelProvider getModelProvider(String modelId) {
		if (USER_MODEL.equals(modelId)) {
			return USER_MODEL_PROVIDER;
		}
		if (AC_MODEL.equals(modelId)) {
			return AC_MODEL_PROVIDER;
		}
		return null;
	}
}
