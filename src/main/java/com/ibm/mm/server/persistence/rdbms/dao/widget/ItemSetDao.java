package com.ibm.mm.server.persistence.rdbms.dao.widget;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.dao.TransactionDao;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemSetTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemTO;
import com.ibm.mm.server.persistence.rdbms.model.widget.itemset.ItemValueTO;

import java.util.List;

/**
 * Item Set database access interface
 */
public interface ItemSetDao extends TransactionDao
{
    /**
     * Returns ItemValues based on parentOid
     * 
     * @param parentOid
     *            parent oid
     * @return list of item values
     * @throws DataBackendException
     *             query exception
     */
    List<ItemValueTO> getAllItemValues(String parentOid) throws DataBackendException;

    /**
     * Deletes item sets/items/itemValues based on parentOid
     * 
     * @param parentOid
     *            parent oid
     * @param ta
     *            transaction aware context
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteItemSets(String parentOid, String ta) throws DataBackendException;

    /**
     * Deletes all item sets/items/itemValues from the persistence store (where object is not a draft)
     * 
     * @throws DataBackendException
     *             exceptions from backend
     */
    void deleteAllItemSets() throws DataBackendException;

    /** Insert item set transfer objects. */
    void insertItemSet(ItemSetTO itemSet, String ta) throws DataBackendException;

    /** Insert item transfer objects. */
    void insertItem(ItemTO item, String ta) throws DataBackendException;

    /** Insert item value transfer objects. */
    void insertItemValues(List<ItemValueTO> iv, String ta) throws DataBackendException;
}
