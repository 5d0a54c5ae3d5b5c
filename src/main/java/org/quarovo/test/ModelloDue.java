/*
 * Data type holding a description and a list of ModelloUno. @DataType and @Field mark the class
 * and both fields for the data definition that ServerTest registers.
 */
package org.quarovo.test;

import java.util.List;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

@DataType
public class ModelloDue {
	@Field
	private List<ModelloUno> modelliUno;
	@Field
	private String           descrizione;

	public List<ModelloUno> getModelliUno() {
		return(modelliUno);
	}

	public void setModelliUno(List<ModelloUno> modelliUno) {
		this.modelliUno=modelliUno;
	}

	public String getDescrizione() {
		return(descrizione);
	}

	public void setDescrizione(String descrizione) {
		this.descrizione=descrizione;
	}
	
	
}
