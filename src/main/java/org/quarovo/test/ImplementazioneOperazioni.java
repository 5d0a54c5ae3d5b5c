/*
 * Test implementation of Operazioni that returns generated data and saves nothing.
 */
package org.quarovo.test;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImplementazioneOperazioni implements Operazioni {
	private Random rnd=new Random();

	@Override
	public ModelloUno getModelloUnoByCognome(String cognome) {
		ModelloUno u=new ModelloUno();
		u.setCognome(cognome);
		u.setNome("Senza Nome");
		// The id is any random int, so it can be negative, and repeated calls with the same
		// surname give different ids.
		u.setId(rnd.nextInt());
		return (u);
	}
	
	@Override
	public List<ModelloDue> getModelliDue() {
		List<ModelloDue> a=new ArrayList<ModelloDue>();
		// Builds ten items, and item i holds i nested entries, 45 in total. For example, item 3 is
		// described as "ModelloDue numero 3" and holds "ModUno 0" to "ModUno 2", each with surname
		// "Del Modello 3".
		for (int i=0; i<10; i++) {
			ModelloDue due=new ModelloDue();
			due.setDescrizione(new StringBuilder("ModelloDue numero ").append(i).toString());
			List<ModelloUno> moduno=new ArrayList<ModelloUno>();
			for (int j=0; j<i; j++) {
				ModelloUno uno=new ModelloUno();
				uno.setCognome(new StringBuilder("Del Modello ").append(i).toString());
				uno.setNome(new StringBuilder("ModUno ").append(j).toString());
				uno.setId(rnd.nextInt());
				moduno.add(uno);
			}
			due.setModelliUno(moduno);
			a.add(due);
		}
		return (a);
	}

	@Override
	public boolean saveModelloDue(ModelloDue x) {
		// Ignores its argument and always reports success.
		return (true);
	}

}
