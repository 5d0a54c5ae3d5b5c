/*
 * Describes a named data type as a name, an optional dotted namespace, a docstring and an ordered
 * list of YaJe_Field entries, with fields keyed by name. Constructors either split a dotted full
 * name or take the name and namespace separately. The add, delete and get methods all find fields
 * through YaJe_Field.equals, which compares names only. Equality and hashing use the name and
 * namespace, not the fields.
 */
package org.quarovo.lib.dd;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

@DataType
public class YaJe_DataType {

	
	@Field
	protected String _dtname;
	@Field
	protected List<YaJe_Field>	_fields;

	@Field
	protected String _namespace;

	@Field
	protected String _docstring;

	public String get_namespace() {
		return _namespace;
	}

	public void set_namespace(String namespace) {
		_namespace = namespace;
	}
	
	public String getNamespace() {
		return get_namespace();
	}

	public void setNamespace(String namespace) {
		this._namespace = namespace;
	}
	
	
	public YaJe_DataType() {
	}

	/**
	 * The field list starts empty here, so addField can be called right away.
	 */
	public YaJe_DataType(String nameOrFullname) {
		decomposeName(nameOrFullname);
		_fields = new ArrayList<YaJe_Field>();
	}
	
	/**
	 * Splits at the last dot: "a.b.Person" gives namespace "a.b" and name "Person", while "Person"
	 * gives a null namespace. A null argument leaves both values untouched.
	 */
	private void decomposeName(String aName) {
		if(aName == null) return;
		int idx = aName.lastIndexOf(".");
		if (idx >= 0) {
			_namespace = aName.substring(0, idx);
			_dtname = aName.substring(idx + 1);
		}else{
			_namespace = null;
			_dtname = aName;
		}
	}

	/**
	 * Leaves the field list null, so set_fields must run before addField, deleteField or getField.
	 */
	public YaJe_DataType(String name, String namespace) {
		_dtname = name;
		_namespace = namespace;
	}

	public YaJe_DataType(String nameOrFullname, YaJe_Field[] yf) {
		decomposeName(nameOrFullname);
		_fields = new ArrayList<YaJe_Field>();
		for(YaJe_Field singular : yf) {
			_fields.add(singular);
		}
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so later changes through either reference
	 * show up in both.
	 */
	public YaJe_DataType(String nameOrFullname, List<YaJe_Field> yf) {
		decomposeName(nameOrFullname);
		_fields = yf;
	}

	public YaJe_DataType(String name, List<YaJe_Field> yf, String namespace) {
		_dtname = name;
		_fields = yf;
		_namespace = namespace;

	}

	/**
	 * Copies the array's entries into a new list; a null array throws in the loop.
	 */
	public YaJe_DataType(String name, YaJe_Field[] yf, String namespace) {
		_dtname = name;
		_fields = new ArrayList<YaJe_Field>();
		for(YaJe_Field singular : yf) {
			_fields.add(singular);
		}

		_namespace = namespace;
	}

	public String get_dtname() {
		return _dtname;
	}

	public void set_dtname(String dtname) {
		this._dtname = dtname;
	}

	public String getDataTypeName() {
		return get_dtname();
	}

	public List<YaJe_Field> get_fields() {
		return _fields;
	}

	public void set_fields(List<YaJe_Field> fields) {
		_fields = fields;
	}

	/**
	 * Removing first means a field with the same name is replaced, and the new one lands at the
	 * end of the list.
	 */
	public void addField(YaJe_Field afield) {
		deleteField(afield);
		_fields.add(afield);
	}

	public void addField(String name) {
		deleteField(name);
		_fields.add(new YaJe_Field(name));

	}

	public void addField(String name, String type) {
		deleteField(name);
		_fields.add(new YaJe_Field(name, type));

	}

	public void addField(String name, String type, int adt) {
		deleteField(name);
		_fields.add(new YaJe_Field(name, type, adt));

	}

	public void deleteField(String fieldname) {
		_fields.remove(new YaJe_Field(fieldname));
	}

	public void deleteField(YaJe_Field yf) {
		_fields.remove(yf);
	}

	public List<YaJe_Field> getFields() {
		return get_fields();
	}

	/**
	 * Builds a probe field that carries only the name, since the lookup compares names alone.
	 */
	public YaJe_Field getField(final String name) {
		return getField(new YaJe_Field(name));
	}

	public YaJe_Field getField(final YaJe_Field af) {
		int x = field_lookup(af);
		return (x >= 0) ? _fields.get(x) : null;
	}

	private int field_lookup(YaJe_Field af) {
		return _fields.indexOf(af);
	}
	
	/**
	 * Equal only when this name is non-null, the names match, and the namespaces are both null or
	 * equal. A type with a null name is not even equal to itself.
	 */
	public boolean equals(Object obj) {
		if( (obj instanceof YaJe_DataType) == false || obj == null) 
			return false;
		if(_dtname != null) {
			if(_namespace == null) {
				if(_dtname.equals(((YaJe_DataType) obj).getDataTypeName()) && ((YaJe_DataType) obj).getNamespace() == null) {
					return true;
				}else{
					return false;
				}
			} else {
				if(_dtname.equals(((YaJe_DataType) obj).getDataTypeName()) && _namespace.equals(((YaJe_DataType) obj).getNamespace())) {
					return true;
				}else{
					return false;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * Hashes the same two values that equals compares.
	 */
	public int hashCode() {
		return Objects.hash(_dtname, _namespace);
	}

	public String get_docstring() {
		return _docstring;
	}

	public void set_docstring(String docstring) {
		_docstring = docstring;
	}
	
	
}
