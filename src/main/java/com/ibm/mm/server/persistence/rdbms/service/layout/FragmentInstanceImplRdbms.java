/*
 * Wraps one fragment row and exposes its content as streams and its metadata as a map. Reads use
 * the content held in the row, loading it from the database through the navigation business object
 * the first time it is empty. Writes go into one in-memory buffer, and closing the buffer or a
 * writer built on it calls store. In one transaction, store saves the buffered content and any
 * metadata changed since the last store. A flag records metadata edits, so a store with no buffer
 * and no edits does nothing.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.layout.FragmentInstance;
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
import java.util.HashMap;
import java.util.Map;

/**
 * RDBMS implementation of a fragment instance.
 *
 */
public class FragmentInstanceImplRdbms implements FragmentInstance {

  private final static String COPYRIGHT =
    "Licensed Materials - Property of Sample Vendor, " +
    ", (C) 5724-U69 Copyright Sample Vendor 2008 - " +
    "All Rights reserved. US Government Users Restricted Rights - " +
    "Use, duplication or disclosure restricted by GSA ADP Schedule " +
    "Contract with Sample Vendor.";

  private static final LogMgr LOGGER = RdbmsImplLogger.get();

  /**
   * Never null, because the constructor substitutes an empty row, so later methods can read its
   * fields without checks.
   */
  private final FragmentDB fragmentDB;
  /**
   * Created on the first getOutputStream call and kept afterwards; store treats a non-null buffer
   * as content to save.
   */
  private ByteArrayOutputStream os = null;
  private BufferedWriter sw = null;

  /**
   * If metadata has been changed by setMetaData(), removeMetaData(), etc.
   */
  private boolean metadataChanged = false;

