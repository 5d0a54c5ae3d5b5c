package org.quarovo.lib.dd;

import java.util.List;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

/**
 * A procedure in a system.describe answer. Its return value travels under the JSON key "return",
 * which no Java field can be named, so the field carries that name as its alias.
 */
@DataType
public class JSONRPC_ProcedureStruct {

	@Field
	private String name;

	@Field
	private String summary;

	@Field
	private String help;

	@Field
	private List<JSONRPC_ParameterStruct> params;

	@Field(map = "return")
	private JSONRPC_ParameterStruct returnParam;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public List<JSONRPC_ParameterStruct> getParams() {
		return params;
	}

	public void setParams(List<JSONRPC_ParameterStruct> params) {
		this.params = params;
	}

	public JSONRPC_ParameterStruct getReturn() {
		return returnParam;
	}

	public void setReturn(JSONRPC_ParameterStruct returnParam) {
		this.returnParam = returnParam;
	}

}
