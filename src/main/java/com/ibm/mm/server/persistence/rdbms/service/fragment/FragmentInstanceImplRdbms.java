/*
 * Adapts a FragmentDB row to the FragmentInstance contract. Reads come from the row's content
 * bytes, and writes are buffered in memory and written back by store. getInputStream loads content
 * by page oid when the row holds none, except for two fixed root node ids, which yield empty
 * content. Writes go through one cached ByteArrayOutputStreamRdbms, or through a writer that
 * encodes UTF-8 into that same stream, and closing either calls store. store writes the buffered
 * content and any changed metadata in one transaction, and does nothing if no stream was opened
 * and no metadata changed.
 */
package com.ibm.mm.server.persistence.rdbms.service.fragment;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.fragment.FragmentInstance;
import com.ibm.mm.framework.util.StringUtil;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.RdbmsImplLogger;
import com.ibm.mm.server.persistence.rdbms.model.FragmentDB;
import com.ibm.mm.server.persistence.rdbms.model.MetadataOwnerDescriptorDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.NavigationBoIbatis;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of fragment instrance for rdbms persitence.
 */

public class FragmentInstanceImplRdbms implements FragmentInstance {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	private static final LogMgr LOGGER = RdbmsImplLogger.get();

	private final FragmentDB fragmentDB;
	/**
	 * Created on the first getOutputStream call and never reset, so after that every store
	 * rewrites the whole buffer and stamps a new modified time.
	 */
	private ByteArrayOutputStream os = null;
	private BufferedWriter sw = null;
	private boolean metadataChanged = false;
	/**
	 * 
	 * The constructor needs only a link to the fragment db  
	 *
	 * @param fragmentDB
	 */
	public FragmentInstanceImplRdbms(FragmentDB fragmentDB) {
		super();
		// A null row gives a fresh empty FragmentDB, so the instance always has a row to read from
		// and write to.
		if (fragmentDB == null) {
			this.fragmentDB = new FragmentDB();
		} else {
			this.fragmentDB = fragmentDB;
		}
		this.metadataChanged = false;
	}

	public InputStream getInputStream() {
		byte[] content = fragmentDB.getContent();
		String fragmentNodeId = fragmentDB.getPageOid();

		if ("USER_NAVTREE_ROOT_OID000000000000000"
				.equals(fragmentNodeId)
				|| "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000"
						.equals(fragmentNodeId)) {
			// the root nodes always yield empty content
			return new ByteArrayInputStream(new byte[] {});
		}

		byte[] contentData = (content != null) ? content : new byte[0];
		// Empty stored content triggers one load by page oid. The result is kept on the row, so
		// later calls reuse it unless it is empty again. On a backend error the error is logged
		// and rethrown unchecked.
		if (contentData.length == 0) {
			ExecutionContext ec = new ExecutionContext();
			ec.open();
			try {
				NavigationBoIbatis pb = new NavigationBoIbatis(ec);
				ec.begin();
				contentData = pb.findContent(fragmentDB.getPageOid());
				fragmentDB.setContent(contentData);
				ec.commit();
			} catch (DataBackendException e) {
				if (LOGGER.isErrorEnabled()) {
					String message = StringUtil.format("Error reading fragment for navigation node with id {0}:\n{1}", fragmentDB.getOid(), e.getMessage());
					LOGGER.error("getInputStream", message, null);
				}
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				ec.close();
			}
		}
		// Also covers findContent returning null: the null is stored on the row and an empty
		// stream is returned.
		return new ByteArrayInputStream(contentData != null ? contentData : new byte[0]);
	}

	public OutputStream getOutputStream() {
		// Repeated calls return the same buffer, so everything written through any stream or
		// writer of this instance accumulates in one byte array.
		if (os == null) {
			os = new ByteArrayOutputStreamRdbms(this);
		}
		return os;
	}

	public Reader getReader() throws IOException {
		// "UTF8" is the Java charset alias for UTF-8, matching the encoding getWriter uses.
		return new BufferedReader(new InputStreamReader(getInputStream(), "UTF8"));
	}

	public Writer getWriter() throws IOException {
		// Each call builds a new writer over the shared stream. Closing the BufferedWriter closes
		// the RdbmsWriter beneath it, which flushes and stores.
		sw = new BufferedWriter(new RdbmsWriter(getOutputStream(), "UTF8"));
		return sw;
	}

	public void delete() throws DataBackendException, ConcurrentModificationException {
		throw new UnsupportedOperationException();
	}

	public boolean existsInDB() {
		throw new UnsupportedOperationException();
	}

	public Date getCreated() {
		// The stored created and modified values are treated as epoch milliseconds.
		return new Date(fragmentDB.getCreated());
	}

	public Date getLastModified() {
		return new Date(fragmentDB.getModified());
	}

	public ObjectID getUser() {
		return new ObjectIDImpl(fragmentDB.getOwnerId());
	}

	public void setObjectID(ObjectID identifier) {
		// Only an empty oid is filled; once set, later calls are ignored. setUser handles the
		// owner the same way.
		if (fragmentDB.getOid() == null) {
			fragmentDB.setOid(identifier.getIdentifier());
		}
	}

