/*
 * Tests YaJe_DataDefinition in several ways: building it from annotated classes, writing it as
 * YJDDL and rebuilding it from that JSON text, matching types and operations by equality, refusing
 * bad input, and unmarshalling JSON values into Java values for a given YaJe_Field. Each test
 * builds its own definition, so no state carries over between tests. Registration order matters:
 * ModelloUno has to be added before ModelloDue, and refusals checks that.
 */
package org.quarovo.lib.dd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertThrows;

import java.util.HashSet;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.quarovo.lib.dd.annotations.YaJeService;
import org.quarovo.test.ModelloDue;
import org.quarovo.test.ModelloUno;
import org.quarovo.test.Operazioni;

public class DataDefinitionTest {

	@YaJeService
	public interface NoOperations {
		void nothing();
	}

	/**
	 * Returns only the message, so each check compares the exact wording; assertThrows fails the
	 * test when the call throws nothing.
	 */
	private static String thrown(ThrowingRunnable call) {
		return assertThrows(Exception.class, call).getMessage();
	}

	private static YaJe_DataDefinition sample() throws Exception {
		YaJe_DataDefinition dd = new YaJe_DataDefinition();
		dd.addDataType(ModelloUno.class);
		// ModelloDue comes second because its list field refers to ModelloUno; added to an empty
		// definition it fails with "No Rules for Conversion".
		dd.addDataType(ModelloDue.class);
		dd.addOperations(Operazioni.class);
		return dd;
	}

	@Test
	public void definitionsFromAnnotatedClasses() throws Exception {
		YaJe_DataDefinition dd = sample();
		YaJe_YJDDL yjddl = dd.buildYJDDL();
		// Datatypes keep registration order: index 0 is ModelloUno and index 1 is ModelloDue. An
		// adt of 1 marks modelliUno as an array of ModelloUno, and the int id field maps to
		// "integer".
		assertEquals(2, yjddl.getDatatypes().size());
		YaJe_Field modelli = yjddl.getDatatypes().get(1).getField("modelliUno");
		assertEquals("org.quarovo.test.ModelloUno", modelli.getType());
		assertEquals(1, modelli.getAdt());
		assertEquals("integer", yjddl.getDatatypes().get(0).getField("id").getType());
		List<YaJe_Operation> ops = yjddl.getOperations();
		assertEquals(3, ops.size());
		YaJe_Operation byCognome = dd.getOperationByName("org.quarovo.test.Operazioni.getModelloUnoByCognome");
		assertEquals("org.quarovo.test.Operazioni.getModelloUnoByCognome", byCognome.getFullname());
		// Parameter names are built from the type and the position: a first String parameter
		// becomes aString0 and a first ModelloDue parameter becomes aModelloDue0.
		assertEquals("aString0", byCognome.getParams().get(0).getName());
		assertEquals("org.quarovo.test.ModelloUno", byCognome.get_returnParam().getType());
		YaJe_Operation save = dd.getOperationByName("org.quarovo.test.Operazioni.saveModelloDue");
		assertEquals("aModelloDue0", save.getParams().get(0).getName());
		assertEquals("boolean", save.get_returnParam().getType());
	}

	@Test
	public void equalTypesAndOperationsMeetInHashSets() throws Exception {
		YaJe_DataDefinition dd = sample();
		// HashSet lookup goes through equals and hashCode. A fresh YaJe_DataType built from the
		// full name alone is found among the managed ones, and so is an operation built from the
		// method name and the namespace.
		assertTrue(new HashSet<YaJe_DataType>(dd.getManagedDataTypes()).contains(new YaJe_DataType("org.quarovo.test.ModelloDue")));
		YaJe_Operation save = new YaJe_Operation("saveModelloDue", "org.quarovo.test.Operazioni");
		assertEquals("org.quarovo.test.Operazioni.saveModelloDue", save.getFullname());
		assertTrue(new HashSet<YaJe_Operation>(dd.getManagedOperations()).contains(save));
	}

	@Test
	public void refusals() throws Exception {
		YaJe_DataDefinition dd = new YaJe_DataDefinition();
		assertEquals("Class java.lang.String is not marked as @DataType", thrown(() -> dd.addDataType(String.class)));
		// Fails because the definition is empty, so the type of ModelloDue's list field,
		// ModelloUno, has no conversion rule yet.
		assertEquals("No Rules for Conversion From JavaType of type org.quarovo.test.ModelloUno",
				thrown(() -> dd.addDataType(ModelloDue.class)));
		// A class that is not an interface is refused before the annotation is checked, and the
		// message names serviceInterface literally rather than the class.
		assertEquals("Class serviceInterface should be an Interface", thrown(() -> dd.addOperations(ModelloUno.class)));
		assertEquals("Class java.lang.Runnable is not marked as @YaJeService", thrown(() -> dd.addOperations(Runnable.class)));
		// An interface marked @YaJeService but with no @Operation method is refused; only the end
		// of the message is compared.
		assertTrue(thrown(() -> dd.addOperations(NoOperations.class)).endsWith("has no field tagged as @Operation"));
	}