  /**
   * Passing null yields an instance backed by a new empty row, as create in the resource home
   * does.
   */
  public FragmentInstanceImplRdbms(FragmentDB fragmentDB)
  {
    if (null == fragmentDB)
    {
      this.fragmentDB = new FragmentDB();
    }
    else
    {
      this.fragmentDB = fragmentDB;
    }

    metadataChanged = false;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#getInputStream()
   */
  public InputStream getInputStream() {

    byte[] content = fragmentDB.getContent();
    String pageOid = fragmentDB.getPageOid();

    // Used for the two navigation root ids and when the loaded content is null, so the caller
    // always gets a stream.
    byte[] emptyContent = new byte[0];

    /**
     * Always return a brand new empty fragment for the navigation tree root node and opt out node
     * to avoid contention against a single fragment row in the database
     */
    if("USER_NAVTREE_ROOT_OID000000000000000".equals(pageOid) || 
        "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000".equals(pageOid))
        return new ByteArrayInputStream(emptyContent);

    // content might be null, then retrieve content from DB
    if ((content == null) || (content.length == 0))
    {
      // Each load runs in its own execution context, which is opened, begun, committed and closed
      // within this call.
      ExecutionContext execContext = null;
      execContext = new ExecutionContext();
      execContext.open();
      try
      {
        NavigationBoIbatis navBo = new NavigationBoIbatis(execContext);
        execContext.begin();

        content = navBo.findContent(fragmentDB.getPageOid());

        // The loaded bytes are cached on the row, so a later call with non-empty content skips the
        // database.
        fragmentDB.setContent(content);
        execContext.commit();

      }
      catch (DataBackendException e)
      {
        if (LOGGER.isErrorEnabled())
        {
          String msg =
            StringUtil.format("Error reading fragment for navigation node with id {0}:\n{1}",
              fragmentDB.getOid(),
              e.getMessage());
          LOGGER.error("getInputStream", msg, null);
        }

        // The error is logged and rethrown unchecked, so the caller does not get an empty stream.
        e.printStackTrace();
        // The method declares no checked exceptions, so the database failure is wrapped in an
        // unchecked exception.
        throw new RuntimeException(e);
      }
      finally
      {
        // The context is closed on both the success and the failure path, but nothing is rolled
        // back here.
        execContext.close();
      }
    }

    //The ByteArrayInputStream constructor will throw a NullPointerException if passed a null
    //reference, so give out the empty byte array if need be.
    ByteArrayInputStream bais = new ByteArrayInputStream((content==null)?(emptyContent):(content));

    return bais;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#getOutputStream()
   */
  public OutputStream getOutputStream() {
    // Every call returns the same buffer, so bytes written through several streams or writers add
    // up. Closing it does not clear the buffer, so later writes append to it.
    if (os == null)
        os = new ByteArrayOutputStreamRdbms(this);

    return os;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#getReader()
   */
  public Reader getReader() throws IOException
  {
    InputStream is = getInputStream();
    // The bytes are decoded as UTF-8, the same encoding getWriter uses to write them.
    Reader reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
    return reader;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#getWriter()
   */
  public Writer getWriter() throws IOException
  {
    // Closing this writer flushes the BufferedWriter into the RdbmsWriter, whose close flushes the
    // encoder into the buffer and calls store. The buffer stream itself is not closed, so store
    // runs once per close.
    sw = new BufferedWriter(new RdbmsWriter(getOutputStream(), "UTF8"));

    return sw;
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#delete()
   */
  public void delete() throws DataBackendException, ConcurrentModificationException {
    throw new UnsupportedOperationException();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#existsInDB()
   */
  public boolean existsInDB() {
    throw new UnsupportedOperationException();
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#getCreated()
   */
  public java.util.Date getCreated() {
    return new java.util.Date(fragmentDB.getCreated());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#getLastModified()
   */
  public java.util.Date getLastModified() {
    return new java.util.Date(fragmentDB.getModified());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#getUser()
   */
  public ObjectID getUser() {

    return new ObjectIDImpl(fragmentDB.getOwnerId());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#setObjectID(com.ibm.mashups.ObjectID)
   */
  public void setObjectID(ObjectID id) {
    // Only the first id is kept: once the row has an oid, later calls change nothing.
    if (fragmentDB.getOid() == null)
        fragmentDB.setOid(id.getIdentifier());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#setUser(com.ibm.mashups.ObjectID)
   */
  public void setUser(ObjectID id) {
    // Like setObjectID, this fills the owner only while it is still unset.
    if (fragmentDB.getOwnerId() == null)
        fragmentDB.setOwnerId(id.getIdentifier());
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.layout.FragmentInstance#store()
   */
  public void store() throws DataBackendException, ConcurrentModificationException {

    // Calling getOutputStream alone makes the buffer non-null, so store then writes content even
    // if nothing was written, saving an empty byte array.
    if ((os == null) && (!metadataChanged)) return;

    ExecutionContext execContext = new ExecutionContext();
    // Unlike getInputStream, the business object is built before the context is opened.
    NavigationBoIbatis navBo = new NavigationBoIbatis(execContext);

    try
    {
      execContext.open();
      execContext.begin();

      // update Content if it was created
      if (os != null)
      {
	    // The buffer is not reset after saving, so each later store writes the whole buffered
	    // content again with a fresh modified time.
	    fragmentDB.setContent(os.toByteArray());
	    fragmentDB.setModified(System.currentTimeMillis());
	    navBo.updatePageContent(fragmentDB);
      }

      // updating metadata only if changed
      if (metadataChanged)
      {
    	navBo.updateMetadata(fragmentDB);
        // Cleared so that a later store without new metadata edits skips the metadata update.
        metadataChanged = false;
      }
      execContext.commit();
    }
    catch (DataBackendException de)
    {
      // A failed update or commit is rolled back before the exception reaches the caller. The
      // finally block still closes the context.
      execContext.rollback();
      throw de;
    }
    finally
    {
      execContext.close();
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see com.ibm.mm.framework.persistence.Resource#getObjectID()
   */
  public ObjectID getObjectID() {
    return new ObjectIDImpl(fragmentDB.getOid(), null);
  }

  /**
   * Closing the writer saves the fragment. Database failures are logged and rethrown unchecked;
   * concurrent modification failures are only logged.
   */
  private class RdbmsWriter extends OutputStreamWriter
  {

    public RdbmsWriter(OutputStream out, String charsetName) throws IOException
    {
      super(out, charsetName);
    }

    /**
     * Replaces the normal close without calling it, so the underlying buffer stream is never
     * closed from here.
     */
    public void close()
    {
      // push the encoded characters into the output stream before storing
      try
      {
        // The encoder may still hold characters, which must reach the buffer before store reads
        // it.
        flush();
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
      try
      {
        store();
      }
      catch (DataBackendException e)
      {
        if (LOGGER.isErrorEnabled())
        {
          String msg =
            StringUtil.format("Error storing fragment for navigation node with id {0}:\n{1}",
              fragmentDB.getOid(),
              e.getMessage());

          LOGGER.error("get", msg, null);
        }
        // close declares no checked exceptions, so a database failure is wrapped in an unchecked
        // exception.
        throw new RuntimeException(e);
      }
      catch (ConcurrentModificationException e)
      {
        if (LOGGER.isErrorEnabled())
        {
          String msg =
            StringUtil.format("Error storing fragment for navigation node with id {0}:\n{1}",
              fragmentDB.getOid(),
              e.getMessage());

          LOGGER.error("get", msg, null);
        }

        // A concurrent modification is only logged and printed, and close returns normally.
        e.printStackTrace();
      }
    }
  }

  /**
   * Buffer returned by getOutputStream, whose close saves the fragment.
   */
  public class ByteArrayOutputStreamRdbms extends ByteArrayOutputStream
  {
    final FragmentInstanceImplRdbms fragment;

    public ByteArrayOutputStreamRdbms(FragmentInstanceImplRdbms fragment)
    {
      this.fragment = fragment;
    }

    public void close() throws IOException
    {
      // Closing a ByteArrayOutputStream has no effect, so the bytes stay readable for store.
      super.close();
      try
      {
        fragment.store();
      }
      catch(ConcurrentModificationException e)
      {
        // Only the exception text is kept in the IOException; the original exception is not
        // attached as its cause.
        throw new IOException(e.toString());
      }
      catch(DataBackendException e)
      {
        throw new IOException(e.toString());
      }
    }
  }

  /**
   * Builds a new map on each call, so changing it does not change the fragment. If two entries
   * share a name, the later one wins.
   */
  public Map<String, String> getMetaData() {
    MetadataOwnerDescriptorDB[] metaData = fragmentDB.getMetadata();
    Map<String, String> convertedMap = new HashMap<String, String>();
    for (MetadataOwnerDescriptorDB entry : metaData)
      convertedMap.put(entry.getName(), entry.getValue());

    return convertedMap;
  }

  public void removeAllMetaDatas() {
    // The removal is called first, so it always runs, and a flag that is already true stays true.
    metadataChanged = fragmentDB.removeAllMetaDatas() || metadataChanged ;
  }

  public void removeMetaData(String name) {
    metadataChanged = fragmentDB.removeMetaData(name) || metadataChanged ;
  }

  public void setMetaData(String name, String value) {
    fragmentDB.addMetaData(name, value);
    // Any call counts as a change, even if it sets the same value again.
    metadataChanged = true;
  }
}
