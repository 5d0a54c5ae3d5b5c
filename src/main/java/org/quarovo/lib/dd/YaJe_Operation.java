/*
 * Describes a callable operation as a name, an optional dotted namespace, an ordered parameter
 * list, an optional return field and a docstring. Every constructor goes through one of the two
 * init methods, so the parameter list is never null after construction, and a name given without a
 * namespace is split at its last dot. Parameters are managed by name, like the fields of
 * YaJe_DataType. The namespace can be split further into a package part and an interface part.
 * Equality and hashing use the name and namespace only.
 */
package org.quarovo.lib.dd;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

@DataType
public class YaJe_Operation {

	@Field
	protected String _operationName;

	@Field
	protected List<YaJe_Field> _params;

	@Field
	protected YaJe_Field _returnParam;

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
		return _namespace;
	}
	
	public void setNamespace(String namespace) {
		_namespace = namespace;
	}
	
	public YaJe_Operation() {

		init(null, (List<YaJe_Field>)null, null, null);
		
	}
	
	public YaJe_Operation(String opnameOrFullname) {
		
		init(opnameOrFullname, (List<YaJe_Field>)null, null, null);
		
	}
	
	public YaJe_Operation(String opname, String namespace) {

		init(opname, (List<YaJe_Field>)null, null, namespace);
		
	}
	
	public YaJe_Operation(String opname, List<YaJe_Field> a, String namespace) {
		init(opname, a, null, namespace);
	}

	public YaJe_Operation(String opnameOrFullname, List<YaJe_Field> a) {
		init(opnameOrFullname, a, null, null);
	}

	public YaJe_Operation(String opnameOrFullname, List<YaJe_Field> a, YaJe_Field returnType) {
		init(opnameOrFullname, a, returnType, null);
	}

	public YaJe_Operation(String opname, List<YaJe_Field> a, YaJe_Field returnType, String namespace) {
		init(opname, a, returnType, namespace);
	}

	public YaJe_Operation(String opnameOrFullname, YaJe_Field[] fields) {
		init(opnameOrFullname, fields, null, null);
	}

	public YaJe_Operation(String opname, YaJe_Field[] fields, String namespace) {
		init(opname, fields, null, namespace);
	}

	public YaJe_Operation(String opnameOrFullname, YaJe_Field[] fields, YaJe_Field returnType) {
		init(opnameOrFullname, fields, returnType, null);
	}

	public YaJe_Operation(String opname, YaJe_Field[] fields, YaJe_Field returnType, String namespace) {
		init(opname, fields, returnType, namespace);
	}

	
	/**
	 * A non-null namespace wins, and the name is taken as given even if it contains dots. With a
	 * null namespace, "svc.Users.find" becomes namespace "svc.Users" and name "find". A null list
	 * is replaced with a new empty one, while a non-null list is kept by reference.
	 */
	private void init(String nameOrFullname, List<YaJe_Field> params, YaJe_Field returnParam, String namespace) {
		if(namespace == null) {
			decomposeName(nameOrFullname);
		} else{
			_operationName = nameOrFullname;
			_namespace = namespace;
		}
		if(params != null) {
			_params = params;
		} else{
			_params = new ArrayList<YaJe_Field>();
		}
		_returnParam = returnParam;
	}

	/**
	 * The array's entries are copied into a fresh list, and a null or empty array gives an empty
	 * list.
	 */
	private void init(String name, YaJe_Field[] params, YaJe_Field returnParam, String namespace) {
		List<YaJe_Field> nuparams = new ArrayList<YaJe_Field>();
		if(params != null && params.length > 0){
			for(YaJe_Field field : params) {
				nuparams.add(field);
			}
		}
		init(name, nuparams, returnParam, namespace);
	}


	public String get_operationName() {
		return _operationName;
	}

	public void set_operationName(String operationName) {
		_operationName = operationName;
	}


	public List<YaJe_Field> get_params() {
		return _params;
	}

	public void set_params(List<YaJe_Field> params) {
		_params = params;
	}

	public YaJe_Field get_returnParam() {
		return _returnParam;
	}

	public void set_returnParam(YaJe_Field returnParam) {
		_returnParam = returnParam;
	}

	public String getOperationName() {
		return get_operationName();
	}

	public List<YaJe_Field> getParams() {
		return get_params();
	}

	/**
	 * A null name returns early and leaves the name and namespace as they were; after the
	 * no-argument constructor, that means both stay null.
	 */
	private void decomposeName(String aName) {
		if(aName == null) return;
		int idx = aName.lastIndexOf(".");
		if (idx >= 0) {
			_namespace = aName.substring(0, idx);
			_operationName = aName.substring(idx + 1);
		}else{
			_namespace = null;
			_operationName = aName;
		}
	}

	/**
	 * Deleting first means a parameter with the same name is replaced and the new one goes to the
	 * end, which keeps names unique in the list.
	 */
	public void addParam(YaJe_Field aparam) {
		deleteParam(aparam);
		_params.add(aparam);
	}

	public void addParam(String name) {
		deleteParam(name);
		_params.add(new YaJe_Field(name));

	}

	public void addParam(String name, String type) {
		deleteParam(name);
		_params.add(new YaJe_Field(name, type));

	}

	public void addParam(String name, String type, int adt) {
		deleteParam(name);
		_params.add(new YaJe_Field(name, type, adt));

	}

	public void deleteParam(String fieldname) {
		_params.remove(new YaJe_Field(fieldname));
	}

	public void deleteParam(YaJe_Field yf) {
		_params.remove(yf);
	}

	/**
	 * The probe field carries only the name because parameter lookup compares names alone.
	 */
	public YaJe_Field getParam(String name) {
		return getParam(new YaJe_Field(name));
	}

	public YaJe_Field getParam(YaJe_Field af) {
		int x = param_lookup(af);
		return (x >= 0) ? _params.get(x) : null;
	}

	private int param_lookup(YaJe_Field af) {
		return _params.indexOf(af);
	}

	public void setReturnParam(YaJe_Field aparam) {
		_returnParam = aparam;
	}

	/**
	 * The return field gets a null name, which its getName later turns into "string".
	 */
	public void setReturnParam(String type) {
		setReturnParam(new YaJe_Field(null, type));
	}

	public void setReturnParam(String type, int adt) {
		setReturnParam(new YaJe_Field(null, type, adt));
	}

	/**
	 * Null and empty namespaces both drop the prefix. Namespace "svc.Users" with name "find" gives
	 * "svc.Users.find", while an empty namespace gives just "find".
	 */
	public String getFullname() {
		if(_namespace != null && !_namespace.equals("")) {
			return _namespace + "." + _operationName;
		}
		return _operationName;
	}


	/**
	 * Takes the part after the last dot: "com.acme.Users" gives "Users", and "Users" gives
	 * "Users". Because the test is idx > 0, a namespace whose only dot is its first character,
	 * such as ".Users", comes back whole.
	 */
	public String deduceInterfaceFromNamespace() {
		if(_namespace != null && !_namespace.equals("")) {
			int idx = _namespace.lastIndexOf(".");
			if(idx > 0) {
				return _namespace.substring(idx + 1);
			}else{
				return _namespace;
			}
		}else{
			return null;
		}
	}

	/**
	 * Takes the part before the last dot, so "com.acme.Users" gives "com.acme". A namespace with
	 * no dot after its first character, or a null or empty one, gives null.
	 */
	public String deducePackageFromNamespace() {
		if(_namespace != null && !_namespace.equals("")) {
			int idx = _namespace.lastIndexOf(".");
			if(idx > 0) {
				return _namespace.substring(0, idx);
			}else{
				return null;
			}
		}else{
			return null;
		}
	}
	
	/**
	 * Wraps the string in a throwaway operation so that the same splitting rules apply to any
	 * namespace string.
	 */
	public static String deducePackageForString(String x) {
		YaJe_Operation myop = new YaJe_Operation();
		myop.set_namespace(x);
		return myop.deducePackageFromNamespace();
	}

	public static String deduceInterfaceForString(String x) {
		YaJe_Operation myop = new YaJe_Operation();
		myop.set_namespace(x);
		return myop.deduceInterfaceFromNamespace();
	}

	/**
	 * Follows the same rules as YaJe_DataType.equals: a null operation name never equals anything,
	 * and the namespaces must be both null or equal.
	 */
	public boolean equals(Object obj) {
		if( (obj instanceof YaJe_Operation) == false || obj == null) 
			return false;
		if(_operationName != null) {
			if(_namespace == null) {
				if(_operationName.equals(((YaJe_Operation) obj).getOperationName()) && ((YaJe_Operation) obj).getNamespace() == null) {
					return true;
				}else{
					return false;
				}
			} else {
				if(_operationName.equals(((YaJe_Operation) obj).getOperationName()) && _namespace.equals(((YaJe_Operation) obj).getNamespace())) {
					return true;
				}else{
					return false;
				}
			}
		} else {
			return false;
		}
	}

	public int hashCode() {
		return Objects.hash(_operationName, _namespace);
	}
	
	/**
	 * Requires an exact, case-sensitive match on one of the two reserved namespaces; a null
	 * namespace gives false.
	 */
	public boolean isSystemCall() {
		return "system".equals(_namespace) || "yaje".equals(_namespace);
	}

	public String get_docstring() {
		return _docstring;
	}

	public void set_docstring(String docstring) {
		_docstring = docstring;
	}
}
