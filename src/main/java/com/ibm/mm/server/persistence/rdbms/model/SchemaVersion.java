/*
 * Serializable record of one schema version row: an oid, four int version parts, a long time and a
 * description. Each field is exposed through a plain getter and setter with no checks. Number
 * fields default to 0 and strings to null until set, and the class defines no comparison between
 * versions.
 */
package com.ibm.mm.server.persistence.rdbms.model;

import java.io.Serializable;

public class SchemaVersion implements Serializable {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
    /**
     * Java serialization checks this value when reading an instance back, and a stream written
     * with a different value fails with InvalidClassException. Changing it therefore makes earlier
     * serialized instances unreadable.
     */
    static final long serialVersionUID = 1034L;

    private String oid;
    /**
     * Major, minor, release and dev are independent ints; setting one never changes another.
     */
    private int versionMajor;
    private int versionMinor;
    private int versionRelease;
    private int versionDev;
    /**
     * Stored as given; the class applies no unit or conversion to the time.
     */
    private long versionTime;
    private java.lang.String versionDesc;

    /** Default constructor */
    public SchemaVersion() {
        // Nothing to see
    }

    public java.lang.String getOid() {
        return this.oid;
    }

    /**
    * @param oid
    */
    public void setOid(java.lang.String oid) {
        this.oid = oid;
    }

    
    /**
    * @return int
    */
    public int getVersionMajor() {
        return this.versionMajor;
    }

    /**
    * @param versionMajor
    */
    public void setVersionMajor(int versionMajor) {
        this.versionMajor = versionMajor;
    }

    
    /**
    * @return int
    */
    public int getVersionMinor() {
        return this.versionMinor;
    }

    /**
    * @param versionMinor
    */
    public void setVersionMinor(int versionMinor) {
        this.versionMinor = versionMinor;
    }

    /**
    * @return int
    */
    public int getVersionRelease() {
        return this.versionRelease;
    }

    /**
    * @param versionRelease
    */
    public void setVersionRelease(int versionRelease) {
        this.versionRelease = versionRelease;
    }
    
    /**
    * @return int
    */
    public int getVersionDev() {
        return this.versionDev;
    }

    /**
    * @param versionDev
    */
    public void setVersionDev(int versionDev) {
        this.versionDev = versionDev;
    }
    
    /**
    * @return long
    */
    public long getVersionTime() {
        return this.versionTime;
    }

    /**
    * @param versionTime
    */
    public void setVersionTime(long versionTime) {
        this.versionTime = versionTime;
    }
 
    /** 
     * @return java.lang.String
     */
    public java.lang.String getVersionDesc() {
        return this.versionDesc;
    }

    /** 
     * @param versionDesc
     */
    public void setVersionDesc(java.lang.String versionDesc) {
        this.versionDesc = versionDesc;
    }
    
	/**
	 * @return Returns the serialVersionUID.
	 */
	public static long getSerialVersionUID() {
		// Exposes the serialization id through a public static method because the field itself has
		// package access.
		return serialVersionUID;
	}
}
