// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.model.provider;

import com.ibm.mashups.model.AcModel;
import com.ibm.mashups.model.AcModelController;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface AcModelControllerProvider extends ModelProvider {

	AcModelController createAcModelController(HttpServletRequest request, HttpServletResponse response, AcModel model);
}
