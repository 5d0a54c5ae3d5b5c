/*
 * Sample service interface marked @YaJeService whose @Operation methods return Employee values as
 * a single object, a List or an array.
 */
package org.quarovo.lib.dd.test.ddltest;

import java.util.List;

import org.quarovo.lib.dd.annotations.Operation;
import org.quarovo.lib.dd.annotations.YaJeService;

@YaJeService
public interface EmployeeAsAService {
	@Operation
	Employee getEmployeeByLastName(String lastName);

	@Operation
	List<Employee> getColleguesByEmployee(Employee employee);

	@Operation
	Employee[] getColleguesByEmployee2(Employee employee);

	int[] getFirstPrimeNumbers(int X);
}
