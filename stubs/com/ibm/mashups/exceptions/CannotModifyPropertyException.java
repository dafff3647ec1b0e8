// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.exceptions;

public class CannotModifyPropertyException extends ModelException {

	private static final long serialVersionUID = 1L;
}
