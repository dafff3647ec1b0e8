package com.ibm.mm.server.persistence.rdbms.service.filestore;

import com.ibm.mashups.ObjectID;
import com.ibm.mashups.ResourceType;
import com.ibm.mashups.TypedListModel;
import com.ibm.mashups.TypedObjectID;
import com.ibm.mashups.TypedSearchableTreeModel;
import com.ibm.mashups.ac.AcCreationContext;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.AcResource;
import com.ibm.mashups.ac.ModifiableAcResource;
import com.ibm.mashups.ac.ModifiableRole;
import com.ibm.mashups.ac.Role;
import com.ibm.mashups.exceptions.ModelException;
import com.ibm.mashups.exceptions.ObjectNotFoundException;
import com.ibm.mashups.model.AcModel;
import com.ibm.mashups.model.AcModelController;
import com.ibm.mashups.model.provider.AcModelControllerProvider;
import com.ibm.mashups.model.provider.AcModelProvider;
import com.ibm.mashups.model.provider.UserModelProvider;
import com.ibm.mashups.service.IdentificationService;
import com.ibm.mashups.user.Entity;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.persistence.Resource;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.filestore.ACLResult;
import com.ibm.mm.framework.persistence.filestore.AbstractFileStoreInstanceHome;
import com.ibm.mm.framework.persistence.filestore.AccessControlParser;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstance;
import com.ibm.mm.framework.persistence.filestore.FileStoreInstanceHome;
import com.ibm.mm.framework.persistence.filestore.exceptions.CannotModifyFileOwnerException;
import com.ibm.mm.framework.persistence.filestore.exceptions.CannotModifyFileRolesException;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileNotFoundException;
import com.ibm.mm.framework.persistence.filestore.exceptions.FileStoreException;
import com.ibm.mm.framework.util.io.StreamUtil;
import com.ibm.mm.server.persistence.filestore.FileStorePersistenceProviderImpl;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.model.FileStoreNodeDB;
import com.ibm.mm.server.persistence.rdbms.model.PathNodeDB;
import com.ibm.mm.server.persistence.rdbms.service.ibatis.bo.FileStoreBoIbatis;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Stack;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.xml.sax.SAXException;

/**
 * FileStore implementation for RDBMS persistence. 
 * 
 */
