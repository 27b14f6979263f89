import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

// Objetivo: 	Hilo de recepción y acción por los comandos a cargo del servidor
//				de los mensajes recibidos en el buffer de entrada. SOLO SERVIDOR.
//
//
// Descripcion:	Hay multitud de comandos incluyendo el chat, que no atiende, ya que lo repite a todos.
//
//
// Dependencias:
//
// 	-	utiliza métodos estáticos de las clases	f, Inicio, etc.
// 	-	los métodos run y start son propios de todos los hilos.
//

final class HiloSoloServ implements Runnable{

	private Thread hilo = null;

	// buffer de entrada de los comandos
	static Queue<String> bufferEntrada;

	int idBaj, posBaj;
	int idPrev, posPrev;
	int aux;



	Carta carta;
	boolean parar = false;
	String nombre = "";
	private String temp = "";
	private String entrada = "";
	private String comando = "";

	// Constructor
	
	HiloSoloServ() {
		start();
	}																				// constructor


	// Métodos
	
	void start() {
		hilo = new Thread(this);
		hilo.start();
	}																				// de start


	/**
	 * This reads the player id digit at index 7. It requires at least 9 characters because CERRAR
	 * also reads index 8. The digit must be below nJug.
	 */
	private static boolean idJugadorValido(String s) {
		if (s == null || s.length() < 9)
			return false;
		int id = s.charAt(7) - '0';
		return id >= 0 && id < Inicio.nJug;
	}


	// Thread run
	
