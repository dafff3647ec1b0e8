package com.ibm.mm.server.persistence.rdbms.model.layout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to represent a layout node that is stored in the DB. The layout node contains additional
 * layout related data.
 * 
 */
public class LayoutNodeDB {

    protected static final String COPYRIGHT = "Licensed Materials - Property of IBM, "
        + ", (C) 5724-U69 Copyright IBM Corp. 2008, 2010 - All Rights reserved. US Government"
        + " Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP"
        + " Schedule Contract with IBM Corp.";
    
    // logger
    private static final String LOG_CLASS = LayoutNodeDB.class.getName();
    private static final Level LOG_LEVEL = Level.FINER;
    private static final Logger LOGGER = Logger.getLogger(LOG_CLASS);
    
    public final static int TYPE_CONTAINER = 1;
    public final static int TYPE_CONTROL = 2;
    
    /**
     * Shared zero-length array. It cannot be modified, so one instance serves every caller.
     */
    public static final byte[] EMPTY_BYTE_ARRAY = new byte[0];
    
    private String pageId;
    private String oid;
    private String skinId;
    private String templateName = null;
    
    private long created;
    private long modified;
    
    private LayoutTopologyDescriptorDB topologyDescriptor = null;
    
    /**
     * New nodes default to containers. Only TYPE_CONTAINER and TYPE_CONTROL are defined, but
     * setType accepts any int.
     */
    private int type = TYPE_CONTAINER;
    
    private List<MetaDataPageDescriptorDB> mdPageDescriptors = new ArrayList<MetaDataPageDescriptorDB>();
    
    public LayoutNodeDB() {
        // Created up front because setOid, setPageId, setParentId and setOrdinal write straight
        // into it and would throw NullPointerException without it.
        topologyDescriptor = new LayoutTopologyDescriptorDB();
        
        long now = System.currentTimeMillis();
        
        created = now;
        modified = now;
    }
    
    /**
     * @return the oid
     */
    public final String getOid() {
        return oid;
    }
    
    /**
     * @param oid 
     *        the oid to set
     */
    public final void setOid(String oid) {
        this.oid = oid;
        // Keeps the descriptor's layout node OID in step with this node.
        topologyDescriptor.setLayoutNodeOid(oid);
    }
    
    /**
     * @return parent oid, or the all-zero oid if there is no topology descriptor.
     */
    public String getParentId() {
        // The parent lives only in the topology descriptor; this node has no parent field of its
        // own.
        if (topologyDescriptor != null) {
            return topologyDescriptor.getParentOid();
        } else {
            return "000000000000000000000000000000000000";
        }
    }
    
    /**
     * @param parentId 
     *        the parentId to set
     */
    public final void setParentId(String parentId) {
        // Written only to the current descriptor. Replacing the descriptor later discards this
        // value.
        topologyDescriptor.setParentOid(parentId);
    }
    
    /**
     * @return page Oid
     */
    public String getPageId() {
        return pageId;
    }
    
    /**
     * @param pageOid
     *        id of the page
     */
    public void setPageId(String pageOid) {
        pageId = pageOid;
        // Mirrored into the descriptor, like the OID.
        topologyDescriptor.setPageOid(pageOid);
    }
    
    /**
     * @return the skinId
     */
    public final String getSkinId() {
        return skinId;
    }
    
    /**
     * @param skinId 
     *        the skinId to set
     */
    public final void setSkinId(String skinId) {
        this.skinId = skinId;
    }
    
    /**
     * @return the templateName
     */
    public final String getTemplateName() {
        return templateName;
    }
    
    /**
     * @param templateName 
     *        the templateName to set
     */
    public final void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
    
    /**
     * @return the created
     */
    public final long getCreated() {
        return created;
    }
    
    /**
     * @param created 
     *        the created to set
     */
    public final void setCreated(long created) {
        this.created = created;
    }
    
    /**
     * @return the modified
     */
    public final long getModified() {
        return modified;
    }
    
    /**
     * @param modified 
     *        the modified to set
     */
    public final void setModified(long modified) {
        this.modified = modified;
    }
    
