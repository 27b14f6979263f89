/**
 * Runs one validation of a lay-down on its own thread, started by the constructor. id selects the
 * player thread in Servidor.hiloJug whose bajadoEnEsteTurno flag is set.
 */
public final class HiloValidando implements Runnable {
	
	private Thread hilo = null;
	private boolean parar;
	private int id;
	
	public HiloValidando(int identificador) {
		id = identificador;
		start();
	}
	
	// Iniciar el hilo
	public void start() {
		hilo = new Thread(this);
		hilo.start();
		// parar is cleared after the thread starts, so a stop() issued before this line can be
		// overwritten.
		parar = false;
	}

	// Espera a que validen todos los jugadores y, si la bajada no se anula,
	// la confirma: envía que es válida y pasa las bajadas a validadas
	public void run() {
		// Polls every 10 ms until all Inicio.nJug players have validated, or the lay-down is
		// annulled, the server closes, the game ends or stop() is called.
		while(Servidor.validan != Inicio.nJug && !Servidor.anularBajada &&
																!Conti.servidorCerrado && !Conti.finPartida && !parar) {
			f.esperar(10);
		}
		
		if(!Servidor.anularBajada) {
			
			// Es el primero en bajar?
			if(!Servidor.bajado[Servidor.idValidando]) {
				Servidor.hiloJug[id].bajadoEnEsteTurno = true;
			}			
			
			f.enviarTodos("VALIDA" + Servidor.idValidando);
			
			// Copies the whole 45-slot table for every player, including nulls, so bajadasVal
			// mirrors bajadas exactly.
			for(int i=0; i<Inicio.nJug; i++) {
				for(int j=0; j<Bajadas.max; j++) {
					// Las cartas sin validar se quitan de la mano del que valida
					if(Servidor.bajadas[i][j] != null && Servidor.bajadas[i][j].sinValidar) {
						Servidor.tuMano[Servidor.idValidando].extraer(Servidor.bajadas[i][j]);
						Servidor.bajadas[i][j].sinValidar = false;
					}
					// Y se copian las cartas bajadas de todos como validadas
					Servidor.bajadasVal[i][j] = Servidor.bajadas[i][j];
				}
			}
			
			if(!Servidor.bajado[Servidor.idValidando]) {
				Servidor.menos10[Servidor.idValidando] = true;
			}
			else {
				if(!Servidor.menos10[Servidor.idValidando] && !Servidor.hiloJug[id].bajadoEnEsteTurno) {
					Servidor.menos10[Servidor.idValidando] = false;
				}
			}
			
			// Ya bajó
			Servidor.bajado[Servidor.idValidando] = true;

			// Si se queda sin cartas, comprobar el robo, cerrar turno y finalizar
			if(Servidor.tuMano[Servidor.idValidando].nCartas == 0) {
				Servidor.comprobarRobarDeContra();
				Servidor.tocaSoltar[Servidor.idValidando] = false;
				f.enviarTodos("      ");
				Servidor.finJuego = true;
			}
		}
		
		// Reset whether or not the lay-down was confirmed, so the next validation starts clean.
		Servidor.anularBajada = false;
		
		Servidor.validando = false;
	}

	public void stop() {
		hilo = null;
		parar = true;
	}
}
