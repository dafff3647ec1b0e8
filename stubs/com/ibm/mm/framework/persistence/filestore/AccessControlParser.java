// Stand-in for the host server's file store API: reads an access-control.xml file, in the form
// that AbstractFileStoreInstanceHome.getACContents writes:
//   <access-control path="/dir">
//     <owner id="userId"/>
//     <role name="Editors">
//       <permission name="EDITOR"/>
//       <member type="user" id="userId"/>
//       <member type="group" id="groupId"/>
//     </role>
//   </access-control>
package com.ibm.mm.framework.persistence.filestore;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.Role;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.Entity;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;

public class AccessControlParser {

	static final String ELEM_ROOT = "access-control";
	static final String ELEM_OWNER = "owner";
	static final String ELEM_ROLE = "role";
	static final String ELEM_PERMISSION = "permission";
	static final String ELEM_MEMBER = "member";
	static final String ATTR_PATH = "path";
	static final String ATTR_ID = "id";
	static final String ATTR_NAME = "name";
	static final String ATTR_TYPE = "type";
	static final String TYPE_USER = "user";
	static final String TYPE_GROUP = "group";

	private final IdentificationService idService;

	/**
	 * @param userModelProvider the host's user model; it offers no look-up by id, so users and
	 *            groups are given as entities that carry the id from the file
	 * @param idService turns the ids in the file into object ids
	 */
	public AccessControlParser(UserModelProvider userModelProvider, IdentificationService idService) {
		this.idService = idService;
	}

	/**
	 * Reads the owner and roles from the stream (which is not closed). Unknown permission names
	 * are rejected.
	 */
	public ACLResult parseStream(InputStream in) throws SAXException, IOException {
		final List<Role> roles = new ArrayList<Role>();
		final User[] owner = new User[1];
		DefaultHandler handler = new DefaultHandler() {
			private AclRole role;

			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
				if (ELEM_OWNER.equals(qName)) {
					owner[0] = new AclUser(id(atts));
				} else if (ELEM_ROLE.equals(qName)) {
					role = new AclRole(atts.getValue(ATTR_NAME));
					roles.add(role);
				} else if (ELEM_PERMISSION.equals(qName) && role != null) {
					AcPermission permission = AcPermission.getByName(atts.getValue(ATTR_NAME));
					if (permission == null) {
						throw new SAXException("Unknown permission: " + atts.getValue(ATTR_NAME));
					}
					role.permissions.add(permission);
				} else if (ELEM_MEMBER.equals(qName) && role != null) {
					ObjectID id = id(atts);
					role.members.add(TYPE_GROUP.equals(atts.getValue(ATTR_TYPE)) ? new AclGroup(id) : new AclUser(id));
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (ELEM_ROLE.equals(qName)) {
					role = null;
				}
			}

			private ObjectID id(Attributes atts) throws SAXException {
				String id = atts.getValue(ATTR_ID);
				if (id == null || id.length() == 0) {
					throw new SAXException("Missing id attribute");
				}
				return idService.generateID(id, null);
			}
		};
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		}
		return new ACLResult(owner[0], roles);
	}

	private static class AclRole implements Role {
		private final String name;
		final Collection<AcPermission> permissions = new ArrayList<AcPermission>();
		final Collection<Entity> members = new ArrayList<Entity>();

		AclRole(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public Collection<AcPermission> getPermissions() {
			return permissions;
		}

		public Collection<Entity> getMembers() {
			return members;
		}
	}

	/** A user or group known by its id only. */
	private abstract static class AclEntity implements Entity {
		private final ObjectID id;

		AclEntity(ObjectID id) {
			this.id = id;
		}

		public ObjectID getObjectID() {
			return id;
		}

		public Date getCreated() {
			return null;
		}

		public Date getLastModified() {
			return null;
		}

		public MetaData getMetaData() {
			return null;
		}

		public ModifiableMetaData getModifiableMetaData() {
			return null;
		}
	}

	private static class AclGroup extends AclEntity implements Group {
		AclGroup(ObjectID id) {
			super(id);
		}
	}

	private static class AclUser extends AclEntity implements User {
		AclUser(ObjectID id) {
			super(id);
		}

		public String getLoginName() {
			return null;
		}

		public String getEmail() {
			return null;
		}

		public String getCN() {
			return null;
		}

		public String getSN() {
			return null;
		}
	}
}
