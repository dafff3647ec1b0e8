package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.ibatis.DaoSqlMapFactory;

import java.util.BitSet;

/**
 * This abstract class is the base implementation of the business object (BO). It
 * provides the basic state for any extending BO, such as ExecutionContext. It also
 * provides the DAO factory used by each subclass.
 * 
 */
public abstract class 	BaseBoIbatis {
	
	private static final String COPYRIGHT = 
		"Licensed Materials - Property of IBM, , " + //$NON-NLS-1$
		"(C) 5724-U69 " + //$NON-NLS-1$
		"Copyright IBM Corp. 2008, 2010" + //$NON-NLS-1$
		" - All Rights reserved. US Government Users Restricted Rights - " + //$NON-NLS-1$
		"Use, duplication or disclosure restricted by GSA ADP Schedule " + //$NON-NLS-1$
		"Contract with IBM Corp."; //$NON-NLS-1$
	
	private final ExecutionContext _ec;
	/**
	 * Null until open is called and again after close, so getFlags can return null.
	 */
	private BitSet _flags;
	
    /**
     * A boolean value representing whether or not this business object is open.
     */
    private boolean _isOpen = false;

    /**
     * Factory for the data access objects.
     */
    private DaoSqlMapFactory _daoFactory = DaoSqlMapFactory.INSTANCE;

	/**
     * Constructor that provides the basic functionality for any extended business object.
     * 
     * @param ec
     * 		the execution context
	 */
	protected BaseBoIbatis(ExecutionContext ec) {
		// The constructor does not open the object. isOpen stays false and no flags are set until
		// open is called.
		_ec = ec;
	}
	
	/**
	 * Getter to obtain the current {@link ExecutionContext object.}
	 * 
	 * @return the current {@link ExecutionContext object.}.
	 */
	public ExecutionContext getExecutionContext() {
		return _ec;
	}
	
    /**
     * Return the flags as a <code>BitSet</code> where a '1' bit at a particular offset
     * indicates that that option should be used.
     */
    protected BitSet getFlags()
    {
        return _flags;
    }


    /**
     * Return a boolean value indicating whether or not this object is open or closed.
     * 
     * @return boolean value indicating whether or not this object is open or closed.
     */
    public boolean isOpen()
    {
        return _isOpen;
    }


    /**
     * Open the BO.
     *
     * Stores the given flags and marks this object as open.
     * 
     * @param flags
     *            a set of flags that further controls the execution of the
     *            method.
     * @throws DataBackendException
     */
    protected void open(BitSet flags) throws DataBackendException
    {
        // The caller's BitSet is kept as given, not copied, so later changes by the caller show
        // through getFlags and isFlagSet. Calling open again just replaces the flags; there is no
        // check for an object that is already open.
        _flags = flags;
        _isOpen = true;

    }


    /**
     * Close the object.
     *
     * Resets the indicator that this object is open and sets the flags to null.
     * The object can be reused after close by opening it again.
     */
    public void close()
    {
        _isOpen = false;
        _flags = null;
    }
    
    /**
     * Returns the data access object factory used for accessing information
     * to fulfill this business object's logic.
     * 
     * @return the data access object factory used for accessing information
     * to fulfill this business object's logic.
     * @throws DataBackendException On failure to load the data access factory.
     */
    public DaoSqlMapFactory getDaoFactory() throws DataBackendException {
		// Every instance returns the same shared DaoSqlMapFactory.INSTANCE. The declared exception
		// is never thrown here, but subclass constructors that call this must still handle it.
		return _daoFactory; 	
	}
    
    /**
     * This method returns the flag setting for a given flag.
     * 
     * @param flag The index of the flag to check.
     * @return True if the flag is "set", false otherwise.
     */
    protected boolean isFlagSet(int flag)
    {
        // With no flags (before open, after close, or after open(null)), every flag reads as
        // unset. A negative index passed to BitSet.get throws IndexOutOfBoundsException.
        boolean isSet = false;
        if (_flags!=null)
            isSet = _flags.get(flag);

        return isSet;
    }
    
}
