/*
 * Describes one field, parameter or return value as a name, a type string, an array flag adt and a
 * docstring. A type string is either one of the primitive names from YaJe_PrimitiveFieldTypes or a
 * possibly dotted type name, which the getters split at its last dot. Equality compares names
 * only, and the owning lists rely on that to find, replace and remove entries.
 */
package org.quarovo.lib.dd;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

@DataType
public class YaJe_Field implements YaJe_PrimitiveFieldTypes
{

	
	public final static String DEFAULT_FIELD_TYPE = "string";
	public final static int DEFAULT_FIELD_ADT = 0;
	@Field
	protected String name;
	@Field
	protected String type;
	@Field
	protected int adt;
	@Field
	protected String _docstring;
	
	
	public String get_docstring() {
		return _docstring;
	}

	public void set_docstring(String docstring) {
		this._docstring = docstring;
	}

	
	
	
	

	public YaJe_Field() {
		init(null, null, DEFAULT_FIELD_ADT);
	}
	
	public YaJe_Field(YaJe_Field yf) {
		this.name = yf.name;
		this.type = yf.type;
		this.adt = yf.adt;
	}

	public YaJe_Field(String aname) {
		init(aname, null, DEFAULT_FIELD_ADT);
	}

	public YaJe_Field(String aname, String atype) {

		init(aname, atype, DEFAULT_FIELD_ADT);
	}

	public YaJe_Field(String aname, String atype, int aadt) {
		init(aname, atype, aadt);
	}

	/**
	 * Null arguments leave name and type unset, so a type that is not passed in stays null rather
	 * than becoming DEFAULT_FIELD_TYPE.
	 */
	private void init(String aname, String atype, int aadt) {
		if (aname != null)
			this.name = aname;
		if (atype != null)
			this.type = atype;
		// adt is 1 for an array of the type, 0 otherwise
		this.adt = (aadt == 1) ? 1 : 0;
	}

	/**
	 * A null name is replaced with "string" and stored, so this getter changes the object.
	 */
	public String getName()
	{
		if(name == null) {
			name = "string";
		}
		return name;
	}
	public void setName(String name)
	{
		this.name = name;
	}
	public String getType()
	{
		return type;
	}
	
	public void setType(String type)
	{
		this.type = type;
	}
	public int getAdt()
	{
		return adt;
	}
	/**
	 * Stores the value as given, but isArray still treats only 1 as an array.
	 */
	public void setAdt(int adt)
	{
		this.adt = adt;
	}
	
	public boolean isArray() {
		if(adt == 1)
			return true;
		return false;
		
	}
	
	/**
	 * The whole type must match one primitive name exactly and case-sensitively: "int" matches,
	 * but "Int" and "int[]" do not.
	 */
	public boolean isPrimitiveType() {
		if(type == null) return false;
		return type
				.matches("^" + YAJE_PRIMITIVE_TYPES_MATCH + "$");  
	}

	/**
	 * Needs a non-null type. "com.x.Point" gives "Point" here and "com.x" from getTypeNamespace;
	 * "Point" gives itself here and null there.
	 */
	public String getTypeSimpleName() {
		int idx = type.lastIndexOf(".");
		if (idx >= 0) {
			return type.substring(idx + 1);
		}else{
			return type;
		}		
	}

	public String getTypeNamespace() {
		int idx = type.lastIndexOf(".");
		if (idx >= 0) {
			return type.substring(0, idx);
		}else{
			return null;
		}		
	}
	
	/**
	 * A field whose own name is null equals nothing. Otherwise the other field's name is read
	 * through getName, so a null name there becomes "string" before the comparison.
	 */
	public boolean equals(Object obj) {
		if( (obj instanceof YaJe_Field) == false || obj == null) 
			return false;
		if(name != null) {
			return (name.equals(((YaJe_Field) obj).getName()));
		}
		return false;
	}
}
