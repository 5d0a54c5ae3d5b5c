/*
 * Command-line driver that builds a data definition from an annotated class and a service
 * interface, then prints every resulting operation and data type with its fields. It then parses a
 * hand-written JSON definition and unmarshals it back into a YaJe_YJDDL through the same
 * YaJe_DataDefinition instance. Last, it constructs RPCEndpoint objects for several URI schemes to
 * check that each one parses. Any exception from any step ends the run with a printed stack trace.
 */
package org.quarovo.lib.dd.test;

import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.quarovo.lib.dd.YaJe_DataDefinition;
import org.quarovo.lib.dd.YaJe_DataType;
import org.quarovo.lib.dd.YaJe_Field;
import org.quarovo.lib.dd.YaJe_Operation;
import org.quarovo.lib.dd.YaJe_YJDDL;
import org.quarovo.lib.dd.test.ddltest.Employee;
import org.quarovo.lib.dd.test.ddltest.EmployeeAsAService;
import org.quarovo.lib.net.RPCEndpoint;

public class DDLTest {
	public static void main(String[] args) {
		Map<String, Object> options = new HashMap<String, Object>();
		// The options map is handed to the YaJe_DataDefinition constructor, so "debug" must be in
		// it before that call.
		options.put("debug", 1);
		try {
			YaJe_DataDefinition dd = new YaJe_DataDefinition(options);

			// Both registrations have to happen before buildYJDDL, which works from what has been
			// added so far.
			dd.addDataType(Employee.class);
			dd.addOperations(EmployeeAsAService.class);

			YaJe_YJDDL yjddl = dd.buildYJDDL();

			int j = 0;
			for (YaJe_Operation op : yjddl.getOperations()) {
				System.out.println("Operation [" + j + "]: "
						+ op.get_operationName());
				System.out.println("Params> ");
				int k = 0;
				for (YaJe_Field f : op.get_params()) {
					System.out.println("\t[" + k + "] " + f.getName() + " -> "
							+ f.getType() + (f.getAdt() == 1 ? "[]" : ""));
					k++;
				}
				// The return parameter can be null, and the print below shows "null" in that case
				// instead of calling getType on it.
				YaJe_Field rp = op.get_returnParam();
				System.out.println("ReturnParam: "
						+ (rp != null ? rp.getType()
								+ (rp.getAdt() == 1 ? "[]"
										: "") : "null"));
				j++;
			}
			j = 0;
			for (YaJe_DataType dt : yjddl.getDatatypes()) {
				System.out.println("DataType [" + j + "]: " + dt.get_dtname()
						+ "(" + dt.get_namespace() + ")");
				System.out.println("Fields> ");
				int k = 0;
				for (YaJe_Field f : dt.get_fields()) {
					System.out.println("\t[" + k + "] " + f.getName() + " -> "
							+ f.getType() + (f.getAdt() == 1 ? "[]" : ""));
					k++;
				}
				j++;
			}
			
			System.out.println("**************************** TEST YJDDL ********************");
			
			// Describes the expected target: a field named "ddl" whose type is the canonical class
			// name of YaJe_YJDDL, with adt 0, so the JSON is unmarshalled as a single object
			// rather than an array.
			YaJe_Field x = new YaJe_Field("ddl", YaJe_YJDDL.class.getCanonicalName(), 0);
			// The JSON has the same key layout the printers above read: datatypes carry _dtname,
			// _fields and _namespace, and operations carry _operationName, _namespace,
			// _returnParam and _params. Some namespaces are null and the last operation has null
			// _params, so unmarshalling also meets those cases.
			String yjddltext = "{\"datatypes\":[{\"_dtname\":\"Peto\",\"_fields\":[{\"name\":\"nome\",\"type\":\"string\",\"adt\":0},{\"name\":\"cognome\",\"type\":\"string\",\"adt\":0}],\"_namespace\":null},{\"_dtname\":\"PetoManzia\",\"_fields\":[{\"name\":\"odore\",\"type\":\"integer\",\"adt\":0},{\"name\":\"petos\",\"type\":\"Peto\",\"adt\":1}],\"_namespace\":null},{\"_dtname\":\"Zen\",\"_fields\":[{\"name\":\"nome\",\"type\":\"string\",\"adt\":0},{\"name\":\"cognome\",\"type\":\"string\",\"adt\":0}],\"_namespace\":\"org.test\"}],\"operations\":[{\"_operationName\":\"recchiabella\",\"_namespace\":null,\"_returnParam\":{\"name\":null,\"type\":\"integer\",\"adt\":0},\"_params\":[{\"name\":\"odo\",\"type\":\"integer\",\"adt\":0},{\"name\":\"pts\",\"type\":\"Peto\",\"adt\":1}]},{\"_operationName\":\"dividi\",\"_namespace\":null,\"_returnParam\":{\"name\":null,\"type\":\"integer\",\"adt\":0},\"_params\":[{\"name\":\"pirdo\",\"type\":\"integer\",\"adt\":0},{\"name\":\"pardo\",\"type\":\"integer\",\"adt\":0}]},{\"_operationName\":\"fondi\",\"_namespace\":\"canguro\",\"_returnParam\":{\"name\":null,\"type\":\"org.test.Zen\",\"adt\":0},\"_params\":[{\"name\":\"a\",\"type\":\"org.test.Zen\",\"adt\":0},{\"name\":\"c\",\"type\":\"org.test.Zen\",\"adt\":0}]},{\"_operationName\":\"somma\",\"_namespace\":\"spinterogeno.test\",\"_returnParam\":{\"name\":null,\"type\":\"integer\",\"adt\":0},\"_params\":[{\"name\":\"a\",\"type\":\"integer\",\"adt\":0},{\"name\":\"b\",\"type\":\"integer\",\"adt\":0}]},{\"_operationName\":\"getSerial\",\"_namespace\":\"spinterogeno.test\",\"_returnParam\":{\"name\":null,\"type\":\"integer\",\"adt\":0},\"_params\":null}]}";
			JSONObject jobj = JSONObject.fromObject(yjddltext);
			// The call returns a plain Object, which is cast here because x names YaJe_YJDDL as
			// the target type.
			YaJe_YJDDL addl = (YaJe_YJDDL) dd.validateDataCompatibilityAndUnmarshall(jobj, x);
			System.out.println("sono il pescialbrodo "+addl.getDatatypes().size());
			
			
			
			//test connessioni
			RPCEndpoint rpce;
			// Each assignment replaces the previous endpoint; only construction is exercised. The
			// four URIs cover http, https, the yaje scheme, and yaje with an explicit port, and a
			// rejected URI jumps to the catch below.
			rpce = new RPCEndpoint("http://www.rpc-host.example/nuovaspeme.php");
			rpce = new RPCEndpoint("https://www.rpc-host.example/nuovaspeme.php");
			rpce = new RPCEndpoint("yaje://www.rpc-host.example/nuovaspeme.php");
			rpce = new RPCEndpoint("yaje://www.rpc-host.example:123/nuovaspeme.php");
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
