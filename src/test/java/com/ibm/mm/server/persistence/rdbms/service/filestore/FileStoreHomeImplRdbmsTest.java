/*
 * Exercises the relational file store home against a fresh test database. On its first start, that
 * database imports a small file-system tree written into a JUnit temporary folder. The class setup
 * writes the tree and points the space root property at it before it asks for the home, so the
 * import sees those files; restore() clears the property afterwards. All tests share one database
 * and home, so most work under their own top-level folder to stay independent of run order.
 * Helpers turn paths into URIs, read and write contents as UTF-8, list sorted child paths and fake
 * a request that carries only a remote user.
 */
package com.ibm.mm.server.persistence.rdbms.service.filestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ibm.mashups.ac.Role;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance.Type;
import com.ibm.mm.framework.persistence.filestore.exceptions.CannotModifyFileOwnerException;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileNotFoundException;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileStoreException;
import com.ibm.mm.server.persistence.rdbms.TestDatabase;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileStoreHomeImplRdbmsTest {

	/**
	 * A class rule, so the folder exists before database() runs and is removed after the last
	 * test; its root serves as the file-system store.
	 */
	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	/**
	 * Root of the disk store; later tests write more files into it before they trigger another
	 * import.
	 */
	private static Path fs;

	/**
	 * Cast to the relational implementation so tests can reach its path-based delete and import
	 * methods.
	 */
	private static FileStoreHomeImplRdbms home;

	@BeforeClass
	public static void database() throws Exception {
		TestDatabase.create();
		// the file-system store that the first start imports
		fs = TMP.getRoot().toPath();
		write("docs/readme.txt", "hello");
		write("docs/img/logo.txt", "logo");
		// Gives docs an owner and an Editors role, which the import is expected to apply to that
		// folder.
		write("docs/access-control.xml", acl("/docs", "alice"));
		write("_SYSTEM/sys.txt", "sys");
		// Starts as "old"; the custom-folder test later overwrites it on disk and imports again.
		write("custom/c.txt", "old");
		// Must be set before home() is called, because the home's first start reads this property
		// to find the store it imports.
		System.setProperty(Platform.SPACE_ROOT_PROPERTY, fs.toString());
		home = (FileStoreHomeImplRdbms) TestDatabase.home("filestore");
	}

	@AfterClass
	public static void restore() {
		System.clearProperty(Platform.SPACE_ROOT_PROPERTY);
	}

	/**
	 * Creates any missing parent folders, then writes UTF-8 bytes and replaces an existing file.
	 */
	private static void write(String path, String content) throws Exception {
		Path file = fs.resolve(path);
		Files.createDirectories(file.getParent());
		Files.write(file, content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Builds an access-control document for dir with the given owner and an Editors role that
	 * grants EDITOR to one fixed user member.
	 */
	private static String acl(String dir, String owner) {
		return "<access-control path=\"" + dir + "\"><owner id=\"" + owner + "\"/>"
				+ "<role name=\"Editors\"><permission name=\"EDITOR\"/><member type=\"user\" id=\"bob\"/></role>"
				+ "</access-control>";
	}

	private static URI uri(String path) {
		return FileStoreHomeImplRdbms.createURI(path);
	}

	/**
	 * Reads the whole stored content and closes the stream; an empty file yields the empty string.
	 */
	private static String read(String path) throws Exception {
		try (InputStream in = home.getFileContents(uri(path))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Replaces the file's content; the home rejects this for a path that does not exist.
	 */
	private static void update(String path, String content) throws Exception {
		home.update(uri(path), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Sorts the child paths so assertions do not depend on the order the database returns; showAll
	 * also lists the access-control and _SYSTEM entries.
	 */
	private static List<String> children(String path, boolean showAll) throws Exception {
		List<String> out = new ArrayList<String>();
		for (Iterator<FileStoreInstance> i = home.getChildren(uri(path), showAll); i.hasNext();)
			out.add(i.next().getPath());
		Collections.sort(out);
		return out;
	}

	/**
	 * The proxy answers getRemoteUser with the name and returns null for every other method; a
	 * null name stands for an anonymous request.
	 */
	private static HttpServletRequest request(String remoteUser) {
		return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class },
				(proxy, method, args) -> "getRemoteUser".equals(method.getName()) ? remoteUser : null);
	}

	/**
	 * Resolves a User through the framework's user model provider from a request that carries only
	 * that name.
	 */
	private static User user(String name) {
		return ((UserModelProvider) com.ibm.mm.framework.model.Activator
				.getModelProvider(com.ibm.mm.framework.model.Activator.USER_MODEL)).getCurrentUser(request(name));
	}

	/**
	 * Passes only when find, with hidden entries included, throws FileNotFoundException; any other
	 * exception propagates and fails the test.
	 */
	private static void assertMissing(String path) throws Exception {
		try {
			home.find(uri(path), true);
			fail(path + " still exists");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void importsTheFileSystemStoreIntoANewDatabase() throws Exception {
		// Files, nested folders and the _SYSTEM folder must all have come over from disk.
		assertEquals("hello", read("/docs/readme.txt"));
		assertEquals("logo", read("/docs/img/logo.txt"));
		assertEquals("sys", read("/_SYSTEM/sys.txt"));
		assertEquals(Type.DIRECTORY, home.find(uri("/docs/img"), true).getType());
		// the imported access-control.xml is applied to its folder
		assertEquals("alice", home.getOwner(uri("/docs/readme.txt"), null).getObjectID().getIdentifier());
	}

	@Test
	public void createsReadsUpdatesAndListsFilesAndFolders() throws Exception {
		FileStoreInstance dir = home.create(uri("/t1/a"), Type.DIRECTORY, null, null);
		assertEquals("/t1/a", dir.getPath());
		FileStoreInstance file = home.create(uri("/t1/a/f.txt"), Type.FILE, null, null);
		assertEquals(Type.FILE, file.getType());
		// A new file reads back as empty content, not as an error.
		assertEquals("", read("/t1/a/f.txt"));
		update("/t1/a/f.txt", "one");
		update("/t1/a/f.txt", "two!");
		assertEquals("two!", read("/t1/a/f.txt"));
		// The size follows the last write: "two!" is 4 bytes, so the earlier 3-byte "one" leaves
		// nothing behind.
		assertEquals(4, ((FileStoreInstanceImplRdbms) home.find(uri("/t1/a/f.txt"), true)).getSize());
		home.create(uri("/t1/a/b"), Type.DIRECTORY, null, null);
		assertEquals(List.of("/t1/a/b", "/t1/a/f.txt"), children("/t1/a", false));
		assertEquals("/t1", home.getParent(uri("/t1/a")).getPath());
		// Creating an existing path and updating a missing one must both fail with a
		// FileStoreException.
		try {
			home.create(uri("/t1/a/f.txt"), Type.FILE, null, null);
			fail("created twice");
		} catch (FileStoreException expected) {
		}
		try {
			update("/t1/missing.txt", "x");
			fail("updated a missing file");
		} catch (FileStoreException expected) {
		}
	}

	@Test
	public void hidesAccessControlAndSystemEntriesUnlessAllAreShown() throws Exception {
		// Without showAll, access-control.xml is left out; with it, the file appears between the
		// other sorted entries.
		assertEquals(List.of("/docs/img", "/docs/readme.txt"), children("/docs", false));
		assertEquals(List.of("/docs/access-control.xml", "/docs/img", "/docs/readme.txt"), children("/docs", true));
		assertFalse(children("/", false).contains("/_SYSTEM"));
		assertTrue(children("/", true).contains("/_SYSTEM"));
		try {
			// find with showAll false treats the hidden file as absent.
			home.find(uri("/docs/access-control.xml"), false);
			fail("found a hidden file");
		} catch (FileNotFoundException expected) {
		}
		// getFileContents with showAll false returns an empty stream for the hidden file, where
		// find throws.
		assertEquals(0, home.getFileContents(uri("/docs/access-control.xml"), false).available());
	}

	@Test
	public void copiesAndMovesFilesAndFolders() throws Exception {
		home.create(uri("/t2/src/sub/x.txt"), Type.FILE, null, null);
		update("/t2/src/sub/x.txt", "x");
		try {
			// A missing source must raise FileNotFoundException.
			home.copy(uri("/t2/none"), uri("/t2/dst"), false);
			fail("copied a missing source");
		} catch (FileNotFoundException expected) {
		}
		// Copying a folder brings its whole subtree and leaves the source in place.
		home.copy(uri("/t2/src"), uri("/t2/dst"), false);
		assertEquals("x", read("/t2/dst/sub/x.txt"));
		assertEquals("x", read("/t2/src/sub/x.txt"));
		try {
			// With overwrite false an existing destination is refused; the next copy passes true,
			// and the destination then takes the source's current content.
			home.copy(uri("/t2/src"), uri("/t2/dst"), false);
			fail("copied onto an existing destination");
		} catch (FileStoreException expected) {
		}
		update("/t2/src/sub/x.txt", "y");
		home.copy(uri("/t2/src"), uri("/t2/dst"), true);
		assertEquals("y", read("/t2/dst/sub/x.txt"));

		// Moving removes the source path; the folder move carries its subtree along.
		home.move(uri("/t2/dst/sub/x.txt"), uri("/t2/moved.txt"), false);
		assertEquals("y", read("/t2/moved.txt"));
		assertMissing("/t2/dst/sub/x.txt");
		home.move(uri("/t2/src"), uri("/t2/other"), false);
		assertEquals("y", read("/t2/other/sub/x.txt"));
		assertMissing("/t2/src");
	}

	@Test
	public void deletesOnePathOrAllPathsUnderOne() throws Exception {
		home.create(uri("/t3/a/f.txt"), Type.FILE, null, null);
		update("/t3/a/f.txt", "f");
		// Deleting a folder removes its descendants as well.
		home.delete(uri("/t3/a"));
		assertMissing("/t3/a/f.txt");
		assertMissing("/t3/a");
		// getFileContentByPath returns an empty array, not an exception, for a path that no longer
		// exists.
		assertEquals(0, home.getFileContentByPath("/t3/a/f.txt").length);
		try {
			// A second delete of the same path fails with FileNotFoundException.
			home.delete(uri("/t3/a"));
			fail("deleted a missing path");
		} catch (FileNotFoundException expected) {
		}

		home.create(uri("/t3/b/g.txt"), Type.FILE, null, null);
		home.create(uri("/t3/c"), Type.DIRECTORY, null, null);
		// deletePathByPath removes just the one given path.
		home.deletePathByPath("/t3/c");
		assertMissing("/t3/c");
		// The test expects this call to remove the b subtree under /t3, while /t3 itself survives,
		// as the final find shows.
		home.deleteAnyPathsByPath("/t3/_wildcard_");
		assertMissing("/t3/b/g.txt");
		assertMissing("/t3/b");
		home.find(uri("/t3"), true);
	}

	@Test
	public void keepsOwnerAndRolesOnFoldersAndInheritsThem() throws Exception {
		// Creating a folder with a user makes that user its owner and writes an access-control.xml
		// naming the user into the folder.
		home.create(uri("/t4"), Type.DIRECTORY, user("bob"), null);
		assertEquals("bob", home.getOwner(uri("/t4"), null).getObjectID().getIdentifier());
		assertTrue(read("/t4/access-control.xml").contains("\"bob\""));

		// Rewriting access-control.xml changes the folder's owner and roles; a file in a new
		// subfolder reports the owner of the folder above it.
		update("/t4/access-control.xml", acl("/t4", "alice"));
		home.create(uri("/t4/sub/f.txt"), Type.FILE, null, null);
		assertEquals("alice", home.getOwner(uri("/t4/sub/f.txt"), null).getObjectID().getIdentifier());
		List<Role> explicit = home.getExplicitRoles(uri("/t4"), null);
		assertEquals("Editors", explicit.get(0).getName());
		assertEquals("bob", explicit.get(0).getMembers().iterator().next().getObjectID().getIdentifier());
		// A subfolder without its own access control has no explicit roles (null, not an empty
		// list) but inherits the parent's.
		assertNull(home.getExplicitRoles(uri("/t4/sub"), null));
		assertEquals("Editors", home.getInheritedRoles(uri("/t4/sub"), null).get(0).getName());
		// A file may not be given its own owner, so this raises CannotModifyFileOwnerException.
		try {
			home.setAccessControl(uri("/t4/sub/f.txt"), user("bob"), null);
			fail("gave a file an owner");
		} catch (CannotModifyFileOwnerException expected) {
		}
	}

	@Test
	public void lockingIsNotKept() throws Exception {
		home.create(uri("/t5.txt"), Type.FILE, null, null);
		// Lock and unlock calls succeed, but no lock owner is ever reported.
		home.lockFile(uri("/t5.txt"));
		assertNull(home.getLockOwner(uri("/t5.txt")));
		home.unlockFile(uri("/t5.txt"));
		assertNull(home.getLockOwner(uri("/t5.txt")));
	}

	@Test
	public void makesTheCurrentUsersHomeFolderOnce() throws Exception {
		// The home folder lives under /_users/<name>. A second call must return the same object
		// id, not a new folder, and an anonymous request yields null.
		FileStoreInstance userHome = home.getCurrentUserHome(request("carol"));
		assertEquals("/_users/carol", userHome.getPath());
		assertEquals(Type.DIRECTORY, userHome.getType());
		assertEquals(userHome.getObjectID().getIdentifier(),
				home.getCurrentUserHome(request("carol")).getObjectID().getIdentifier());
		assertNull(home.getCurrentUserHome(request(null)));
	}

	@Test
	public void importsCustomFoldersReplacingTheirDatabaseCopy() throws Exception {
		// The disk copy changes and the database copy is both edited and extended, so the
		// assertions show that the import replaces the folder's database contents with the disk
		// tree.
		write("custom/c.txt", "new");
		write("custom/d/e.txt", "e");
		update("/custom/c.txt", "changed in the database");
		home.create(uri("/custom/only-in-db.txt"), Type.FILE, null, null);
		home.importCustomFilestoreFolders("custom");
		assertEquals("new", read("/custom/c.txt"));
		assertEquals("e", read("/custom/d/e.txt"));
		assertMissing("/custom/only-in-db.txt");
	}

	@Test
	public void importsTheSystemFolderOnStartOnlyIfTheRootIsUnlockedAndHasNoVersionFile() throws Exception {
		write("_SYSTEM/added.txt", "added");
		write("common-resources/r.txt", "r");
		// Each new provider's getResourceHome runs the start-up import check against the existing
		// database.
		new FileStorePersistenceProviderImplRdbms().getResourceHome();
		// the root made by a new database is locked, so nothing is imported
		assertMissing("/_SYSTEM/added.txt");

		// Clearing LOCKED on the root path row, id '0', unlocks it, so the next start imports
		// _SYSTEM and common-resources from disk.
		TestDatabase.execute("UPDATE MASHUPS.FILESTORE_PATH SET LOCKED = NULL WHERE ID = '0'");
		new FileStorePersistenceProviderImplRdbms().getResourceHome();
		assertEquals("added", read("/_SYSTEM/added.txt"));
		assertEquals("r", read("/common-resources/r.txt"));

		// Once _SYSTEM/version.txt exists in the database, a further start imports nothing, even
		// with the root unlocked.
		home.create(uri("/_SYSTEM/version.txt"), Type.FILE, null, null);
		write("_SYSTEM/later.txt", "later");
		new FileStorePersistenceProviderImplRdbms().getResourceHome();
		assertMissing("/_SYSTEM/later.txt");
	}
}
