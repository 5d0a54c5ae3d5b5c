/*
 * Holds one field for ClassComposer to write: the declaration text and the annotation lines placed
 * above it. The declaration usually carries no semicolon, because ClassComposer's line writer adds
 * one unless the text already ends in ";", "{" or "}".
 */
package org.quarovo.tools;

import java.util.ArrayList;
import java.util.List;

//classe che descrive un campo!
class FieldComposer {
	private String field_declaration;

	public String getField_declaration() {
		return field_declaration;
	}

	public void setField_declaration(String fieldDeclaration) {
		field_declaration = fieldDeclaration;
	}

	public List<String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(List<String> annotations) {
		this.annotations = annotations;
	}

	private List<String> annotations;
	private List<String> documentationStrings = new ArrayList<String>();
	

	public List<String> getDocStrings() {
		return documentationStrings;
	}

	/**
	 * Each line of the text becomes a separate entry, so "a\nb" adds two entries, "a" and "b".
	 */
	public void addDocString(String s) {
		String[] parts=s.split("\\n");
		for (String part:parts)
			documentationStrings.add(part);
	}

	
	public FieldComposer(){
		this.annotations = new ArrayList<String>();
	}
	
	public void addAnnotation(String annot){
		annotations.add(annot);
	}
}
