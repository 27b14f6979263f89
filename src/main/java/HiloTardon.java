// Descripción del hilo:
//
// Cuando están todos conectados, si pasa el tiempo t sin que se reinicie (reiniciar = true),
//	avisa a todos con JLENTO del jugador que está tardando: el de turno, o al validar,
//	el único que queda por validar. Luego espera a que se reinicie.
//
final public class HiloTardon implements Runnable {


	private Thread hilo = null;
	boolean parar = false;
	static boolean reiniciar = true;


	// Constantes  

	private final int t = 150000;

	private long tUltCogida = System.currentTimeMillis();


	// Constructor

	public HiloTardon() {
		start();
	}															// constructor


	// Métodos
	
	public void start() {
		hilo = new Thread(this);
		hilo.start();
	}															// de start


	// Thread run
	
	public void run() {

		while(!Conti.finPartida && !parar) {

			// Esperar a que estén todos conectados
			
			while(Servidor.nJugConectados != Inicio.nJug && !Conti.finPartida && !parar)
				f.esperar(1000);

			// This waits up to t = 150000 ms (2.5 min) since the last reset, checking once a
			// second. A reset clears every tardon flag and ends the wait early.
			while(System.currentTimeMillis() - tUltCogida < t) {
				
				if(!reiniciar)
					f.esperar(1000);
				else {
					for(int i=0; i<Inicio.nJug; i++)
						Servidor.tardon[i] = false;
					break;
				}
			}



			// Intentar pillar al jugador tardón

			if (	Servidor.nJugConectados == Inicio.nJug &&
					!reiniciar &&
					!Conti.finPartida &&
					!parar) {

				// Outside validation, the player whose turn it is gets flagged.
				if(!Servidor.validando) {

					if(Conti.enJuego) {
						f.enviarTodos("JLENTO" + Servidor.turno);
						Servidor.tardon[Servidor.turno] = true;
					}
				}	
				else { // validando
					// During validation, a player is named only when exactly one has not
					// validated, so the placeholder 5 is never sent.
					int aux = 0, idLento = 5;

					for(int i=0; i<Inicio.nJug; i++)
						if(!Servidor.valida[i]) {
							aux++;
							idLento = i;
						}

					if(aux==1 && Conti.enJuego) {
						f.enviarTodos("JLENTO" + idLento);
						Servidor.tardon[idLento] = true;
					}
				}	// else

				// Esperar a terminar el turno

				while(!reiniciar && !Conti.finPartida && !parar)
					f.esperar(1000);
			}
			// The flag is consumed and the timer restarts, whether or not anyone was flagged.
			reiniciar = false;
			tUltCogida = System.currentTimeMillis();
		}
	}		// de run

}	// clase