	public void run() {

		try{
			
			// inicializar bufferEntrada
			
			bufferEntrada = new ConcurrentLinkedQueue<String>();
			Conti.id = 4;
			HiloConti.invIniciado = true;

		}																			// de try
		catch(Exception e) {
			throw new RuntimeException(e);
		}																			// de catch


		while(	!Conti.servidorCerrado && !parar)	{

			// This is a polling wait. This thread is the only one that removes from bufferEntrada.
			while (bufferEntrada.isEmpty())
				f.esperar(10);

			
			// Aquí, los mensajes podrán ser leídos.
			
			try {
				entrada = bufferEntrada.remove();
				comando = f.leerComando(entrada);

			}
			catch(NoSuchElementException e){}

			try {


				// COMANDOS

				// CHAT: reenviar a todos

				if(comando.equals("CHAT  ")) {

					// If no player and no guest is connected, the chat line is only shown locally.
					if(Servidor.nJugConectados <= 0 && Servidor.listaInv.size() <= 0)
						f.mostrar("<i>" + f.i18n("mNadie") + "... </i>" +
								f.i18n("mEsperaEntre") + ".");
					else
						f.enviarTodos(entrada);
					continue;
				}
				else if(comando.equals("INVLST")) {

					// muestra la lista de invitados limitada a 6 por línea

					if(Servidor.listaInv.isEmpty())
						Conti.bufferEntrada.add("mNOINV");
					else if(Servidor.listaInv.size()==1) {

						Iterator<HiloInvitado> i = Servidor.listaInv.iterator();
						Conti.bufferEntrada.add("mUNINV" + i.next().nombre + ".");
					}
					else if(Servidor.listaInv.size()==2) {
						Iterator<HiloInvitado> i = Servidor.listaInv.iterator();
						Conti.bufferEntrada.add("mSGINV" + i.next().nombre + ", " +
								i.next().nombre + ".");
					}
					else {
						// With three or more guests, a header is followed by lines of up to six
						// names, each starting with "-----    ". A line ends with "," if more
						// names follow and "." otherwise. For example, 8 guests give one line of 6
						// ending in "," and one line of 2 ending in ".".
						Iterator<HiloInvitado> i = Servidor.listaInv.iterator();
						Conti.bufferEntrada.add("mSGINV");
						aux = 0;
						temp = "-----    ";

						while(i.hasNext()) {

							// Se forman cadenas con 6 nicks de invitados
							temp += i.next().nombre;						
							aux++;
							if(aux % 6 == 0 && i.hasNext()){
								Conti.bufferEntrada.add(temp + ",");
								temp = "-----    ";
							}
							else if (aux % 6 == 0)
								Conti.bufferEntrada.add(temp + ".");

							else if(i.hasNext())
								temp += ", ";
							else
								Conti.bufferEntrada.add(temp + ".");
						}																// while
					}																	// else
					
					if(Inicio.soloServ)	
						Conti.bufferEntrada.add("mSSERV" + Inicio.usuario);
					continue;
				}

				else if(comando.equals("RESET ")) {

					// Abortar partida

					Conti.finPartida = true;
					
					// The text from index 7 onward is forwarded, after the abandon code from
					// Servidor.quienAband.
					f.enviarTodos(	"RESET " + Servidor.quienAband() + "" +
									entrada.substring(7));						// RESET PartidaAbortada
									
					continue;
				}
				else if(comando.equals("CERRAR") && !Conti.finPartida) {						// abandono de un jugador

					if(!idJugadorValido(entrada))
						continue;

					Servidor.jugAband(entrada.charAt(7) - '0',
										entrada.charAt(8) - '0');
					
					// Before the game starts, the receiving thread is marked as a voluntary close,
					// and the loaded-interface count drops at most once per player.
					if(!Servidor.partidaIniciada) {
						
						Servidor.hiloRecibir[entrada.charAt(7) - '0'].cierreVoluntario = true;
						if(Servidor.interfazCargado[entrada.charAt(7) - '0']) {
							Servidor.interfazCargado[entrada.charAt(7) - '0'] = false;
							Servidor.nInterfacesCargados--;
						}
						if(!Servidor.nombre[entrada.charAt(7) - '0'].equals(""))
							
							db.jugadorSale(	Servidor.nombre[entrada.charAt(7) - '0'],
											entrada.charAt(7) - '0',
											Servidor.nJugConectados);

					}

					try { 
						if(Conti.ventana.isVisible()) {
							f.enviarTodos("JABAND" + Servidor.quienAband() + "" +
									entrada.substring(7));
							f.enviarTodos("NO_VAL" + (entrada.charAt(7) - '0'));
						}

					}
												
					catch(NullPointerException ee){}							


					// Validation is reset. Melds that were not yet validated are returned to their
					// owner with SUBIR, and each slot j is sent as j + 45.
					try {
						Servidor.validan = 0;
						Servidor.anularBajada = true;

						for (int i = 0; i < Inicio.nJug; i++) {
							Servidor.valida[i] = false;

							temp = "";
							for (int j = 0; j < Bajadas.max; j++) {
								if (	Servidor.bajadas[i][j] != null &&
										Servidor.bajadas[i][j].sinValidar) {
									// Subir las cartas bajadas sin validar
									temp = temp + Carta.code(Servidor.bajadas[i][j])
											+ "" + (j + 45);
									Servidor.bajadas[i][j].sinValidar = false;
									Servidor.bajadas[i][j] = null;
									
								}
							}

							if(temp.length() > 0)
								f.enviarTodos("SUBIR " + i + temp);
						}

						// Devolver a su sitio las cartas validadas
						for (int i = 0; i < Inicio.nJug; i++) {
							for (int j = 0; j < Bajadas.max; j++) {
								// Any slot that differs from its validated state is moved back
								// with MOVER.
								if (Servidor.bajadas[i][j] != Servidor.bajadasVal[i][j]) { 
									f.enviarTodos("MOVER " +
											Carta.code(Servidor.bajadasVal[i][j]) +
											"" + i + "" + (j + 45) + "" + Inicio.nJug);
									
								}
							}
						}

						// The leaving player's threads are stopped, and that player's input queue
						// is replaced so pending commands are dropped.
						Servidor.hiloJug[entrada.charAt(7) - '0'].parar = true;
						Servidor.hiloRecibir[entrada.charAt(7) - '0'].parar = true;
						Servidor.hiloTempo[entrada.charAt(7) - '0'].parar = true;
						Servidor.bufferEntrada[entrada.charAt(7) - '0'] = new ConcurrentLinkedQueue<String>();
					}
					catch(NullPointerException ee){throw new RuntimeException(ee);}

					try {
						Interfaz.repintar();
					}
					catch(NullPointerException ee){throw new RuntimeException(ee);}

				}
				else if(comando.equals("CERRAR")); 						// partida ya terminada

				else if(comando.equals("NOMBRE")) {
					
					nombre = Inicio.nombre;
					MensajesInicio.mensaje.setVisible(true);
					MensajesInicio.enviar.setVisible(true);
				}
			}
			catch(Exception e) {
				// Any other exception aborts the game and tells everyone with RESET before it is
				// rethrown.
				Conti.finPartida = true;

				f.enviarTodos(	"RESET " + Servidor.quienAband() + "" +
								entrada.substring(7));						// RESET PartidaAbortada

				throw new RuntimeException(e);
				
			}
		}


	}																			// de run

}																				// clase HiloSoloServ
