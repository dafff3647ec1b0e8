package com.ibm.mm.server.persistence.rdbms.service.navigation;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.user.AdminUser;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.navigation.PageInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;

import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Locale;

/**
 * What the navigation, space and access control tests share: the database, the model settings
 * that select this bundle's providers, users and groups that carry only an id, and a stored page.
 */
public final class ModelTestSupport {

	public static final String NAVIGATION = "navigation";
	public static final String SPACE = "space";
	public static final String AC = "ac";
	public static final String ALL_AUTHENTICATED = "allAuthenticatedUsers";

	private ModelTestSupport() {
	}

	public static void setUp() throws Exception {
		TestDatabase.create();
		TestDatabase.select(NAVIGATION);
		TestDatabase.select(SPACE);
		TestDatabase.select(AC);
		System.setProperty("com.ibm.mashups.allAuthGroupId", ALL_AUTHENTICATED);
	}

	public static User user(String id) {
		return entity(User.class, id);
	}

	public static User admin(String id) {
		return entity(AdminUser.class, id);
	}

	public static Group group(String id) {
		return entity(Group.class, id);
	}

	private static <T> T entity(Class<T> type, String id) {
		ObjectID oid = new ObjectIDImpl(id, null);
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getObjectID":
				return oid;
			case "hashCode":
				return System.identityHashCode(proxy);
			case "equals":
				return proxy == args[0];
			case "toString":
				return id;
			default:
				return null;
			}
		}));
	}

	public static int count(String sql) throws Exception {
		try (Connection c = TestDatabase.connect(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			rs.next();
			return rs.getInt(1);
		}
	}

	/** Creates and stores a page of the type for its owner under the parent, English title = id. */
	public static PageInstance storePage(NavigationHomeImplRdbms home, User owner, String id, ObjectID parent, int type)
			throws Exception {
		PageInstance page = home.create(owner, null, type);
		page.setObjectID(new ObjectIDImpl(id, null));
		page.setUser(owner.getObjectID());
		page.addLocale(Locale.ENGLISH, id, "");
		page.setParentObjectID(parent);
		page.store();
		return page;
	}
}