    /**
     * @return the topologyDescriptor
     */
    public LayoutTopologyDescriptorDB getTopologyDescriptor() {
        return topologyDescriptor;
    }
    
    /**
     * @param topologyDescriptor 
     *        the topologyDescriptor to set
     */
    public void setTopologyDescriptor(LayoutTopologyDescriptorDB topologyDescriptor) {
        // Null is ignored, so the descriptor stays non-null. The new descriptor is used as is:
        // this node's oid and pageId are not copied into it, so set them again afterwards if they
        // must match.
        if (topologyDescriptor != null) {
            this.topologyDescriptor = topologyDescriptor;
        }
    }
    
    /**
     * @return the type
     */
    public int getType() {
        return type;
    }
    
    /**
     * @param type
     *        the type to set
     */
    public void setType(int type) {
        this.type = type;
    }
    
    /**
     * @param ordinal
     *        position of this node under its parent nodes.
     */
    public void setOrdinal(int ordinal) {
        topologyDescriptor.setOrdinal(ordinal);
    }
    
    /**
     * Returns the first of the given join rows.
     * 
     * @param joinRows
     *        list with layout node join objects
     * @return a single LayoutNodeDB instance, or null if the list is null or empty
     */
    public static LayoutNodeDB buildLayoutNodeDB(List<LayoutNodeDB> joinRows) {
        // Returns the row itself, not a merged copy. The other rows are dropped.
        if(joinRows == null || joinRows.size() == 0)
            return null;
        
        return (LayoutNodeDB)joinRows.get(0);
    }
    
    /**
     * Groups the node objects by oid and page id and builds a list with one layout node per group.
     * 
     * @param nodeObjects
     *        layout node objects to group
     * @return a list of unique LayoutNodeDB
     */
    public static List<LayoutNodeDB> buildLayoutNodeDBList(List<LayoutNodeDB> nodeObjects) {
        // Rows are grouped by oid and pageId concatenated; oid "N1" with page "P7" gives key
        // "N1P7". Rows (N1,P7), (N1,P7), (N2,P7) yield two nodes, and the first N1 row is kept.
        Map<String, ArrayList<LayoutNodeDB>> nodeMap = new HashMap<String, ArrayList<LayoutNodeDB>>();
        
        // A null list throws NullPointerException. An empty list gives an empty result.
        Iterator<LayoutNodeDB> iter = nodeObjects.iterator();
        while (iter.hasNext()) {
            LayoutNodeDB node = (LayoutNodeDB) iter.next();
            String oid = node.oid + node.pageId;
            
            ArrayList<LayoutNodeDB> list = (ArrayList<LayoutNodeDB>) nodeMap.get(oid);
            if (list == null) {
                list = new ArrayList<LayoutNodeDB>();
                nodeMap.put(oid, list);
            }
            
            list.add(node);
        }
        
        List<LayoutNodeDB> uniqueNodes = new ArrayList<LayoutNodeDB>();
        // The result follows HashMap iteration order, not input order. Each group holds at least
        // one row, so no null is added.
        for (ArrayList<LayoutNodeDB> layoutNodes : nodeMap.values()) {
            LayoutNodeDB layoutNode = buildLayoutNodeDB(layoutNodes);
            uniqueNodes.add(layoutNode);
        }
        
        return uniqueNodes;
    }
    
    
    /**
     * This method will retrieve all metadata entries that are 
     * associated with this layout node.
     * This list is a defensive, shallow copy. It is guaranteed not be null.
     * @return MetaDataPageDescriptorDB[] array of metadata entries that are
     * associated with this instance of the layout node.
     */
    public MetaDataPageDescriptorDB[] getMetaData() {
        // Returns a new array on every call, but the descriptor objects are shared, so changing
        // one changes this node's metadata.
        return mdPageDescriptors.toArray(new MetaDataPageDescriptorDB[mdPageDescriptors.size()]);
    }
    
