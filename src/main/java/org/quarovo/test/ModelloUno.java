package org.quarovo.test;

import org.quarovo.lib.dd.annotations.DataType;
import org.quarovo.lib.dd.annotations.Field;

/**
 * Registered with the data definition in ServerTest before ModelloDue, whose list holds it.
 */
@DataType
public class ModelloUno {
	@Field
	private String cognome;
	@Field
	private String nome;
	@Field
	private int    id;

	public String getCognome() {
		return(cognome);
	}

	public void setCognome(String cognome) {
		this.cognome=cognome;
	}

	public String getNome() {
		return(nome);
	}

	public void setNome(String nome) {
		this.nome=nome;
	}

	public int getId() {
		return(id);
	}

	public void setId(int id) {
		this.id=id;
	}
	
	
}
