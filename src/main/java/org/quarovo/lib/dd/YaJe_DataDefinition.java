/*
 * Keeps a registry of record types and service operations, built by reflecting over Java classes
 * marked @DataType and interfaces marked @YaJeService, or merged from a YJDDL document. Every
 * constructor calls init first, which sets options and registers seven system types; any YJDDL
 * given as an object or as JSON text is merged afterwards. Both registries are plain lists
 * searched with indexOf on a probe object built from a name, so every lookup, replacement and
 * deletion depends on the equals of YaJe_DataType and YaJe_Operation.
 * validateDataCompatibilityAndUnmarshall turns json-lib values into Java objects or lists. It
 * recurses through the registered field definitions and calls setters reflectively, so a type must
 * be registered before any type or document that uses it.
 */
package org.quarovo.lib.dd;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Operation;
import org.quarovo.lib.dd.annotations.YaJeService;

/**
 * QuaroVo DataDefinition Manager
 * Handle Custom and system Data types and Operations, handles unserialization, handles parsing of QuaroVo.DDL documents
 */
public class YaJe_DataDefinition implements YaJe_PrimitiveFieldTypes
{
	/**
	 * The _managedOperations list contains a list of all managed operations (custom/third part services)
	 */
	private List<YaJe_Operation> _managedOperations;
	/**
	 * The _managedDataTypes contains a list of all managed dataTypes (Records/Objects)and including system records
	 */
	private List<YaJe_DataType> _managedDataTypes;
	/**
	 * Options Map, contains default modifiable options used by the class
	 */
	private Map<String, Object> options;
	/**
	 * Contains a name for system-builtin records
	 */
	public static final String systemNamespace = "org.quarovo.lib.dd";
	
	public static final String DEFAULT_NAMESPACE = "org.quarovo.defaultpkg";

	/**
	 * Creates a DataDefinition using Default Options
	 * @throws Exception
	 */
	public YaJe_DataDefinition() throws Exception
	{
		// With null, only the defaults from buildDefaultOptions apply.
		init(null);
	}

	/**
	 * Creates a DataDefinition using the provided Options Map
	 * @param opt
	 * @throws Exception
	 */
	public YaJe_DataDefinition(Map<String, Object> opt) throws Exception
	{
		init(opt);
	}

	public YaJe_DataDefinition(Map<String, Object> opt, YaJe_YJDDL yjddl) throws Exception
	{
		init(opt);
		// The YJDDL's types and operations are added to the system types that init registers.
		buildFromYJDDL(yjddl);
	}
	
	public YaJe_DataDefinition(Map<String, Object> opt, String yjddltext) throws Exception
	{
		init(opt);
		// Parsing must follow init, because the document is unmarshalled as the system type
		// YaJe_YJDDL, which init registers.
		buildFromYJDDL(parseYJDDLFromString(yjddltext));
	}
	
	@SuppressWarnings("unchecked")
	private YaJe_YJDDL parseYJDDLFromString(String yjddltext) throws Exception 
	{
		// A scalar field (adt 0) whose type is YaJe_YJDDL's canonical name makes the generic
		// unmarshaller read the whole document as one record. The name "ddl" plays no part at this
		// top level.
		YaJe_Field x = new YaJe_Field("ddl",YaJe_YJDDL.class.getCanonicalName(),0);
		JSONObject jobj = JSONObject.fromObject(yjddltext);
		return (YaJe_YJDDL) validateDataCompatibilityAndUnmarshall(jobj, x);
	}

	private void buildFromYJDDL(YaJe_YJDDL yjddl) throws Exception
	{
		addDataFromYJDDL(yjddl);
	}
	
	/**
	 * Setup Default Internal Options and register the system data types
	 */
	private void init(Map<String, Object> opt) throws Exception
	{
		_managedOperations = new ArrayList<YaJe_Operation>();
		_managedDataTypes = new ArrayList<YaJe_DataType>();
		// Defaults must exist before overrides, because optionsSetup copies only keys already in
		// the defaults map. For example, {"debug":1,"foo":2} changes debug and ignores foo.
		buildDefaultOptions();
		if (opt != null)
		{
			optionsSetup(opt);
		}
		// Order matters. inspectClassAsDataType accepts a custom field type only if it is already
		// registered, so a system class whose fields use another system type must be added after
		// that type.
		addSystemDataType(YaJe_Field.class);
		addSystemDataType(YaJe_DataType.class);
		addSystemDataType(YaJe_Operation.class);
		addSystemDataType(YaJe_YJDDL.class);
		addSystemDataType(JSONRPC_ParameterStruct.class);
		addSystemDataType(JSONRPC_ProcedureStruct.class);
		addSystemDataType(JSONRPC_SystemDescribeStruct.class);
	}

