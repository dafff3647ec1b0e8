package com.ibm.mm.server.persistence.rdbms.example;

import com.ibm.mm.framework.commands.WebCommandInterpreter;
import com.ibm.mm.server.persistence.rdbms.Activator;

import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.ServiceLoader;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;

/**
 * Does the server's part, and no more: starts Equinox, starts the bundle's Activator with the
 * framework's context and serves the commands that it registers as a CommandProvider over HTTP
 * on 127.0.0.1, one per path: GET /updatedb runs _updatedb through a web command interpreter.
 * Settings (system properties): port (8080; 0 takes a free one), org.osgi.framework.storage
 * (target/osgi), and the bundle's own (see README).
 */
public class ExampleHost {

	private final Framework framework;
	private final Activator activator = new Activator();
	private final Server server;

	public ExampleHost(int port, String storage) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_STORAGE, storage);
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		framework = ServiceLoader.load(FrameworkFactory.class).iterator().next().newFramework(config);
		framework.start();
		BundleContext context = framework.getBundleContext();
		activator.start(context);

		server = new Server(new InetSocketAddress("127.0.0.1", port));
		server.setHandler(new AbstractHandler() {
			public void handle(String target, Request baseRequest, HttpServletRequest req, HttpServletResponse resp) {
				baseRequest.setHandled(true);
				new WebCommandInterpreter(context, req, resp).execute(target.substring(1));
			}
		});
		server.start();
	}

	public int getPort() {
		return ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	public void stop() throws Exception {
		server.stop();
		activator.stop(framework.getBundleContext());
		framework.stop();
		framework.waitForStop(10000);
	}

	public static void main(String[] args) throws Exception {
		ExampleHost host = new ExampleHost(Integer.getInteger("port", 8080),
				System.getProperty(Constants.FRAMEWORK_STORAGE, "target/osgi"));
		System.out.println("Serving the bundle's commands on http://127.0.0.1:" + host.getPort() + "/<command>");
		host.server.join();
	}
}
