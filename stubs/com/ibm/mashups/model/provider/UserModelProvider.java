// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.model.provider;

import com.ibm.mashups.user.User;
import javax.servlet.http.HttpServletRequest;

public interface UserModelProvider extends ModelProvider {

	User getCurrentUser(HttpServletRequest request);
}