	/**
	 * Default Options Map Setup
	 */
	private void buildDefaultOptions()
	{
		options = new HashMap<String, Object>();
		options.put("debug", new Integer(0));
	}

	/**
	 * Options Setup - from Incop Parameter
	 * @param incop
	 */
	private void optionsSetup(Map<String, Object> incop)
	{
		Set<String> keyset = this.options.keySet();
		if (keyset == null)
		{
			return;
		}
		// Iterates the known option keys rather than the caller's map, so unknown caller keys are
		// never stored.
		for (String key : keyset)
		{
			if (incop.containsKey(key))
			{
				options.put(key, incop.get(key));
			}
		}
	}

	private void debug(String text)
	{
		if (isDebug())
		{
			System.out.println("[DEBUG] "+text);
		}
	}
	
	private boolean isDebug()
	{
		// The "debug" option must hold an Integer; a value of another class passed in the options
		// map fails this cast. Only the value 1 enables output, while null or any other number
		// disables it.
		Integer i = (Integer) options.get("debug");
		if (i != null && i == 1) { return true; }
		return false;
	}
	
	public List<YaJe_Operation> getManagedOperations()
	{
		return _managedOperations;
	}

	public List<YaJe_DataType> getSystemDataTypes()
	{
		// Builds a new list of the entries whose namespace equals systemNamespace, so changing the
		// result does not change the registry.
		List<YaJe_DataType> dt = new ArrayList<YaJe_DataType>();
		for (YaJe_DataType da : _managedDataTypes)
		{
			if (da.get_namespace() != null && da.get_namespace().equals(systemNamespace))
			{
				dt.add(da);
			}
		}
		return dt;
	}
	
	public List<YaJe_DataType> getManagedDataTypes()
	{
		// Returns the internal list itself, so a caller that adds or removes entries changes the
		// registry directly, bypassing validation.
		return _managedDataTypes;
	}
	
	public List<YaJe_DataType> getOnlyCustomDataTypes()
	{
		// Complement of getSystemDataTypes: an entry with a null namespace counts as custom.
		List<YaJe_DataType> dt = new ArrayList<YaJe_DataType>();
		for (YaJe_DataType da : _managedDataTypes)
		{
			if (da.get_namespace() == null || !da.get_namespace().equals(systemNamespace))
			{
				dt.add(da);
			}
		}
		return dt;
	}
	
	public void addDataType(String datatypename) throws Exception
	{
		addDataType(Class.forName(datatypename));
	}
	
	@SuppressWarnings("unchecked")
	public void addDataType(Class datatype) throws Exception
	{
		// Inspection builds the definition, then addDataType replaces any equal entry and
		// validates the new one.
		addDataType(inspectClassAsDataType(datatype));
	}