	public void setUser(ObjectID user) {
		if (fragmentDB.getOwnerId() == null) {
			fragmentDB.setOwnerId(user.getIdentifier());
		}
	}

	public void store() throws DataBackendException, ConcurrentModificationException {
		// Example: a freshly loaded instance with no stream opened and no metadata edits returns
		// here without opening a context.
		if (os == null && !metadataChanged) {
			return;
		}

		ExecutionContext ec = new ExecutionContext();
		NavigationBoIbatis pb = new NavigationBoIbatis(ec);
		try {
			// The context is opened inside the try, so close in finally runs even if open or begin
			// fails.
			ec.open();
			ec.begin();
			// Content and metadata are written in one transaction. The flag is cleared only after
			// commit, so a rollback leaves it set for a later store.
			if (os != null) {
				fragmentDB.setContent(os.toByteArray());
				// The modified time is set here only when content is written; a metadata-only
				// store leaves it as it was in this method.
				fragmentDB.setModified(System.currentTimeMillis());
				pb.updatePageContent(fragmentDB);
			}
			if (metadataChanged) {
				pb.updateMetadata(fragmentDB);
			}
			ec.commit();
			metadataChanged = false;
		} catch (DataBackendException e) {
			ec.rollback();
			throw e;
		} finally {
			ec.close();
		}
	}

	/**
	 * @{inheritDoc}
	 */
	public ObjectID getObjectID() {
		ObjectID ret = null;

		// A new ObjectIDImpl is built on each call, with null as its second argument.
		ret = new ObjectIDImpl(fragmentDB.getOid(), null);

		return ret;
	}

	/**
	 * This is a special outputstreamwriter that stores the changes content to the
	 * persistence
	 */
	private class RdbmsWriter extends OutputStreamWriter {

		/**
		 * Used only by getWriter, always over the shared ByteArrayOutputStreamRdbms.
		 */
		public RdbmsWriter(OutputStream outputStream, String encoding) throws IOException {
			super(outputStream, encoding);
		}

		@Override
		public void close() {
			// push the encoded characters into the output stream before storing
			try {
				flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// This close() declares no exceptions, so store failures are logged and rethrown
			// unchecked to callers of the writer.
			try {
				// store reads the bytes that flush has just pushed into the shared buffer.
				FragmentInstanceImplRdbms.this.store();
			} catch (DataBackendException e) {
				if (LOGGER.isErrorEnabled()) {
					String message = StringUtil.format("Error storing fragment for navigation node with id {0}:\n{1}", FragmentInstanceImplRdbms.this.fragmentDB.getOid(), e.getMessage());
					LOGGER.error("get", message, null);
				}
				throw new RuntimeException(e);
			} catch (ConcurrentModificationException e) {
				if (LOGGER.isErrorEnabled()) {
					String message = StringUtil.format("Error storing fragment for navigation node with id {0}:\n{1}", FragmentInstanceImplRdbms.this.fragmentDB.getOid(), e.getMessage());
					LOGGER.error("get", message, null);
				}
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * @{inheritDoc}
	 */
	public Map<String, String> getMetaData() {
		// A fresh map is built on each call; if two entries share a name, the later one in the
		// array wins.
		MetadataOwnerDescriptorDB[] data = fragmentDB.getMetadata();
		Map<String, String> result = new HashMap<String, String>();
		for (MetadataOwnerDescriptorDB md : data) {
			result.put(md.getName(), md.getValue());
		}
		return result;
	}

	/**
	 * @{inheritDoc}
	 */
	public void removeAllMetaDatas() {
		// The row call sits left of ||, so the removal always runs, and a flag that is already set
		// stays set even when nothing was removed.
		this.metadataChanged = fragmentDB.removeAllMetaDatas() || metadataChanged;
	}

	/**
	 * @{inheritDoc}
	 */
	public void removeMetaData(String name) {
		// Example: after setMetaData the flag is true; removing a name that is absent returns
		// false, and the flag stays true.
		this.metadataChanged = fragmentDB.removeMetaData(name) || metadataChanged;
	}

	/**
	 * @{inheritDoc}
	 */
	public void setMetaData(String name, String value) {
		fragmentDB.addMetaData(name, value);
		// Any set marks the instance dirty, even when the value is unchanged, so the next store
		// calls updateMetadata.
		this.metadataChanged = true;
	}

	/**
	 * This is a special outputstream that stores the changes content to the
	 * persistence
	 */
	public class ByteArrayOutputStreamRdbms extends ByteArrayOutputStream {
		final FragmentInstanceImplRdbms fragment;

		public ByteArrayOutputStreamRdbms(FragmentInstanceImplRdbms fragment) {
			super();
			this.fragment = fragment;
		}

		
		public void close() throws IOException {
			// Closing a ByteArrayOutputStream has no effect, so its buffer stays readable for
			// store's toByteArray call.
			super.close();
			try {
				fragment.store();
			} catch (ConcurrentModificationException e) {
				// IOException is the only checked exception close may throw, so both persistence
				// exceptions become IOExceptions that carry just their toString text.
				throw new IOException(e.toString());
			} catch (DataBackendException e) {
				throw new IOException(e.toString());
			}
		}
	}
}
