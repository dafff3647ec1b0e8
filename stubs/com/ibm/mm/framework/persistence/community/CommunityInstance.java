// Stand-in for the host server's persistence API: only the members this bundle calls or implements.
package com.ibm.mm.framework.persistence.community;

import java.util.Collection;

import com.ibm.mashups.ObjectID;
import com.ibm.mm.framework.persistence.Resource;

public interface CommunityInstance extends Resource {

	void setLinkedObjectID(ObjectID linkedObjectId);

	String getOwnerID();

	void setOwnerID(String ownerId);

	void addParticipant(String userId, boolean isGroup, int accessLevel);

	Collection<ParticipantData> getParticipants();

	void removeParticipants(String userId);
}
