// Stand-in for the host server's file store API: the base of a file store home. It keeps the
// models the home works with, runs the subclass's init() on construction, and gives the path,
// user home, hierarchy and access-control.xml helpers that the subclass uses.
package com.ibm.mm.framework.persistence.filestore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import com.ibm.mashups.TypedListModel;
import com.ibm.mashups.TypedSearchableTreeModel;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.Role;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.provider.AcModelControllerProvider;
import com.ibm.mashups.model.provider.AcModelProvider;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.Entity;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileStoreException;

public abstract class AbstractFileStoreInstanceHome implements FileStoreInstanceHome {

	/** Folder that holds one home directory per user, named by the user's id. */
	private static final String USERS_PATH = "/_users/";

	protected final AcModelProvider acModelProvider;

	protected final AcModelControllerProvider acModelControllerProvider;

	/** Whether access-control.xml files are shown to callers that do not ask for all files. */
	protected boolean showACFile = false;

	private final UserModelProvider userModelProvider;

	private final IdentificationService idService;

	/**
	 * Keeps the models and runs init().
	 *
	 * @param rootDirectory the directory of a store that keeps its files on disk; null for a store
	 *            that does not (this bundle's database store passes null)
	 */
	protected AbstractFileStoreInstanceHome(File rootDirectory, UserModelProvider userModelProvider,
			AcModelProvider acModelProvider, AcModelControllerProvider acModelControllerProvider,
			IdentificationService idService) throws FileStoreException {
		this.userModelProvider = userModelProvider;
		this.acModelProvider = acModelProvider;
		this.acModelControllerProvider = acModelControllerProvider;
		this.idService = idService;
		init();
	}

	/** Prepares the store; called once by the constructor. */
	protected abstract void init() throws FileStoreException;

	/**
	 * Whether the path exists; with create set, makes it (and missing parents) with the given
	 * owner and roles.
	 */
	protected abstract boolean checkExist(String path, boolean create, boolean isDirectory, User owner,
			Collection<Role> roles) throws FileStoreException;

	/** The instance at uri and all its parents, with the root on top. */
	protected abstract Stack<FileStoreInstance> getHierarchyStack(URI uri) throws FileStoreException;

	protected UserModelProvider getUserModelProvider() {
		return userModelProvider;
	}

	protected IdentificationService getIdService() {
		return idService;
	}

	/** The URI for a store path; characters not allowed in a URI path are escaped. */
	public static URI createURI(String path) {
		try {
			return new URI(null, null, path, null);
		} catch (URISyntaxException e) {
			throw new IllegalArgumentException(path, e);
		}
	}

	/** The decoded store path of a URI; null for null. */
	public static String getPathFromURI(URI uri) {
		return uri == null ? null : decodePath(uri.getPath());
	}

	/**
	 * Decodes %XX escapes (UTF-8) in a path; a '+' stays a '+'. A path that is not validly
	 * escaped is returned as it is.
	 */
	public static String decodePath(String path) {
		if (path == null || path.indexOf('%') < 0) {
			return path;
		}
		try {
			return URLDecoder.decode(path.replace("+", "%2B"), "UTF-8");
		} catch (IllegalArgumentException e) {
			return path;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The user's home directory, /_users/&lt;user id&gt;, made (owned by the user) when missing;
	 * null for no user.
	 */
	protected FileStoreInstance getUserHome(User user) throws FileStoreException {
		if (user == null) {
			return null;
		}
		String path = USERS_PATH + user.getObjectID().getIdentifier();
		checkExist(path, true, true, user, null);
		return find(createURI(path), true);
	}

	/**
	 * The chain from the root down to the instance at uri, as a tree in which each instance has
	 * its parent and (at most) the one child on the way to uri.
	 */
	protected TypedSearchableTreeModel<String, FileStoreInstance> getParentHierarcy(URI uri) throws FileStoreException {
		List<FileStoreInstance> chain = new ArrayList<FileStoreInstance>(getHierarchyStack(uri));
		Collections.reverse(chain);
		return new Hierarchy(chain);
	}

	/**
	 * The content of the access-control.xml file of a directory with the given owner and roles,
	 * in the form AccessControlParser reads.
	 *
	 * @param acFile the access-control.xml file the content is for
	 * @param directory the directory whose access control it holds
	 */
	protected byte[] getACContents(FileStoreInstance acFile, FileStoreInstance directory, User owner,
			Collection<Role> roles) throws FileStoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "UTF-8");
			writer.writeStartDocument("UTF-8", "1.0");
			writer.writeStartElement(AccessControlParser.ELEM_ROOT);
			writer.writeAttribute(AccessControlParser.ATTR_PATH, directory.getPath());
			if (owner != null) {
				writer.writeEmptyElement(AccessControlParser.ELEM_OWNER);
				writer.writeAttribute(AccessControlParser.ATTR_ID, owner.getObjectID().getIdentifier());
			}
			if (roles != null) {
				for (Role role : roles) {
					writer.writeStartElement(AccessControlParser.ELEM_ROLE);
					writer.writeAttribute(AccessControlParser.ATTR_NAME, role.getName());
					for (AcPermission permission : role.getPermissions()) {
						writer.writeEmptyElement(AccessControlParser.ELEM_PERMISSION);
						writer.writeAttribute(AccessControlParser.ATTR_NAME, permission.name());
					}
					for (Entity member : role.getMembers()) {
						writer.writeEmptyElement(AccessControlParser.ELEM_MEMBER);
						writer.writeAttribute(AccessControlParser.ATTR_TYPE,
								member instanceof Group ? AccessControlParser.TYPE_GROUP : AccessControlParser.TYPE_USER);
						writer.writeAttribute(AccessControlParser.ATTR_ID, member.getObjectID().getIdentifier());
					}
					writer.writeEndElement();
				}
			}
			writer.writeEndElement();
			writer.writeEndDocument();
			writer.close();
		} catch (XMLStreamException e) {
			throw new FileStoreException("SET_ACCESS_ERROR_1", new Object[] { acFile.getPath() }, e);
		}
		return out.toByteArray();
	}

	/** A chain of instances, root first, matched by path. */
	private static class Hierarchy implements TypedSearchableTreeModel<String, FileStoreInstance> {
		private final List<FileStoreInstance> chain;

		Hierarchy(List<FileStoreInstance> chain) {
			this.chain = chain;
		}

		public FileStoreInstance getParent(FileStoreInstance node) throws ObjectNotFoundException {
			int i = indexOf(node);
			return i == 0 ? null : chain.get(i - 1);
		}

		public TypedListModel<FileStoreInstance> getChildren(FileStoreInstance node) throws ObjectNotFoundException {
			int i = indexOf(node);
			final List<FileStoreInstance> children = i + 1 < chain.size()
					? Collections.singletonList(chain.get(i + 1)) : Collections.<FileStoreInstance>emptyList();
			return new TypedListModel<FileStoreInstance>() {
				public int size() {
					return children.size();
				}

				public Iterator<FileStoreInstance> iterator() {
					return children.iterator();
				}
			};
		}

		private int indexOf(FileStoreInstance node) throws ObjectNotFoundException {
			for (int i = 0; i < chain.size(); i++) {
				if (chain.get(i).getPath().equals(node.getPath())) {
					return i;
				}
			}
			throw new ObjectNotFoundException();
		}
	}
}