	@SuppressWarnings({ "unchecked", "all" })
	private YaJe_DataType inspectClassAsDataType(Class datatype) throws Exception
	{
		debug("Analyzing class "+datatype.getCanonicalName());
		// The record is named by the canonical class name. convertToJavaType later passes that
		// name to Class.forName, so it must stay a loadable class name.
		YaJe_DataType dt = new YaJe_DataType(datatype.getCanonicalName());
		/*
		 * Search for DataType Annotation
		 */
		DataType annDatatype = (DataType) datatype.getAnnotation(DataType.class);
		if (annDatatype == null)
				throw new Exception("Class " + datatype.getCanonicalName() + " is not marked as @DataType");

		// getDeclaredFields excludes inherited fields, so @Field annotations on a superclass are
		// not seen.
		Field[] declaredFields = datatype.getDeclaredFields();
		//--------- field inspection
		if (declaredFields != null)
		{
			for (Field field : declaredFields)
			{
				org.quarovo.lib.dd.annotations.Field annField = (org.quarovo.lib.dd.annotations.Field) field
						.getAnnotation(org.quarovo.lib.dd.annotations.Field.class);
				if (annField != null)
				{
					// adt is 1 for an array or a List and 0 otherwise. mytype is the element type,
					// so String[] gives adt 1 and type "string".
					int adt = arrayCheck(field.getType(),field.getGenericType());
					String mytype = convertFromJavaType(field.getType(),field.getGenericType());
					// An alias replaces the Java field name in the definition. Unmarshalling
					// derives the setter from this name (alias "nick" needs setNick) and reads the
					// JSON key of the same name.
					if ( annField.map() == null || annField.map().equals("") )
					{
						dt.addField(field.getName(), mytype, adt);
					}
					else
					{
						//--> if there is an alias name specified use it.
						dt.addField(annField.map(), mytype, adt);
					}
				}
			}
			// A class annotated @DataType but with no @Field members is rejected.
			if (dt.get_fields() == null || dt.get_fields().size() <= 0)
			{
				throw new Exception("Class " + datatype.getCanonicalName() + " has no field tagged as @Field");
			}
			return dt;
		}
		else
		{
			throw new Exception("Could not add class " + datatype.getCanonicalName() + ": no fields found");
		}
	}

