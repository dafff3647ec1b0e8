// Stand-in for the application server's JNDI naming: each name that has the setting
// "<name>.databaseName" (e.g. -Djdbc/mashupDS.databaseName=MashupDB) is bound to an embedded Derby
// data source over that database. Used when the system property java.naming.factory.initial
// names this class.
package com.ibm.mm.framework.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import org.apache.derby.jdbc.EmbeddedDataSource;

import com.ibm.mm.framework.Platform;

public class DataSourceContextFactory implements InitialContextFactory {

	/**
	 * A read-only context: lookup (by a String or a Name) and close; every other operation throws
	 * OperationNotSupportedException.
	 */
	public Context getInitialContext(Hashtable<?, ?> environment) {
		InvocationHandler handler = new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
				if (method.getName().equals("lookup")) {
					return lookup(args[0].toString());
				}
				if (method.getName().equals("close")) {
					return null;
				}
				if (method.getDeclaringClass() == Object.class) {
					return method.invoke(this, args);
				}
				throw new OperationNotSupportedException(method.getName());
			}
		};
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, handler);
	}

	static Object lookup(String name) throws NameNotFoundException {
		String databaseName = Platform.getInstance().getConfigService().getString(name + ".databaseName");
		if (databaseName == null) {
			throw new NameNotFoundException(name + " is not bound (no setting " + name + ".databaseName)");
		}
		EmbeddedDataSource ds = new EmbeddedDataSource();
		ds.setDatabaseName(databaseName);
		return ds;
	}
}
