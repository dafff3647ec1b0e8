/*
 * Wraps one PreferenceValueDB row so a preference value can be built either from scratch for a set
 * or from a row already read. The new-value constructor draws a fresh GUID for the row, links it
 * to the given set identifier, marks it as having no list and routes the value through
 * setPrefValue. The row constructor keeps the row as given and only derives the two object ids
 * from it. Values are split between a small and a large column by UTF-8 size, and getPrefValue
 * reads back from whichever column the isLarge flag names.
 */
package com.ibm.mm.server.persistence.rdbms.service.preference;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.server.persistence.GuidGenerator;
import com.ibm.mm.server.persistence.ObjectIDImpl;
import com.ibm.mm.server.persistence.rdbms.RdbmsUtil;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceValueDB;

/**
 * Definition of preference values in RDBMS data layer. This class wraps a
 * single preference value row that belongs to a preference set.
 */

public class PrefValue  
{
	private static final String COPYRIGHT =
		"Licensed Materials - Property of Example Corp., , " +
		"(C) 5724-U69 Copyright Example Corp. " +
			"2008 - All Rights reserved. " +
		"US Government Users Restricted Rights - Use, duplication or disclosure restricted by " +
		"GSA ADP Schedule Contract with Example Corp.";

	// Fields
	private PreferenceValueDB prefDB;

	private ObjectID id;
	// associated preference set ID.
	private ObjectID prefId;
	
	public PrefValue(String name, String value, String prefidentifier)
	{
		// The GUID becomes both the row oid and the id object, so the two match unless setOid
		// later changes the row.
		String oid = GuidGenerator.next();
		prefDB = new PreferenceValueDB();
		prefDB.setOid(oid);
		prefDB.setPreferenceOid(prefidentifier);
		prefDB.setName(name);
		prefDB.setHasList(0);
		this.id = new ObjectIDImpl(oid,null);
		this.prefId = new ObjectIDImpl(prefidentifier,null);
		setPrefValue(value);
	}
	public PrefValue(PreferenceValueDB prefDB)
    {
		this.prefDB = prefDB;	
		id = new ObjectIDImpl(prefDB.getOid(),null);
		prefId = new ObjectIDImpl(prefDB.getPreferenceOid(),null);
    }
	/**
	 * Set the value of the preference object. If its UTF-8 size is less than
	 * 1024 bytes, use the smaller field, otherwise the large one.
	 */
	public void setPrefValue(String value)
	{
		
		// Counting UTF-8 bytes rather than characters matters for non-ASCII text: 600 two-byte
		// characters count as 1200 bytes and go to the large column, while a 1023-byte value stays
		// in the small one. The unused column is set to null each time, so a value that changes
		// size leaves no old copy behind.
		if (RdbmsUtil.getUTF8ByteCount(value) < 1024)
		{
			prefDB.setIsLarge(0);
			prefDB.setValue(value);
			prefDB.setLargeValue(null);
		}
		else
		{
			prefDB.setIsLarge(1);
			prefDB.setValue(null);
			prefDB.setLargeValue(value);
		}
		
	}
	public String getPrefValue()
	{
		// Any isLarge value other than 0 reads the large column.
		if (prefDB.getIsLarge() == 0)
		{
			return prefDB.getValue();
		}
		else
		{
			return prefDB.getLargeValue();
		}
	}


	private final boolean isReadOnlyBoolean() {
		if (prefDB.getReadOnly() == 1)
		{
			return true;	
		}
		return false;
	}

	private final void setIsReadOnly(boolean bRet) {
		if (bRet) {
			prefDB.setReadOnly(1);
		} else {
			prefDB.setReadOnly(0);
		}
	}


	public final String getOid() {
		return prefDB.getOid();
	}
	public final void setOid(String oid) {
		prefDB.setOid(oid);
	}

	public final String getPrefSetOid() {
		return prefDB.getPreferenceOid();
	}
	public final void setPrefSetOid(String prefSetOid) {
		prefDB.setPreferenceOid(prefSetOid);
	}

	public final String getName() {
		return prefDB.getName();
	}
	public final void setName(String name) {
		prefDB.setName(name);
	}

	public final int getIsReadOnly() {
		return prefDB.getReadOnly();
	}
	public final void setIsReadOnly(int isReadOnly) {
		prefDB.setReadOnly(isReadOnly);
	}

	public final int getIsLarge() {
		return prefDB.getIsLarge();
	}
	public final void setIsLarge(int isLarge) {
		prefDB.setIsLarge(isLarge);
	}

	public final boolean isHasList() {
		// Any nonzero flag counts as true, while setHasList only ever writes 0 or 1.
		if (prefDB.getHasList() != 0)
		{
			return true;	
		}
		return false;
	}
	public final void setHasList(boolean bHasList) {
		if (bHasList == false)	
			prefDB.setHasList(0);
		else
			prefDB.setHasList(1);
	}

	/**
	 * Package-private, so only classes in this package, such as the home's store method, reach the
	 * row that is written to the database.
	 */
	final PreferenceValueDB getPreferenceValueDB()
	{
		return this.prefDB;
	}
}