	@SuppressWarnings({ "unchecked", "all" })
	private List<YaJe_Operation> inspectClassForOperations(Class xclass) throws Exception
	{
		debug("Analyzing class "+xclass.getCanonicalName());
		// Only interfaces are accepted; the check repeats the one in addOperations for callers
		// that reach this method directly.
		if ( ! xclass.isInterface() )
		{
			throw new Exception("Class " + xclass.getCanonicalName() + " is not a valid interface");
		}

		/*
		 * Search for YaJeService Annotation
		 */
		YaJeService annDatatype = (YaJeService) xclass.getAnnotation(YaJeService.class);
		if (annDatatype == null)
		{
			throw new Exception("Class " + xclass.getCanonicalName() + " is not marked as @YaJeService");
		}

		// getMethods also returns methods inherited from superinterfaces, so annotated inherited
		// methods become operations too.
		Method[] allMethods = xclass.getMethods();
		List<YaJe_Operation> ops = new ArrayList<YaJe_Operation>();
		
		//--------- method inspection
		if (allMethods != null)
		{
			for (Method method : allMethods)
			{
				Operation annOperation = (Operation) method.getAnnotation(Operation.class);
				if (annOperation != null)
				{
					// The operation name is interfaceName.methodName, so overloaded methods
					// produce operations with the same name.
					YaJe_Operation nuop = new YaJe_Operation(xclass.getCanonicalName()+"."+method.getName());
					List params = new ArrayList();
					
					Class[] paramtypes = method.getParameterTypes();
					Type[] paramtypesgen = method.getGenericParameterTypes();
					if (paramtypes != null && paramtypes.length > 0)
					{
						int paramIndex = 0;
						for (Class param : paramtypes)
						{
							int adt = arrayCheck(param,paramtypesgen[paramIndex]);
							String mytype = convertFromJavaType(param,paramtypesgen[paramIndex]);
							// Parameter names are built from type and position: "a", or "an" when
							// the simple name starts with a vowel or Y, then the simple name and
							// the index. For example, String at index 0 gives "aString0" and int
							// at index 1 gives "anint1".
							nuop.addParam(new YaJe_Field("a"+(param.getSimpleName().substring(0, 1).matches("[AEIOUY|aeiouy]") ? "n":"")+param.getSimpleName()+paramIndex,mytype,adt));
							paramIndex++;
						}
					}
					
					// A void return passes through internal_cv as "nil"; other return types follow
					// the same rules as parameters.
					Class retype = method.getReturnType();
					Type genericretype = method.getGenericReturnType();
					if (retype != null)
					{
						int adt = arrayCheck(retype,genericretype);
						String mytype = convertFromJavaType(retype,genericretype);	
						nuop.setReturnParam(new YaJe_Field(null, mytype, adt)); //--> no alias specified by default
					}
					ops.add(nuop);
				}
			}
			// An interface marked @YaJeService with no @Operation method is rejected.
			if (ops != null && ops.size() > 0)
			{
				return ops;
			}
			else
			{
				throw new Exception("Interface " + xclass.getCanonicalName() + " has no field tagged as @Operation");
			}
		}
		else
		{
			throw new Exception("Could not add Interface " + xclass.getCanonicalName() + ": no operations found");
		}
	}
	private String cleanFieldTypeString(String typename)
	{
		return typename.replace("[", "").replace("]", "").trim();
	}
	@SuppressWarnings("unchecked")
	private int arrayCheck(Class main, Type generic) throws Exception
	{
		// The test is on the exact class: List<String> gives 1, but an ArrayList or Set field
		// gives 0, and convertFromJavaType then rejects it as an unknown type.
		if (main.isArray())
		{
			return 1;
		}
		else
		if (main.equals(List.class))
		{
			return 1;
		}
		return 0;
	}
	@SuppressWarnings({ "unchecked", "all" })
	private String convertFromJavaType(Class main, Type generic) throws Exception
	{
		Class x = main;
		//--------------------------------------BASE TYPE -------------------------------------------
		if (main.isArray())
		{
			// For arrays only one level is stripped, so int[][] leaves int[], which internal_cv
			// cannot map.
			x = main.getComponentType();
			debug("this is an array of: "+x.getSimpleName());
		}
		if (main.equals(List.class))
		{
			// A raw List carries no element type and is rejected.
			if (generic != null && generic instanceof ParameterizedType)
			{
				ParameterizedType pt = (ParameterizedType)generic;
				if (pt.getActualTypeArguments() != null && pt.getActualTypeArguments()[0] != null ) 
				{
					// The first type argument must itself be a Class; with List<List<String>> this
					// cast receives a ParameterizedType and fails.
					x = (Class) pt.getActualTypeArguments()[0];
					debug("this is a list of: "+x.getSimpleName());
		        }
				else
				{
					throw new Exception("Cannot Retrieve Generic Type for Collection");
		        }
			}
			else
			{
				throw new Exception("Cannot Retrieve Generic Type for Collection");
			}
		}
		return internal_cv(x);
	}
	@SuppressWarnings("unchecked")
	private String internal_cv(Class x) throws Exception
	{
		//---------------------------------------- SIMPLE TYPE -------------------------------------------
		debug("Converting "+x.getCanonicalName());
		// Primitives and their wrappers map to the same name, e.g. int and Integer both give
		// "integer". char, short and byte have no rule and throw.
		if (x.equals(String.class)) { return "string"; } 
		else
		if (x.equals(Integer.TYPE) || x.equals(Integer.class)) { return "integer"; } 
		else
		if (x.equals(Long.TYPE) || x.equals(Long.class)) { return "long"; } 
		else
		if (x.equals(Float.TYPE) || x.equals(Float.class)) { return "float"; } 
		else
		if (x.equals(Double.TYPE) || x.equals(Double.class)) { return "double"; } 
		else
		if (x.equals(Boolean.TYPE) || x.equals(Boolean.class)) { return "boolean"; } 
		else
		if (isValidDataType(x.getCanonicalName())) { return x.getCanonicalName(); }
		else
		if (x.equals(Void.TYPE)) { return  "nil"; }
		else
		{
			throw new Exception("No Rules for Conversion From JavaType of type "+x.getCanonicalName()); 
		}
	}
	
	@SuppressWarnings("unchecked")
	private Class convertToJavaType(String x) throws Exception
	{
		// This is the reverse of internal_cv. It returns primitive classes rather than wrappers,
		// accepts "int" as an alias, and maps "binarydata" to String.
		if (x.equals("string")) { return  String.class; }
		else
		if (x.equals("binarydata")) { return String.class; }
		else
		if (x.equals("integer") || x.equals("int")) { return int.class; }
		else
		if (x.equals("long")) { return  long.class; }
		else
		if (x.equals("float")) { return  float.class; }
		else
		if (x.equals("double")) { return  double.class; }
		else
		if (x.equals("boolean")) { return  boolean.class; }
		else
		if (isValidDataType(x)) { return Class.forName(x); }
		else
		{
			throw new Exception("No Rules for Type conversion to JavaType from  "+x); 
		}
	}
	
