/*
 * A one-field @DataType that DDLTest prints as DataType 0, its lastName field mapped to string.
 */
package org.quarovo.lib.dd.test.ddltest;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

@DataType
public class Employee {
	@Field
	private String lastName;

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
}
