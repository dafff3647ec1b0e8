// Stand-in for the host server's web command interpreter (console commands run over HTTP): only the members this bundle calls.
package com.ibm.mm.framework.commands;

import javax.servlet.http.HttpServletRequest;

import org.eclipse.osgi.framework.console.CommandInterpreter;

public interface IWebCommandInterpreter extends CommandInterpreter {

	HttpServletRequest getRequest();
}
