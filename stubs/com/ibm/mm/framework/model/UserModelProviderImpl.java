// Stand-in for the host server's user model: users held in memory, made on first sight of their name.
// The current user is the request's remote user (none, so null, for an unauthenticated request).
// A user's id and unique name are its login name. A user is an AdminUser when its name is in the
// comma-separated system property com.ibm.mm.framework.model.adminUsers.
package com.ibm.mm.framework.model;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.user.AdminUser;
import com.ibm.mashups.user.User;

class UserModelProviderImpl implements UserModelProvider {

	static final String ADMIN_USERS_PROPERTY = "com.ibm.mm.framework.model.adminUsers";

	private final Map<String, User> users = new ConcurrentHashMap<String, User>();

	public User getCurrentUser(HttpServletRequest request) {
		String name = request == null ? null : request.getRemoteUser();
		if (name == null) {
			return null;
		}
		return users.computeIfAbsent(name, n -> isAdmin(n) ? new AdminUserImpl(n) : new UserImpl(n));
	}

	private static boolean isAdmin(String name) {
		String admins = System.getProperty(ADMIN_USERS_PROPERTY, "");
		return Arrays.stream(admins.split(",")).map(String::trim).anyMatch(name::equals);
	}

	/** A user that has a login name and nothing else: no e-mail, surname or metadata. */
	private static class UserImpl implements User {

		private final String name;
		private final ObjectID id;
		private final Date created = new Date();

		UserImpl(String name) {
			this.name = name;
			this.id = new UserID(name);
		}

		public ObjectID getObjectID() {
			return id;
		}

		public String getLoginName() {
			return name;
		}

		public String getCN() {
			return name;
		}

		public String getSN() {
			return null;
		}

		public String getEmail() {
			return null;
		}

		public Date getCreated() {
			return created;
		}

		public Date getLastModified() {
			return created;
		}

		public MetaData getMetaData() {
			return null;
		}

		public ModifiableMetaData getModifiableMetaData() {
			return null;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static class UserID implements ObjectID {

		private final String name;

		UserID(String name) {
			this.name = name;
		}

		public String getIdentifier() {
			return name;
		}

		public String getUniqueName() {
			return name;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	private static class AdminUserImpl extends UserImpl implements AdminUser {

		AdminUserImpl(String name) {
			super(name);
		}
	}
}
