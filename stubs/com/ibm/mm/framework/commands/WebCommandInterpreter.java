// Stand-in for the host server's web command interpreter: runs a console command over HTTP and writes its output to the response.
package com.ibm.mm.framework.commands;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Dictionary;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

public class WebCommandInterpreter implements IWebCommandInterpreter {

	private final BundleContext context;
	private final HttpServletRequest request;
	private final HttpServletResponse response;
	/** The request's query string split at '&'; nextArgument hands them out in order. */
	private final String[] arguments;
	private int nextArgument;
	private PrintWriter out;

	public WebCommandInterpreter(BundleContext context, HttpServletRequest request, HttpServletResponse response) {
		this.context = context;
		this.request = request;
		this.response = response;
		String query = request.getQueryString();
		this.arguments = query == null || query.isEmpty() ? new String[0] : query.split("&");
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	/**
	 * Looks the command providers up in the service registry and calls the first public _cmd
	 * method found, with this interpreter and, where the method takes them, the request and
	 * response. Answers 404 when no provider has the command. Returns what the method returns.
	 */
	public Object execute(String cmd) {
		try {
			ServiceReference<?>[] refs = context.getServiceReferences(CommandProvider.class.getName(), null);
			for (int i = 0; refs != null && i < refs.length; i++) {
				Object provider = context.getService(refs[i]);
				try {
					for (Method m : provider.getClass().getMethods()) {
						if (!m.getName().equals("_" + cmd))
							continue;
						Class<?>[] types = m.getParameterTypes();
						if (types.length == 1 && types[0] == CommandInterpreter.class)
							return m.invoke(provider, this);
						if (types.length == 3 && types[0] == CommandInterpreter.class
								&& types[1] == HttpServletRequest.class && types[2] == HttpServletResponse.class)
							return m.invoke(provider, this, request, response);
					}
				} finally {
					context.ungetService(refs[i]);
				}
			}
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Unknown command: " + cmd);
			return null;
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
		} catch (IllegalAccessException | InvalidSyntaxException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public String nextArgument() {
		if (nextArgument >= arguments.length)
			return null;
		String arg = arguments[nextArgument++];
		// "name=value" gives the value, a bare "value" itself.
		return URLDecoder.decode(arg.substring(arg.indexOf('=') + 1), StandardCharsets.UTF_8);
	}

	public void print(Object o) {
		out().print(o);
	}

	public void println() {
		out().println();
	}

	public void println(Object o) {
		out().println(o);
	}

	public void printStackTrace(Throwable t) {
		t.printStackTrace(out());
	}

	public void printDictionary(Dictionary<?, ?> dic, String title) {
		println(title);
		for (Enumeration<?> keys = dic.keys(); keys.hasMoreElements();) {
			Object key = keys.nextElement();
			println(key + " = " + dic.get(key));
		}
	}

	public void printBundleResource(Bundle bundle, String resource) {
		URL entry = bundle.getEntry(resource);
		if (entry == null) {
			println(resource + " not found in " + bundle.getSymbolicName());
			return;
		}
		try (InputStream in = entry.openStream()) {
			print(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (IOException e) {
			printStackTrace(e);
		}
	}

	/** The response's writer, opened as UTF-8 text on first use. It is not flushed here. */
	private PrintWriter out() {
		if (out == null) {
			response.setContentType("text/plain; charset=UTF-8");
			try {
				out = response.getWriter();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return out;
	}
}
