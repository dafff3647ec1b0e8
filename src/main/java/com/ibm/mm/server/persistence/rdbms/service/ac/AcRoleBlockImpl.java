/*
 * Immutable pair of a block type and a permission, used as one role block of an AC.
 */
package com.ibm.mm.server.persistence.rdbms.service.ac;

import com.ibm.mashups.ac.AcBlockType;
import com.ibm.mashups.ac.AcPermission;
import com.ibm.mashups.ac.RoleBlock;

public class AcRoleBlockImpl implements RoleBlock {
	AcBlockType blockType;
	AcPermission permission;

	public AcRoleBlockImpl(AcBlockType recordtype, AcPermission permission){
		this.blockType = recordtype;
		this.permission = permission;
	}
	public AcPermission getAcPermission() {
    	return permission;
    }
	
    public AcBlockType getBlockType() {
    	return blockType;
    }
    
    /**
     * Equal to any RoleBlock with the same permission and block type, whatever its class. The
     * permission is compared first. null or any non-RoleBlock gives false.
     */
    public boolean equals(Object r2) {
    	
    	if (!(r2 instanceof RoleBlock)) return false;
    	
    	RoleBlock block = (RoleBlock)r2;
    	
    	if (!this.getAcPermission().equals(block.getAcPermission())) return false;
    	if (!this.getBlockType().equals(block.getBlockType())) return false;
    	
    	return true;
    }
	
	
}