	@SuppressWarnings("unchecked")
	private static Class getWrapperFromPrimitive(Class x)
	{
		// Any class other than the five listed primitives, including String and custom classes,
		// yields String.class.
		if (x.equals(int.class)) { return Integer.class; } 
		else
		if (x.equals(long.class)) { return Long.class; } 
		else
		if (x.equals(float.class)) { return Float.class; } 
		else
		if (x.equals(double.class)) { return Double.class; } 
		else
		if (x.equals(boolean.class)) { return Boolean.class; } 
		else { return String.class; }
	}
	
	public static String getWrapperStringFromPrimitive(Class x)
	{
		return getWrapperFromPrimitive(x).getSimpleName();
	}

	public static String getWrapperStringFromPrimitive(String s)
	{
		// Uses the same names as convertToJavaType; any unknown name, such as a custom type,
		// yields "String".
		if (s.equals("int") || s.equals("integer"))  { return "Integer"; } 
		else
		if (s.equals("long"))  { return "Long"; } 
		else
		if (s.equals("float"))  { return "Float"; } 
		else
		if (s.equals("double"))  { return "Double"; } 
		else
		if (s.equals("boolean"))  { return "Boolean"; } 
		else { return "String"; }
	}
	public String getJavaTypeConversionAsString(YaJe_Field x) throws Exception
	{
		// Primitive field types are reported as wrapper names ("integer" gives "Integer"), while
		// custom types return their stored type name.
		if (x.isPrimitiveType())
		{
			return getWrapperStringFromPrimitive(x.getType());
		}
		else
		{
			return x.getType();
		}
	}
	@SuppressWarnings("all")
	private Object convertprimitive(Object value)
	{
		// Each branch unboxes and reboxes into the same wrapper class; Method.invoke then unboxes
		// the value for a primitive setter parameter.
		if (value instanceof Integer)
		{
			return (int)(Integer)value;
		}
		else
		if (value instanceof Long)
		{
			return (long)(Long)value;
		}
		else
		if (value instanceof Double)
		{
			return (double)(Double)value;
		}
		else
		if (value instanceof Float)
		{
			return (float)(Float)value;
		}
		else
		if (value instanceof Boolean)
		{
			return (boolean)(Boolean)value;
		}
		else
		{
			return value;
		}
	}
	public void addDataType(YaJe_DataType datatype) throws Exception
	{
		/*
		 * firstly try to remove it from the current set of declared types
		 */
		this.deleteDataType(datatype);
		validateDataType(datatype);
		this._managedDataTypes.add(datatype);
	}

	private void validateDataType(YaJe_DataType datatype) throws Exception
	{
		if (datatype.getDataTypeName() == null)
		{
			throw new Exception("Null name for datatype not allowed");
		}

		// A type whose field refers to the type itself is rejected, because the type is not in the
		// registry while its own fields are checked.
		List<YaJe_Field> fields = datatype.getFields();
		if (fields != null && fields.size() > 0)
		{
			for (YaJe_Field field : fields)
			{
				/*
				 * validate field type checking for primitive field types and for
				 * user defined fieldtypes
				 */
				if (field.isPrimitiveType() || isValidDataType(field.getType()))
				{

				}
				else
				{
					throw new Exception("Invalid field type '" + field.getType() + "' for datatype "
							+ datatype.getDataTypeName());
				}
			}
		}
		else
		{
			throw new Exception("No Fields for datatype " + datatype.getDataTypeName() + " not allowed");
		}
	}
	
	public static String getterFromPropertyName(String propname)
	{
		// Capitalises the first character, e.g. "name" gives "getName"; an empty name makes
		// substring throw.
		return "get"+firstToUpper(propname);
	}
	
	public static String setterFromPropertyName(String propname)
	{
		return "set"+firstToUpper(propname);
	}
	
	private static String firstToUpper(String prop)
	{
		return prop.substring(0,1).toUpperCase()+prop.substring(1);
	}
	
