package com.ibm.mm.server.persistence.rdbms.model;

/**
 * Row model for one named value of a preference, linked to it through preferenceOid. readOnly,
 * isLarge and hasList are kept as ints, and the class does not limit them to 0 or 1.
 */
public class PreferenceValueDB {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String oid;
    private String preferenceOid;
    private String name;
    private int readOnly;
    private int isLarge;
    private int hasList;
    /**
     * value and largeValue are independent. Nothing here picks one by isLarge or keeps the other
     * empty.
     */
    private String value;
    private String largeValue;
    /**
     * A new value starts in state 1.
     */
    private int state = 1;

    /** Default constructor */
    public PreferenceValueDB() {
        super();
    }

    /**
     * The accessors are final, so subclasses cannot override them.
     */
    public final String getOid() {
        return oid;
    }

    /**
     * @param oid The oid to set.
     */
    public final void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * @return Returns the preferenceOid.
     */
    public final String getPreferenceOid() {
        return preferenceOid;
    }

    /**
     * @param preferenceOid The preferenceOid to set.
     */
    public final void setPreferenceOid(String preferenceOid) {
        this.preferenceOid = preferenceOid;
    }

    public final String getName() {
        return name;
    }

    /**
     * @param name The name to set.
     */
    public final void setName(String name) {
        this.name = name;
    }

    public final int getReadOnly() {
        return readOnly;
    }

    /**
     * @param readOnly The readOnly to set.
     */
    public final void setReadOnly(int readOnly) {
        this.readOnly = readOnly;
    }

    public final int getIsLarge() {
        return isLarge;
    }

    /**
     * @param isLarge The isLarge to set.
     */
    public final void setIsLarge(int isLarge) {
        this.isLarge = isLarge;
    }

    public final int getHasList() {
        return hasList;
    }

    /**
     * @param hasList The hasList to set.
     */
    public final void setHasList(int hasList) {
        this.hasList = hasList;
    }

    public final String getValue() {
        return value;
    }

    /**
     * @param value The value to set.
     */
    public final void setValue(String value) {
        this.value = value;
    }

    public final String getLargeValue() {
        return largeValue;
    }

    /**
     * @param largeValue The largeValue to set.
     */
    public final void setLargeValue(String largeValue) {
        this.largeValue = largeValue;
    }

    public final int getState() {
        return state;
    }

    /**
     * @param state The state to set.
     */
    public final void setState(int state) {
        this.state = state;
    }
}
