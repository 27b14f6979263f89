import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class Servidor implements Runnable {

	static ServerSocket serverSocket;
	static Socket s;

	static HiloServidor hiloServ;
	static HiloConex hiloConex[];
	static HiloJugador hiloJug[];
	static HiloActualizarBD hiloActualizarBD;

	static boolean servidorPreparado;

	static boolean conectando[];
	static boolean esperando[];
	
	static int nJugConectando, nJugConectados, nInterfacesCargados;
	static boolean interfazCargado[];

	static boolean reincorp;
	static int mAband[];
	static long tAband[];
	static boolean tardon[];  // para abandonar inmediatamente al jugador si ha llegado tarde a la partida
	static int idAband;

	static ArrayList<HiloInvitado> listaInv;

	static String entradaServ[];
	static final int tEspera = 1000;  // ms
	static HiloRecibir hiloRecibir[];
	static HiloTemporizador[] hiloTempo;
	static boolean jugLento[];
	static int contadorServLento;

	// Para el buffer que nos permite recibir mensajes aunque los anteriores no hayan sido comprobados
	static Queue <String> bufferEntrada[];
	static boolean bufferOcupado[];

	// parametros del juego
	static int mano, ronda;
	static Mazo mazo;
	static ConjuntoCartas tuMano[];
	static Carta pozo1, pozo2;
	static private Carta carta;
	static String nombre[], avatar[];
	static int id = 0, primero, turno;

	static boolean partidaIniciada, finJuego;

	static Carta bajadas[][], bajadasVal[][];

	static int validan, idValidando;
	static boolean validando, anularBajada;
	static boolean tocaSoltar[], bajado[], menos10[], valida[];

	static boolean quiereContra[];  // indica si el jugador i quiere robar de contra
	static HiloRContra hiloRContra;
	static boolean robableContra, quierenRobarC;
	static boolean hiloRContraOn;  // para que no se arranque dos veces

	static int idGanador;

	static int  nMenos10[];  // cuenta el número de menos10 del jugador i
	
	/**
	 * This decides whether anyone asked to steal from the pile. It only acts while robableContra
	 * is still set, and then it hands the steal to a single player.
	 */
	static void comprobarRobarDeContra() {
		int idRobar = 0;
		quierenRobarC = false;
		for (int i=0; i<Inicio.nJug; i++) {  // comprueba si hay algún jugador que quiere robar de contra
			if (quiereContra[i]) {
				quierenRobarC = true;
			}
		} // for (int i=0; i<Inicio.nJug; i++)  // comprueba si hay algún jugador que quiere robar de contra
		if (quierenRobarC && robableContra) {
			// This is cleared before robbing, so several players touching the pile in the same
			// round still trigger only one steal.
			robableContra = false; // Así sólo entraría una vez (en caso de que hubieran tocado el pozo varios)
			// The scan starts at the player whose turn it is and wraps past the end, so the
			// earliest player in turn order wins. For example, with nJug = 4 and turno = 2, the
			// order checked is 2, 3, 0, 1.
			for (int i=turno; i<Inicio.nJug+turno; i++) {  // el que va antes en el turno tiene prioridad sobre el resto
				idRobar = i;
				if (i >= Inicio.nJug) {
					idRobar -= Inicio.nJug;
				}
				if (quiereContra[idRobar]) {
					break;
				}
			}
			robarDeContra(idRobar);
		} // if (quierenRobarC && robableContra)
	} // void comprobarRobarDeContra()

	/**
	 * This clears every request first, so the steal is granted only once. The robbing player
	 * receives a new card from the deck plus the top of the pile.
	 */
	static void robarDeContra(int idRobar) {  // robarDeContra
		for (int i=0; i<Inicio.nJug; i++) {
			quiereContra[i] = false;  // ya le he concedido el derecho a robar de contra al jugador idRobar
		} // for (int i=0; i<Inicio.nJug; i++)
		// The order matters here. The message carries pozo2 before it is moved, and pozo1 goes
		// into the hand before it is overwritten by pozo2.
		carta = Mazo.repartir();  // "mazo.repartir()" o "Mazo.repartir()" es lo mismo, porque es un MÉTODO ESTÁTICO
		f.enviarTodos("CONTRA"+Carta.code(carta)+""+idRobar+""+Carta.code(pozo2));
		tuMano[idRobar].insertarIni(carta);
		tuMano[idRobar].insertarIni(pozo1);
		// Pasa la segunda carta del pozo a ser la primera
		pozo1 = pozo2;
		pozo2 = null;
	} // void robarDeContra

	/**
	 * Each player's card count is written as two digits. A negative count becomes "00", because
	 * the "< 10" branch adds one zero and the "< 0" branch adds another.
	 */
	static String estadoMesa() {  // Números de cartas de cada jugador, con dos dígitos cada uno
		String estado = "";
		for (int i=0; i<Inicio.nJug; i++) {
			if (tuMano[i].nCartas < 10) {
				estado += "0";
			}
			if (tuMano[i].nCartas < 0) {  // desconocido
				estado += "0";  // es como si tuviera 0 cartas
			} else {
				estado += tuMano[i].nCartas;
			}
			// Ejem: un jugador con 15 cartas aparecerá como "15", uno con 5 como "05", etc.
			// Si estado = "1505", es porque hay dos jugadores, uno se quedó con 15 y otro con 5
		} // for (int i=0; i<Inicio.nJug; i++)
		return estado;
	} // String estadoMesa

	/**
	 * Both counters go down here, while jugReinc only raises nJugConectados back up. tAband holds
	 * the moment of leaving, so a nonzero tAband means the player is absent.
	 */
	static void jugAband(int id, int motivo) {
		nJugConectados--;
		nJugConectando--;
		mAband[id] = motivo;
		tAband[id] = System.currentTimeMillis();
		interfazCargado[id] = false;
	}

	static void jugReinc(int id) {
		tAband[id] = 0;
		mAband[id] = 0;
		nJugConectados++;

	}

	/**
	 * Players who arrived late come first and are marked with motivo 3. After that the earliest
	 * absentee wins. The value 5 is kept for "ningún jugador", as set in run().
	 */
	static int quienAband() {  // quien abandona la partida por ausencia
		if (mano == 7) {
			return 5;
		}
		idAband = 5;
		for (int i=0; i<Inicio.nJug; i++) {  // Si han llegado tarde, expulsar un jugador
			if (tardon[i]) {
				// mAband = 3: abandono por haber llegado a la partida tarde
				mAband[i] = 3;
				return i;
			}
		}
		// prioridad por orden de ausencia: el primer ausente es el que tiene el menor tAband[]
		int sumaDifs = 0;
		if (nJugConectados < Inicio.nJug) {
			// Buscar menor tiempo (el 1er ausente es el que tiene el menor)
			for (int i=0; i<Inicio.nJug; i++) {
				// A tAband of 0 means the player never left, so the search starts at the first
				// absent player and then keeps the one with the smallest timestamp.
				if (tAband[i] != 0) {
					idAband = i;
					break;
				}
			}
			for (int i=idAband+1; i<Inicio.nJug; i++) {
				if (tAband[i] != 0 && tAband[i] < tAband[idAband]) {
					idAband = i;
				}
			}
		}
		if ((!Inicio.cliente && !Inicio.soloServ && nJugConectados == 1 && Inicio.nJug > 2)
			|| (Inicio.soloServ && nJugConectados == 0)
			|| (Inicio.soloServ && nJugConectados == Inicio.nJug)) {
			// sumaDifs: suma de las diferencias de los tiempos de abandono (computando que el primero "le sigue" al último).

			// Para hacer que el primero "siga" al último, extiendo la tabla de tiempos abandono
			// con 2 valores más: tAbandTemp = {... nJug-2, nJug-1, 0, 1}
			long tAbandTemp[] = new long[Inicio.nJug+2];
			// This reads tAband[1], so it needs nJug >= 2. The copy wraps the first two entries
			// after the last one so the differences form a ring.
			System.arraycopy(tAband, 0, tAbandTemp, 0, Inicio.nJug);
			tAbandTemp[Inicio.nJug] = tAband[0];
			tAbandTemp[Inicio.nJug+1] = tAband[1];
			for (int i=2; i<Inicio.nJug+2; i++) {
				// When the neighbour is present (0), the step skips over it and uses the one
				// before. For example, with times {1000, 0, 1500, 1000, 0} the sum adds
				// |1500-1000| and then |1000-1500|.
				if (tAbandTemp[i-1] == 0) {
					// Si (i-1) = 0, esa diferencia no vale. Hay que considerar la diferencia con el anterior al anterior
					sumaDifs += Math.abs(tAbandTemp[i] - tAbandTemp[i-2]);
				} else {
					if (tAbandTemp[i] > 0) {  // sólo si este jugador ha abandonado
						sumaDifs += Math.abs(tAbandTemp[i] - tAbandTemp[i-1]);
					}
				}
			}
			// Departures count as near-simultaneous when the summed gaps stay below 2 s per
			// player, for example under 8000 ms with four players.
			if (sumaDifs < 2000 * Inicio.nJug) {
				// abandonos casi simultáneos
				if (Inicio.soloServ) {
					idAband = 4;
				} else {
					// localizo el id del servidor entre los nombres de los jugadores y lo marco como el "idAband"
					for (int i=0; i<Inicio.nJug; i++) {
						// Every entry whose name equals the server's name is marked with motivo 2,
						// and idAband ends on the last such match.
						if (Inicio.nombreServ.equals(nombre[i])) {
							idAband = i;
							mAband[i] = 2;
						}
					}
				}
			}
		}
		return idAband;
	}

	public Servidor() {
		start();  // start() arranca el hilo que ejecuta run()
	}

	public void start() {
		Thread hilo = null;
		// hilo is local and always null at this point, so every call to start() launches a new
		// thread on run().
		if (hilo == null){
			hilo = new Thread(this);
			hilo.start();
		}
	}

	@Override
	public void run() {
    	try {
    		// definición e instanciación de variables
    		serverSocket = null;
    		hiloServ = null;
    		hiloConex = new HiloConex[Inicio.nJug];
    		hiloJug = new HiloJugador[Inicio.nJug];

    		servidorPreparado = false;

    		conectando = new boolean[Inicio.nJug];
    		esperando = new boolean[Inicio.nJug];
    		mAband = new int[Inicio.nJug];
    		tAband = new long[Inicio.nJug];
    		tardon = new boolean[Inicio.nJug];
    		nJugConectando = 0;
    		nJugConectados = 0;
    		nInterfacesCargados = 0;
    		interfazCargado = new boolean[Inicio.nJug];
    		for (int i=0; i<Inicio.nJug; i++) {
    			conectando[i] = false;
    			esperando[i] = false;
    			interfazCargado[i] = false;

    			mAband[i] = 0;  // sin desconexión, pues acaba de empezar
    			tAband[i] = 0;  // sin desconexión, pues acaba de empezar
    			tardon[i] = false;
    		}
    		reincorp = false;
    		idAband = 5;  // ningún jugador

    		listaInv = new ArrayList<HiloInvitado>();

    		entradaServ = new String[Inicio.nJug];
    		hiloTempo = new HiloTemporizador[Inicio.nJug];
    		// Java cannot create a generic array directly, so a raw Queue array is built and
    		// then cast.
    		bufferEntrada =  (Queue <String>[]) new Queue[Inicio.nJug];
    		bufferOcupado = new boolean[Inicio.nJug];
    		jugLento = new boolean[Inicio.nJug];
    		for (int i=0; i<Inicio.nJug; i++) {
    			entradaServ[i] = "";
    			bufferEntrada[i] = new ConcurrentLinkedQueue <String>(); // la llenan HiloRecibir y HiloConex y la vacía HiloJugador
    			bufferOcupado[i] = false;
    			jugLento[i] = false;
    		}
    		contadorServLento = 0;
    		hiloRecibir = new HiloRecibir[Inicio.nJug];

    		mano = 0;
    		ronda = 0;
    		mazo = new Mazo();
    		tuMano = new ConjuntoCartas[Inicio.nJug];
    		for (int i=0; i<Inicio.nJug; i++) {
    			tuMano[i] = new ConjuntoCartas();
    		}
    		pozo1 = null;
    		pozo2 = null;
    		carta = null;
    		nombre = new String[Inicio.nJug];
    		avatar = new String[Inicio.nJug];
    		for (int i=0; i<Inicio.nJug; i++) {
    			nombre[i] = "";
    			avatar[i] = "";
    		}
    		id = 0;
    		primero = 0;

    		turno = 0;
    		partidaIniciada = false;
    		finJuego = false;

    		bajadas = new Carta[Inicio.nJug][Bajadas.max];
    		bajadasVal = new Carta[Inicio.nJug][Bajadas.max];
    		for (int i=0; i<Inicio.nJug; i++) {
    			for (int j=0; j<Bajadas.max; j++) {
    				bajadas[i][j] = null;
    				bajadasVal[i][j] = null;
    			}
    		}
    		validan = 0;
    		idValidando = 0;
    		validando = false;
    		anularBajada = false;
    		tocaSoltar = new boolean[Inicio.nJug];
    		bajado = new boolean[Inicio.nJug];
    		menos10 = new boolean[Inicio.nJug];
    		valida = new boolean[Inicio.nJug];
    		for (int i=0; i<Inicio.nJug; i++) {
    			tocaSoltar[i] = false;
    			bajado[i] = false;
    			menos10[i] = false;
    			valida[i] = false;
    		}

    		quiereContra = new boolean[Inicio.nJug];
    		for (int i=0; i<Inicio.nJug; i++) {
    			quiereContra[i] = false;
    		}
    		hiloRContra = null;
    		robableContra = false;
    		quierenRobarC = false;
    		hiloRContraOn = false;

    		// idGanador starts at 4, which is a value outside the indices assigned to players.
    		idGanador = 4;

    		nMenos10 = new int[Inicio.nJug];
    		for (int i=0; i<Inicio.nJug; i++) {
    			nMenos10[i] = 0;
    		}
    		/// fin de definiciones

    		// espera a que se cierre el ServerSocket de inicio
    		while (Inicio.serverSocketInicioAbierto) {
    			f.esperar(100);
    		}
    		// se abre el ServerSocket (acepta un nº de puerto como argumento)
    		try {
    			serverSocket = new ServerSocket(23176);
    		}  catch(BindException e) {
    			System.err.println(" >>> BindException en el servidor. No se pudo escuchar el puerto 23176.");
    			// Espera a que esté cargado todo para que se muestre el msj_error en el TextPane (el frm_mensajes_inicio)
    			while (!Inicio.cargadoTodo) {
    				f.esperar(100);
    			}
    			Inicio.formLogin.setVisible(false);
    			Inicio.mensajesInicio.setVisible(true);
    			f.esperar(2000);
    			MensajesInicio.limpiar();
    			// error: se repite un puerto ya en uso
    			// muestra un msj de ERROR, cierra el programa y le da un tiempo al usuario para copiar el msj
    			f.mostrar("<b>" + f.i18n("e6a") + "</b>");
    			f.mostrar("");
    			f.mostrar(f.i18n("e6b"));
    			f.mostrar(f.i18n("e6c"));
    			f.mostrar(f.i18n("e6d"));
    			f.mostrar("");
    			if (Inicio.sonido) {
    				Conti.audioError.play();
    			}
    			f.esperar(500);
    			if (Inicio.sonido) {
    				Conti.audioError.play();
    			}
    			// The 30 s pause leaves the message on screen before exit. The exit codes differ
    			// (-499 for bind, -498 for other I/O) so the two causes can be told apart.
    			f.esperar(30000);
    			System.exit(-499);
    		}  catch(IOException e) {
    			System.err.println(" >>> IOException (" + e.toString() + ") en el servidor. No se pudo escuchar el puerto 23176.");
    			// Espera a que esté cargado todo para que se muestre el msj_error en el TextPane (el frm_mensajes_inicio)
    			while (!Inicio.cargadoTodo) {
    				f.esperar(100);
    			}
    			Inicio.formLogin.setVisible(false);
    			Inicio.mensajesInicio.setVisible(true);
    			MensajesInicio.limpiar();
    			// muestra un msj de ERROR, cierra el programa y le da un tiempo al usuario para copiar el msj
    			f.mostrar("<b>" + f.i18n("e6a") + "</b>");
    			f.mostrar("");
    			f.mostrar(f.i18n("e6b"));
    			f.mostrar(f.i18n("e6c"));
    			f.mostrar(f.i18n("e6d"));
    			f.mostrar("");
    			if (Inicio.sonido) {
    				Conti.audioError.play();
    			}
    			f.esperar(500);
    			if (Inicio.sonido) {
    				Conti.audioError.play();
    			}
    			f.esperar(30000);
    			System.exit(-498);
    		}  catch(Exception e) {
    			throw new RuntimeException(e);
    		}
    		// espera a que el hiloInicio haya terminado de conocer su IP pública
    		while (HiloInicio.IPPublica.equals("")) {
    			f.esperar(100);
    		}
    		Inicio.nombreServ = Inicio.usuario;
    		Inicio.IPServidor = HiloInicio.IPPublica;
   			servidorPreparado = true;  // variable global indicadora que el servidor está preparado

   			if (Inicio.soloServ) {
   				new HiloSoloServ() ;
   			}

   			db.nuevaPartida(Inicio.nombreServ, HiloInicio.IPPublica, Inicio.gKey, Inicio.nJug);
    		hiloActualizarBD = new HiloActualizarBD();

    		// acepta conexiones de jugadores e invitados hasta que se cierre el servidor
    		try {
    			while (!Conti.servidorCerrado) {
    				try {
    					s = serverSocket.accept();  // espera una conexión

    					// The accepted socket is held while every slot has a connection thread but
    					// some are not yet connected. This waits for one of those threads to
    					// finish or be freed.
    					while ((nJugConectando == Inicio.nJug) && (nJugConectados < Inicio.nJug)) {
    						// todos los huecos tienen hilo de conexión pero no todos están conectados
    						f.esperar(tEspera);  // ms
    					}
    					// Once all players are connected, any further connection is handed to
    					// HiloInvitado instead of taking a slot.
    					if (nJugConectados < Inicio.nJug) {
    						nJugConectando++;
    						// asignar al jugador un hilo de conexión en un hueco libre elegido al azar
    						int rnd = (int) (Math.random() * Inicio.nJug);  // devuelve un nº aleatorio, entre 0 y Inicio.nJug-1
    						// se repite hasta dar con un hueco libre
    						while (conectando[rnd]) {
    							rnd = (int) (Math.random() * Inicio.nJug);
    							f.esperar(100);
    						}
    						// The slot is marked before the thread is created, so a later accept
    						// cannot pick the same index.
    						conectando[rnd] = true;
    						hiloConex[rnd] = new HiloConex(s, rnd);  // hiloConex[rnd] estará corriendo en paralelo
    					} else {
    						new HiloInvitado(s);
    					}
    				} catch(SocketTimeoutException e) {
    					System.err.println(" >>> SocketTimeoutException en el servidor ");
    					throw new RuntimeException(e);
    				} catch(IOException e) {
    					throw new RuntimeException(e);
    				}
    	    	}
    		} catch (Exception e) {
    			System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (Servidor, inicio de la partida): " + e);
    			f.mostrar("");
    			f.mostrar("ERROR INESPERADO EN EL SERVIDOR: " + e);
    			f.mostrar("");
    			f.mostrar("Hay que comenzar de nuevo la partida...");
    			// The flags are set before finPartida is reported, so the other loops that watch
    			// them stop. The code waits for finPartidaOK before the thread ends.
    			Conti.servidorCerrado = true;
    			// notifica el fin de la partida
    			Conti.finPartida = true;
    			db.finPartida(e + " (excepción en el inicio del Servidor)");
    			while (!db.finPartidaOK) {
    				f.esperar(100);
    			}
    			return; // ya está anotado el fin: no se repite abajo
    		}
    	} catch (Exception e) {
    		System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (Servidor): " + e);
			f.mostrar("");
			f.mostrar("ERROR INESPERADO: " + e);
			f.mostrar("");
			f.mostrar("Hay que comenzar de nuevo la partida...");
			if (Inicio.sonido) {
				Conti.audioError.play();
			}
			f.esperar(200);
			if (Inicio.sonido) {
				Conti.audioError.play();
			}
			Conti.servidorCerrado = true;
			// notifica el fin de la partida
			Conti.finPartida = true;
			db.finPartida(e + " (excepción en el Servidor)");
			// The same shutdown sequence runs for any failure outside the accept loop, including
			// errors during setup.
			while (!db.finPartidaOK) {
				f.esperar(100);
			}
			throw new RuntimeException(e);
    	}
	} // End run

}  // End Servidor
