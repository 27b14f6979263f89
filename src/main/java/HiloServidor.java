// Objetivo: 	Hilo controlador de las manos.
//
// Dependencias:
//
// 	-	utiliza métodos estáticos de las clases f, Servidor, Mazo, Carta y db.
// 	-	los métodos run y start son propios de todos los hilos.
//


final class HiloServidor implements Runnable {

	private Thread hilo;

	/**
	 * These are static, so every instance shares them, and puntosTotal and puntosEnviados are read
	 * from outside this class.
	 */
	private static int aux;
	private static Carta carta;
	private static int[] puntosJuego;
	static int[] puntosTotal;
	static String[] puntosEnviados = new String[7];
	private static String puntos;
	private static String temp;
	private static long tJuego;

	// Constructor

	HiloServidor() {
		start();
	}

	void start() {
		hilo = new Thread(this);
		hilo.start();
	}																// de start








	// Thread run

	public synchronized void run() {

		// Inicialización

		puntosJuego = new int[Inicio.nJug];
		puntosTotal = new int[Inicio.nJug];

		for (int i = 0; i < Inicio.nJug; i++) {
			puntosJuego[i] = 0;
			puntosTotal[i] = 0;
		}

		try {
			// This starts at nJug - 1 so that the first increment below makes player 0 lead the
			// first hand.
			Servidor.primero = Inicio.nJug - 1;

			// Bucle de manos del juego
			while (Servidor.mano != 7 && !Conti.servidorCerrado) {




				// INICIO DE LA MANO

				if(++Servidor.primero == Inicio.nJug)
					Servidor.primero = 0;
				Servidor.turno = Servidor.primero;
				Servidor.finJuego = false;





				// Inicialización de las variables

				for (int i = 0; i < Inicio.nJug; i++) {

					for (int j = 0; j < Bajadas.max; j++) {
						Servidor.bajadas[i][j] = null;
						Servidor.bajadasVal[i][j] = null;
					}																
					Servidor.tocaSoltar[i] = false;
					Servidor.bajado[i] = false;
					Servidor.menos10[i] = false;
					Servidor.tuMano[i] = new ConjuntoCartas();
				}
				Servidor.pozo2 = null;




				// Enviar comando de inicio de mano

				Servidor.validan = 0;
				Servidor.idValidando = Inicio.nJug;
				Servidor.ronda = 0;

				f.esperar(2000);
				f.enviarTodos("SIGMNO" + Servidor.primero);

				// Repartir las cartas

				Servidor.mazo = new Mazo();

				// Hand number mano deals mano + 7 cards to each player, one card per player per
				// round. Each round starts at turno and wraps around. For example, with nJug = 4
				// and turno = 2 the order is 2, 3, 0, 1.
				for (int i = 0; i < Servidor.mano + 7; i++) {
					for (int j = Servidor.turno; j < Inicio.nJug + Servidor.turno; j++){

						aux = j;
						if(aux >= Inicio.nJug)
							aux -= Inicio.nJug;

						carta = Mazo.repartir();
						f.enviar(aux, "REPART" + Carta.code(carta));
						Servidor.tuMano[aux].insertarIni(carta);
					}

					// Guests get one REPART00 per round, without the card.
					f.enviarInvitados("REPART00");
					f.esperar(500);
				}

				f.esperar(1500);
				carta = Mazo.repartir();
				Servidor.pozo1 = carta;
				f.enviarTodos("DESCAR" + Carta.code(carta) + "" + Servidor.turno + "00"
						+ Servidor.estadoMesa());
				Servidor.ronda = 1;
				HiloTardon.reiniciar = true;




				// FIN DE INICIO DE MANO

				f.enviarTodos("SIGMNO" + Servidor.primero);


				// Esperar a que alguien termine el juego

				while (!Servidor.finJuego && !Conti.servidorCerrado)
					f.esperar(100);

				if (!Conti.servidorCerrado) {


					// SE HA  TERMINADO LA MANO. Inicio del algoritmo al ganar alguien.




					// Contar puntos

					puntos = "";
					// The player who ended the hand (idValidando) scores -10 if menos10 is set,
					// otherwise 0. Everyone else scores what is left in their hand. aux remembers
					// the player who ended the hand.
					for(int i=0; i<Inicio.nJug; i++)	{

						if(Servidor.menos10[i] && i == Servidor.idValidando)	{
							puntosJuego[i] = -10;
							Servidor.nMenos10[i]++;	// número de -10 puntos que lleva
							aux = i;
						}
						else if (i==Servidor.idValidando)	{
							puntosJuego[i] = 0;
							aux = i;
						}
						else
							puntosJuego[i] = Servidor.tuMano[i].contar();

						puntosTotal[i] += puntosJuego[i];
						puntos += " " + puntosJuego[i] + " " + puntosTotal[i];
					}


					// Ver quién es el ganador

					Servidor.idGanador = aux;

					// The winner search starts just after aux and wraps around. Because the
					// comparison is strict, a tie keeps the earlier player in that order. For
					// example, with nJug = 4 and aux = 2 it checks players 3, 0 and 1.
					for (int i = aux + 1; i < aux + Inicio.nJug; i++) {
						if(i < Inicio.nJug) {
							if (puntosTotal[Servidor.idGanador] > puntosTotal[i])
								Servidor.idGanador = i;
						}
						else {
							if (puntosTotal[Servidor.idGanador] > puntosTotal[i - Inicio.nJug])
								Servidor.idGanador = i - Inicio.nJug;
						}
					}


					// Almacenar puntos de la mano

					tJuego = (System.currentTimeMillis() - Conti.tInicioMano) / 1000;
					// The seconds are padded to two digits, so 125 s becomes "2m05s".
					if(tJuego % 60 < 10)
						temp = tJuego / 60 + "m0" + tJuego % 60 + "s";
					else
						temp = tJuego / 60 + "m" + tJuego % 60 + "s";

					// This is indexed by mano before the increment below, so indexes 0 to 6 fit
					// the array of 7.
					puntosEnviados[Servidor.mano] = Servidor.idGanador + "" +
							Servidor.idValidando + temp + " " +
							Servidor.ronda + puntos + " " +
							Math.round(tJuego / 60.0);




					// After the seventh hand the loop condition ends the game. The thread first
					// waits until the database write has finished.
					if( ++Servidor.mano == 7) { // ya se ha jugado a las 7 manos. Escritura final en BD

						f.enviarTodos(	"PUNTOS" +
								Servidor.idGanador + "" +
								Servidor.idValidando + "" +
								temp + " " +
								Servidor.ronda +
								puntos + " " +
								Math.round((System.currentTimeMillis()
										- Conti.tInicioPartida)
										/ 60000.0));



						f.esperar(5000);

						// Escritura final en BD
						if (!db.finPartidaOK) db.finPartida();
						f.esperar(10000);

						f.enviarTodos("SIGMNO"
								+ Servidor.primero);

						while(!db.finPartidaOK) f.esperar(100);
					}
					else {
						f.enviarTodos(	"PUNTOS" +
								Servidor.idGanador + "" +
								Servidor.idValidando + "" +
								temp +" " +
								Servidor.ronda +
								puntos + " " +
								Math.round(tJuego / 60.0));



						Servidor.hiloActualizarBD.reiniciar();
						f.esperar(1000);
						db.actualizarFinMano();
					}					// de else

					// SE HA TERMINADO LA MANO. Fin del algoritmo al ganar
					// alguien.

					f.esperar(7000);
				}							// del bloque if que se evita si se ha cerrado el servidor
			}							// del while mano


		//
		//
		//
		// FIN DE LAS 7 MANOS
		//
		//



		}															// del try
		catch(Exception e) {
			System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (HiloServidor): "+e);
			f.mostrar("");
			f.mostrar(	f.i18n("mErrorInesp")					+ " (HILOSERVIDOR): " + e);
			f.mostrar("");
			f.mostrar(f.i18n("mRecomenzar") + "...");

			// Both flags are set so the other threads stop. The end of the game is recorded and
			// waited for before the exception is rethrown.
			Conti.servidorCerrado = true;
			Conti.finPartida = true;

			db.finPartida(e + " (excepción en HiloServidor)");
			while(!db.finPartidaOK) f.esperar(100);

			throw new RuntimeException(e);
		}
	}																				// del método run

}																					// de la clase HiloServidor