	@SuppressWarnings("unchecked")
	public Object validateDataCompatibilityAndUnmarshall(Object value,YaJe_Field castingtype) throws Exception
	{
		// The dispatch depends on whether the field is an array and whether the value is a
		// JSONArray. JSON null gives null, a scalar becomes a primitive or a custom record, and an
		// array becomes an ArrayList; any mismatch throws.
		if (value instanceof JSONNull || value == null) { return null; }
		if (!castingtype.isArray() && value instanceof JSONArray)
		{
			throw new Exception("Scalar Expected ... but JSON Array got");
		}
		else
		if (!castingtype.isArray() && ! (value instanceof JSONArray) )
		{
			int lkup = -1;
			// Runs before the primitive and custom branches, so an unknown type name already fails
			// here with "No Rules..." rather than reaching "Unknown DataType" below.
			Class x = convertToJavaType(castingtype.getType());
			// Numbers are converted to the target wrapper, and blank strings become zero. Other
			// strings are parsed, and a NumberFormatException propagates. Targets other than
			// float, double and integer (long, boolean, string), and values already of the target
			// class, are returned unchanged.
			if (castingtype.isPrimitiveType())
			{
				//try to cast to a compatible primitive where possible (cast for number)
				if (castingtype.getType().equals("float") && value instanceof Float)
				{
					
				}
				else
				if (castingtype.getType().equals("float") && value instanceof Integer)
				{
					return new Float((Integer)value);
				}
				else
				if (castingtype.getType().equals("float") && value instanceof Long)
				{
					return new Float((Long)value);
				}
				else
				if (castingtype.getType().equals("float") && value instanceof String)
				{
					if (((String)value).trim().equals("")) { return new Float(0.0); }
					return new Float((String)value);
				}
				else
				if (castingtype.getType().equals("float") && value instanceof Double)
				{
					return new Float((Double)value);
				}
				else
				if (castingtype.getType().equals("double") && value instanceof Double)
				{
					
				}
				else
				if (castingtype.getType().equals("double") && value instanceof Integer)
				{
					return new Double((Integer)value);
				}
				else
				if (castingtype.getType().equals("double") && value instanceof Long)
				{
					return new Double((Long)value);
				}
				else
				if (castingtype.getType().equals("double") && value instanceof String)
				{
					if (((String)value).trim().equals("")) { return new Double(0.0); }
					return new Double((String)value);
				}
				else
				if (castingtype.getType().equals("double") && value instanceof Float)
				{
					return new Double((Float)value);
				}
				else
				if (castingtype.getType().equals("integer") && value instanceof Integer)
				{
					
				}
				else
				if (castingtype.getType().equals("integer") && value instanceof Double)
				{
					// The double is narrowed to int, which drops the fraction: 3.7 gives 3 and
					// -3.7 gives -3.
					return new Integer((int)(double)(Double)value);
				}
				else
				if (castingtype.getType().equals("integer") && value instanceof Long)
				{
					// Narrowing keeps only the low 32 bits, so 4294967297L gives 1.
					return new Integer((int)(long)(Long)value);
				}
				else
				if (castingtype.getType().equals("integer") && value instanceof String)
				{
					if (((String)value).trim().equals("")) { return new Integer(0); }
					return new Integer((String)value);
				}
				else
				if (castingtype.getType().equals("integer") && value instanceof Float)
				{
					return new Integer((int)(float)(Float)value);
				}
				return value;
			}
			else
			if ((lkup=datatype_lookup(castingtype.getType())) >= 0)
			{
				
				//-------------------------------------------------------------- CUSTOM ABSTRACT TYPE ----------------------------------------------------------------------------------------
				JSONObject jsoned = (JSONObject)value;
				YaJe_DataType yd = _managedDataTypes.get(lkup);
				// The target class needs an accessible no-argument constructor.
				Object reval = x.newInstance();
				// Only fields in the registered definition are read, so extra JSON keys are
				// ignored.
				for ( YaJe_Field fld : yd.get_fields() )
				{
					boolean docast = false;
					Method m = null;
					Class y = convertToJavaType(fld.getType());
					Class y2 = null;
					// The setter is first sought with the primitive class (setAge(int)). If that
					// is missing, a scalar primitive field retries with the wrapper
					// (setAge(Integer)), while list fields must offer a setter taking List.
					try
					{
						if ( ! fld.isArray() )
						{
							m = x.getMethod(setterFromPropertyName(fld.getName()), y);
						}
						else
						{
							m = x.getMethod(setterFromPropertyName(fld.getName()), List.class);
						}
					}
					catch(NoSuchMethodException nse)
					{
						if (fld.isPrimitiveType())
						{
							y2 = getWrapperFromPrimitive(y);
							if (! fld.isArray())
							{
								m = x.getMethod(setterFromPropertyName(fld.getName()), y2);
								docast = true;
							}
							else
							{
								throw nse;
							}
						}
						else
						{
							throw nse;
						}
					}
					if (m == null)
					{
						throw new Exception("Could not find method '"+setterFromPropertyName(fld.getName())+"' for castingtype '"+x.getCanonicalName()+"'");
					}
					if (! docast && fld.isPrimitiveType())
					{
						// Each field value is fetched by the field's name (the alias, if one is
						// mapped) and unmarshalled recursively with that field's definition, so
						// nested records and lists follow the same rules.
						m.invoke(reval, convertprimitive(validateDataCompatibilityAndUnmarshall(jsoned.get(fld.getName()),fld)) );
					}
					else
					{
						m.invoke(reval, validateDataCompatibilityAndUnmarshall(jsoned.get(fld.getName()),fld) );
					}
				}
				return x.cast(reval);
			}
			else
			{
				throw new Exception("Unknown DataType '"+castingtype.getType()+"'");
			}
		}
		else
		if (castingtype.isArray() && value instanceof JSONArray)
		{
			JSONArray jsonedarray = (JSONArray)value;
			// A separate field object is changed to scalar, so castingtype keeps its array flag.
			// Because the elements are scalar, a nested JSON array inside the list throws "Scalar
			// Expected".
			YaJe_Field usefield = new YaJe_Field(castingtype);
			// The returned class is not used, but the call still fails early for an unknown
			// element type, even when the array is empty.
			Class x = convertToJavaType(usefield.getType());
			
			// elements are unmarshalled as scalars
			usefield.setAdt(0);
			// The result is always an ArrayList, which matches the List-typed setters required for
			// array fields above.
			List reval = new ArrayList();
			for (int i=0;i<jsonedarray.size();i++)
			{
				reval.add(validateDataCompatibilityAndUnmarshall(jsonedarray.get(i), usefield));
			}
			
			return reval;
		}
		else
		{
			throw new Exception("Array Expected ... but passed parameter is not an array");
		}
	}

