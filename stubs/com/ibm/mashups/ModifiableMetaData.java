// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups;

public interface ModifiableMetaData extends MetaData {
}
