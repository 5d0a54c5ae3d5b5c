/*
 * Pairs a list of data types with a list of operations. Neither list is created here, so both stay
 * null until their setters run, and the getters hand out the stored lists themselves.
 */
package org.quarovo.lib.dd;

import java.util.List;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

@DataType
public class YaJe_YJDDL {

	@Field
	private List<YaJe_DataType> datatypes;
	
	@Field
	private List<YaJe_Operation> operations;

	public List<YaJe_DataType> getDatatypes() {
		return datatypes;
	}

	public void setDatatypes(List<YaJe_DataType> datatypes) {
		this.datatypes = datatypes;
	}

	public List<YaJe_Operation> getOperations() {
		return operations;
	}

	public void setOperations(List<YaJe_Operation> operations) {
		this.operations = operations;
	}
	
	
	
	
}