	private boolean isValidDataType(String type)
	{
		if (datatype_lookup(type) >= 0) { return true; }
		return false;
	}

	private void addSystemDataType(YaJe_DataType datatype) throws Exception
	{
		// System types take the same path as custom ones; only their namespace distinguishes them
		// in getSystemDataTypes.
		addDataType(datatype);
	}

	private void addSystemDataType(String datatypename) throws Exception
	{
		addSystemDataType(Class.forName(datatypename));
	}

	@SuppressWarnings("unchecked")
	private void addSystemDataType(Class datatypeclass) throws Exception
	{
		addSystemDataType(inspectClassAsDataType(datatypeclass));
	}
	
	@SuppressWarnings("unchecked")
	public void addOperations(String serviceInterfaceName) throws Exception
	{
		addOperations(Class.forName(serviceInterfaceName));
	}
	
	@SuppressWarnings("unchecked")
	public void addOperations(Class serviceInterface) throws Exception
	{
		if ( serviceInterface.isInterface() )
		{
			List<YaJe_Operation> ops = inspectClassForOperations(serviceInterface);
			for ( YaJe_Operation op : ops )
			{
				// Each operation replaces any equal one already registered.
				addOperation(op);
			}
		}
		else
		{
			throw new Exception("Class serviceInterface should be an Interface");
		}
	}
	
	private void addOperation(YaJe_Operation op)
	{
		// Unlike addDataType, no validation is done, so operations from a YJDDL are stored as
		// given.
		this.deleteOperation(op);
		this._managedOperations.add(op);
	}
	
	public YaJe_Operation getOperationByName(String operationName)
	{
		int index = operation_lookup(operationName);
		// Returns null when no equal operation is registered.
		if (index >= 0) { return _managedOperations.get(index); }
		return null;
	}
	
	public YaJe_DataType getDataTypeByName(String datatypeName)
	{
		int index = datatype_lookup(datatypeName);
		// Returns null when the name is not registered.
		if (index >= 0) { return _managedDataTypes.get(index); }
		return null;
	}
	
