/*
 * Stores and reads access-control resources, roles and members through iBatis, passing each model
 * object or parameter map to a named mapped statement on the executor inherited from BaseDao.
 * Every SQLException is logged with logSqlException and then thrown again as a
 * DataBackendException that carries a message key and the input as its argument. Group member uids
 * are translated between external and internal forms through AccountDaoSqlMap. insertMember and
 * deleteMember switch the uid to the internal form just for the statement and then restore the
 * caller's value. The two read methods rewrite group member ids on the returned objects back to
 * the external form.
 */
package com.ibm.mm.server.persistence.rdbms.dao.ibatis;

import com.ibatis.dao.client.DaoManager;
import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.Platform;
import com.ibm.mm.framework.log.Log;
import com.ibm.mm.framework.log.LogMgr;
import com.ibm.mm.framework.persistence.ac.MemberData;
import com.ibm.mm.framework.persistence.ac.RoleInstance;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.AcDao;
import com.ibm.mm.server.persistence.rdbms.model.AcMemberDB;
import com.ibm.mm.server.persistence.rdbms.model.AcResourceDB;
import com.ibm.mm.server.persistence.rdbms.model.AcRoleDB;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * The access control data access object class implementation using iBatis.
 * 
 */
public class AcDaoSqlMap extends BaseDao implements AcDao
{

    /**
     * Suppresses the compiler warning about a field that hides an inherited field of the same
     * name.
     */
    @SuppressWarnings( "hiding" )
    private static final String COPYRIGHT = "Licensed Materials - Property of Example, "
        + ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - "
        + "All Rights reserved. US Government Users Restricted Rights - "
        + "Use, duplication or disclosure restricted by GSA ADP Schedule "
        + "Contract with Example Corp.";

    /**
     * Messages are resolved from this resource bundle, and every DataBackendException thrown below
     * names the same bundle and this class's loader.
     */
    private static final LogMgr LOGGER = Log.get(
        "com.ibm.mm.server.persistence.rdbms.resources.Messages", AcDaoSqlMap.class );

    /**
     * The constructor.
     * 
     * @param daoManager
     *            the DAO manager
     */
    public AcDaoSqlMap( DaoManager daoManager )
    {
        // The DaoManager goes to BaseDao, which supplies getSqlMapExecutor and logSqlException to
        // every method below.
        super( daoManager );
    }