    /**
     * This method will assign all metadata entries that are
     * associated with this layout node.<br/>
     * Instead of creating a copy of the list and assigning it to the member variable, this 
     * list is copied/added to the existing list.
     * 
     * @param metaData MetaDataPageDescriptorDB[] containtaining all metadata 
     * entries that are associated with this layout node.
     * Null is not allowed.
     */
    public void setMetaData(MetaDataPageDescriptorDB[] metaData) {
        // The list is cleared before the array is read, so a null argument empties it and then
        // throws NullPointerException.
        mdPageDescriptors.clear();
        for (MetaDataPageDescriptorDB metadata : metaData) {
            mdPageDescriptors.add(metadata);
        }
    }
    
    /**
     * This method is to add an entry to the List that contains all MetaDataPageDescriptors.
     * 
     * @param metaData com.ibm.mm.server.persistence.rdbms.model.layout.MetaDataPageDescriptorDB 
     * that is to be associated with this layout node.
     * @exception IllegalArgumentException IllegalArgumentException if the given metadata page descriptor
     * doesn't belong to this node (doesn't equal the same resoure id and page id).
     */
    public void addMetaDataDescriptor(MetaDataPageDescriptorDB metaData) {
        // check if the given metadata descriptor object doesnt have
        // conflicting resource / page IDs to this node
        if (!this.oid.equals(metaData.getResourceOid()) || !this.pageId.equals(metaData.getPageOid()))
            throw new IllegalArgumentException("The provided meta-data descriptor object doesn't ahve the same pageId / resourceId as this layout node");
        
        // Reached only when both ids match. A null oid or pageId on this node throws
        // NullPointerException in the check above. Duplicate names are not rejected, and
        // addMetaData and removeMetaData then act only on the first entry with that name.
        mdPageDescriptors.add(metaData);
    }
    
    
    /**
     * This method sets the value of the meta data with the given name,
     * adding a new entry if none exists yet.
     * 
     * @param name the name of a meta-data, not null
     * @param value the value of a meta-data, not null
     */
    public void addMetaData(String name, String value) {
        
        boolean loggable = LOGGER.isLoggable(LOG_LEVEL);
        
        if (loggable) {
            LOGGER.entering(LOG_CLASS, "addMetaData(name, value)", new Object[] {name, value});
        }
        
        MetaDataPageDescriptorDB metdData;
        Iterator mdIter = mdPageDescriptors.iterator();
        
        while (mdIter.hasNext()) {
            metdData = (MetaDataPageDescriptorDB) mdIter.next();
            // Names are matched exactly and case-sensitively, and only the first match is updated.
            // An entry with a null name throws NullPointerException here.
            if (metdData.getName().equals(name)) {
                metdData.setValue(value);
                return;
            }
        }
                
        // no matching meta data found, create new one
        metdData = new MetaDataPageDescriptorDB();
        
        if (loggable) {
            LOGGER.log(LOG_LEVEL, "Created MetaDataPageDescriptor {0}", metdData);
        }
        
        // A new entry takes the node's current oid and pageId, so set those before adding
        // metadata.
        metdData.setResourceOid(oid);
        metdData.setPageOid(pageId);
        metdData.setName(name);
        // Goes through setValue, so a single space is stored as an empty string.
        metdData.setValue(value);
        
        mdPageDescriptors.add(metdData);
        
        if (loggable) {
            LOGGER.exiting(LOG_CLASS, "addMetaData(name, value)");
        }
    }
    
    /**
     * This method remove one metadata specified by the name.
     * 
     * @param name metadata to be removed
     * @return true if this list contained the specified element
     */
    
    public boolean removeMetaData( String name ) {
        Iterator<MetaDataPageDescriptorDB> mdIter = mdPageDescriptors.iterator();
        while (mdIter.hasNext()) {
            MetaDataPageDescriptorDB md = mdIter.next();
            if (name != null && name.equals(md.getName())) {
                // Removes only the first entry with this name; later duplicates stay.
                mdIter.remove();
                return true;
            }
        }
        return false;
    }
    
    /**
     * This method remove all the metadata stored with this layout node
     * 
     * @return true if successfully clear all metadata
     */
    public boolean removeAllMetaDatas() {
        boolean removed = false;
        // Returns false when there was nothing to remove, not on failure.
        if ( !mdPageDescriptors.isEmpty() ) {
            mdPageDescriptors.clear();
            removed = true;
        }
        return removed;
    }
    
}
