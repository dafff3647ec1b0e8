// Stand-in for the host server's access-control model: resources held in memory (not kept across
// runs), one per linked resource id. A controller works on copies: create/insert and
// getModifiableNode collect the changes, commit() makes them what the model finds. The model is
// flat, so insert() ignores the parent.
package com.ibm.mm.framework.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.ac.AcCreationContext;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.AcResource;
import com.ibm.mashups.ac.ModifiableAcResource;
import com.ibm.mashups.ac.ModifiableRole;
import com.ibm.mashups.ac.Role;
import com.ibm.mashups.model.AcModel;
import com.ibm.mashups.model.AcModelController;
import com.ibm.mashups.model.provider.AcModelControllerProvider;
import com.ibm.mashups.model.provider.AcModelProvider;
import com.ibm.mashups.user.Entity;

class AcModelProviderImpl implements AcModelProvider, AcModelControllerProvider {

	/** The committed resources by the identifier of their linked resource. */
	private final Map<String, AcResourceImpl> resources = new ConcurrentHashMap<String, AcResourceImpl>();

	private final AcModel model = () -> this::findByID;

	public AcModel getAcModel(HttpServletRequest request, HttpServletResponse response) {
		return model;
	}

	public AcModelController createAcModelController(HttpServletRequest request, HttpServletResponse response, AcModel acModel) {
		return new Controller();
	}

	private AcResource findByID(ObjectID id) {
		return id == null ? null : resources.get(id.getIdentifier());
	}

	private class Controller implements AcModelController {

		private final List<AcResourceImpl> changed = new ArrayList<AcResourceImpl>();

		public ModifiableAcResource create(Class<? extends AcResource> type, AcCreationContext context) {
			AcResourceImpl resource = new AcResourceImpl();
			resource.setLinkedResourceID(context.getLinkedResourceID());
			return resource;
		}

		public void insert(AcResource node, AcResource parent) {
			changed.add((AcResourceImpl) node);
		}

		public ModifiableAcResource getModifiableNode(AcResource node) {
			AcResourceImpl copy = new AcResourceImpl((AcResourceImpl) node);
			changed.add(copy);
			return copy;
		}

		public void commit() {
			for (AcResourceImpl resource : changed) {
				resources.put(resource.linkedID.getIdentifier(), resource);
			}
			changed.clear();
		}
	}

	private static class AcResourceImpl implements ModifiableAcResource {

		private TypedObjectID linkedID;
		private Entity owner;
		private final List<Role> roles = new ArrayList<Role>();

		AcResourceImpl() {
		}

		AcResourceImpl(AcResourceImpl original) {
			linkedID = original.linkedID;
			owner = original.owner;
			for (Role role : original.roles) {
				roles.add(new RoleImpl(role));
			}
		}

		public List<Role> getRoles() {
			return Collections.unmodifiableList(roles);
		}

		public Entity getOwner() {
			return owner;
		}

		public void setLinkedResourceID(TypedObjectID id) {
			linkedID = id;
		}

		public void setOwner(Entity owner) {
			this.owner = owner;
		}

		public void removeRoles() {
			roles.clear();
		}

		public ModifiableRole createRole(String name) {
			RoleImpl role = new RoleImpl(name);
			roles.add(role);
			return role;
		}
	}

	private static class RoleImpl implements ModifiableRole {

		private final String name;
		private final Set<AcPermission> permissions = EnumSet.noneOf(AcPermission.class);
		private final Set<Entity> members = new LinkedHashSet<Entity>();

		RoleImpl(String name) {
			this.name = name;
		}

		RoleImpl(Role original) {
			this(original.getName());
			permissions.addAll(original.getPermissions());
			members.addAll(original.getMembers());
		}

		public String getName() {
			return name;
		}

		public Collection<AcPermission> getPermissions() {
			return Collections.unmodifiableSet(permissions);
		}

		public Collection<Entity> getMembers() {
			return Collections.unmodifiableSet(members);
		}

		public void addPermission(AcPermission permission) {
			permissions.add(permission);
		}

		public void addMember(Entity member) {
			members.add(member);
		}
	}
}