	public YaJe_Operation getOperation(YaJe_Operation yop)
	{
		int index = operation_lookup(yop);
		if (index >= 0) { return _managedOperations.get(index); }
		return null;
	}
	
	public YaJe_DataType getDataType(YaJe_DataType ydt)
	{
		int index = datatype_lookup(ydt);
		if (index >= 0) { return _managedDataTypes.get(index); }
		return null;
		
	}
	
	public void deleteOperation(YaJe_Operation op)
	{
		// List.remove drops only the first equal entry.
		this._managedOperations.remove(op);
	}
	
	public void deleteDataType(YaJe_DataType dt)
	{
		this._managedDataTypes.remove(dt);
	}
	
	public void deleteOperation(String operationName)
	{
		this.deleteOperation(new YaJe_Operation(operationName));
	}
	
	public void deleteDataType(String datatypeName)
	{
		this.deleteDataType(new YaJe_DataType(datatypeName));
	}
		
	// mode: 0 = all data types, 1 = custom data types only, otherwise system data types only
	private int datatype_lookup(YaJe_DataType datatype,int mode)
	{
		if ( mode == 0 )
		{
			return _managedDataTypes.indexOf(datatype);
		}
		else
		if ( mode == 1 )
		{
			// Modes 1 and 2 return an index into a filtered copy, not into _managedDataTypes, so
			// that index must not be used with _managedDataTypes.get.
			return this.getOnlyCustomDataTypes().indexOf(datatype);
		}
		else
		{
			return this.getSystemDataTypes().indexOf(datatype);
		}
	}

	private int datatype_lookup(YaJe_DataType datatype)
	{
		return datatype_lookup(datatype,0);
	}

	private int datatype_lookup(String datatypename)
	{
		return datatype_lookup(new YaJe_DataType(datatypename));
	}

	private int datatype_lookup(String datatypename, int mode)
	{
		return datatype_lookup(new YaJe_DataType(datatypename),mode);
	}

	private int operation_lookup(YaJe_Operation opx)
	{
		return _managedOperations.indexOf(opx);
	}

	private int operation_lookup(String operationName)
	{
		return operation_lookup(new YaJe_Operation(operationName));
	}

	public YaJe_YJDDL buildYJDDL()
	{
		YaJe_YJDDL yjddl = new YaJe_YJDDL();
		// System types are left out because init registers them again when the document is loaded.
		// The operations are passed as the live internal list.
		yjddl.setDatatypes(this.getOnlyCustomDataTypes());
		yjddl.setOperations(this.getManagedOperations());
		return yjddl;
	}
	
	public void addDataFromYJDDL(YaJe_YJDDL yjddl) throws Exception
	{
		// Types are added in document order, so a type must appear after any custom type its
		// fields use. A failure stops the loop and leaves the earlier entries registered.
		for ( YaJe_DataType dt : yjddl.getDatatypes() )
		{
			addDataType(dt);
		}
		for ( YaJe_Operation op : yjddl.getOperations() )
		{
			addOperation(op);
		}
	}
	
	public List<String> getAllNamespaces()
	{
		// The map keys remove duplicate namespaces, and a null namespace can appear as one entry.
		// The order of the result follows HashMap and is not defined.
		Map<String,String> x = new HashMap<String,String>();
		for ( YaJe_Operation op : _managedOperations )
		{
			if ( ! x.containsKey(op.get_namespace()) )
			{
				x.put(op.get_namespace(), op.get_namespace());
			}
		}
		List<String> x2 = new ArrayList<String>();
		for ( String nqm : x.keySet() )
		{
			x2.add(nqm);
		}
		return x2;
	}
	
	public List<YaJe_Operation> getOperationsByNamespace(String namespace)
	{
		List<YaJe_Operation> cloneList = new ArrayList<YaJe_Operation>();
		// A null argument selects operations that have no namespace. Both branches return a new
		// list.
		if ( namespace != null )
		{
			for ( YaJe_Operation singop : _managedOperations )
			{
				if ( namespace.equals(singop.get_namespace()) )
				{
					cloneList.add(singop);
				}
			}
			return cloneList;
		}
		else
		{
			for ( YaJe_Operation singop : this._managedOperations )
			{
				if ( singop.get_namespace() == null ) { cloneList.add(singop); }
			}
			return cloneList;
		}
	}
	
	
}
