package com.ibm.mm.server.persistence.rdbms.service.ibatis.bo;

import com.ibm.mm.framework.persistence.exceptions.DataBackendException;
import com.ibm.mm.server.persistence.rdbms.ExecutionContext;
import com.ibm.mm.server.persistence.rdbms.dao.PreferencesDao;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceDB;
import com.ibm.mm.server.persistence.rdbms.model.PreferenceValueDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Contains iBatis access code for preference resources.
 *
 *
 */
public class PreferenceBoIbatis extends BaseBoIbatis {

    private final static String COPYRIGHT =
        "Licensed Materials - Property of Sample Vendor, " +
        ", (C) 5724-U69 Copyright Sample Vendor 2008 - " +
        "All Rights reserved. US Government Users Restricted Rights - " +
        "Use, duplication or disclosure restricted by GSA ADP Schedule " +
        "Contract with Sample Vendor.";
    
    //IBatis data access object.
    private PreferencesDao _prefDao = null;
    
    /**
     * Create a PreferenceBoIbatis object with the specified execution context.
     * @param execContext The context where an iBatis session can be produced
     *                    for this business object to interact with the RDBMS.
     * @throws DataBackendException  
     */
    public PreferenceBoIbatis(ExecutionContext execContext)
    throws DataBackendException {
        //Call constructor from BaseBoIbatis.
        super(execContext);
        // The DAO comes from the factory set up by BaseBoIbatis, so the base constructor must run
        // first.
        _prefDao = getDaoFactory().getPreferenceDao();
    }
    
    /**
     * Save the preference specified by the prefDB object.
     * @param prefDB  The preference object to be saved.
     * @return  The preference object saved with server calculated values.
     * @throws DataBackendException  
     */
    public PreferenceDB insertPref(PreferenceDB prefDB)
    throws DataBackendException {
        return _prefDao.insertPref(prefDB);
    }
    
    /**
     * Read a preference object with the specified id.
     * @param preferenceId The id of the preference resource to be read.
     * @return The preference resource specified by preferenceId.
     * @throws DataBackendException  
     */
    public PreferenceDB readPrefById(String preferenceId)
    throws DataBackendException {
        return _prefDao.readPrefById(preferenceId);
    }
    
    /**
     * Read the preference set with the specified id and type.
     * @param preferenceId The OID of the preference to be read.
     * @param preferenceType The type of preference to be read.
     * @return The preference set with the specified id and type.
     * @throws DataBackendException  
     */
    public PreferenceDB readPrefSetByIdAndType(String preferenceId,
            int preferenceType)
    throws DataBackendException {
        return _prefDao.readPrefByIdAndType(preferenceId, preferenceType);
    }
    
    /**
     * Read the parent of the preference object with the specified parent 
     * preference id.
     * @param parentPreferenceId The id of the parent preference object to be read.
     * @return The parent preference object specified by the argument.
     * @throws DataBackendException  
     */
    public PreferenceDB readPrefParent(String parentPreferenceId)
    throws DataBackendException {
        return _prefDao.readParentPref(parentPreferenceId);
    }
    
    /**
     * Read the preference children with the specified parent preference id.
     * @param parentPreferenceId The parent preference id.
     * @return A list of preference children.
     * @throws DataBackendException  
     */
    public List<PreferenceDB> readPrefChildren(String parentPreferenceId)
    throws DataBackendException {
        return _prefDao.readChildrenPref(parentPreferenceId);
    }
    
    /**
     * Read the user's preferences for the specified pivot instance.
     * @param userId The userid for the user whose preferences will be returned.
     * @param pivotInstanceId The pivot instance used to check the preferences against.
     * @return The user propagated preference found.
     * @throws DataBackendException
     */
    public PreferenceDB readUserPrefFromInstance(String userId,
            String pivotInstanceId) 
    throws DataBackendException {
        return _prefDao.readUserPrefFromInst(userId, pivotInstanceId);
    }
    
