// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.user;

public interface User extends Entity {

	String getLoginName();

	String getEmail();

	String getCN();

	String getSN();
}
