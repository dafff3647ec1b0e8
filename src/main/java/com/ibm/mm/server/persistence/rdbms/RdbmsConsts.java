package com.ibm.mm.server.persistence.rdbms;

/**
 * Static class used to hold RDBMS constant values.
 *
 */
public class RdbmsConsts 
{
	private static final String COPYRIGHT = Messages.Copyright;

	// development version #, to control which db schema will be created
	public static final int		DEV_VERSION = 15;
	/**
	 * The named OIDs below are padded to a common width of 36 characters.
	 */
	public static final String	NULL_OID = "000000000000000000000000000000000000"; //$NON-NLS-1$
	public static final String	SCHEMA_VERSION_OID = "458202233263219661970198300000000000"; //$NON-NLS-1$
	
	public static final String	DEFAULT_ACCT_OID = "DEFAULT_ACCOUNT_OID_0000000000000000"; //$NON-NLS-1$
	public static final String	GLOBAL_NAVTREE_ROOT_OID  = "GLOBAL_NAVTREE_ROOT_OID_000000000000"; //$NON-NLS-1$
	public static final String	USER_NAVTREE_OPTOUT_OID  = "USER_NAVTREE_OPTOUT_NODE_ROOT_OID000"; //$NON-NLS-1$
	public static final String	USER_NAVTREE_ROOT_OID  = "USER_NAVTREE_ROOT_OID000000000000000"; //$NON-NLS-1$
	public static final String	LAYOUT_ROOT_OID  = "LAYOUT_ROOT_OID000000000000000000000"; //$NON-NLS-1$

	/**
	 * These shared instances are mutable through setIdentifier and setUniqueName. Changing one
	 * changes it for every user of the constant. Their unique name is null.
	 */
	public static final ObjectIDImplRdbms		DEFAULT_ACCT_OIDIMPL =  new ObjectIDImplRdbms(DEFAULT_ACCT_OID, null);
	public static final ObjectIDImplRdbms		GLOBAL_NAVTREE_ROOT_OIDIMPL  = new ObjectIDImplRdbms(GLOBAL_NAVTREE_ROOT_OID, null);

	public static final ObjectIDImplRdbms		USER_NAVTREE_ROOT_OIDIMPL  = new ObjectIDImplRdbms(USER_NAVTREE_ROOT_OID, null);
	public static final ObjectIDImplRdbms		USER_NAVTREE_OPTOUT_OIDIMPL  = new ObjectIDImplRdbms(USER_NAVTREE_OPTOUT_OID, null);

	public static final String  DEFAULT_LANGUAGE = "en"; //$NON-NLS-1$
	public static final String	DEFAULT_THEME_ID = "1"; //$NON-NLS-1$

	public static final String	NO_TREE_SHARED_NODE = "NO_TREE_SHARED_NODE"; //$NON-NLS-1$

	// Value of user table's 'STATE' column for all active records
	public static final int		ACTIVE_STATE = 1;
	/**
	 * Integer forms of false and true.
	 */
	public static final int		FALSE_INT = 0;
	public static final int		TRUE_INT = 1;

	// Maximum preference byte count for DB2.
	public static final int		MAX_PREF_BYTECOUNT_DB2 = 1024;

	// Placeholder values used when reading and writing LAYOUT preferences to and from DB2.
	public static final String	NULL_NAME = "NULL__NAME"; //$NON-NLS-1$
	public static final String	NULL_VALUE = "NULL__VALUE"; //$NON-NLS-1$
	public static final String	BLANK_VALUE = "_BLANK_"; //$NON-NLS-1$

	public static final String	FAKE_SPACE = "FAKE_SPACE"; //$NON-NLS-1$
	public static final String	FAKE_PARENT = "FakeParent"; //$NON-NLS-1$
}
