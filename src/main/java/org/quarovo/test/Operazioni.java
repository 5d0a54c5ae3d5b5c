/*
 * Service interface whose three @Operation methods are registered by ServerTest and backed there
 * by ImplementazioneOperazioni.
 */
package org.quarovo.test;

import java.util.List;

import org.quarovo.lib.dd.annotations.Operation;
import org.quarovo.lib.dd.annotations.YaJeService;

@YaJeService
public interface Operazioni {
	
	@Operation
	public ModelloUno getModelloUnoByCognome(String cognome);
	
	@Operation
	public List<ModelloDue> getModelliDue();
	
	@Operation
	public boolean saveModelloDue(ModelloDue modello);
	
}
