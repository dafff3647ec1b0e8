package com.ibm.mm.server.persistence.rdbms.model;

/**
 * Row model for the permissions of one participant within one community.
 */
public class PermissionDB {
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, , (C) 5724-U69 Copyright Example Corp. 2008, 2010 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    private String communityOid;
    private String participantUid;
    /**
     * -1 means the participant type has not been set yet.
     */
    private int participantType = -1;
    private String permissions;
    private long created;
    private long modified;

    /**
     *
     * Creates an instance of the PermissionDB class.
     *
     */
    public PermissionDB() {
        // Both timestamps take the same construction instant in epoch milliseconds, so a new row
        // reports created equal to modified. Neither setter touches the other field.
        this.created = this.modified = System.currentTimeMillis();
    }

    /**
     *
     * Retrieve the community unique ID.
     *
     * @return The community's unique ID.
     *
     */
    public String getCommunityOid() {
        return this.communityOid;
    }

    /**
     *
     * Set the community unique ID.
     *
     * @param communityOid The community's unique ID.
     */
    public void setCommunityOid(String communityOid) {
        this.communityOid = communityOid;
    }

    /**
     *
     * Get the participant unique ID.
     *
     * @return The participant's unique ID.
     */
    public String getParticipantUid() {
        return this.participantUid;
    }

    /**
     *
     * Set the participant unique ID.
     *
     * @param participantUid The participant's unique ID.
     */
    public void setParticipantUid(String participantUid) {
        this.participantUid = participantUid;
    }

    /**
     *
     * Get the type of participant in the community.
     *
     * @return The participant type
     *
     */
    public int getParticipantType() {
        return this.participantType;
    }

    /**
     *
     * Set the type of participant in the community.
     *
     * @param participantType The participant type
     *
     */
    public void setParticipantType(int participantType) {
        this.participantType = participantType;
    }

    /**
     *
     * Get the permissions for the participant for this community.
     *
     * @return The permissions string for the community participant
     */
    public String getPermissions() {
        return this.permissions;
    }

    /**
     *
     * Set the permissions for the participant for this community.
     *
     * @param permissions The permissions string for the community participant
     */
    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    /**
     *
     * The creation time.
     *
     * @return The creation time as a long.
     */
    public long getCreated() {
        return this.created;
    }

    /**
     *
     * Set the creation time.
     *
     * @param created The creation time as a long.
     */
    public void setCreated(long created) {
        this.created = created;
    }

    /**
     *
     * Get the time of the last modification.
     *
     * @return The modification time as a long.
     */
    public long getModified() {
        return this.modified;
    }

    /**
     *
     * Set the time of the last modification.
     *
     * @param modified The modification time as a long.
     */
    public void setModified(long modified) {
        // No ordering against created is enforced.
        this.modified = modified;
    }
}
