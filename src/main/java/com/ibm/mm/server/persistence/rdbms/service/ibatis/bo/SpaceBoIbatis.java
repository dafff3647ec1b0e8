/*
 * Forwards space operations to a SpaceDao: creating, reading, updating and deleting space nodes.
 * The DAO comes from the base class's DAO factory when the object is built. Each method passes its
 * arguments through unchanged and returns the DAO's result as is; the local variables in the read
 * methods hold the result only to return it. Node, locales and metadata are updated by three
 * separate single DAO calls, so a caller that changes more than one part must make each call.
 */
package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mashups.user.Group;
import com.ibm.mashups.user.User;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.SpaceDao;
import com.ibm.mm.server.persistence.rdbms.model.SpaceNodeDB;

import java.util.List;

public class SpaceBoIbatis extends BaseBoIbatis {
  private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, " +
      ", (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. " +
      "US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
  
  /**
   * Starts as null and is set in the constructor body after super(ctx) has run; every method
   * relies on that assignment.
   */
  private SpaceDao _dao = null;
  
  /**
   * Constructor
   * 
   * @param ctx
   * @throws DataBackendException
   */
  public SpaceBoIbatis(final ExecutionContext ctx) throws DataBackendException {
    super(ctx);
    _dao = getDaoFactory().getSpaceDao();
  }
  
  /**
   * deleteSpace
   * 
   * @param spaceNode
   * @throws DataBackendException
   */
  public void deleteSpace(SpaceNodeDB spaceNode) throws DataBackendException {
    _dao.deleteSpace(spaceNode);
  }
  
  /**
   * updateSpaceNode
   * 
   * @param spaceNode
   * @throws DataBackendException
   */
  public void updateSpaceNode(SpaceNodeDB spaceNode) throws DataBackendException {
    _dao.updateSpaceNode(spaceNode);
  }
  
  /**
   * updateSpaceLocales
   * 
   * @param spaceNode
   * @throws DataBackendException
   */
  public void updateSpaceLocales(SpaceNodeDB spaceNode)
      throws DataBackendException {
    _dao.updateSpaceLocales(spaceNode);
  }
  
  /**
   * updateSpaceMetadata
   * 
   * @param spaceNode
   * @throws DataBackendException
   */
  public void updateSpaceMetadata(SpaceNodeDB spaceNode)
      throws DataBackendException {
    _dao.updateSpaceMetadata(spaceNode);
  }
  
  /**
   * insertSpaceNode
   * 
   * @param pageNode
   * @throws DataBackendException
   */
  public void insertSpaceNode(SpaceNodeDB pageNode)
      throws DataBackendException {
    // The parameter is named pageNode but is a SpaceNodeDB and goes to insertSpaceNode unchanged;
    // nothing is returned to the caller.
    _dao.insertSpaceNode(pageNode);
  }
  
  /**
   * readFakeSpace
   * 
   * @return
   * @throws DataBackendException
   */
  public SpaceNodeDB readFakeSpace() throws DataBackendException {
    final SpaceNodeDB space = _dao.readFakeSpace();
    return space;
  }
  
  /**
   * readSpaceByOid
   * 
   * @param spaceOid
   * @return
   * @throws DataBackendException
   */
  public SpaceNodeDB readSpaceByOid(String spaceOid)
      throws DataBackendException {
    final SpaceNodeDB space = _dao.readSpaceByOid(spaceOid);
    
    return space;
  }
  
  /**
   * readSpacesByOids
   * 
   * @param oids
   * @throws DataBackendException
   */
  public List<SpaceNodeDB> readSpacesByOids(List<String> oids)
      throws DataBackendException {
    List<SpaceNodeDB> spaceList = _dao.readSpacesByOids(oids);
    
    return spaceList;
  }
  
  /**
   * readSpacesByOwner
   * 
   * @param ownerOid
   * @throws DataBackendException
   */
  public List<SpaceNodeDB> readSpacesByOwner(String ownerOid)
      throws DataBackendException {
    List<SpaceNodeDB> spaceList = _dao.readSpacesByOwner(ownerOid);
    
    return spaceList;
  }
  
  /**
   * readSharedSpaces
   * 
   * @param optionalUser
   * @param designatedGroups
   * @throws DataBackendException
   */
  public List<SpaceNodeDB> readSharedSpaces(User optionalUser,
      List<Group> designatedGroups) throws DataBackendException {
    // The user and the designated groups are handed to the DAO together; this class neither
    // combines nor checks them.
    List<SpaceNodeDB> spaceList = _dao.readSharedSpaces(optionalUser,
        designatedGroups);
    
    return spaceList;
  }

  /**
   * startCount and maxCount are passed to the DAO unchanged; no range check happens here.
   */
  public List<SpaceNodeDB> readAllSystemSpaces(int startCount, int maxCount)  throws DataBackendException {
  	return _dao.readAllSystemSpaces(startCount, maxCount);
  }
}