    /**
     * {@inheritDoc}
     */
    public void insertResource( AcResourceDB acDB ) throws DataBackendException
    {
        // Entry and exit traces are built only when that trace level is on, so the normal path
        // does no string work.
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "insertPermission(acDB)" );
        }

        try
        {
            // The string names a mapped statement in the iBatis SQL map, and the statement reads
            // its columns from the properties of acDB.
            getSqlMapExecutor().insert( "insertResource", acDB );
        } catch ( SQLException se )
        {
            // The exception is logged here because the DataBackendException built below receives
            // only the message key, acDB, the bundle name and the class loader.
            logSqlException( se, "insertResource" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { acDB }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        // Reached only on success, because the catch block always throws.
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "insertPermission(acDB)" );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateResource( AcResourceDB acDB ) throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "updateResource(acDB)" );
        }

        try
        {
            // Runs the mapped statement named updateResource through the executor's insert call,
            // so the SQL that runs is whatever that statement holds in the map.
            getSqlMapExecutor().insert( "updateResource", acDB );
        } catch ( SQLException se )
        {
            logSqlException( se, "updateResource" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { acDB }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "updateResource(acDB)" );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteResource( AcResourceDB acDB ) throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "deleteResource(acDB)" );
        }

        try
        {
            // The roleDB and member operations below follow the same pattern: one mapped
            // statement, then log and wrap on failure.
            getSqlMapExecutor().delete( "deleteResource", acDB );
        } catch ( SQLException se )
        {
            logSqlException( se, "deleteResource" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { acDB }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "deleteResource(acDB)" );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void insertRole( AcRoleDB roleDB ) throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "insertRole(roleDB)" );
        }

        try
        {
            // The role's properties are bound by the insertRole statement, and any members are
            // stored separately through insertMember.
            getSqlMapExecutor().insert( "insertRole", roleDB );
        } catch ( SQLException se )
        {
            logSqlException( se, "insertRole" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { roleDB }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "insertRole(roleDB)" );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void updateRole( AcRoleDB roleDB ) throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "updateRole(roleDB)" );
        }

        try
        {
            // As in updateResource, the named update statement is run through the executor's
            // insert call.
            getSqlMapExecutor().insert( "updateRole", roleDB );
        } catch ( SQLException se )
        {
            logSqlException( se, "updateRole" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { roleDB }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "updateRole(roleDB)" );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteRole( AcRoleDB roleDB ) throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "deleteRole(roleDB)" );
        }

        try
        {
            // A role is deleted by its own statement, and this method does nothing itself to the
            // role's member rows.
            getSqlMapExecutor().delete( "deleteRole", roleDB );
        } catch ( SQLException se )
        {
            logSqlException( se, "deleteRole" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { roleDB }, "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "deleteRole(roleDB)" );
        }
    }

    /**
     * Whether the member's uid is stored in its internal form: a group (member type 1), except an
     * "M" prefixed uid and the configured all-authenticated group. The uid must be non-null.
     */
    private static boolean isMappedMember( AcMemberDB memberDB )
    {
        // The uid must be non-null, because startsWith is evaluated first. For example, "M7" with
        // type 1 is not mapped, "G5" with type 1 is mapped unless it equals the configured id, and
        // any uid with a type other than 1 is not mapped.
        String memberUid = memberDB.getMemberUid();
        // The configuration is read again on every call, so a changed value takes effect for the
        // next member.
        String allAuthGroupId = Platform.getInstance().getConfigService().getString("com.ibm.mashups.allAuthGroupId");
        return !memberUid.startsWith( "M" ) && memberDB.getMemberType() == 1 && ! allAuthGroupId.equals(memberUid);
    }

    /**
     * {@inheritDoc}
     */
    public void insertMember( AcMemberDB memberDB )
        throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "insertMember" );
        }
        
        // Saved so the caller's object ends with its own uid after either success or failure.
        String originalMemberUid = memberDB.getMemberUid();
        try
        {
            if ( LOGGER.isTraceDebugEnabled() ) {
                LOGGER.traceDebug( "insertMember", "    original memberUid: " + originalMemberUid );
            }
            // This starts equal to the original uid. It is remapped only when all three conditions
            // of isMappedMember hold: no "M" prefix, member type 1, and not the configured group id.
            // The member uid must be non-null, since startsWith is called on it.
            String internalMemberUid = originalMemberUid;
            
            // map the member uid to its internal form, except for "M" prefixed uids and the all-authenticated group
            if ( isMappedMember( memberDB ) ) {
               // Passes true here, whereas deleteMember and readFullAcByOidSet pass false. What
               // the flag does is decided inside AccountDaoSqlMap.
               internalMemberUid = AccountDaoSqlMap.getInternalMemberUid( internalMemberUid, true );
               if ( LOGGER.isTraceDebugEnabled() ) {
                   LOGGER.traceDebug( "insertMember", "    internal memberUid: " + internalMemberUid );
               }
               // The mapped statement takes its parameters from memberDB, so the internal uid has
               // to be placed on the object itself for the duration of the insert.
               memberDB.setMemberUid( internalMemberUid );
            }
                
            getSqlMapExecutor().insert( "insertMember", memberDB );
            // This is reached only when the insert succeeds. After an SQLException the catch
            // block puts the original uid back before the exception is thrown.
            memberDB.setMemberUid( originalMemberUid );
        } catch ( SQLException se )
        {
            // The uid is restored before the exception is built, so the memberDB passed as the
            // message argument shows the external uid the caller supplied.
            memberDB.setMemberUid( originalMemberUid );
            logSqlException( se, "insertMember" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { memberDB },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "insertMember" );
        }
    }

    /**
     * {@inheritDoc}
     */
    public void deleteMember( AcMemberDB memberDB ) throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "deleteMember" );
        }

        if ( LOGGER.isTraceDebugEnabled() ) {
            LOGGER.traceDebug( "deleteMember", "roleOid: " + memberDB.getRoleOid() );
        }
        // Kept so that memberDB leaves this method with the same uid it arrived with.
        String originalMemberUid = memberDB.getMemberUid();
        try
        {
            // The uid is mapped as insertMember mapped it when it was stored.
            String internalMemberUid = originalMemberUid;
            if ( isMappedMember( memberDB ) )
                internalMemberUid = AccountDaoSqlMap.getInternalMemberUid( internalMemberUid, false );
            // Set even when no mapping happened, in which case it rewrites the unchanged original
            // value.
            memberDB.setMemberUid( internalMemberUid );
            if ( LOGGER.isTraceDebugEnabled() ) {
                LOGGER.traceDebug( "deleteMember", "memberUid: " + memberDB.getMemberUid() );
            }
            // Both the role oid and the possibly mapped member uid are taken from memberDB by the
            // deleteMember statement.
            getSqlMapExecutor().delete( "deleteMember", memberDB );
            // As in insertMember, the original uid is put back here and in the catch block.
            memberDB.setMemberUid( originalMemberUid );
        } catch ( SQLException se )
        {
            memberDB.setMemberUid( originalMemberUid );
            logSqlException( se, "deleteMember" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_INSERT_ERROR",
                    new Object []
                    { memberDB },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "deleteMember(AcMemberDB)" );
        }
    }

    /**
     * {@inheritDoc}
     */
    public AcResourceDB readFullAcByOid( String id )
        throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "readFullAcByOid" );
        }

        if ( LOGGER.isTraceDebugEnabled() ) {
            LOGGER.traceDebug( "readFullAcByOid", "id: " + id );
        }
        
        AcResourceDB result = null;
        try
        {
            // When no row matches, queryForObject returns null, the translation loop is skipped,
            // and null is returned to the caller.
            result = ( AcResourceDB ) getSqlMapExecutor().queryForObject( "readFullAcByOid", id );

            if ( result != null )
            {
                // Walks every member of every role, so the cost grows with the total member count
                // of the resource.
                for ( RoleInstance role: result.getRoles() )
                {
                    // The members collection is cast to MemberData without a runtime check, and
                    // this annotation silences the resulting warning.
                    @SuppressWarnings("unchecked")
                    Collection<MemberData> members = (Collection<MemberData>) role.getMembers();
                    for ( MemberData mem: members )
                    {
                        // Only groups are converted, because user members keep their external uid
                        // in storage, which also matches readFullAcByOidSet adding the user id
                        // unmapped.
                        if ( mem.isGroup() ) {
                            // only necessary for group; for user we have stored the external uid
                            if ( LOGGER.isTraceDebugEnabled() ) {
                                LOGGER.traceDebug( "readFullAcByOid", "member id from db: " + mem.getId() );
                            }
                            String externalMemberUid = AccountDaoSqlMap.getExternalMemberUid( mem.getId() );
                            if ( LOGGER.isTraceDebugEnabled() ) {
                                LOGGER.traceDebug( "readFullAcByOid", "external member id: " + externalMemberUid );
                            }
                            ( ( AcMemberDB ) mem ).setMemberUid( externalMemberUid );
                        }
                    }
                }
            }
        } catch ( SQLException se )
        {
            logSqlException( se, "readFullAcByOid" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_READ_ERROR",
                    new Object []
                    { id },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "readFullAcByOid" );
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @SuppressWarnings("unchecked")
    public List< AcResourceDB > readFullAcByOidSet( List< String > ids,
        User user, List< Group > groupList ) throws DataBackendException
    {
        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceEntry( "readFullAcByOidSet" );
        }
        
        // return empty list in case no oids are provided to avoid the costly processing of the query string
        if ( ids == null || 0 == ids.size() ) {
            // A new empty list is returned on each such call, and the exit trace is skipped on
            // this path. Neither user nor groupList is touched here, so both may be null only in
            // this case.
            return new ArrayList< AcResourceDB >( 0 );
        }

        List< AcResourceDB > result = null;
        try
        {
            // The keys oidList and entityIdList are the names the readFullAcByOidSet mapped
            // statement uses to reach the two lists.
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put( "oidList", ids );
            ArrayList< String > entityIdList = new ArrayList< String >();
            // The user's identifier goes first and is not mapped, because user uids are stored in
            // external form.
            entityIdList.add( user.getObjectID().getIdentifier() );
            
            // calc internal ids for group list and add it to the entityIdList
            for ( Group group: groupList ) {
                // groupList must be non-null. If it is empty, entityIdList holds only the user's
                // id. For example, user u with groups g1 and g2 gives [u, internal(g1),
                // internal(g2)].
                String groupIdentifier = group.getObjectID().getIdentifier();
                if ( LOGGER.isTraceDebugEnabled() ) {
                    LOGGER.traceDebug( "readFullAcByOidSet", "groupIdentifier: " + groupIdentifier );
                }
                // Passes false, matching the lookup deleteMember uses.
                String internalMemberUidId = AccountDaoSqlMap.getInternalMemberUid( groupIdentifier, false );
                if ( LOGGER.isTraceDebugEnabled() ) {
                    LOGGER.traceDebug( "readFullAcByOidSet", "internalMemberUidId: " + internalMemberUidId );
                }
                entityIdList.add(internalMemberUidId );
            }
            
            // add entityIdList to the params
            params.put( "entityIdList", entityIdList );
            // The list type is unchecked, which is covered by the method-level suppression.
            result = getSqlMapExecutor().queryForList(
                    "readFullAcByOidSet", params );

            if ( result != null )
            {
                // Applies the same group-uid translation as readFullAcByOid to each returned
                // resource.
                for ( AcResourceDB acRes: result ) {
                    for ( RoleInstance role: acRes.getRoles() )
                    {
                        Collection<MemberData> members = (Collection<MemberData>) role.getMembers();
                        
                        for ( MemberData mem: members )
                        {
                            if ( mem.isGroup() ) {
                                // only necessary for group; for user we have stored the external uid
                                if ( LOGGER.isTraceDebugEnabled() ) {
                                    LOGGER.traceDebug( "readFullAcByOidSet", "member id from db: " + mem.getId() );
                                }
                                String externalMemberUid = AccountDaoSqlMap.getExternalMemberUid( mem.getId() );
                                if ( LOGGER.isTraceDebugEnabled() ) {
                                    LOGGER.traceDebug( "readFullAcByOidSet", "external member id: " + externalMemberUid );
                                }
                                ( ( AcMemberDB ) mem ).setMemberUid( externalMemberUid );
                            }
                        }
                    }
                }
            }

        } catch ( SQLException se )
        {
            // The whole oid list becomes the message argument, so the logged error names every
            // requested resource.
            logSqlException( se, "readFullAcByOidSet" );
            // rethrow the wrapped exception
            throw new DataBackendException( "RDBMS_RESOURCE_READ_ERROR",
                    new Object []
                    { ids },
                    "com.ibm.mm.server.persistence.rdbms.resources.Messages", getClass().getClassLoader() );
        }

        if ( LOGGER.isTraceEntryExitEnabled() )
        {
            LOGGER.traceExit( "readFullAcByOidSet" );
        }

        // Holds each resource the query returned, with group members already in external form.
        return result;
    }
}
