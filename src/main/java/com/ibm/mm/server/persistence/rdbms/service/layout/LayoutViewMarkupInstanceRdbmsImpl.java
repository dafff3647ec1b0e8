/*
 * Holds the markup of one page in a cached LayoutViewMarkupDB and moves it between callers and the
 * database. Reads return the cached bytes, loading them by page oid in a separate transaction when
 * the cache is empty. Writes go into one in-memory byte buffer per instance, and closing that
 * stream or a writer built on it calls store, which inserts the row the first time and updates it
 * afterwards. The existsInDB flag picks insert or update, and only a committed store or
 * createFromMarkupNodeDB sets it.
 */
package com.ibm.mm.server.persistence.rdbms.service.layout;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.layout.LayoutViewMarkupInstance;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.layout.LayoutViewMarkupDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.LayoutBoIbatis;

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
import java.util.logging.Level;
import java.util.logging.Logger;

public class LayoutViewMarkupInstanceRdbmsImpl
    implements
      LayoutViewMarkupInstance {

	protected static final String COPYRIGHT = "Licensed Materials - Property of Example Corp. - All Rights reserved."; //$NON-NLS-1$    
	
	// LOG SETTING
	private static final String LOG_CLASS = LayoutViewMarkupInstanceRdbmsImpl.class.getName();
	private static final Level  LOG_LEVEL = Level.FINER;
	private static final Logger LOGGER    = Logger.getLogger(LOG_CLASS);
	
	/**
	 * Shared zero-length content, used when there is nothing to read or nothing was written before
	 * an insert.
	 */
	protected static final byte[] EMPTY = new byte[0];
	
	/** Cached DB Object */
	protected LayoutViewMarkupDB layoutViewMarkupDB;
	/** ALM Home Object */
	protected LayoutHomeRdbmsImpl layoutHome;

	/** oid of the LayoutViewMarkup object */
	protected ObjectID objectID;
	
	/** oid of the PageNavigation,to which this LayoutViewMarkup belongs (redundant information) */
	
	protected ObjectID pageID;
	
	/**
	 * Whether the row is known to exist; it chooses between insert and update in store and blocks
	 * changes to the oids once true.
	 */
	protected boolean existsInDB;
	
	/** 
	 * Creates a new, not yet persisted LVMInstance
	 */
	public static LayoutViewMarkupInstanceRdbmsImpl create( LayoutHomeRdbmsImpl layoutHome )
	{
		LayoutViewMarkupDB lvmDB = new LayoutViewMarkupDB();
		return new LayoutViewMarkupInstanceRdbmsImpl( lvmDB, layoutHome );
	}
	
	/** 
	 * Creates a new LVMInstance from a given LVMDB object
	 */
	public static LayoutViewMarkupInstance createFromMarkupNodeDB( LayoutViewMarkupDB lvmDB, LayoutHomeRdbmsImpl layoutHome )
	{
		if ( lvmDB == null )
			return null;
		
		// Rows built from a query result exist already, so they are marked persisted and a later
		// store updates them.
		LayoutViewMarkupInstanceRdbmsImpl lvm = new LayoutViewMarkupInstanceRdbmsImpl( lvmDB, layoutHome );
		lvm.setNodePersisted(true);
		return lvm;
	}

	/** 
	 * Creates a new LVMInstance for a given LVMDB object
	 */
	public LayoutViewMarkupInstanceRdbmsImpl( LayoutViewMarkupDB lvm, LayoutHomeRdbmsImpl layoutHome )
	{
		this.layoutHome = layoutHome;
		this.layoutViewMarkupDB = lvm;
		// Both ids start from the page oid of the DB object, so the object id matches the page id
		// until setObjectID changes it on a not yet persisted instance.
		this.objectID = new ObjectIDImpl(lvm.getPageOid(), null);
		this.pageID = new ObjectIDImpl(lvm.getPageOid(), null);
		this.existsInDB = false;
	}
	
	public InputStream getInputStream() throws IOException {
		byte[] content = layoutViewMarkupDB.getContent();
		String pageOid =layoutViewMarkupDB.getPageOid(); 
		// Null or empty content is loaded by page oid in a separate transaction and cached in the
		// DB object. If the load fails, an IOException is thrown.
		if (content == null || content.length == 0) {
			ExecutionContext ec = new ExecutionContext();
			ec.open();
			try {
				LayoutBoIbatis work= new LayoutBoIbatis(ec);
				ec.begin();
				content=work.getLayoutViewMarkupContent(pageOid);
				layoutViewMarkupDB.setContent(content);
				ec.commit();
				
			} catch (DataBackendException e) {
				// The load failure is wrapped so that it fits the IOException-only signature of
				// this stream accessor.
				throw new IOException( e.toString() );
			} finally
			{
				ec.close();
			}
		}
		
		// The load may still return null, which is read as an empty stream.
		return new ByteArrayInputStream( content == null ? EMPTY : content );
	}
	
	/**
	 * One buffer per instance, created on first use and handed out again by every later call.
	 * Bytes from successive writes therefore add up, and store takes whatever the buffer holds at
	 * that moment.
	 */
	private ByteArrayOutputStream os = null;
	public OutputStream getOutputStream() throws IOException 
	{
		if ( os == null )
			os = new ByteArrayOutputStreamRdbms(this);
		return os;
	}
	
	/**
	 * The page argument is not used; the result is the modified time in milliseconds held by the
	 * cached DB object.
	 */
	public long getLastModified(ObjectID pageObjectID) {
		return layoutViewMarkupDB.getModified();
	}

	public ObjectID getPageObjectID() {
		return pageID;
	}

	public Reader getReader() throws IOException 
	{
		return new BufferedReader( new InputStreamReader(getInputStream(),"UTF8") );  //$NON-NLS-1$
	}

	private BufferedWriter sw = null;
	public Writer getWriter() throws IOException 
	{
		// Each call wraps the same shared byte buffer in a new UTF-8 writer. Closing it flushes
		// the buffered and encoded characters into that buffer and then stores the markup.
		sw = new BufferedWriter(new RdbmsWriter(getOutputStream(), "UTF8")); //$NON-NLS-1$
		return sw;
	}

	public void setPageObjectID(ObjectID pageObjectID) {

		final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "setPageObjectID(pageID)", new Object[]{objectID} ); //$NON-NLS-1$

        // Set the page objectID in the node properties
        // if the node is not already persisted
        if ( !isNodePersisted() )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting oid on node" ); //$NON-NLS-1$
            // Once the instance is persisted this setter changes nothing, so the page of a stored
            // row stays fixed.
            this.pageID = pageObjectID;
            layoutViewMarkupDB.setPageOid( pageObjectID.getIdentifier() );
        }
        if ( fine ) LOGGER.exiting( LOG_CLASS, "setPageObjectID(pageID)" ); //$NON-NLS-1$

	}

	public void delete() throws DataBackendException,ConcurrentModificationException 
	{
		// Markup cannot be deleted through this object; callers get an unchecked exception, not
		// one of the declared ones.
		throw new UnsupportedOperationException();

	}

	public boolean existsInDB() 
	{
		return isNodePersisted();
	}

	public Date getCreated() 
    {
        return new Date( layoutViewMarkupDB.getCreated() );
    }


    public Date getLastModified() 
    {
        return new Date( layoutViewMarkupDB.getModified() );
    }


	public ObjectID getUser() {
		return null;
	}

	public void setObjectID(ObjectID objectID) {
		final boolean fine = LOGGER.isLoggable( LOG_LEVEL );
        if ( fine ) LOGGER.entering( LOG_CLASS, "setObjectID(objectID)", new Object[]{objectID} ); //$NON-NLS-1$

        // Set the objectID in the node properties
        // if the node is not already persisted
        if ( !isNodePersisted() )
        {
            if ( fine ) LOGGER.log( LOG_LEVEL, "Setting oid on node" ); //$NON-NLS-1$
            this.objectID = objectID;
            layoutViewMarkupDB.setOid( objectID.getIdentifier() );
        }
        
        if ( fine ) LOGGER.exiting( LOG_CLASS, "setObjectID(objectID)" ); //$NON-NLS-1$
	}

	public void setUser(ObjectID userOID) {
	}

	public void store() throws DataBackendException,ConcurrentModificationException 
	{
		// Each store runs in its own execution context, opened, begun and closed here.
		ExecutionContext context = new ExecutionContext();
		LayoutBoIbatis ibatis = new LayoutBoIbatis(context);
		long timeStamp = System.currentTimeMillis();

		try
		{
			context.open();
			context.begin();
			
			// On update the content is replaced only if a stream was obtained, so metadata-only
			// stores keep the old bytes. Example: insert at 1000 sets created and modified to
			// 1000; an update at 2000 sets modified to 2000 and leaves created at 1000.
			if ( existsInDB() )
			{
				if(os != null)
					layoutViewMarkupDB.setContent(os.toByteArray());
				layoutViewMarkupDB.setModified( timeStamp );
				ibatis.updateLayoutViewMarkup(layoutViewMarkupDB);
			}
			else
			{
				layoutViewMarkupDB.setCreated(timeStamp);
				layoutViewMarkupDB.setModified(timeStamp);
				if (os != null)
					layoutViewMarkupDB.setContent(os.toByteArray());
				else
					layoutViewMarkupDB.setContent(EMPTY);
				ibatis.insertLayoutViewMarkup(layoutViewMarkupDB);
			}
			
			context.commit();
			// Set only after the commit succeeds, so a failed insert is retried as an insert on
			// the next store.
			setNodePersisted(true);
		}
		catch (DataBackendException e)
		{
			// The transaction is undone and the error passed on; the finally block still closes
			// the context.
			context.rollback();
			throw e;
		}
		finally
		{
			context.close();
		}
	}

	public ObjectID getObjectID() 
	{
        return objectID;
	}
	
    public boolean isNodePersisted()
    {
    	return existsInDB;
    }
	
	public void setNodePersisted( boolean exists )
	{
		this.existsInDB = exists;
	}

	/** Writer that stores the markup when it is closed */
	private class RdbmsWriter extends OutputStreamWriter {

	/**
	 * @param out
	 * @param enc
	 * @throws IOException
	 */
	public RdbmsWriter(OutputStream out, String enc)
			throws IOException {
		super(out, enc);
	}
	
	@Override
	public void close() throws IOException{
		// push encoded characters into the underlying stream before storing
		flush();
		try {
			store();
		} catch (ConcurrentModificationException e) {
			throw new IOException( e.toString() );
		} catch (DataBackendException ee){
			throw new IOException( ee.toString() );
		}
	}

}

	/** Byte stream that stores the markup when it is closed */
	private class ByteArrayOutputStreamRdbms extends ByteArrayOutputStream {
		final LayoutViewMarkupInstanceRdbmsImpl markup;

		public ByteArrayOutputStreamRdbms(final LayoutViewMarkupInstanceRdbmsImpl markup) {
			this.markup = markup;
		}

		@Override
		public void close() throws IOException {
			// Closing a ByteArrayOutputStream has no effect on its contents, so store can still
			// read them through toByteArray.
			super.close();
			try {
				markup.store();
			} catch (ConcurrentModificationException e) {
				throw new IOException( e.toString() );
			} catch (DataBackendException ee){
				throw new IOException( ee.toString() );
			}			
		}
	}
}
