/*
 * Holds one method for ClassComposer to write: the signature, the body rows, annotations and doc
 * lines. For a class, the rows are written one per line inside braces, and each row gets a
 * semicolon unless it already ends in ";", "{" or "}" or starts with "@" or a comment. For an
 * interface, the body is dropped.
 */
package org.quarovo.tools;

import java.util.ArrayList;
import java.util.List;

class MethodComposer {
	
	private String method_signature;
	private List<String> code;
	private List<String> annotations;
	private List<String> documentationStrings = new ArrayList<String>();
	
	
	
	/**
	 * Both lists start empty so that addCodeRow and addAnnotation work at once, with no setter
	 * call needed first.
	 */
	public MethodComposer(){
		this.code=new ArrayList<String>();
		this.annotations= new ArrayList<String>();
	}
	
	public void addAnnotation(String annot){
		annotations.add(annot);
	}
	
	public void addCodeRow(String row){
		this.code.add(row);
	}

	public String getMethod_signature() {
		return method_signature;
	}

	public void setMethod_signature(String methodSignature) {
		method_signature = methodSignature;
	}

	public List<String> getCode() {
		return code;
	}

	public void setCode(List<String> code) {
		this.code = code;
	}

	public List<String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(List<String> annotations) {
		this.annotations = annotations;
	}

	public List<String> getDocStrings() {
		return documentationStrings;
	}

	public void addDocString(String s) {
		String[] parts=s.split("\\n");
		for (String part:parts)
			documentationStrings.add(part);
	}
	
	

}
