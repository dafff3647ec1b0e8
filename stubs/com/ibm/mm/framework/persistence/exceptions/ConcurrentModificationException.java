// Stand-in for the host server's persistence API: thrown when a stored object changed meanwhile.
package com.ibm.mm.framework.persistence.exceptions;

public class ConcurrentModificationException extends Exception {

	private static final long serialVersionUID = 1L;
}
