// Stand-in for the host server's mashup API: only the members this bundle calls or implements.
package com.ibm.mashups.user;

import com.ibm.mashups.Identifiable;
import com.ibm.mashups.MetaData;
import com.ibm.mashups.ModifiableMetaData;
import java.util.Date;

public interface Entity extends Identifiable {

	Date getCreated();

	Date getLastModified();

	MetaData getMetaData();

	ModifiableMetaData getModifiableMetaData();
}