@SuppressWarnings("deprecation")
public class FileStoreHomeImplRdbms extends AbstractFileStoreInstanceHome
    implements FileStoreInstanceHome
{
    
    /**
     * Creation context that links a new access control resource to a filestore instance. The
     * linked ID is always reported as a WEBDAV resource.
     */
    class AcCreationContextImpl
        implements AcCreationContext
    {
        private final TypedObjectID id;
        
        public AcCreationContextImpl(ObjectID id)
        {
            this.id = new TypedObjectIDImpl(id);
        }
        
        @Override
        public TypedObjectID getLinkedResourceID()
        {
            return this.id;
        }
        
    }
    
    /**
     * Wraps an ObjectID so access control can refer to it as a typed ID. Identifier and unique
     * name are passed through, and the type is always WEBDAV.
     */
    class TypedObjectIDImpl
        implements TypedObjectID
    {
        private final ObjectID id;
        
        public TypedObjectIDImpl(ObjectID id)
        {
            this.id = id;
        }

        @Override
        public ResourceType getResourceType()
        {
            return ResourceType.WEBDAV;
        }

        @Override
        public String getIdentifier()
        {
            return this.id.getIdentifier();
        }

        @Override
        public String getUniqueName()
        {
            return this.id.getUniqueName();
        }
        
    }
        
    @SuppressWarnings( "unused" )
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Vendor, , " +
            "(C) 5724-U69 Copyright Example Vendor 2008, 2010 - All Rights reserved. "
            + "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP " +
                    "Schedule Contract with Example Vendor.";
    
    /**
     * Used as the logger name of the tracing statements
     */
    private static final String LOG_CLASS = FileStoreHomeImplRdbms.class.getName();
    

    /**
     * Trace level constant
     */
    private static final Level LOG_LEVEL = Level.FINER;

    
    /**
     * Logger used to print all trace messages
     */
    private static final Logger LOGGER = Logger.getLogger( LOG_CLASS );
    
    /**
     * Flag to indicate if the logger for this class is enabled.
     */
    private final boolean bIsLogging = LOGGER.isLoggable( LOG_LEVEL );
        
    /**
     * Number of attempts made to create the root node
     */
    private int attemptsToCreateRoot=0;
    
    /**
     * Instantiates a new FileStoreHomeImplRdbms object
     * 
     * @throws FileStoreException 
     */
    public FileStoreHomeImplRdbms(UserModelProvider userModelProvider, IdentificationService idService, AcModelProvider acModelProvider, 
        AcModelControllerProvider acModelControllerProvider) throws FileStoreException
    {
        super(null, userModelProvider, acModelProvider, acModelControllerProvider, idService);
        
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "FileStoreHomeImplRdbms(userModelProvider, acModelProvider, acModelControllerProvider, idService)", new Object[] { userModelProvider, acModelProvider, acModelControllerProvider, idService }
                    );
        }

        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "FileStoreHomeImplRdbms(userModelProvider, acModelProvider, acModelControllerProvider, idService)", this);
        }        
    }
    
    
    /**
     *
     * @throws FileStoreException
     * @see com.ibm.mm.framework.persistence.filestore.AbstractFileStoreInstanceHome#init()
     */
    @Override
    protected void init() throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "init()");            
        }
        // createRoot counts attempts in attemptsToCreateRoot. If attempt 1 or 2 fails, it returns
        // false and the loop pauses before looking for the root again. A third failure throws
        // ERROR_CREATING_ROOT_0 out of init. Finding the root on any pass ends the loop.
        PathNodeDB rootNode = null;
        
        // before trying to do anything with the filestore we want to 
        // try and create the root node
        // if more than one server starts up at the same time they could both
        // try and do the same thing so we try in a loop but only 3 times
        // Every time we try to create the root we check to see if 
        // the root/node exists in the database
        while ( rootNode == null && attemptsToCreateRoot < 4 )
        {
            // see if the root node exists in the database
            try
            {
                // A lookup error is only logged. The loop then goes on as if the root were absent
                // and tries to create it.
                rootNode = getRoot();
            }
            catch ( FileStoreException fse )
            {
                if ( this.bIsLogging ) 
                {
                    LOGGER.log(LOG_LEVEL, "Error getting root", fse);
                }
            }
                        
            if ( rootNode == null )
            {
                // node root could not be found, attempt to add it to FileStore
                boolean rootCreated = createRoot();
                if ( rootCreated )
                {
                    // Only the server whose createRoot committed reads the root back and copies
                    // the whole file-system filestore into the database. A server that lost the
                    // race pauses and finds the root on its next pass.
                    rootNode = getRoot();
                    //
                    // Import files in the filesystem into the database.
                    //
                    initialImportFromFS();
                }
                else
                {
                    // we were unable to create the root, probably someone else succeeded 
                    // wait for a few seconds and then loop back and try and check/create root
                    pauseForAFewSecs();
                }
                    
            }
        }
        
        FileStoreInstance sysVersion = null;
        
        try
        {
            // find throws for a missing file, so an absent version.txt leaves sysVersion null.
            sysVersion = find(new URI("/_SYSTEM/version.txt"), true);
        }
        catch ( Exception e )
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "Error occurred getting /_SYSTEM/version.txt", e);
            }
        }
                
        // The _SYSTEM, template, common resource and layout template folders are re-imported only
        // when /_SYSTEM/version.txt is absent and the root node carries no lock.
        if ( sysVersion == null && rootNode.getLocked() == null )
        {
            importOtherFilestoreFolders();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "init()", this);
        }
    }

    /**
     * Helper to get root node from database.
     * 
     * @return The root node from the database.
     * @throws FileStoreException
     */
    private PathNodeDB getRoot() throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getRoot()");            
        }

        PathNodeDB root = null;
        ExecutionContext context = null;
                
        // Every database access here follows the same pattern: open, begin, work, commit; rollback
        // on DataBackendException; close in finally. This holds even for plain reads.
        context = new ExecutionContext();
        context.open();
        
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            context.begin();
            root = ibatis.getRoot();
            context.commit();
        }
        catch ( DataBackendException de )
        {
            context.rollback();
            throw new FileStoreException("ERROR_GETTING_ROOT_0", null, de);
        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getRoot()", root);
        }
        
        return root;
    }
    
    /**
     * Helper to create root node in database.
     * 
     * @return true if we successfully create root, otherwise false.
     * @throws FileStoreException
     */
    private boolean createRoot() throws FileStoreException
    {
        boolean rootCreated = false;
        // The counter is raised before the attempt, so the value passed on and checked below is 1
        // on the first call. The field is not reset between calls.
        attemptsToCreateRoot++;
        
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "createRoot()");            
        }
        
        ExecutionContext context = null;
                
        context = new ExecutionContext();
        context.open();
        
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            context.begin();
            ibatis.createRoot(attemptsToCreateRoot);
            context.commit();
            rootCreated = true;
        }
        catch ( DataBackendException de )
        {
            // The third failed attempt ends the retries. The counter is set to 4 so the loop in
            // init cannot start another pass, and the error is thrown.
            if ( attemptsToCreateRoot == 3 )
            {
                de.printStackTrace();
                context.rollback();
                attemptsToCreateRoot = 4;
                throw new FileStoreException("ERROR_CREATING_ROOT_0", null, de);
            }
            else
            {
                // the other server is probably creating the root node,
                // return false from this method and
                // loop back to caller in init() and retry to make sure that
                // someone else successfully created the root
                LOGGER.info("createRoot: DataBackendException caught trying to create filestore root: " + de.getMessage() );
                LOGGER.info("createRoot: Pausing and trying again");
            }
            
        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "createRoot()", Boolean.valueOf(rootCreated));
        }
        return rootCreated;
    }
       
    /**
     * COPY the contents of the filestore to the database. This is called only once
     * when the database is created.
     * 
     * @throws FileStoreException
     */
    private void initialImportFromFS() throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "initialImportFromFS()");            
        }
        
        //
        // Create the PersistenceProvider instance.
        //
        final FileStorePersistenceProviderImpl fspp = new FileStorePersistenceProviderImpl();
        
        //
        // Retrieve the FileStoreInstanceHome.
        //
        final FileStoreInstanceHome fsiHome = (FileStoreInstanceHome) fspp.getResourceHome();
        
        //
        // Import the single files from the filestore into the database.
        //
        copyRecursively(fsiHome, "/");
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "initialImportFromFS()", null);
        }
        
    }
    
    /**
     * Imports the _SYSTEM folder from the filestore and replaces the template,
     * common resource and layout template folders in the database with the
     * ones from the filestore.
     * 
     * @throws FileStoreException
     */
    private void importOtherFilestoreFolders () throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "importOtherFilestoreFolders()");            
        }
        
        //
        // Create the PersistenceProvider instance.
        //
        final FileStorePersistenceProviderImpl fspp = new FileStorePersistenceProviderImpl();
        
        //
        // Retrieve the FileStoreInstanceHome.
        //
        final FileStoreInstanceHome fsiHome = (FileStoreInstanceHome) fspp.getResourceHome();
        
        //
        // Import the single files from the filestore into the database.
        //
        copyRecursively(fsiHome, "/_SYSTEM");
        
        // Each folder is deleted before it is copied, because copyRecursively leaves paths that
        // already exist in the database unchanged. /_SYSTEM is not deleted, so only its missing
        // entries are added. A failed delete, such as for a folder that is not there yet, is only
        // logged.
        try
        {
            this.delete(new URI("/public/templates/dataViewer"));
        }
        catch ( Exception e )
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "Error occurred importing /public/templates/dataViewer", e);
            }
        }
        
        try
        {
            this.delete(new URI("/public/templates/websitedisplayer"));
        }
        catch ( Exception e )
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "Error occurred deleting /public/templates/websitedisplayer", e);
            }
        }
        
        if ( this.bIsLogging )
        {
            LOGGER.log(LOG_LEVEL, "Importing /public/templates/dataViewer");
        }
        copyRecursively(fsiHome, "/public/templates/dataViewer");
        
        if ( this.bIsLogging )
        {
            LOGGER.log(LOG_LEVEL, "Importing /public/templates/websitedisplayer");
        }
        copyRecursively(fsiHome, "/public/templates/websitedisplayer");
        
        try
        {
            this.delete(new URI("/common-resources"));
        }
        catch (Exception e)
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "Error occurred importing /common-resources", e );
            }
        }
        
        if ( this.bIsLogging )
        {
            LOGGER.log(LOG_LEVEL, "Importing /common-resources");
        }
        copyRecursively(fsiHome, "/common-resources");
        
        try
        {
            this.delete(new URI("/layout-templates"));
        }
        catch ( Exception e  )
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "Error occurred importing /layout-templates", e );
            }
        }
        
        if ( this.bIsLogging )
        {
            LOGGER.log(LOG_LEVEL, "Importing /layout-templates");
        }
        copyRecursively(fsiHome, "/layout-templates");
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "importOtherFilestoreFolders()", null);
        }
        
    }
    
    /**
     * filestoreFoldersPath is expected without a leading slash, since "/" is prepended. For
     * example, "foo/bar" replaces the database subtree /foo/bar with the file-system copy. The old
     * subtree is deleted first for the same reason as in importOtherFilestoreFolders, and a failed
     * delete is only logged.
     */
    public void importCustomFilestoreFolders ( String filestoreFoldersPath ) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "importCustomFilestoreFolders()");            
        }
        
        //
        // Create the PersistenceProvider instance.
        //
        final FileStorePersistenceProviderImpl fspp = new FileStorePersistenceProviderImpl();
        
        //
        // Retrieve the FileStoreInstanceHome.
        //
        final FileStoreInstanceHome fsiHome = (FileStoreInstanceHome) fspp.getResourceHome();
                
        try
        {
            this.delete(new URI( "/" + filestoreFoldersPath ) );
        }
        catch ( Exception e )
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "Error occurred importing /" + filestoreFoldersPath, e);
            }
        }
        
        if ( this.bIsLogging )
        {
            LOGGER.log(LOG_LEVEL, "Importing /" + filestoreFoldersPath );
        }
        copyRecursively(fsiHome, "/" + filestoreFoldersPath );
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "importCustomFilestoreFolders()", null);
        }
    }

    /**
     * Helper method to copy the given path of the filestore recursively into the database.
     * 
     * @param fspp
     * @param path
     * @throws FileStoreException
     */
    private void copyRecursively(FileStoreInstanceHome fspp, String path) throws FileStoreException
    {
        // Only entries missing from the database are created and filled from the file system. For
        // a path that already has a node, the method just descends into its children, so existing
        // file contents are never overwritten. A path the source cannot find is logged and skipped
        // together with its subtree.
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "copyRecursively(fspp, path)",  new Object[] { fspp, path });            
        }
        
        PathNodeDB pathNode = null;
        final URI pathURI = createURI(path);
        FileStoreInstance fsi = null;
        
        try
        {
            fsi = fspp.find(pathURI, true);
        }
        catch ( Exception e )
        {
            if ( this.bIsLogging )
            {   
                LOGGER.log(LOG_LEVEL, "Error copying " + path, e );
            }
            return;
        }
        
        if (   path.equals("/") )
        {
            pathNode = getRoot();
        }
        else
        {
            try
            {
                pathNode = getPathForPath( path );
            }
            catch ( FileNotFoundException fnfe )
            {
                if ( this.bIsLogging )
                {
                    LOGGER.log(LOG_LEVEL, "Error copying " + path, fnfe );
                }
            }
        }
        
        final Iterator<FileStoreInstance> children;
        if ( pathNode != null )
        {
            children = fspp.getChildren(pathURI, true);

            while (children.hasNext() == true)
            {
                FileStoreInstance fsiChild = (FileStoreInstance) children.next();
                copyRecursively(fspp, fsiChild.getPath() );
            }
        }
        else
        {
            // A missing directory is created before its children, so each child has a parent node
            // to hang from.
            if ( fsi.getType() != FileStoreInstance.Type.FILE )
            {
                checkExist(path, true, true, null, null);
                children = fspp.getChildren(pathURI, true);

                while (children.hasNext() == true)
                {
                    FileStoreInstance fsiChild = (FileStoreInstance) children.next();
                    copyRecursively(fspp, fsiChild.getPath() );
                }
            }
            else
            {
                // A missing file is first created as an empty record, then update fills in the
                // content. update also closes the stream and runs postUpdateHandler, so an
                // imported access-control.xml is applied to its directory.
                checkExist(path, true, false, null, null);
                
                final InputStream in = fspp.getFileContents(pathURI, true);
                update(pathURI, in);
                
                StreamUtil.close(in);
            }
        }
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "copyRecursively(fspp, path)", null );
        }
    }   
    
    /**
     * Helper method to return the file store instance representing the current users home directory
     * 
     *@return the FileStoreInstance representing the current users home directory
     * 
     * @throws FileStoreException
     */
    public FileStoreInstance getCurrentUserHome(HttpServletRequest request) throws FileStoreException {
      return getUserHome(super.getUserModelProvider().getCurrentUser(request));
    }

    /**
     * Retrieve the FileStoreNode from the filestore
     * 
     * @param uri The URI to find.
     * @param showAll If hidden files (e.g. Access Control files) should be included or not
     * 
     * @return Corresponding FileNodeInstance to the URI or null if the URI is null.
     * 
     * @see com.ibm.mm.framework.persistence.filestore.FileStoreInstanceHome#find(java.net.URI, boolean)
     */
    @Override
        public synchronized FileStoreInstance find(URI uri, boolean showAll) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "find(uri, showAll)", new Object[] { uri, Boolean.valueOf(showAll) }
                    );        
        }
        // A null URI is the only case that returns null; a missing node throws
        // FileNotFoundException. An access-control.xml counts as missing unless showAll or
        // showACFile is set.
        if (uri == null) 
        { 
            return null; 
        }

        // The path is decoded before cleanup. replace collapses each pair of slashes once, so
        // "/a//b" becomes "/a/b" while "/a///b" still becomes "/a//b".
        String path = decodePath( uri.getPath() );
        // cleanup the path just a little more
        path = path.replace("//", "/").trim();    
        
        // show all files where we wanted
        if ((showACFile == false && 
             showAll == false     && 
             path.endsWith("access-control.xml") == true))
        {
            // node not found.
            throw new FileNotFoundException( path, null);  
        }
        
        // check if path is root
        if ( "/".equals(path) ) 
        {
            // obtain the root node
            PathNodeDB rootNode = getRoot();
            return createFileStoreInstance(rootNode);
        }

        //
        // Remove any trailing '/' from the URI.
        //
        if ( path.endsWith("/") ) 
        {
            // The root was handled above, so dropping the trailing slash never leaves an empty
            // path. "/a/b/" and "/a/b" find the same node.
            path = path.substring(0, path.length() -1 );
        }
     
        // create uri based on the refined path 
        URI pathURI = createURI( path );
     
        // create a reference for the result
        PathNodeDB pathNode = null;
        
        // obtain ExecutionContext as access to the datastore
        ExecutionContext context = null;

        context = new ExecutionContext();
        context.open();        
        try
        {
            // obtain readPathByURI Query from the datastore
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            // we are going to have to start a datastore transaction
            context.begin();
            // invoke the readPathByURI Query from the datastore
            pathNode = ibatis.readPathByURI(pathURI);
            context.commit();
        }
        catch ( DataBackendException de )
        {
            // A backend error is reported as FileNotFoundException too, so callers see it the same
            // way as a missing path.
            context.rollback();
            // node not found.
            throw new FileNotFoundException( pathURI.getPath(), de);
        }
        finally
        {
            context.close();
        }
                
        // check if item was found
        if ( pathNode == null )
        {
            // node not found.
            throw new FileNotFoundException( pathURI.getPath(), null);
            
        }
        else
        {
            //
            // Create and return a new FileStoreInstanceImplRdbms.
            //
            FileStoreInstance rFsi = createFileStoreInstance(pathNode);
            if ( this.bIsLogging ) 
            {
                LOGGER.exiting( LOG_CLASS, "find(uri, showAll)", rFsi );
            }
            return rFsi;
        }


    }

    /**
     * Create a new file
     * 
     * @param uri the path to create
     * @param type the type of instance to create (FILE, DIRECTORY)
     * @param owner The owner of the created file.
     * @param roles The roles for the file. Called initial ACL of new file.
     * 
     * @return the FileStoreInstance which represents the path that was created
     * @throws FileStoreException if unable to make all the paths for the uri
     */
    public FileStoreInstance create(URI uri, FileStoreInstance.Type type, User owner, 
        Collection<Role> roles) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "create(uri, type, user, roles)", new Object [] { uri, type, owner, roles } );        
        }
        
        // A null URI creates nothing, and find(null) then returns null.
        if (uri != null)
        {
            boolean itemAlreadyExist = false;
            
            // Files are created without owner or roles, because setAccessControl rejects both on
            // files.
            if (FileStoreInstance.Type.FILE == type)
            {
                // The probe uses create false, so it only reports. A failure in it, for instance
                // because a parent path is missing, is taken as "does not exist".
                try
                {
                    itemAlreadyExist = checkExist(AbstractFileStoreInstanceHome.getPathFromURI(uri), 
                                                  false, 
                                                  false, 
                                                  null, 
                                                  null);
                }
                catch ( FileStoreException fse )
                {
                    // this is a special case
                    // some times the file or directory will not exist
                    // which would cause this exception
                    // which is somewhat expected!
                    itemAlreadyExist = false;                
                }
                                               
                // Calling with create true also makes every missing parent directory.
                if (itemAlreadyExist)
                {
                    // item already exist.
                    throw new FileStoreException("FILE_ALREADY_EXISTS_1",    
                                                 new Object[] { AbstractFileStoreInstanceHome.getPathFromURI(uri)} );
                }
                else
                {
                    // item does not exist.
                    checkExist(AbstractFileStoreInstanceHome.getPathFromURI(uri), 
                               true, 
                               false, 
                               null, 
                               null);
                }
            }
            else
            {
                // Any type other than FILE, null included, is created as a directory, and owner
                // and roles are applied to the new directory.
                try
                {                
                    itemAlreadyExist = checkExist(AbstractFileStoreInstanceHome.getPathFromURI(uri), 
                                                  false, 
                                                  true, 
                                                  owner, 
                                                  roles);
                }
                catch ( FileStoreException fse)
                {
                    // this is a special case
                    // since the path to this directory may not exist
                    itemAlreadyExist = false;
                }                
                                               
                if (itemAlreadyExist)
                {
                    // item already exist.
                    throw new FileStoreException("DIRECTORY_ALREADY_EXISTS_1",    
                                                 new Object[] { AbstractFileStoreInstanceHome.getPathFromURI(uri)} );
                }
                else
                {
                    // item does not exist.
                    checkExist(AbstractFileStoreInstanceHome.getPathFromURI(uri), 
                               true, 
                               true, 
                               owner, 
                               roles);
                }  
            }            
        }
        
        // created and return the item
        FileStoreInstance rFsi = find(uri, true);
        if ( this.bIsLogging )
        {
            LOGGER.exiting( LOG_CLASS, "create(uri, type, user, roles)", rFsi);
        }
        return rFsi;
        
    }
    
    /**
     * Collects the instance and everything below it. Files are pushed as found, subdirectories
     * through recursion, and the instance itself is pushed after all of its descendants.
     */
    private void pushFSI ( Stack<FileStoreInstanceImplRdbms> deleteStack, FileStoreInstanceImplRdbms fsI ) throws FileStoreException
    {
        Iterator<FileStoreInstance> childrenI = getChildren( fsI.getURI(), true);
        if ( childrenI != null && childrenI.hasNext() )
        {
            while ( childrenI.hasNext() )
            {
                FileStoreInstanceImplRdbms fsiChild = (FileStoreInstanceImplRdbms) childrenI.next();
                if ( FileStoreInstance.Type.FILE.equals( fsiChild.getType() ) )
                {
                    // files are pushed directly, directories are walked recursively
                    deleteStack.push( fsiChild );
                }
                else
                {
                    pushFSI ( deleteStack, fsiChild );
                }
            }
        }
         
        deleteStack.push( fsI );
    }

    /**
     * Delete the specified file or directory. All sub files or directories of the given
     * directory will also be deleted.
     * 
     * @param uri The URI to delete.
     */
    public void delete(URI uri) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "delete(uri)", new Object[] { uri } );        
        }
        
        // create the stack that we will place
        // our FSI objects in we aren't sure how
        // big to make the stack so use the default of ten (10)
        Stack<FileStoreInstanceImplRdbms> deleteStack = new Stack<FileStoreInstanceImplRdbms>();
        // find throws FileNotFoundException for a missing URI, so deleting a path that does not
        // exist fails instead of doing nothing.
        FileStoreInstanceImplRdbms rootFSI = (FileStoreInstanceImplRdbms) find(uri, true);
        
        if ( rootFSI != null )
        {
            // An access-control.xml named directly is left in place. Deleting its directory
            // removes it, because pushFSI lists children with showAll.
            if ( rootFSI.getPath().endsWith("/access-control.xml") )
            {
                // access-control.xml files are not deleted here
            }
            else
            {
                pushFSI ( deleteStack, rootFSI );                
                //
                // Delete the children first, the given instance last.
                //
                while ( deleteStack.isEmpty() == false )
                {
                    FileStoreInstanceImplRdbms fsI = deleteStack.pop();
                    // Each instance is deleted on its own. A failure stops the loop, and the
                    // instances deleted before it stay deleted.
                    try
                    {
                        fsI.delete();
                    }
                    catch (DataBackendException dbe )
                    {
                        // unable to delete the file or directory
                        throw new FileStoreException("CANNOT_DELETE_1", new Object[] { fsI.getPath() }, dbe);
                    }                       
                }
            }
        }
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "delete(uri)", null);
        }  
    }

    /**
     * Delete all entries for the specified path. This is a short-cut for more complicated
     * operations (like dropping a huge number of filestoreinstances).
     * 
     * @param path The path to delete.
     */
    public void deletePathByPath(String path) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "deletePathByPath(path)", new Object[] { path } );        
        }
        // obtain ExecutionContext as access to the datastore
        ExecutionContext context = null;

        context = new ExecutionContext();
        context.open();        
        // Runs as one transaction, and nothing of it is committed on a backend error.
        try
        {
            // obtain deletePathByPath Query from the datastore
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            // we are going to have to start a datastore transaction
            context.begin();
            // invoke the deletePathByPath Query from the datastore
            ibatis.deletePathByPath(path);
            context.commit();
        }
        catch ( DataBackendException de )
        {
            context.rollback();
            // node could not be deleted
            throw new FileStoreException("CANNOT_DELETE_1", new Object[] {path}, de);

        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "deletePathByPath(path)", null);
        }
    }

    /**
     * Delete path and all its subpaths. 
     * 
     * @param path
     * @throws FileStoreException
     */
    public void deleteAnyPathsByPath(String path) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "deleteAnyPathsByPath(path)", new Object[] { path } );        
        }
        // obtain ExecutionContext as access to the datastore
        ExecutionContext context = null;
        
        context = new ExecutionContext();
        context.open();        
        // Runs as one transaction, and nothing of it is committed on a backend error.
        try
        {
            // obtain deleteAnyPathsByPath Query from the datastore
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            // we are going to have to start a datastore transaction
            context.begin();
            // invoke the deleteAnyPathsByPath Query from the datastore
            ibatis.deleteAnyPathsByPath(path);
            context.commit();
        }
        catch ( DataBackendException de )
        {
            context.rollback();
            // node could not be deleted
            throw new FileStoreException("CANNOT_DELETE_1", new Object[] {path}, de);

        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "deleteAnyPathsByPath(path)", null);
        }
    }
    
    /**
     * Replace the content of an existing file.
     * 
     * @param uri The URI of the file to update.
     * @param content The new contents of the file; null deletes the file.
     */
    public void update(URI uri, byte[] content) throws FileStoreException
    {
        update( uri, content, false);
    }

    /**
     * Replace the content of an existing file.
     * 
     * @param uri The URI of the file to update.
     * @param content The new contents of the file; null deletes the file.
     * @param bypassDefaultFunctions true to skip the post update handler.
     */
    private void update(URI uri, byte[] content, boolean bypassDefaultFunctions) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "update(uri, content, bypassHandlers)", new Object[] { uri, content, Boolean.valueOf( bypassDefaultFunctions)}
                    );        
        }
        
        // A null array deletes the whole path, including all children if it is a directory.
        if ( content == null ) 
        {
            delete(uri);
        } 
        else 
        {
            doUpdate(uri, content, bypassDefaultFunctions);
        }
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "update(uri, content, bypassHandlers)", null );        
        }

    }

    /**
     * Replace the content of an existing file.
     * 
     * @param uri The URI of the file to update.
     * @param content The new contents of the file; null deletes the file.
     */
    public void update(URI uri, InputStream content) throws FileStoreException
    {
        update( uri, content, false);
    }

    
    /**
     * Replace the content of an existing file.
     * 
     * @param uri The URI of the file to update.
     * @param content The new contents of the file; null deletes the file.
     *                The stream is closed after reading.
     * @param bypassDefaultFunctions true to skip the post update handler.
     */
    private void update(URI uri, InputStream content, boolean bypassDefaultFunctions) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "update(uri, contents, bypassHandlers)", new Object[] { uri, content, Boolean.valueOf( bypassDefaultFunctions)}
                );        
        }
        
        if (content == null)
        {
            delete(uri);
        }
        else
        {
            // convert the stream to a byte[]
            final String _path = getPathFromURI(uri);
            byte[] resourceContent = null;            
            
            // do the conversion
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The stream is read byte by byte into memory, so the whole file is held on the heap
            // before it is written.
            try 
            {
                int read = content.read();
                while (read>=0)
                {
                    baos.write(read);
                    read=content.read();
                }
            } 
            catch (IOException e) 
            {
                throw new FileStoreException("ERROR_UPDATING_FILE_1", new Object[] { _path }, e);
            }
            finally
            {
                // The caller's stream is always closed here, on success and on failure.
                try
                {
                    content.close();
                    baos.flush();
                    baos.close();
                }
                catch ( IOException ioe )
                {
                    throw new FileStoreException("ERROR_UPDATING_FILE_1", new Object[] { _path }, ioe);                           
                }
            }
            // toByteArray never returns null, so an empty stream stores a zero-length file.
            resourceContent=baos.toByteArray();
            if ( resourceContent == null )
            {
                resourceContent = new byte[0];
            }
                                                
            if (resourceContent != null) 
            {
                doUpdate(uri, resourceContent, bypassDefaultFunctions);
            }
        }
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "update(uri, contents, bypassHandlers)", null);        
        }
    }


    /**
     * Write the content into the file record of the given URI. Access control
     * files are parsed before they are stored.
     * 
     * @param uri The URI of the file to update.
     * @param content The new contents of the file.
     * @param bypassDefaultFunctions true to skip the post update handler.
     */
    private void doUpdate(URI uri, byte[] content, boolean bypassDefaultFunctions) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "doUpdate(uri, byte[], bypassHandlers)", new Object[] { uri, content, Boolean.valueOf( bypassDefaultFunctions)}
                );        
        }
        
        final String _path = getPathFromURI(uri);
        
        //
        // Okay, we got the Resource URI path, check if it matches with 
        // any existing resources
        //
        FileStoreNodeDB file = getFileForPath(_path);
        
        // update the file record with the new content
        file.setContent(content);
        // Size and modification time come from this write; the created time is not touched here.
        file.setSize(content.length);
        file.setModified(System.currentTimeMillis());
        
        //
        // Parse ACL when updating values.
        //
        if (_path.endsWith("/access-control.xml"))
        {
            //
            // Create a inputstream from the content.
            //
            final InputStream inputStream = new ByteArrayInputStream ( content );
            // The content is parsed only so that content the parser cannot read is rejected before
            // anything is stored. The result is not used here; postUpdateHandler parses the stored
            // file again after the commit.
            final AccessControlParser acParser = new AccessControlParser(super.getUserModelProvider(), super.getIdService());
            
            try
            {
                //
                // Do the parsing.
                //
                acParser.parseStream(inputStream);
            }
            catch (SAXException saxe)
            {
                // error occurred on setting access control
                throw new FileStoreException("SET_ACCESS_ERROR_1",
                                  new Object[] { _path },
                                  saxe);
            }
            catch (IOException e)
            {
                // error occurred on setting access control
                throw new FileStoreException("SET_ACCESS_ERROR_1",
                                  new Object[] { _path },
                                  e);
            }
        }

        // obtain ExecutionContext as access to the datastore
        ExecutionContext context = null;
        
        context = new ExecutionContext();
        context.open();        
        try
        {
            // create an FileStoreBoIbatis
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            // we are going to have to start a datastore transaction
            context.begin();
            // update the file content and the file record in the database
            ibatis.updateFileContent(file);
            // Content and file record are written in one transaction, so size and modified time
            // change together with the bytes.
            ibatis.updateFile(file);
            context.commit();
            // The handler runs only after the commit, so it reads back the content just stored
            // through getFileContents.
            if ( bypassDefaultFunctions == false )
            {
                //
                // Post update handler.
                //
                postUpdateHandler(_path);
            }

        }
        catch ( DataBackendException dbe )
        {
            context.rollback();
            // node could not be updated
            throw new FileStoreException("ERROR_UPDATING_FILE_1", new Object[] {_path}, dbe);

        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "doUpdate(uri, byte[], bypassHandlers)", null);        
        }
    }
    
    /**
     * Retrieve the contents of a filestore file
     * 
     * @param uri The file to retrieve the contents for
     * 
     * @return InputStream of the file's content.
     */
    public InputStream getFileContents(URI uri) throws FileStoreException
    {
        // Defaults to showAll true, so access-control.xml contents are returned.
        return getFileContents( uri, true );
    }

    /**
     * Retrieve the contents of a filestore file
     * 
     * @param uri The file to retrieve the contents for
     * 
     * @return InputStream of the file's content.
     */
    public InputStream getFileContents(URI uri, boolean showAll) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getFileContents(uri, showAll)", new Object[] { uri, Boolean.valueOf(showAll) });        
        }
        
        InputStream rValue = null;
        byte[] content = null;
        
        // get the contents of the file
        String path = getPathFromURI(uri);
        
        // A hidden access-control.xml is not an error here. The caller gets an empty stream, just
        // as for a file with no stored content.
        if ((showAll == true || 
                showACFile == true) || 
            (showAll == false &&
                path.endsWith("access-control.xml") == false ))
        {
            // check for access control stuff
            content = getFileContentByPath( path);
        }
        if ( content != null ) 
        {
            rValue = new ByteArrayInputStream(content);
        }
        else
        {
            rValue = new ByteArrayInputStream( new byte[] {} );
        }
            
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getFileContents(uri, showAll)", rValue);        
        }
        
        return rValue;
        
    }
    
    /**
     * Retrieve the contents of a filestore file
     * 
     * @param uri The file to retrieve the contents for
     * 
     * @param contents the output stream to write to
     */
    public void getFileContents(URI uri, OutputStream contents) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getFileContents(uri, contents)", new Object[] { uri, contents });        
        }
        
        // get the file we are interested in
        byte[] fileContent = getFileContentByPath( getPathFromURI(uri) );
        // Unlike the two-argument overload, this one does not hide access-control.xml. A file with
        // no stored content writes nothing, but the stream is still closed.
        if (   fileContent == null )
        {
            fileContent = new byte[] {};
        }
        
        if ( fileContent != null )
        {
            // Closing the buffered wrapper also closes the caller's stream, so it cannot be
            // written to after this call.
            BufferedOutputStream out = new BufferedOutputStream(contents); 
            BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(fileContent));
            
            try
            {
                int x=in.read();
                while (x>=0)
                {
                    out.write(x);
                    x=in.read();
                }
            }
            catch ( IOException ioe ) 
            {
                ioe.printStackTrace();
                throw new FileStoreException("ERROR_GETTING_FILE_1", new Object[] {getPathFromURI(uri)}, ioe);
            }
            finally
            {
                try
                {
                    out.flush();
                    out.close();
                    in.close();
                }
                catch (IOException ioee )
                {
                    throw new FileStoreException("ERROR_GETTING_FILE_1", new Object[] {getPathFromURI(uri)}, ioee);
                }
            }
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getFileContents(uri, contents)", null);        
        }
    }
    
    /**
     * Retrieve the contents of a directory; not supported, nothing is written.
     * 
     * @param uri The directory to retrieve the contents for
     * 
     * @param contents the output stream to write to
     */
    public void getDirectoryContents(URI uri, OutputStream contents) throws FileStoreException
    {
    
    }

    /**
     * Copy a given source to a new destination. If the source is a directory the
     * contents will also be copied.
     * 
     * @param source The source file or directory
     * @param destination The new destination
     * @param overwrite in case the destination already exists should it be overwritten?
     * 
     * @exception FileStoreException If unable to copy the source
     */
    public void copy(URI source, URI destination, boolean overwrite) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "copy(source, destination, overwrite)", new Object[] { source, destination, Boolean.valueOf(overwrite) }
                    );        
        }
        
        if (source == null || destination == null) 
        {
            throw new FileStoreException("INVALID_COPY_SOURCE_2", 
                              new Object[] { getPathFromURI(source), getPathFromURI(destination) }, 
                              null);
        }
    
        PathNodeDB pathNode = null;
        String sourcePath = null;
        FileStoreInstance.Type resourceType = null;
        boolean sourceIsDirectory = false;
        
        // get the node
        pathNode = getPathForPath( getPathFromURI(source) );
        if ( pathNode == null )
        {
            throw new FileNotFoundException( getPathFromURI(source), null);
        }
        
        // get the source path
        sourcePath = pathNode.getPath();
        
        // get the source resource type
        resourceType = pathNode.getType();
        // collection type 1 marks a directory
        if ( pathNode.getCollectionType() == 1 )
        {
            sourceIsDirectory = true;
        }
        else
        {
            sourceIsDirectory = false;
        }
        
        // check to see if the destination exists
        boolean destinationExists = checkExist( getPathFromURI(destination), false, false, null, null );
        
        // A missing destination is created with the source's type. An existing one is accepted
        // only with overwrite and is then filled in place: files of the same name are replaced,
        // and other entries at the destination stay.
        if (  !destinationExists )
        {
            // get the destination path
            create(destination, resourceType, null, null);                         
        }
        else
        {
            if ( overwrite == false )
            {
                throw new FileStoreException("INVALID_COPY_DESTINATION_1", 
                                  new Object[] { getPathFromURI(destination) }, 
                                  null);                
            }
        }

        // The destination is read back after create so copyMain gets its stored path.
        pathNode = getPathForPath( getPathFromURI(destination) );
        String destinationPath = pathNode.getPath();
        
        // now clone the source to the destination
        copyMain(sourcePath, sourceIsDirectory, destinationPath, overwrite);
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "copy(source, destination, overwrite)", null );        
        }    
    }
   
    /**
     * Copies the source to the destination. This method is called recursively
     * for the children of directories.
     * 
     * @param sourcePath This is the absolute of the source to copy.
     * @param isSourceDirectory If the source is a directory or not
     * @param _destination This is the absolute path that the resources within this source directory are to be copied to.
     * @param overwrite Boolean value indicating if the copy will forcibly overwrite any file that happens to be at   
     *                  the destination path.
     * 
     * @throws FileStoreException
     */
    private void copyMain(String sourcePath, boolean isSourceDirectory, String _destination, boolean overwrite) 
        throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "copy(sourcePath, isSourceDirectory, destPath, overwrite)", new Object[] { sourcePath, Boolean.valueOf(isSourceDirectory), _destination, Boolean.valueOf(overwrite)}
                );             
        }
       
        if (isSourceDirectory)
        {
            // recurse through the directory and copy each child
            Iterator<FileStoreInstance> i = getChildren(createURI(sourcePath), true);
            // Children are listed with showAll, so access-control.xml files are copied too. Their
            // update applies the same ACL to the new directory through postUpdateHandler.
            while ( i.hasNext() == true )
            {
                FileStoreInstance fsi = i.next();
                final String path = fsi.getPath();
                final String name = path.substring(path.lastIndexOf('/') + 1);
                // With _destination "/b" and a child "/a/x.txt" the target is "/b/x.txt". A root
                // destination gives "//x.txt", which the replace turns into "/x.txt".
                final String destPath = (_destination + '/' + name).replace("//", "/").trim();
                boolean childIsDirectory = FileStoreInstance.Type.DIRECTORY.equals( fsi.getType() );
                checkExist(destPath, true, childIsDirectory, null, null);
                copyMain(path, childIsDirectory, destPath, overwrite);
            }
        }
        else
        {
            // The target file is created empty first, so getPathForPath below finds it.
            checkExist(_destination, true, false, null, null);
            
            PathNodeDB source = getPathForPath(sourcePath);
            PathNodeDB dest = getPathForPath(_destination);
            
            // copy the contents
            InputStream in = getFileContents(source.getURI());            
            // update reads the source stream fully and closes it.
            update(dest.getURI(), in);
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "copy(sourcePath, isSourceDirectory, destPath, overwrite)", null );        
        }
    }

    /**
     * Move an existing source to a new destination by copying it and deleting the source.
     * 
     * @param source The source file or directory
     * @param destination The new destination
     * @param overwrite in case the destination already exists should it be overwritten?
     * 
     * @exception FileStoreException If unable to move the source
     */
    public void move(URI source, URI destination, boolean overwrite) throws FileStoreException
    {       
        // copy and delete each use their own transactions. If delete fails, the copy stays and the
        // source is left in place.
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "move(source, destination, overwrite)", new Object[] {source, destination, Boolean.valueOf( overwrite)}
                );  
        }
        // copy the source to the destination
        copy(source, destination, overwrite);
        // delete the source node
        delete( source );
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "move(source, destination, overwrite)", null);        
        }
    }

    /**
     * Locking is not supported by this implementation; does nothing.
     * 
     * @param uri The URI to lock
     */
    public void lockFile(URI uri) throws FileStoreException
    {
    }

    /**
     * Locking is not supported by this implementation; does nothing.
     * 
     * @param uri The URI to unlock.
     */
    public void unlockFile(URI uri) throws FileStoreException
    {
    }

    /**
     * Retrieve the children of a given directory.
     * 
     * @param uri The directory to list the contents.
     * @param showAll if hidden files (e.g. Access Control files) should be included or not
     * 
     * @return An iterator on all sub-items of the given directory. If the items could not
     *         be found for the given URI, en empty list will be returned.
     */
    public Iterator<FileStoreInstance> getChildren(URI uri, boolean showAll) throws FileStoreException
    {

        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getChildren(directory, showAll)",  
                    new Object[] { uri, Boolean.valueOf( showAll) }
                );        
        }

        PathNodeDB pathNode = getPathForPath( getPathFromURI(uri) );
        Collection<FileStoreInstance> returnCollection = Collections.emptySet();
     
        // obtain ExecutionContext as access to the datastore
        ExecutionContext context = null;

        context = new ExecutionContext();
        context.open();        
        
        Set<PathNodeDB> set = null;
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            // we are going to have to start a datastore transaction
            context.begin();
            // invoke the getChildren Query from the datastore
            set = ibatis.getChildren( pathNode );
            context.commit();
        }
        catch ( DataBackendException de )
        {
            context.rollback();
            // children not found.
            throw new FileStoreException("CANNOT_FIND_CHILDREN_1",    
                    new Object[] { AbstractFileStoreInstanceHome.getPathFromURI(uri)}, de);
        }
        finally
        {
            context.close();
        }
        
        if ( set != null )
        {
            // we can be certain that all our records are unique
            // and that we don't have any duplicates so we can pass
            // the size of the set as our starting point
            // to construct a new HashSet with
            returnCollection = new HashSet<FileStoreInstance>( set.size() );
            for ( PathNodeDB child : set )
            {
                //
                // If hidden resources (e.g. ACL) should be ignored.
                //
                boolean bIsHidden = false;

                // Names starting with _SYSTEM are hidden even when showACFile is set; only showAll
                // shows them. access-control.xml is hidden unless showAll or showACFile is set.
                String name = child.getName();                   
                bIsHidden = name.startsWith("_SYSTEM") || name.startsWith("/_SYSTEM");
                if (bIsHidden == false && showACFile == false)
                {
                    bIsHidden = name.endsWith("access-control.xml");
                }
                
                if (showAll == true || bIsHidden == false)
                {
                    returnCollection.add(createFileStoreInstance(child));
                }
            }  
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getChildren(directory, showAll)",  returnCollection);        
        }  
        
        // The result comes from a HashSet, so children come back in no fixed order.
        return returnCollection.iterator();
    }

    /**
     * Same filtering as getChildren, applied to whatever readAnyPathesByPath returns. The path is
     * passed on without the slash cleanup used elsewhere.
     */
    public Iterator<FileStoreInstance> readAnyPathesByPath ( String _path, boolean showAll) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "readAnyPathesByPath(path, showAll)",  
                    new Object[] { _path }
                );        
        }

        Collection<FileStoreInstance> returnCollection = Collections.emptySet();
     
        // obtain ExecutionContext as access to the datastore
        ExecutionContext context = null;

        context = new ExecutionContext();
        context.open();        
        
        Set<PathNodeDB> set = null;
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            // we are going to have to start a datastore transaction
            context.begin();
            // invoke the readAnyPathesByPath Query from the datastore
            set = ibatis.readAnyPathesByPath( _path );
            context.commit();
        }
        catch ( DataBackendException de )
        {
            context.rollback();
            // children not found.
            throw new FileStoreException("CANNOT_FIND_CHILDREN_1",    
                    new Object[] { _path }, de);
        }
        finally
        {
            context.close();
        }
        
        if ( set != null )
        {
            // we can be certain that all our records are unique
            // and that we don't have any duplicates so we can pass
            // the size of the set as our starting point
            // to construct a new HashSet with
            returnCollection = new HashSet<FileStoreInstance>( set.size() );
            for ( PathNodeDB child : set )
            {
                //
                // If hidden resources (e.g. ACL) should be ignored.
                //
                boolean bIsHidden = false;

                String name = child.getName();                   
                bIsHidden = name.startsWith("_SYSTEM") || name.startsWith("/_SYSTEM");
                if (bIsHidden == false && showACFile == false)
                {
                    bIsHidden = name.endsWith("access-control.xml");
                }
                
                if (showAll == true || bIsHidden == false)
                {
                    returnCollection.add(createFileStoreInstance(child));
                }
            }  
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "readAnyPathesByPath(path, showAll)",  returnCollection);        
        }  
        
        return returnCollection.iterator();
    }

    /**
     * Locking is not supported by this implementation.
     * 
     * @param uri The URI to check for the user.
     * 
     * @return always null.
     */
    public User getLockOwner(URI uri) throws FileStoreException
    {     
        return null;
    }
    
    /**
     * Check if the Filestore Instance exists, and if not create it 
     * with the given owner (can be null) and roles (can be null).
     * 
     * @param path The path to check
     * @param create Create the path if not found
     * @param isDirectory A directory should be found
     * @param owner The owner (can be null)
     * @param roles The roles (can be null)
     *  
     * @return true if the path exists or was created, false if it does not exist and create is false
     */
    protected boolean checkExist(String path, boolean create, boolean isDirectory, User owner, Collection<Role> roles) 
        throws FileStoreException
    {
        return checkExist(path, create, isDirectory, owner, roles, false);
    }

    /**
     * Check if the Filestore Instance exists, and if not create it 
     * with the given owner (can be null) and roles (can be null).
     * 
     * @param path The path to check
     * @param create Create the path if not found
     * @param isDirectory A directory should be found
     * @param owner The owner (can be null)
     * @param roles The roles (can be null)
     * @param bypassDefaultFunctions <code>true</code> to skip the post update handler
     * 
     * @return true if the path exists or was created, false if it does not exist and create is false
     */
    protected boolean checkExist(String path, boolean create, boolean isDirectory, User owner, Collection<Role> roles, 
        boolean bypassDefaultFunctions) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "checkExist(path, create, directory, owner, roles, bypassHandlers )", 
                    new Object[] { path, Boolean.valueOf(create), Boolean.valueOf(isDirectory), owner, roles, Boolean.valueOf(bypassDefaultFunctions)}
                );        
        }
        
        // The root always exists, so create, isDirectory, owner and roles are ignored for "/".
        if ("/".equals(path)) 
        { 
            if ( this.bIsLogging ) 
            {
                LOGGER.log(LOG_LEVEL, "root");
                LOGGER.exiting( LOG_CLASS, "checkExist(path, create, directory, owner, roles, bypassHandlers )", Boolean.valueOf(true));        
            }
            return true; 
        }
        
        PathNodeDB pathNode = null;
              
        try
        {
            // An existing node counts as found whatever its type. isDirectory, owner and roles
            // then have no effect.
            pathNode = getPathForPath(path);
            
        }
        catch ( FileNotFoundException fe )
        {
            // the node was not found
            // return false if create is false
            // or create a new node if create is true
            pathNode = null;
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "couldn't find file", fe );
            }
        }

        
        // get the current time
        long currentTime = System.currentTimeMillis();
        
        if ( pathNode == null && create == false )
        {
            // we have a null node because, we can't find it but 
            // true we don't want to attempt to create the parent path
            if ( this.bIsLogging )
            { 
                LOGGER.log(LOG_LEVEL, "node is null and create is false");
                LOGGER.exiting( LOG_CLASS, "checkExist(path, create, directory, owner, roles, bypassHandlers )", Boolean.valueOf(false) );  
            }
            return false;
        }
        
        if ( pathNode == null && create == true )
        {
            // create the path and its missing parents
            String parentId = createPathAndParents( path, isDirectory, currentTime);
            
            //
            // If path describes a File (not directory) create
            // also a FileNode. It must be ensured that files
            // pointed to by a PathNode also identify an explicit
            // FileNode.
            //
            if (isDirectory == false)
            {
                FileStoreNodeDB fileNode = getFileForPath(path);
                
                //
                //  If the fileNode equals null, the file doesn't exist => create it!
                //
                if (fileNode == null)
                {
                    // The file record hangs off the path node just created, whose id
                    // createPathAndParents returned.
                    fileNode = new FileStoreNodeDB(parentId);

                    fileNode.setCreated(currentTime);
                    fileNode.setModified(currentTime);
                    fileNode.setContent(new byte[0]);
                    fileNode.setSize(0L);

                    // obtain ExecutionContext as access to the datastore
                    ExecutionContext context = null;
                    
                    context = new ExecutionContext();
                    context.open();
                    try
                    {
                        // create an FileStoreBoIbatis
                        final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
                        // we are going to have to start a datastore transaction
                        context.begin();
                        // create the file record and its content in the database
                        ibatis.createFile(fileNode);
                        ibatis.updateFileContent(fileNode);
                        context.commit();
                        // For a new access-control.xml the stored content is empty, so
                        // postUpdateHandler finds nothing to apply.
                        if ( bypassDefaultFunctions == false )
                        {
                            //
                            // Post update handler.
                            //
                            postUpdateHandler(path);
                        }

                    }
                    catch ( DataBackendException dbe )
                    {
                        context.rollback();
                        // node could not be updated
                        throw new FileStoreException("CHECK_EXIST_ERROR_1", new Object[] {path}, dbe);            
                    }
                    finally
                    {
                        context.close();
                    }
                }
            }
            
            if (isDirectory == true)
            {
                URI uri = createURI( path );

                final boolean bInherit;
                
                // Below /_users a new directory does not inherit. With bInherit false,
                // setAccessControl does nothing unless roles are given.
                if (path.startsWith("/_users") == true ||
                           path.startsWith("//_users") == true)
                {
                    //
                    // Don't inherit the ACL for paths below _users.
                    //
                    bInherit = false;
                }
                else
                {
                    bInherit = true;
                }
                    
                 // Only the last directory of the path gets owner and roles; parents made on the
                 // way get none.
                 setAccessControl(uri, owner, roles, false, bInherit);
            }
        }
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "checkExist(path, create, directory, owner, roles, bypassHandlers )", Boolean.valueOf(true));        
        }
        return true;
    }

    /**
     * Create the paths so that the URI can be created and if paths already above the given URI exist
     * don't create those pathes. So if /a/b/c exists create /a/b/c/d and don't try to create /a/b/c again.
     * 
     * @param path The path to check
     * 
     * @return The id of the last node of the path, or "0" if the path has no segments.
     */
    private String createPathAndParents(String path, boolean isDirectory, long currentTime) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "createPathAndParents(path, directory, currentTime )", 
                    new Object[] { path, Boolean.valueOf( isDirectory), Long.valueOf( currentTime)}
                        );     
        }

        String parentId = null;
        
        // String.split drops trailing empty strings but keeps a leading one. "/a/b" gives ["",
        // "a", "b"], "/a/b/" gives the same, and "/" gives an empty array, which returns "0".
        String[] splits=path.split("/");
        if (splits==null || splits.length==0)
        {
            parentId="0";
                
        }
        else
        {
            String fullPath="/";
            PathNodeDB nodeCurrent = null;
            // The leading empty segment makes fullPath "/" on the first pass, which resolves to
            // the root. Later segments build "/a", then "/a/b", with a slash appended after each.
            PathNodeDB nodePrevious = getRoot();

            // 1-based position of the current segment
            int splitSize = 1;
            // splitSize equals splits.length only on the last segment, so only that segment can
            // become a FILE node and every missing parent is a DIRECTORY. For "/a/b.txt", b.txt is
            // at position 3 of 3.
            for (String split : splits)
            {
                fullPath+=split;
                try
                {
                    nodeCurrent = getPathForPath(fullPath);
                }
                catch (FileNotFoundException exp)
                {
                    nodeCurrent = null;

                }
                if (nodeCurrent != null)
                {
                    nodePrevious=nodeCurrent;
                    parentId=nodeCurrent.getId();
                }
                else
                {
                    PathNodeDB newNode = null;
         
                    String id = super.getIdService().generateID().getIdentifier();

                    // create a new node
                    // if we are not creating a directory
                    // then we know that this is the last 
                    // node and therefore a file and not a directory
                    //
                    if (isDirectory == false &&
                        splitSize == splits.length)
                    {
                        // this is a file and not a directory
                        newNode = new PathNodeDB( id, fullPath, FileStoreInstance.Type.FILE);
                        // Collection type 3 marks a file and 1 a directory; copy reads type 1 to
                        // decide whether to recurse.
                        newNode.setCollectionType( 3 );
                        newNode.setType( FileStoreInstance.Type.FILE );
                    }
                    else
                    {
                        newNode = new PathNodeDB( id, fullPath, FileStoreInstance.Type.DIRECTORY);
                        newNode.setCollectionType( 1 );
                        newNode.setType( FileStoreInstance.Type.DIRECTORY );
                    }
                    newNode.setCreated( currentTime );
                    newNode.setId( id );
                    
                    // new nodes are not locked, except the nodes created
                    // for /_SYSTEM/OOBLoading.txt which are locked
                    // with the server identifier
                    if ( path.equals("/_SYSTEM/OOBLoading.txt") )
                    {
                        // The check uses the full target path. Every node created in a call for
                        // /_SYSTEM/OOBLoading.txt therefore gets the server identifier as lock,
                        // including a missing /_SYSTEM parent.
                        newNode.setLocked( Platform.getInstance().getServerIdentifier(true));
                    }
                    else
                    {
                        newNode.setLocked( null );
                    }
                    newNode.setLockOwner( null );
                    newNode.setModified( currentTime );
                    newNode.setName( split );
                    newNode.setOwner( null );
                    // Links to the node found or made for the previous segment, starting at the
                    // root.
                    newNode.setParentID( nodePrevious.getId());
                    newNode.setPath( fullPath );
                    newNode.setURI( createURI(fullPath) );
                    parentId=newNode.getId();
                    nodePrevious=newNode;
                    // obtain ExecutionContext as access to the datastore
                    ExecutionContext context = null;
                
                    // Each new node commits on its own. If a later one fails, the parents already
                    // made stay.
                    context = new ExecutionContext();
                    context.open();
                    try
                    {
                        // create an FileStoreBoIbatis
                        final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
                        // we are going to have to start a datastore transaction
                        context.begin();
                        // create the path node in the database
                        ibatis.createPath(newNode);
                        context.commit();
                    }
                    catch ( DataBackendException dbe )
                    {
                        context.rollback();
                        // node could not be created
                        throw new FileStoreException("CANNOT_CREATE_1", new Object[] { path}, dbe);

                    }
                    finally
                    {
                        context.close();
                    }
                    
                }
                if (!fullPath.endsWith("/"))
                {
                    fullPath+="/";
                }
                splitSize++;
            }
        }

        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "createPathAndParents(path, directory, currentTime )", parentId );        
        }
        return parentId;

    }
    
    /*
     * Get the node (directory or file) for the given path
     * @param path
     * 
     * @return The node or null if none exists
     */
    private PathNodeDB getPathForPath(String path) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getPathForPath(path)", new Object[] { path }
                );             
        }
        // null gives null and "/" gives the root. Other paths have each "//" collapsed once before
        // the lookup.
        if ( path == null )
        {
            return null;
        }
        if ("/".equals(path) ) 
        { 
            return getRoot();
        }

        // cleanup the path just a little more
        final String cleanPath = path.replace("//", "/").trim();    

        PathNodeDB pathNode = null;
        
        ExecutionContext context = null;
        
        context = new ExecutionContext();
        context.open();
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            context.begin();
            pathNode = ibatis.readPathByPath(cleanPath);
            context.commit();
        }
        catch ( DataBackendException dbe )
        {
            context.rollback();
            throw new FileStoreException("CANNOT_FIND_PATH_1", new Object[] { path}, dbe);         
        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getPathForPath(path)", pathNode );           
        }    
        return pathNode;
    }
    
    /*
     * Get the file record for the given path
     * @param path
     * 
     * @return The file record or null if none exists
     */
    private FileStoreNodeDB getFileForPath(String path) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getFileForPath(path)", new Object[] { path }
                );             
        }
        if ( path == null )
        {
            return null;
        }

        // cleanup the path just a little more
        final String cleanPath = path.replace("//", "/").trim();    
     
        FileStoreNodeDB fileNode = null;
        
        ExecutionContext context = null;
        
        context = new ExecutionContext();
        context.open();
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            context.begin();
            fileNode = ibatis.readFileByPath(cleanPath);
            context.commit();
        }
        catch ( DataBackendException dbe )
        {
            context.rollback();
            throw new FileStoreException("CANNOT_FIND_FILE_1", new Object[] { path}, dbe);         
        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getFileForPath(path)", fileNode );           
        }    
        return fileNode;
    }

    /**
     * Retrieve an object from this home by an identifier
     * 
     * @param oid identifier object
     */
    public Resource find( ObjectID oid)
        throws DataBackendException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "find(objectID)",  
                    new Object[] { oid } );        
        }

        // obtain ExecutionContext as access to the datastore
        ExecutionContext context = null;

        context = new ExecutionContext();
        context.open();        
        
        // The identifier is the node id, and a missing node throws FileNotFoundException with that
        // id.
        PathNodeDB pathNode = null;
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            // we are going to have to start a datastore transaction
            context.begin();
            // invoke the readPathByID Query from the datastore
            pathNode = ibatis.readPathByID( oid.getIdentifier() );
            context.commit();
        }
        catch ( DataBackendException de )
        {
            context.rollback();
            // node not found.
            throw new FileNotFoundException( oid.getIdentifier(), de );
        }
        finally
        {
            context.close();
        }
                
        // check if item was found
        if ( pathNode == null )
        {
            // node not found.
            throw new FileNotFoundException( oid.getIdentifier(), null);
            
        }
        else
        {
            //
            // Create and return a new FileStoreInstanceImplRdbms.
            //
            FileStoreInstance rFsi = createFileStoreInstance(pathNode);
            if ( this.bIsLogging ) 
            {
                LOGGER.exiting( LOG_CLASS, "find(objectID)", rFsi );
            }
            return rFsi;
        }
    }

    public List<Resource> find( Collection<ObjectID> oids)
        throws DataBackendException
    {
        throw new RuntimeException("Not implemented in FileStoreInstanceHomeImpl");
    }

    /**
     * Check if resource exists
     * 
     * @param id identifier object
     */
    public boolean exists( ObjectID id) throws DataBackendException
    {
        throw new RuntimeException("Not implemented in FileStoreInstanceHomeImpl");
    }

    public void delete( ObjectID oid) throws DataBackendException, ConcurrentModificationException
    {        
        throw new RuntimeException("Not implemented in FileStoreInstanceHomeImpl");
    }
    
    /**
     * create the FileStoreInstance object for the given path.
     * 
     * @param path 
     *      the path to query
     * @return 
     *      the FileStoreInstance object loaded from filestore, or null if not found
     */
    protected FileStoreInstance createFileStoreInstance(String path)
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "createFileStoreInstance(path)",  
                    new Object[] { path } );        
        }
        
        FileStoreInstance rFsi = null;
        PathNodeDB pathNode = null;
        
        // Errors, including a missing path, are only logged and give null.
        try
        {
            pathNode = getPathForPath(path);
            if ( pathNode != null )
            {
                rFsi = createFileStoreInstance(pathNode);
            }
        }
        catch ( FileStoreException e )
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "exception caught ", e );
            }
        }

        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "createFileStoreInstance(path)", rFsi );        
        }
        return rFsi;
    }
    
    /**
     * create the FileStoreInstance object for the given node.
     * 
     * @param pathNode 
     *      the PathNodeDB to use
     * @return 
     *      the FileStoreInstance object loaded from filestore
     */
    private FileStoreInstance createFileStoreInstance(PathNodeDB pathNode)
    {
        FileStoreInstance rFsi = null;
        
        rFsi = new FileStoreInstanceImplRdbms(this, pathNode);

        return rFsi;
    }
    
    /**
     * Retrieve the parent of the given FileStoreInstance.
     * 
     * @return the parent of the folder, or null for the root or if the
     *  instance could not be found.
     */
    public FileStoreInstance getParent(URI uri) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getParent(uri)",  
                    new Object[] { uri } );        
        }

        FileStoreInstance parentInstance = null;
        
        try
        {
            // get the current file instance
            final FileStoreInstance fsI = find( uri, true );
            
            // was the file store instance found?
            if ( fsI != null )
            {
                parentInstance = null;
                String parentPath = fsI.getPath();
                // root doesn't have a parent
                if ( parentPath != null && !parentPath.equals("/"))
                {
                    if ( parentPath.endsWith("/") )
                    {
                        // strip the slash
                        parentPath = parentPath.substring(0, parentPath.length() -1 );
                    }
                    // For "/a/b/c" the parent is "/a/b". For a top-level "/a" the index is 0 and
                    // the root is used.
                    final int index = parentPath.lastIndexOf('/');
                    if ( index > 0 )
                    {
                        final URI parentURI = createURI( parentPath.substring(0, index) );
                        // If this find throws FileNotFoundException, the catch below returns null
                        // without falling back to the root.
                        parentInstance = find(parentURI, true);
                    }
                    // top level entries have the root as parent
                    if ( parentInstance == null )
                    {
                        parentInstance = find(createURI( "/" ),true);
                    }
                }
            }
        }
        catch (FileNotFoundException e)
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "exception caught ", e );
            }
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getParent(uri)", parentInstance);        
        }
        
        return parentInstance;
    }

    /**
     * Builds the stack of the given instance and all its parents up to the root.
     *
     * @param uri
     * @return the stack with the root on top
     */
    protected synchronized Stack<FileStoreInstance> getHierarchyStack(URI uri) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getHierarchyStack(uri)",  
                    new Object[] { uri } );        
        }
        
        Stack<FileStoreInstance> fsIStack = new Stack<FileStoreInstance>();
        FileStoreInstance fsI = find(uri, true);
        // Walks upward until the root or a missing parent is reached. The root ends up on top and
        // the given instance at the bottom.
        while ( fsI != null )
        {
            fsIStack.push(fsI);
            if ( !fsI.getPath().equals("/") )
            {
                fsI = getParent( fsI.getURI() );
            }
            else
            {
                fsI = null;
            }
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getHierarchyStack(uri)", fsIStack);        
        }
        return fsIStack;
    }
    
    public List<Role> getExplicitRoles(URI uri, Map<URI, Object> cache) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getExplicitRoles(uri, cache)",  
                    new Object[] { uri, cache } );        
        }
        
        // inherit is false and no cache is used. A directory without its own access control
        // resource yields null rather than an ancestor's roles, while a file still takes its
        // parent directory's.
        List<Role> rValue = null;
            
        // get the ac model
        final AcResource acResource = getAcResource(find(uri, true), null, false, null, null, null);
        if ( acResource != null )
        {
            rValue = acResource.getRoles();
        }
    
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getExplicitRoles(uri, cache)", rValue);        
        }
    
        return rValue;
    }
    
    public List<Role> getInheritedRoles(URI uri, Map<URI, Object> cache) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getInheritedRoles(uri, cache)",  
                    new Object[] {uri, cache} );        
        }
        
        // inherit true walks up to the nearest directory that has a resource, and the cache may
        // answer directly.
        List<Role> rValue = null;
            
        // get the ac model
        final AcResource acResource = getAcResource(find(uri, true), null, true, null, null, cache);
        if ( acResource != null )
        {
            rValue = acResource.getRoles();
        }

        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getInheritedRoles(uri, cache)", rValue);        
        }
        
        return rValue;
    }
    
    public User getOwner(URI uri, Map<URI, Object> cache) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getOwner(uri, cache)",  
                    new Object[] {uri, cache} );        
        }
        
        User rValue = null;
        boolean bInherit = true;
        
        // Under /_users/ the owner is not inherited, so a directory there without its own resource
        // gives null.
        if (uri.getPath().startsWith("/_users/") == true ||
            uri.getPath().startsWith("//_users/") == true)
            {
            bInherit = false;
            }
            
        // get the ac model
        final AcResource acResource = getAcResource(find(uri, true), null, bInherit, null, null, cache);
        if ( acResource != null )
        {
            rValue = (User)acResource.getOwner();
        }

        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getOwner(uri, cache)", rValue);        
        }
        
        return rValue;
    }
    
    /**
     * Overwrite an existing ACL of the file.
     * 
     * @param uri The resource file or directory.
     * @param owner The new owner (can be null)
     * @param roles The new roles or null. The old roles will be removed.
     */
    public void setAccessControl(URI uri, User owner, Collection<Role> roles) 
        throws FileStoreException
    {
        setAccessControl(uri, owner, roles, false, true);
    }
    
    /**
     * Overwrite an existing ACL of the file.
     * 
     * @param uri The resource file or directory.
     * @param owner The new owner (can be null)
     * @param roles The new roles or null. The old roles will be removed.
     * @param bInFileSystem If true, the access-control.xml file is not rewritten.
     * @param bInherit If false, nothing is set when no roles are given and the
     *  changes are not committed.
     */
    public void setAccessControl(URI uri, User owner, Collection<Role> roles, boolean bInFileSystem, boolean bInherit) 
        throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "setAccessControl(uri, owner, roles)",  
                    new Object[] { uri, owner, roles } );        
        }

        //
        // Nothing to set if neither owner nor roles are given.
        //
        if (roles == null &&
            owner == null) 
        {
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "No owner or roles provided, just inherit from parent.");
            }
            return;
        }
        
        // Without roles and without inheritance there is nothing to write.
        if ( roles == null &&
             bInherit == false)
        {
            return;
        }
        
        if ( owner != null && 
             roles == null )
        {
            // next check to see if the current owner is the same as the new owner.
            // if they are and roles is null then nothing really needs to change
            if ( this.bIsLogging )
            {
                LOGGER.log(LOG_LEVEL, "Checking to see if old owner is the new owner");
            }
            
            final User currentOwner = getOwner(uri, null);
            
            final String id = owner.getObjectID().getIdentifier();
            // a path without access control anywhere above it has no current owner
            final String currentId = currentOwner == null ? null : currentOwner.getObjectID().getIdentifier();
            
            if ( id.equals(currentId) )
            {
                if ( this.bIsLogging )
                {
                    LOGGER.log(LOG_LEVEL, "Old owner is the new owner.");
                }
                return;
            }            
        }       
        
       FileStoreInstance first = null;
       try
       {
           first = find( uri, true); 
       }
       catch ( FileNotFoundException fnfe )
       {
           first = null;
       }
       
       if ( first == null )
       {
           return;
       }
       else
       {
           // Access control is kept only on directories. Reaching this point means owner or roles
           // is set, so a file always raises one of these exceptions.
           if ( FileStoreInstance.Type.FILE.equals( first.getType() ) )
           {
               if ( owner != null )
               {
                   throw new CannotModifyFileOwnerException( first.getPath() );
               }
               else if ( roles != null )
               {
                   throw new CannotModifyFileRolesException( first.getPath() );
               }
           }
       }
        
       try
        {
            // create the acmodel
            final AcModel acModel = acModelProvider.getAcModel(null, null);
            // get the ac model controller
            final AcModelController acController = acModelControllerProvider.createAcModelController(null, null, acModel);  
            // get the ac resource
            AcResource acResource = getAcResource(first, null, true, acModel, acController, null);
            // this is going to be a modifiable resource
            ModifiableAcResource mar = null;
            
            // create the creation context linked to the instance
            final AcCreationContext creationContext = new AcCreationContextImpl(first.getObjectID());
            
            // check to see if we have an ac resource 
            if ( acResource == null )
            {
                // create the ac resource
                mar = (ModifiableAcResource) acController.create(AcResource.class, creationContext);
                // append the new ac resource as a node to the model
                acController.insert(mar, null);
            }
            else
            {
                mar = (ModifiableAcResource) acController.getModifiableNode(acResource);
            }

            // A missing owner keeps the current one, which may be inherited.
            User shouldBeOwner = owner;
            if ( owner == null )
            {
                shouldBeOwner = getOwner(uri, null);
            }
            
            // now set the properties of the resource
            mar.setLinkedResourceID( new TypedObjectIDImpl(first.getObjectID()) );
            mar.setOwner(shouldBeOwner);
            // Roles are replaced, not merged.
            mar.removeRoles();
            
            Collection<Role> shouldBeRoles = roles;
            // the inherited roles are only used when no roles are given
            if ( roles == null )
            {
                // Without new roles, the inherited ones are copied onto this directory as its own.
                shouldBeRoles = getInheritedRoles(uri, null);
            }
            
            // now add the roles to the resource
            if (shouldBeRoles != null) 
            {
                
                for (Role role : shouldBeRoles) 
                {
                    // create the category for the role
                    final ModifiableRole mRole = mar.createRole(role.getName());
                    // add the permissions 
                    for(AcPermission permission : (Collection<AcPermission>) (Collection) role.getPermissions())
                    {
                        mRole.addPermission(permission);
                    }
                    // finally add the users and groups
                    for (Entity entity : (Collection<Entity>) (Collection) role.getMembers()) 
                    {
                        mRole.addMember(entity);
                    }
                }
            }
            
            // With bInherit false the model changes stay uncommitted, and only the
            // access-control.xml below is written.
            if ( bInherit )
            {
                acController.commit();
            }
            
            // The ACL file always sits directly in the given directory; for example, "/a/b" uses
            // "/a/b/access-control.xml".
            final URI fileURI = createURI(getPathFromURI(uri)
                    + "/"
                    + "access-control.xml");

            FileStoreInstance acFile = null;
            try
            {
                acFile = find( fileURI, true);    
            }
            catch (FileNotFoundException e) 
            {
                if ( this.bIsLogging )
                {
                    LOGGER.log(LOG_LEVEL, "exception caught ", e );
                }
                acFile = null;
            }

            // The file is created empty first. postUpdateHandler ignores empty content, so this
            // creation applies nothing.
            if ( acFile == null )
            {
                acFile = create(fileURI, FileStoreInstance.Type.FILE, null, null);
            }
           
            // bInFileSystem is true when the call comes from a parsed access-control.xml, whose
            // file already holds these settings.
            if ( !bInFileSystem )
            {
                // bypass true keeps doUpdate from calling postUpdateHandler. That handler would
                // parse this file again and call setAccessControl once more for the same
                // directory.
                this.update(fileURI, this.getACContents(acFile, first, shouldBeOwner, shouldBeRoles), true);
            }
        }
        catch (ModelException me) 
        {
            // error occurred on setting access control
            throw new FileStoreException("SET_ACCESS_ERROR_1",
                                      new Object[] { getPathFromURI(uri)},
                                      me);
        }
    
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "setAccessControl(uri, owner, roles)", null);        
        }      
    }    
    
    /**
     * Finds the access control resource of the given instance, for files and,
     * if inherit is set, for directories without one via their parents.
     * 
     * @param fsi
     * @param parents
     * @param inherit
     * @param acModel
     * @param acModelController
     * @param cache
     * @return the access control resource or null
     * @throws FileStoreException
     */
    private AcResource getAcResource(FileStoreInstance fsi, 
        TypedSearchableTreeModel<String, FileStoreInstance> parents, boolean inherit, AcModel acModel, AcModelController acModelController, Map<URI, Object> cache)
        throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getAcResource(fsi, parents, inherit, acModel, acModelController, cache)",  
                    new Object[] { fsi, parents, Boolean.valueOf( inherit), acModel, acModelController, cache } );        
        }
        
        AcResource rValue = null;
        
        //
        // If the cache is enabled try to fetch the user information from the
        // cache.
        //
        if (cache != null)
        {
            //
            // Get the AcResource from cache.
            //
            final Object tmp = cache.get(fsi.getURI());
        
            // A hit is returned whatever inherit is. Entries are stored only by lookups that
            // passed a cache.
            if (AcResource.class.isInstance(tmp) == true) {
                rValue = (AcResource) tmp;
                
                if ( this.bIsLogging ) 
                {
                    LOGGER.log(LOG_LEVEL, "cache hit");
                    LOGGER.exiting( LOG_CLASS, "getAcResource(fsi, parents, inherit, acModel, acModelController, cache)", rValue); 
                }
                return rValue;
            }
        }              

        if ( this.bIsLogging ) 
        {
            LOGGER.log(LOG_LEVEL, "cache miss");
        }
        
        if (fsi != null &&
            fsi.getObjectID() != null)
        {
            if ( acModel == null )
            {
                // get the acmodel from the application context
                acModel = acModelProvider.getAcModel(null, null);
            }
            
            if (FileStoreInstance.Type.DIRECTORY.equals(fsi.getType()) == true)
            {
                //
                // The filestore instance is a directory. With the ObjectID
                // of the filestore the AcResource can be found directly.
                //
                rValue = (AcResource) acModel.getLocator().findByID(fsi.getObjectID());
                // Only directories without their own resource climb. The hierarchy built on the
                // first miss is handed down, so it is built once per lookup.
                if (inherit == true &&
                    rValue == null)
                {
                    // get the hierarchy if none is given
                    final TypedSearchableTreeModel<String, FileStoreInstance> hierarchy;
                    if ( parents == null )
                    {
                        hierarchy = getParentHierarcy(fsi.getURI());
                    }
                    else
                    {
                        hierarchy = parents;
                    }
                    
                    try
                    {
                        // find the parent of the fsi directory
                        final FileStoreInstance parent = (FileStoreInstance) hierarchy.getParent(fsi);
                        if ( parent != null )
                        {
                            // Let's see if we find an access control resource for the parent.
                            rValue = getAcResource(parent, hierarchy, inherit, acModel, acModelController, cache);
                        }
                    }
                    catch (ObjectNotFoundException e)
                    {
                        if ( this.bIsLogging )
                        {
                            LOGGER.log(LOG_LEVEL, "exception caught ", e );
                        }
                    }

                }
            }
            else
            {
                //
                // Files take the access control resource of their parent.
                //
                final TypedSearchableTreeModel<String, FileStoreInstance> hierarchy = getParentHierarcy(fsi.getURI());

                // Files use their parent directory's resource, even when inherit is false.
                try
                {
                    // find the parent of the fsi file
                    final FileStoreInstance parent = (FileStoreInstance) hierarchy.getParent(fsi);
                    if ( parent != null )
                    {
                        // Let's see if we find an access control resource for the parent.
                        rValue = getAcResource(parent, hierarchy, inherit, acModel, acModelController, cache);
                    }
                }
                catch (ObjectNotFoundException e)
                {
                    if ( this.bIsLogging )
                    {
                        LOGGER.log(LOG_LEVEL, "exception caught ", e );
                    }
                }
            }
        }
        
        //
        // Add the AcResource into to the cache.
        //
        if (rValue != null &&
            cache != null && 
            fsi != null )
        {
            cache.put(fsi.getURI(), rValue);
            
            //
            // Add the current acresource also for the descendants along
            // the given hierarchy into the cache.
            //
            try
            {
                // With a hierarchy from an outer call, the same resource is also cached for the
                // instances below fsi along it, taking the first child at each level, so later
                // lookups for them hit the cache.
                if ( parents != null )
                {
                    TypedListModel<FileStoreInstance> list = parents.getChildren(fsi);
                    while (list.size() > 0)
                    {
                        final FileStoreInstance child = list.iterator().next();
                        cache.put(child.getURI(), rValue);
                        list = parents.getChildren(child);
                    }
                }
            }
            catch (ObjectNotFoundException e)
            {
                if ( this.bIsLogging )
                {
                    LOGGER.log(LOG_LEVEL, "exception caught ", e );
                }
            }
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getAcResource(fsi, parents, inherit, acModel, acModelController, cache)", rValue);        
        }
        
        return rValue;
    }
    
    /**
     * Applies the content of an updated access-control.xml file to its directory.
     * 
     * @param path
     * @throws FileStoreException
     */
    private void postUpdateHandler ( String path ) throws FileStoreException
    {
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "postUpdateHandler(_path)",  
                    new Object[] { path } );        
        }
        //
        // Handle ACL file specifics.
        //
        if (path.endsWith("/access-control.xml"))
        {
            URI fileURI = createURI(path);
            
            //
            // Get the access control file content.
            //
            InputStream inputStream = getFileContents(fileURI, true);
            
            try
            {
                // Empty content and a file with no parent are skipped. checkExist writes empty
                // content when it first creates an access-control.xml. The directory's ACL is set
                // with bInFileSystem true, so the file just parsed is not written back.
                if (inputStream != null &&
                    inputStream.available() > 0 &&
                    getParent(fileURI) != null)
                {
                    //
                    // Get the URI of the directory containing the Access Control file.
                    //
                    URI dirURI = getParent(fileURI).getURI();
                    
                    //
                    // Create the access control parser.
                    //
                    AccessControlParser acParser = new AccessControlParser(super.getUserModelProvider(), super.getIdService());
                    
                    //
                    // Parse the stream and get the results.
                    //
                    ACLResult aclResult = acParser.parseStream(inputStream);
                    
                    //
                    // Set the access control of the directory.
                    //
                    setAccessControl(dirURI, aclResult.getOwner(), aclResult.getRoles(), true, true);
                }
            }
            catch (SAXException saxe)
            {
                // error occurred on setting access control
                throw new FileStoreException("SET_ACCESS_ERROR_1",
                                  new Object[] { path },
                                  saxe);
            }
            catch (IOException e)
            {
                // error occurred on setting access control
                throw new FileStoreException("SET_ACCESS_ERROR_1",
                                  new Object[] { path },
                                  e);
            }
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "postUpdateHandler(_path)", null);        
        }
    }

    public byte[] getFileContentByPath ( String path ) throws FileStoreException
    {   
        if ( this.bIsLogging ) 
        {
            LOGGER.entering( LOG_CLASS, "getFileContentByPath(path)",  
                    new Object[] { path } );        
        }
        if ( path == null )
        {
            return null;
        }

        // cleanup the path just a little more
        path = path.replace("//", "/").trim();    
     
        byte [] content = null;
        
        ExecutionContext context = null;
        
        context = new ExecutionContext();
        context.open();
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            context.begin();
            content = ibatis.readFileContentByPath(path);
            context.commit();
        }
        catch ( DataBackendException dbe )
        {
            context.rollback();
            throw new FileStoreException("ERROR_GETTING_FILE_1", new Object[] { path}, dbe);         
        }
        finally
        {
            context.close();
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "getFileContentByPath(path)", content );           
        }    
        return content;
    }

    public FileStoreInstance readPathByPath ( String path )
        throws FileStoreException
    {
        if ( this.bIsLogging )
        {
            LOGGER.entering( LOG_CLASS, "readPathByPath(path)",  
                new Object[] { path } );   
        }      
        // Returns null for a missing path instead of throwing, unlike find, and uses the path as
        // given.
        FileStoreInstance returnFileStoreInstance = null;
        PathNodeDB returnPathNodeDB = null;
        
        ExecutionContext context = null;
        
        context = new ExecutionContext();
        context.open();
        try
        {
            final FileStoreBoIbatis ibatis = new FileStoreBoIbatis(context, this);
            context.begin();
            returnPathNodeDB = ibatis.readPathByPath(path);
            context.commit();
        }
        catch ( DataBackendException dbe )
        {
            context.rollback();
            throw new FileStoreException("CANNOT_FIND_CHILDREN_1", new Object[] { path }, dbe);         
        }
        finally
        {
            context.close();
        }

        if ( returnPathNodeDB != null )
        {
            returnFileStoreInstance = createFileStoreInstance(returnPathNodeDB);
        }
        
        if ( this.bIsLogging ) 
        {
            LOGGER.exiting( LOG_CLASS, "readPathByPath(path)", returnFileStoreInstance);        
        }
        
        
        return returnFileStoreInstance;
    }
    
    private void pauseForAFewSecs()
    {
        // wait for a random number of seconds below 15 before
        // the caller tries to check/create the root again
        Random rnd = new Random();
        // nextInt(15) gives 0 to 14, so the wait is up to 14 s and may be none. The loop spins on
        // the clock rather than sleeping, so an interrupt does not shorten it.
        int randomNumber = rnd.nextInt(15);
        long currentTimeInMillis = System.currentTimeMillis();
        long timeOffset = currentTimeInMillis;
        while (( timeOffset - currentTimeInMillis) < (randomNumber * 1000) ) 
        {
            timeOffset = System.currentTimeMillis();
        }
    }
  
}
