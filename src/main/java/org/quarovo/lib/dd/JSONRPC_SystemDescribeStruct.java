/*
 * Holds the service description that a system.describe call answers with, as a @DataType whose
 * @Field members the data definition maps to and from JSON under their own names. The procs list
 * nests JSONRPC_ProcedureStruct entries, each carrying its parameters and return value. The class
 * only stores what its setters are given and checks nothing.
 */
package org.quarovo.lib.dd;

import java.util.List;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

/**
 * The service description answered to system.describe.
 */
@DataType
public class JSONRPC_SystemDescribeStruct {

	@Field
	private String name;

	@Field
	private String id;

	@Field
	private String summary;

	@Field
	private String address;

	@Field
	private String help;

	@Field
	private List<JSONRPC_ProcedureStruct> procs;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getHelp() {
		return help;
	}

	public void setHelp(String help) {
		this.help = help;
	}

	public List<JSONRPC_ProcedureStruct> getProcs() {
		return procs;
	}

	public void setProcs(List<JSONRPC_ProcedureStruct> procs) {
		this.procs = procs;
	}

}