	@Test
	public void definitionFromYJDDLText() throws Exception {
		// Round trip: the built YJDDL is serialized to JSON text and fed to the two-argument
		// constructor, here with null as its first argument.
		String text = JSONObject.fromObject(sample().buildYJDDL()).toString();
		YaJe_DataDefinition dd = new YaJe_DataDefinition(null, text);
		assertEquals(3, dd.getManagedOperations().size());
		YaJe_Operation save = dd.getOperationByName("org.quarovo.test.Operazioni.saveModelloDue");
		assertEquals("org.quarovo.test.ModelloDue", save.getParams().get(0).getType());
		assertEquals(1, dd.getDataTypeByName("org.quarovo.test.ModelloDue").getField("modelliUno").getAdt());
	}

	@Test
	public void unmarshallingConvertsNumbers() throws Exception {
		YaJe_DataDefinition dd = new YaJe_DataDefinition();
		// Numeric conversions: int 2 becomes Float 2.0, a blank string becomes 0.0 for double,
		// "1.5" is parsed, 3.9 is truncated to 3 for integer, and Long 7 becomes Integer 7.
		assertEquals(Float.valueOf(2f), dd.validateDataCompatibilityAndUnmarshall(2, new YaJe_Field("f", "float")));
		assertEquals(Double.valueOf(0.0), dd.validateDataCompatibilityAndUnmarshall(" ", new YaJe_Field("d", "double")));
		assertEquals(Double.valueOf(1.5), dd.validateDataCompatibilityAndUnmarshall("1.5", new YaJe_Field("d", "double")));
		assertEquals(Integer.valueOf(3), dd.validateDataCompatibilityAndUnmarshall(3.9, new YaJe_Field("i", "integer")));
		assertEquals(Integer.valueOf(7), dd.validateDataCompatibilityAndUnmarshall(7L, new YaJe_Field("i", "integer")));
		// For the "long" type an int 5 comes back as Integer, not Long; a non-numeric string for
		// integer throws NumberFormatException.
		assertEquals(Integer.valueOf(5), dd.validateDataCompatibilityAndUnmarshall(5, new YaJe_Field("l", "long")));
		assertThrows(NumberFormatException.class,
				() -> dd.validateDataCompatibilityAndUnmarshall("x", new YaJe_Field("i", "integer")));
	}

	@Test
	public void unmarshallingRecordsAndShapes() throws Exception {
		YaJe_DataDefinition dd = sample();
		// The nested id arrives as 4.0 and still ends up as int 4 in the ModelloUno inside the
		// list.
		JSONObject due = JSONObject.fromObject("{\"descrizione\":\"d\",\"modelliUno\":[{\"cognome\":\"Verdi\",\"nome\":\"Anna\",\"id\":4.0}]}");
		ModelloDue model = (ModelloDue) dd.validateDataCompatibilityAndUnmarshall(due, new YaJe_Field("m", "org.quarovo.test.ModelloDue"));
		assertEquals(4, model.getModelliUno().get(0).getId());
		// The third constructor argument 1 asks for an array, so the JSON array comes back as a
		// List of two elements.
		List<?> ids = (List<?>) dd.validateDataCompatibilityAndUnmarshall(JSONArray.fromObject("[1,2]"), new YaJe_Field("a", "integer", 1));
		assertEquals(2, ids.size());
		assertNull(dd.validateDataCompatibilityAndUnmarshall(JSONNull.getInstance(), new YaJe_Field("n", "integer")));
		// A JSON array for a scalar field and a scalar for an array field are each refused with a
		// fixed message.
		assertEquals("Scalar Expected ... but JSON Array got",
				thrown(() -> dd.validateDataCompatibilityAndUnmarshall(new JSONArray(), new YaJe_Field("s", "string"))));
		assertEquals("Array Expected ... but passed parameter is not an array",
				thrown(() -> dd.validateDataCompatibilityAndUnmarshall("x", new YaJe_Field("s", "string", 1))));
		// An unregistered type name is refused; the message has two spaces before the name.
		assertEquals("No Rules for Type conversion to JavaType from  a.Missing",
				thrown(() -> dd.validateDataCompatibilityAndUnmarshall(new JSONObject(), new YaJe_Field("s", "a.Missing"))));
	}
}
