import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

/**
 * Handshake thread for one incoming socket, using slot id until the player is placed.
 */
final class HiloConex implements Runnable {
	PrintWriter out;
	BufferedReader in;

	private Thread hilo = null;
	Socket socket = null;
	int id;
	boolean parar = false;
	private String
	temp = "",
	nombreTemp,
	avatarTemp,
	temporal = null;
	private int
	aux,
	idAux;

	HiloConex(Socket s, int i) {
		socket = s;
		id = i;
		start();
	} //HiloConex.

	void start() {
		hilo = new Thread(this);
		hilo.start();
	} //Fin de start.

	public void run() {
		try {
			out = new PrintWriter(socket.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		}
		catch(Exception e) {
			System.err.println("¡¡¡ Error: " + e + " !!!");
			System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (HiloConex): " + e);
			// The slot is released before rethrowing, so it can be reused.
			Servidor.conectando[id] = false;
			Servidor.nJugConectando--;
			parar = true;
			throw new RuntimeException(e);
		} //catch(Exception e) {

		try {
			if(!parar) {
				temporal = in.readLine();
				if(temporal != null) {
					if(temporal.startsWith(Conti.segCode)) {
						// Drops five characters, so Conti.segCode must be exactly five long for
						// the command to start at index 0.
						temporal = temporal.substring(5);
						// A space at index 6 or later ensures the loop below stops before the end.
						// "NOMBREAna 3" gives name "Ana" and avatar "3".
						if(temporal.startsWith("NOMBRE") && temporal.indexOf(' ', 6) > 0) { //Nombre, espacio y avatar; si no, se le rechaza.
							aux = 6;
							while(temporal.charAt(aux) != ' ')
								aux++;
							nombreTemp = temporal.substring(6, aux);
							avatarTemp = temporal.substring(aux + 1);
						} //if(temporal.substring(0, 6).equals("NOMBRE")){
						else parar = true;
					} //if(temporal.substring(0, 5).equals("C0N71")){
					else parar = true;
				} //if(temporal != null){
				else parar = true;
			} //if(!parar){

			if(!parar) {
				// The client answers with VER_OK or VER_NO.
				f.enviar(out, "VERSIO" + Conti.version);

				temporal = in.readLine();
				if(temporal != null && temporal.startsWith(Conti.segCode)) { //null: se ha ido.
					temporal = temporal.substring(5);
					if(temporal.startsWith("VER_NO")) {
						parar = true;

						for(int k = 0; k < Inicio.nJug; k++)
							if(Servidor.esperando[k]) f.enviar(k, "mVERNO" + nombreTemp);

						if(Inicio.soloServ) Conti.bufferEntrada.add(nombreTemp + " " + f.i18n("mNuevoJugError") + ".");
					} //if(temporal.substring(0, 6).equals("VER_NO")){

					else if(temporal.startsWith("VER_OK")) {

						if(!Servidor.reincorp) { //Primera incorporación:
							//Se captura el nombre y el avatar del jugador y se crea el hilo auxiliar.
							Servidor.nombre[id] = nombreTemp;
							Servidor.avatar[id] = avatarTemp;
							Servidor.hiloJug[id] = new HiloJugador(socket, id);

							//Se envía mensaje de incio, número de jugadores y nº de jugador.
							f.enviar(out, "INICIO" + Inicio.nJug + "" + id + "    ");

							synchronized(Servidor.class) { //Si dos acaban a la vez, cada uno ve al otro y se cuentan los dos.
								//Nombres de los que han conectado.
								for(int k = 0; k < Inicio.nJug; k++)
									if(Servidor.esperando[k]) {
										//Se informa al que acaba de conectar de los ya conectados...
										f.enviar(out, "mYACON" + (k + 1) + Servidor.nombre[k]);
										//...y viceversa.
										f.enviar(k, "mACCON" + (id + 1) + Servidor.nombre[id]);
									} //if(esperando[k]){

								if(Inicio.soloServ) Conti.bufferEntrada.add(Servidor.nombre[id] + " " + f.i18n("mAcabaConectar") + " " + (id + 1) + ".");
								Servidor.esperando[id] = true;
								Servidor.nJugConectados++;

								// The last arrival starts the game, and setting reincorp sends
								// every later connection down the rejoin path.
								if(Servidor.nJugConectados == Inicio.nJug) {
									Servidor.partidaIniciada = true;
									Servidor.reincorp = true;

									//Se envían todos los nombres y avatares.
									temp = "";
									// Each pair starts with a space, for example " Ana 3 Luis 5",
									// and a trailing space is appended when sent.
									for(int i = 0; i < Inicio.nJug; i++) temp += " " + Servidor.nombre[i] + " " + Servidor.avatar[i];
									for(int k = 0; k < Inicio.nJug; k++)
										f.enviar(Servidor.hiloConex[k].out, "NOMBRE" + temp + " ");

									if(Inicio.soloServ) Conti.bufferEntrada.add("NOMBRE" + temp + " ");
								} //if(nJugConectados == nJug){
							} //synchronized

							db.nuevoJugador(Servidor.nombre[id], id, Servidor.nJugConectados);

							// && binds tighter than ||. This means: not a client, not server-only
							// and more than one connected; or server-only with at least one
							// connected.
							if(!Inicio.cliente && Servidor.nJugConectados > 1 && !Inicio.soloServ || Inicio.soloServ && Servidor.nJugConectados > 0) {
								if(Inicio.puertoOK) {
									db.setInfoPuerto(1);
								}
								else db.setInfoPuerto(2);

								HiloInicio.parar = true;
							}
						} //if(!reincorp){
						else { //Esta incorporación es una reincorporación.
							// Rejoin matches by name among players with tAband above zero. If
							// names repeat, the last match wins.
							idAux = -1;
							
							for(int i = 0; i < Inicio.nJug; i++)
								if(Servidor.tAband[i] > 0 && nombreTemp.equals(Servidor.nombre[i])) idAux = i;
							
							if(idAux != -1) { //Jugador reincorporando.
								// When the matched slot differs from id, this waits until that
								// slot's current connection is dropped.
								if(idAux != id)
									while(Servidor.conectando[idAux]) f.esperar(1000); //Esperar a que desconecte el intruso.

								Servidor.conectando[idAux] = true;

								Servidor.nombre[idAux] = nombreTemp;
								Servidor.avatar[idAux] = avatarTemp;
								Servidor.hiloJug[idAux] = new HiloJugador(socket, idAux);

								db.nuevoJugador(Servidor.nombre[idAux], idAux, Inicio.nJug);

								Servidor.jugReinc(idAux);

								if(Inicio.nJug == Servidor.nJugConectados) HiloTardon.reiniciar = true;

								//Se envía mensaje de incio, número de jugadores y nº de jugador.
								f.enviar(out, "INICIO" + Inicio.nJug + "" + idAux + "    ");

								Servidor.esperando[idAux] = true;

								//Se envían todos los nombres y avatares.
								temp = "";
								for(int i = 0; i < Inicio.nJug; i++) temp += " " + Servidor.nombre[i] + " " + Servidor.avatar[i];

								f.enviar(out, "JREINC9");
								f.enviar(out, "NOMBRE" + temp + " ");

								// Replays the start player and the points of every hand already
								// played.
								for(int i = 0; i < Servidor.mano; i++) {
									f.enviar(out, "SIGMNO" + Servidor.primero);
									f.enviar(out, "PUNTOS" + HiloServidor.puntosEnviados[i]);
								} //for(int i = 0; i < mano; i++){

								//Envía las bajadas validadas de cada jugador que ha bajado.
								for(int i = 0; i < Inicio.nJug; i++)
									if(Servidor.bajado[i]) {
										temp = "" + i;

										for(int j = 0; j < Bajadas.max; j++) {
											if(Servidor.bajadas[i][j] != null) {
												if(!Servidor.bajadas[i][j].sinValidar)
													temp += Carta.code(Servidor.bajadas[i][j]) + "" + (j + 45);

											} //if(bajadas[i][j] != null){
										} //for(int j = 0; j < Bajadas.max; j++){

										f.enviar(out, "BAJAR " + temp);
										f.enviar(out, "VALIDA" + i);
									} //if(bajado[i]){

								//Envía las cartas reales del jugador actual:
								if(Servidor.ronda == 1 && Servidor.primero == Servidor.turno) temp = "00";
								else if(Servidor.ronda < 10) temp = "0" + Servidor.ronda;
								else temp = "" + Servidor.ronda;

								for(int i = 0; i < Servidor.tuMano[idAux].nCartas; i++)
									f.enviar(idAux, "REPART" + Carta.code(Servidor.tuMano[idAux].cartas[i]));

								//Estado de la partida:
								f.enviar(out, "DESCAR" + Carta.code(Servidor.pozo1) + "" + Servidor.turno + temp + Servidor.estadoMesa());

								aux = Servidor.quienAband();
								if(aux != 5) f.enviar(out, "JLENTO" + aux);

								//Un carácter que indica si está activo tocaSoltar.
								temp = "" + idAux;
								// After idAux come, in order: tocaSoltar, robableContra and
								// quiereContra flags, a two-digit invite count, the chat flag,
								// connected count, hand number, two-digit minutes of game and of
								// hand, the pisada flag and the pending names.
								if(Servidor.tocaSoltar[Servidor.turno]) temp += "1";
								else temp += "0";
								if(Servidor.robableContra) temp += "1";
								else temp += "0";

								//Contra
								if(Servidor.quiereContra[idAux]) temp += "1";
								else temp += "0";

								//nºInvit
								if(Servidor.listaInv.size() < 10) temp += "0" + Servidor.listaInv.size();
								else temp += "" + Servidor.listaInv.size();

								//chatInv
								if(Menu.chatInv.getState()) temp += "1" + Servidor.nJugConectados + "" + Servidor.mano;
								else temp += "0" + Servidor.nJugConectados + "" + Servidor.mano;

								//Tiempo jugando
								int auxTime = Math.round((int)(System.currentTimeMillis() - Conti.tInicioPartida) / 1000 / 60);

								// Integer minutes: 754000 ms gives 12. Values of 100 or more are
								// capped at "99".
								if(auxTime < 10) temp += "0" + auxTime;
								else if(auxTime < 100) temp += "" + auxTime;
								else temp += "99";

								//Tiempo mano
								auxTime = Math.round((int)(System.currentTimeMillis() - Conti.tInicioMano) / 1000 / 60);

								if(auxTime < 10) temp += "0" + auxTime;
								else if(auxTime < 100) temp += "" + auxTime;
								else temp += "99";

								//cuentaAtrás
								if(Conti.pisada) temp += "1";
								else temp += "0";

								//nombres
								if(Servidor.nJugConectando != Inicio.nJug) {
									// Names of players not waiting, separated by commas, for
									// example "Ana, Luis".
									String cadAux = "";
									for(int i = 0; i < Inicio.nJug; i++)
										if(!Servidor.esperando[i]) {
											if(!cadAux.equals("")) cadAux += ", ";
											cadAux += Servidor.nombre[i];
										} //if(!esperando[i]){
									temp += cadAux;
								} //if(nJugConectando != nJug){

								//Envía a todos los datos de la reincoporación:
								f.enviarTodos("JREINC"+ temp);

								// The handshake slot is released when the player went back into a
								// different one.
								if(idAux != id) Servidor.conectando[id] = false;
							} //if(idAux != -1) {

							else { //Jugador intruso.
								// An unknown name hands the socket to HiloInvitado. Setting parar
								// frees this slot below.
								parar = true;
								new HiloInvitado(socket, nombreTemp);
							} //else { //Jugador intruso.
						} //else { //Esta incorporación es una reincorporación.
					}
					else parar = true;
				} //Fin de la espera de respuesta de versión.
				else parar = true;
			} //if(!parar){

			// Every rejection path ends here and gives the slot back.
			if(parar) {
				//Contabilidad de esperando conectando:
				Servidor.conectando[id] = false;
				Servidor.esperando[id] = false;
				Servidor.nJugConectando--;
			}
		} //try {
		catch(Exception e) {
			// Only conectando and the connecting count are reverted here; esperando is left as it
			// was.
			System.err.println("¡¡¡ Error: " + e + " !!!");
			System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (HiloConex): " + e);
			Servidor.conectando[id] = false;
			Servidor.nJugConectando--;
			throw new RuntimeException(e);
		} //catch(Exception e){
	} //Fin de run.
} //Fin de la clase HiloConex.