    /**
     * Read the preferences specified by the specified list of preference oids.
     * @param prefIdList The list of oids of the preferences to be read.
     * @return A map of PreferenceDB objects containing the values specified
     *         by the oids in the list. 
     * @throws DataBackendException
     */
    public HashMap<String, PreferenceDB> readPrefFromList(List<String> prefIdList)
    throws DataBackendException {
        List<PreferenceDB> prefList = _prefDao.readPrefList(prefIdList);

        //An oid is guaranteed to be a unique key, so we can place the
        //PreferenceDB objects into a Map using the oid as the key.
        HashMap<String, PreferenceDB> prefMap = new HashMap<String, PreferenceDB>(prefList.size());
        
        // If two rows shared an oid, the later row would replace the earlier one in the map.
        for(int i=0; i < prefList.size() ; i++ )
            prefMap.put(prefList.get(i).getOid(), prefList.get(i));
        
        return prefMap;
    }

    /**
     * Read all the preference resources belonging to the specified owner type.
     * @param ownerType The preference owner type specified by the search.
     * @return A list of preference results.
     * @throws DataBackendException  
     */
    public List<PreferenceDB> readAllPrefSetByType(int ownerType) 
    throws DataBackendException {
        //Only owner type 0 may be read in full; any other type throws an exception.
        if (ownerType == 0)
            return _prefDao.readAllPrefSetOfType(ownerType);
        else {
            // The owner type is passed as a String to fill the {0} in the message.
            Object params[] = { String.valueOf(ownerType) };
            throw new DataBackendException("Attempt to retrieve all Preferences " +
                    "of type {0}", params);
        }
    
    }

    public void deletePref(String oid)
    throws DataBackendException {
        _prefDao.deletePref(oid);
        
    }

    public void insertValueSet(Set<PreferenceValueDB> valueSet)
    throws DataBackendException {
        _prefDao.insertValueSet(valueSet);
        
    }

    public List<PreferenceValueDB> readValuesForPreference(String oid)
    throws DataBackendException {
        return _prefDao.readValuesForPreference(oid);
    }
    
    /**
     * Read all preference values for the given list of Preference Ids
     * @param prefOidList a list of String oids
     * @return A Map of Preferences keyed by PreferenceOid
     * @throws DataBackendException
     */
    public HashMap<String, List<PreferenceValueDB>> readPrefValuesForPrefIdList(
            List<String> prefOidList)
    throws DataBackendException {
        
        // Grouping depends on rows for the same preference oid arriving next to each other. For
        // example, oids A,A,B give A mapped to 2 values and B to 1.
        List<PreferenceValueDB> prefList = 
            _prefDao.readPrefValuesForPrefIdList(prefOidList);
        
        // Capacity follows the requested oid count. Oids that return no values get no entry, not
        // an empty list.
        HashMap<String, List<PreferenceValueDB>> prefMap =
            new HashMap<String, List<PreferenceValueDB>>(prefOidList.size());
        
        //To avoid calling this method for each preference, we call it with the 
        //list of Preference Oids above.  However, at this point, we need to
        //split out the Preferences into separate lists keyed by PrefOid
        if (prefList.size() > 0){
            // An empty result skips grouping entirely and returns an empty map.
            int k = 0;
            String currentPrefOid = prefList.get(k).getPreferenceOid();
            List<PreferenceValueDB> valueList = new ArrayList<PreferenceValueDB>();
            
            while (k < prefList.size()){
                
                //if the preference oid is the same, add this entry to the 
                //current set, otherwise, add the complete set and start another
                if (prefList.get(k).getPreferenceOid().equals(currentPrefOid))
                    valueList.add(prefList.get(k));
                else {
                    prefMap.put(currentPrefOid,valueList);
                    valueList = new ArrayList<PreferenceValueDB>();
                    currentPrefOid = prefList.get(k).getPreferenceOid();
                    valueList.add(prefList.get(k));
                }
                k++;
            }
            //This last one would not otherwise get added.
                prefMap.put(currentPrefOid,valueList);
        }

        return prefMap;
    }
    
    public void deleteValuesByPrefId(String oid)
    throws DataBackendException {
        _prefDao.deleteValuesByPrefId(oid);
    }

}
