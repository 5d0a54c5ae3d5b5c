package org.quarovo.lib.dd;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

/**
 * A parameter, or the return value, of a procedure in a system.describe answer.
 */
@DataType
public class JSONRPC_ParameterStruct {

	@Field
	private String name;

	@Field
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
