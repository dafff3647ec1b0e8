/*
 * Holds one preference set in memory as a PreferenceDB row plus a map of PrefValue entries keyed
 * by name. Identity and metadata setters write straight through to that row, so getters such as
 * getLevel and getType read it back. readOnlySet mirrors which values carry read-only flag 1 and
 * is updated alongside prefMap by every method that changes it. store and delete hand the whole
 * set to the PreferenceHomeImplRdbms, and the package-private getPreferenceDB, getValueSet and
 * attachPreferenceValueList expose the row and values to code in this package. There are three
 * constructors: one for a new set with ids, one for a new set without ids, and one for a set
 * wrapping a row that was read back.
 */
package com.ibm.mm.server.persistence.rdbms.service.preference;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.exceptions.ConcurrentModificationException;
import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.framework.persistence.preference.PrefSet;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceDB;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceValueDB;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PreferenceSetImplRdbms implements PrefSet {

	private static final String COPYRIGHT = "Licensed Materials - Property of IBM, , (C) 5724-U69 Copyright IBM Corp. 2008 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with IBM Corp.";
	
    private ObjectID oid;
    private ObjectID parentOid;
    private ObjectID userId;
    private PreferenceDB prefDB;

    private PreferenceHomeImplRdbms prefHome;
    /**
     * readOnlySet holds exactly the names whose PrefValue has read-only flag 1; setReadOnly,
     * attachPreferenceValue, deletePreference and clearAllPreferences keep both collections in
     * step.
     */
    private HashMap<String, PrefValue> prefMap;
    private Set<String> readOnlySet;

	/**
	 * Constructor called to create a new instance of a preference set object.
	 * @param prefHome The preference home used to store and delete this preference set
	 * @param oid The object identifier of the preference
	 * @param parentOid The parent object identifier of the preference
	 */
    public PreferenceSetImplRdbms(PreferenceHomeImplRdbms prefHome, ObjectID oid, ObjectID parentOid) {
        this.prefHome = prefHome;
        // The row must exist before the two setters below, which copy the ids into it; a null oid
        // or parent throws NullPointerException there.
        this.prefDB = new PreferenceDB();
        setObjectID(oid);
        setParentObjectID(parentOid);
        this.prefMap = new HashMap<String, PrefValue>();
        this.readOnlySet = new HashSet<String>();
    }

    /**
     * Constructor to be used to create a new preference set without object identifiers
     * @param ph the preference home used to store and delete this preference set
     */
    public PreferenceSetImplRdbms(PreferenceHomeImplRdbms ph){
    	// Leaves oid, parentOid and userId null; setObjectID must be called before
    	// attachPreferenceValue, setPreference or delete, which read the oid.
    	this.prefHome = ph;
    	prefMap = new HashMap<String, PrefValue>();
    	readOnlySet = new HashSet<String>();
    	prefDB = new PreferenceDB();
    }
    
    /**
     * Wraps a row read back from the database: the parent and user ids are built without names, a
     * fresh home is created, and values stay empty until attachPreferenceValueList is called.
     */
    PreferenceSetImplRdbms(PreferenceDB db) {
        this.oid = new ObjectIDImpl(db.getOid(), db.getUniqueName());
        this.parentOid = new ObjectIDImpl(db.getParentOid(), null);
        this.prefDB = db;
        this.prefHome = new PreferenceHomeImplRdbms();
        this.userId = new ObjectIDImpl(db.getAccountId(), null);
        this.prefMap = new HashMap<String, PrefValue>();
        this.readOnlySet = new HashSet<String>();
    }    
    
	public boolean existsInDB() {
		return true;
	}
    
	public void store() throws DataBackendException, ConcurrentModificationException {
        this.prefHome.store(this);
    }

    public void delete() throws DataBackendException, ConcurrentModificationException {
        this.prefHome.delete(this.oid);
    }

    public ObjectID getObjectID() {
        return this.oid;
    }

    public ObjectID getParentObjectID() {
        return this.parentOid;
    }

    public void setParentObjectID(ObjectID _objectID) {
        this.parentOid = _objectID;
        this.prefDB.setParentOid(_objectID.getIdentifier());
    }

    public int getLevel() {
        // The level is kept in the row's type column, so setLevel and setType write the same
        // field.
        return this.prefDB.getType();
    }

    public void setLevel(int _level) {
        this.prefDB.setType(_level);
    }

    public void setUser(ObjectID _userId) {
        // A null user is ignored, so the previous user and account id stay in place.
        if (_userId != null) {
            this.userId = _userId;
            this.prefDB.setAccountId(_userId.getIdentifier());
        }
    }

    public final ObjectID getUser() {
        return this.userId;
    }

    public void setWidgetInstId(String _instanceId) {
        // Unlike setWdgtInstId, a null id here is ignored rather than written to the row.
        if (_instanceId != null) {
            this.prefDB.setWidgetInstId(_instanceId);
        }
    }

    public boolean isReadOnly(String _prefKey) {
        return this.readOnlySet.contains(_prefKey);
    }

    public void setReadOnly(String _prefKey, boolean _readOnly) {
        // Only names already in the map are changed; for an unknown key the call does nothing, so
        // the flag and readOnlySet never diverge.
        PrefValue pv = this.prefMap.get(_prefKey);
        if (pv != null) {
            if (_readOnly) {
                this.readOnlySet.add(_prefKey);
                pv.setIsReadOnly(1);
            } else {
                this.readOnlySet.remove(_prefKey);
                pv.setIsReadOnly(0);
            }
        }
    }

    public void setPreference(String _prefKey, String _prefValue) {
        // A new key gets a PrefValue tied to the current oid; an existing key is updated in place
        // and keeps its read-only state.
        PrefValue pv = this.prefMap.get(_prefKey);
        if (pv == null) {
            pv = new PrefValue(_prefKey, _prefValue, this.oid.getIdentifier());
            this.prefMap.put(_prefKey, pv);
        } else {
            pv.setPrefValue(_prefValue);
        }
    }

    public void attachPreferenceValue(PrefValue _prefValue) {
        // Replacing an entry drops its old read-only membership, then sets it again from the new
        // value's flag. For example, attaching "a" with flag 1 over a writable "a" moves "a" into
        // readOnlySet.
        PrefValue pv = this.prefMap.get(_prefValue.getName());
        if (pv != null) {
            this.prefMap.remove(_prefValue.getName());
            this.readOnlySet.remove(_prefValue.getName());
        }
        _prefValue.setPrefSetOid(this.getObjectID().getIdentifier());
        if (_prefValue.getIsReadOnly() == 1) {
            this.readOnlySet.add(_prefValue.getName());
        }
        this.prefMap.put(_prefValue.getName(), _prefValue);
    }

    public void addPreference(String arg0, List<String> arg1) {

	}

    public Object getPreferenceValue(String _prefKey) {
        PrefValue pv = this.prefMap.get(_prefKey);
        return (pv == null ? null : pv.getPrefValue());
    }

    public String getStringValue(String _prefKey) {
        PrefValue pv = this.prefMap.get(_prefKey);
        return (pv == null ? null : pv.getPrefValue());
    }

    public List<String> getListValue(String arg0) {
        return null;
    }

    public void deletePreference(String _prefKey) {
        this.prefMap.remove(_prefKey);
        this.readOnlySet.remove(_prefKey);
    }

    public void clearAllPreferences() {
        this.prefMap.clear();
        this.readOnlySet.clear();
    }

    public Set<String> getKeys() {
        // Returns a copy, so callers can change the returned set without touching prefMap.
        Set<String> keys = new HashSet<String>();
        keys.addAll(this.prefMap.keySet());
        return keys;
    }

    public final ObjectID getOid() {
        return this.oid;
    }

    public final void setObjectID(ObjectID oid) {
        this.oid = oid;
        this.prefDB.setOid(oid.getIdentifier());
    }

    public final ObjectID getParentOid() {
        return this.parentOid;
    }

    public final int getType() {
        return this.prefDB.getType();
    }

    public final void setType(int type) {
        this.prefDB.setType(type);
    }

    public final String getWdgtInstId() {
        return this.prefDB.getWidgetInstId();
    }

    public final void setWdgtInstId(String wdgtInstId) {
        this.prefDB.setWidgetInstId(wdgtInstId);
    }

    public final String getPageId() {
        return this.prefDB.getPageId();
    }

    public final void setPageId(String pageid) {
        this.prefDB.setPageId(pageid);
    }

    public final Date getCreated() {
        return this.prefDB.getCreatedAsDate();
    }

    public final void setCreated(Date created) {
        this.prefDB.setCreatedDate(created);
    }

    public final Date getLastModified() {
        return this.prefDB.getModifiedAsDate();
    }

    public final void setLastModified(Date lastModified) {
        this.prefDB.setModifiedDate(lastModified);
    }

    public final int getState() {
        return this.prefDB.getState();
    }

    public final void setState(int state) {
        this.prefDB.setState(state);
    }

    final Collection<PrefValue> getValueSet() {
        // This is a live view of prefMap, so later value changes show through it.
        return this.prefMap.values();
    }

    final PreferenceDB getPreferenceDB() {
        return this.prefDB;
    }

    final void attachPreferenceValueList(List<PreferenceValueDB> list) {
    	// Each row becomes a PrefValue attached as above, so readOnlySet is rebuilt from the
    	// stored flags; a later row with a duplicate name replaces the earlier one.
    	for (Iterator<PreferenceValueDB> i = list.iterator(); i.hasNext();){
            this.attachPreferenceValue(new PrefValue(i.next()));
        }
    }
}
