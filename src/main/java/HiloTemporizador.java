// Descripción del hilo:
//
// 1.-	Espera a que estén todos conectados.
//
// 2.-	Si no se recibe nada durante un tiempo, envía un ECO al jugador (o al servidor, si id es 4).
//
// 3.-	Si sigue sin respuesta, avisa de que hay jugadores lentos (o de que el servidor es lento).
//
// 4.-	Sólo se enviará el aviso si ha transcurrido un tiempo mínimo tEntreMensajes desde el último.
//
// 5.-	Cuando vuelve a recibirse, avisa de la vuelta.
//
final public class HiloTemporizador implements Runnable {


	private Thread hilo = null;
	boolean parar = false;
	boolean detenerTemp = false;
	boolean detenerTempConti = false;


	// Constantes  

	private int id;
	private final int t1 = 5000;				// 5.000
	private final int t2 = 15000;				// 15.000
	int tEntreMensajes = 0;
	private long tUltMensaje = System.currentTimeMillis();
	long tUltRecepcion = System.currentTimeMillis();
	private boolean servLento = false;
	private boolean ultMsjServLento = false;



	// Constructor
	
	public HiloTemporizador(int i) {

		id = i;
		start();
	}															// constructor


	// Métodos
	
	public void start() {
		hilo = new Thread(this);
		hilo.start();
	}															// de start


	// Thread run
	
	public void run() {


		// Código de inicialización

		// Esperar a que estén todos conectados

		if(id == 4) {
			while(Conti.nCon != Inicio.nJug && !parar)
				f.esperar(100);
		}
		else {
			while(Servidor.nJugConectados != Inicio.nJug && !parar)
				f.esperar(100);
		}

		if(id < 4) {
			tUltRecepcion = System.currentTimeMillis();
			tUltMensaje = System.currentTimeMillis();
		}
		else {
			Conti.tUltRecepcion = System.currentTimeMillis();
			Conti.tUltMensaje = System.currentTimeMillis();
		}


		while(!Conti.finPartida && !parar) {
			
			parar = false;
			
			// Control de conexion Servidor - Jugador

			if(id < 4) {
				
				// Esperar la recepción

				detenerTemp = false;
				// After 3333 ms without reception an ECO is sent and the player is marked slow.
				// The next wait runs until t1 = 5000 ms have passed since the last reception.
				while(System.currentTimeMillis() - tUltRecepcion < 3333) {
					f.esperar(100);
					if(detenerTemp || parar) break;
				}

				if(detenerTemp || Conti.finPartida || parar)
					continue;



				// Enviar ECO al jugador y esperar su recepción

				f.enviar(id, "ECOECO");
				Servidor.jugLento[id] = true;

				while(System.currentTimeMillis() - tUltRecepcion < t1) {
					f.esperar(100);
					if(detenerTemp || parar) break;
				}

				if(detenerTemp || Conti.finPartida || parar)
					continue;



				// Ver si el lento es el servidor (casi todos los jugadores lentos)

				if(Inicio.nJug > 2) {
					servLento = false;
					int aux = 0;

					for(int k = 0; k < Inicio.nJug; k++)
						if (Servidor.jugLento[k])
							aux++;
					if (aux >= Inicio.nJug - 1)
						servLento = true;
				}


				if (servLento) {
					// contadorServLento is shared by all player threads. Only every (nJug - 1)th
					// increment sends the message, so it goes out once rather than once per
					// thread. For example, with nJug = 4 the counts 0, 3 and 6 send it.
					if (Servidor.contadorServLento++ % (Inicio.nJug - 1) == 0)
							f.enviarTodos("mLENT19");
					tUltMensaje = System.currentTimeMillis();
					ultMsjServLento = true;
				}
				else {
					if(System.currentTimeMillis() - tUltMensaje > tEntreMensajes) {
						f.enviarTodos("mLENT1" + id + Servidor.nombre[id].toUpperCase());
						tUltMensaje = System.currentTimeMillis();
						// tEntreMensajes starts at 0, so the first warning is immediate. After
						// that, warnings need a 20 s gap.
						tEntreMensajes = 20000;
						ultMsjServLento = false;
					}
				}



				// Ver si ya ha vuelto

				while(System.currentTimeMillis() - tUltRecepcion < t2) {
					f.esperar(100);
					if(detenerTemp || parar) break;
				}

				if(detenerTemp || Conti.finPartida || parar)
					continue;
				
				
				
				if(ultMsjServLento) {
					if(Servidor.contadorServLento++ % (Inicio.nJug - 1) == 0)
						f.enviarTodos("mLENT29");
					tUltMensaje = System.currentTimeMillis();
				}
				else {
					f.enviarTodos("mLENT2" + id + Servidor.nombre[id].toUpperCase());
					ultMsjServLento = false;
				}
				


				// Esperar a la vuelta

				do {
					f.esperar(100);
				} while(!detenerTemp && !parar);


				// Cuando vuelva

				if(detenerTemp) {
					if(ultMsjServLento)
						f.enviarTodos("mVUELT9");
					else
						f.enviarTodos("mVUELT" + id + Servidor.nombre[id]);
				}
			}												// Del control de conexion Servidor - Jugador

			// Conti del cliente en otro ordenador que no el Servidor

			else {

				detenerTempConti = false;

				// On the client side the thresholds are 5 s before the ECO, 10 s before the delay
				// warning, 20 s before the second notice and 75 s in total.
				while(System.currentTimeMillis() - Conti.tUltRecepcion < 5000) {
					f.esperar(100);
					if(detenerTempConti || parar) break;
				}

				if(detenerTempConti || Conti.finPartida || parar)
					continue;



				// Enviar ECO al servidorCli

					f.enviarContiOut("ECOECO");

				while(System.currentTimeMillis() - Conti.tUltRecepcion < 10000) {
					f.esperar(100);
					if(detenerTempConti || parar) break;
				}

				if(detenerTempConti || Conti.finPartida || parar)
					continue;



				// Avisar de que hay retardos

				if(System.currentTimeMillis() - Conti.tUltMensaje > tEntreMensajes) {
					tEntreMensajes = 20000;
					f.mostrar("<b>" + f.i18n("tJuegoLento") + ".</b>");
					if(Inicio.sonido) Conti.audioAviso.play();
					Conti.tUltMensaje = System.currentTimeMillis();
				}



				// Ver si ya ha vuelto

				while(System.currentTimeMillis() - Conti.tUltRecepcion < 20000) {
					f.esperar(100);
					if(detenerTempConti || parar) break;
				}

				if(detenerTempConti || Conti.finPartida || parar)
					continue;

				f.mostrar("<b>" + f.i18n("tJuegoTarda") + ".</b>");
				if(Inicio.sonido) Conti.audioAviso.play();
				


				// esperar otros 55 seg

				while(System.currentTimeMillis() - Conti.tUltRecepcion < 75000) {
					f.esperar(100);
					if(detenerTempConti || parar) break;
				}

				// After the 75 s wait, only detenerTempConti or parar ends this loop.
				do {
					f.esperar(100);
				} while(!detenerTempConti && !parar);


				if(detenerTempConti) {
					f.mostrar("<b>" + f.i18n("tTuRecup") + ".</b> " + f.i18n("mContinuaPartida") + ".");

					f.mostrar(f.i18n("tSiSigueTardando") + ".");

					if(Inicio.sonido) Conti.audioAviso.play();
				}
			}


		}
	}														// del método run

}															// de la clase HiloTemporizador
