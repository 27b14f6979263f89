/*
 * Entry point of the card-game client: it plays the start-up sounds, shows the start window and
 * polls until the user has logged in and the session data has loaded. Unless it is only a client,
 * it starts a local Servidor first. Except in server-only mode, it opens a socket to the server
 * and reads lines in a loop. Lines with the security prefix are stripped of it; echo probes are
 * answered and other messages are queued in bufferEntrada for HiloConti. The other threads and
 * windows share game, connection and timing state through the static fields. Connection failures
 * show an error, wait three minutes, then exit or rethrow.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Conti {
    
    /*
     *  Referencias a objetos
     */
    static final String version = "3.0 beta";
    static final String URLClaveJuego = "http://www.cartas.example/cool/claves/0027.key";
    static final String URLLogoBajadas = "http://www.cartas.example/cool/logo.png";
    /**
     * Five-character prefix that every accepted incoming line must start with. The read loop
     * strips it off before handling the rest of the line.
     */
    static final String segCode = "C0N71";
    static final String copyright = "© 2005, 2012  -  www.cartas.example  -  contacto@cartas.example";
    static final String mesUltVer = "nMay";
    static final String anyoUltVer = "2012";
    /**
     * The socket and its two streams are only created when the program is not in server-only mode.
     */
    static Socket s;
    static BufferedReader in;
    static PrintWriter out;
    static Servidor servidor;
    static Inicio ventanaInicio;
    static Interfaz ventana;
    
    /*
     *  Jugadores y manos
     */
    static int id = 0;
    static String[] nombre;
    static String[] avatar;
    static int mano = -1;
    /**
     * Parallel arrays of seven entries each; every entry of manosL is the matching manos entry
     * with a "txt" suffix.
     */
    static final String[] manos = { "mTT","mTE","mEE","mTTT","mTET","mETE","mEEE" };
    static final String[] manosL = { "mTTtxt","mTEtxt","mEEtxt","mTTTtxt","mTETtxt","mETEtxt","mEEEtxt" };
    
    /*
     *  Estados de partida, conexión y servidor
     */
    static boolean finPartida = false;
    static boolean servidorCerrado = false;
    /**
     * Set only after both socket streams have been built.
     */
    static boolean buffersCreados = false;
    static boolean tocaSoltar = false;
    static boolean bajando = false;
    static boolean validando = false;
    static boolean sinValidar = false;
    static boolean validacionEnviada = false;
    static boolean pisada = false;
    static boolean hiloDescartarseOn = false;
    static boolean cartaRobable = false;
    static boolean hasPedidoRobarContra = false;
    static boolean enJuego = false;
    static int idAbandona = 8;
    static int nInv = 0;
    static int nCon = 0;
    
    
    /*
     *  Objetos de audio
     */
    static AudioClip audioInicio;
    static AudioClip audioGanador;
    static AudioClip audioPerdedor;
    static AudioClip audioTeToca;
    static AudioClip audioTomar;
    static AudioClip audioAviso;
    static AudioClip audioContra;
    static AudioClip audioValida;
    static AudioClip audioSubete;
    static AudioClip audioBajadaValida;
    static AudioClip audioError;
    static AudioClip audioChat;
    static AudioClip audioFinal;
    
    /*
     *  Hilos
     */
    static HiloConti hiloConti;
    static String temporal = ""; // Última línea recibida del servidor
    static HiloTemporizador temporizador;
    static Queue<String> bufferEntrada = new ConcurrentLinkedQueue<String>(); // la llenan varios hilos y la vacía HiloConti
    /**
     * Raised while the read loop replaces the whole queue on a RESET or CERRAR, and lowered right
     * after.
     */
    static boolean bufferOcupado = false;
    
    /*
     *  Tiempos
     */
    static String tJuego = "";
    /**
     * All these timestamps start at class-load time; tUltRecepcion is refreshed on each accepted
     * incoming line.
     */
    static long tInicioPartida = System.currentTimeMillis();
    static long tInicioMano = System.currentTimeMillis();
    static long tInicioTurno = System.currentTimeMillis();
    static long tUltRecepcion = System.currentTimeMillis();
    static long tUltMensaje = System.currentTimeMillis();
    
    /*
     *  Main
     */
    public static void main( String args[] ) throws IOException {
        /*
         *  Reset y carga del menú principal
         */
        try {
            // 1.- Carga de audios de menú
            audioInicio = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/inicio.mid"));
            // Only the start tune, error and warning clips are needed before login. The rest are
            // loaded in step 8, after the session data.
            audioError = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/error.wav"));
            audioAviso = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/aviso.wav"));
            
            // 2.- Abrir el menú principal
            ventanaInicio = new Inicio();
            // The start tune plays only when musicaInicio is set in Inicio.
            if (Inicio.musicaInicio)
                audioInicio.play();
            ventanaInicio.toFront();
            ventanaInicio.setVisible(true);
            
            // 3.- Dar el foco al campo de usuario del login
            Inicio.formLogin.textoUsuario.requestFocusInWindow();
            
            // 4.- Esperar a que se introduzca el usuario y contraseña
            while (!Inicio.login)
                f.esperar(100);
            
            // 5.- Cargar los datos de sesión
            Inicio.formLogin.setVisible(false);
            // Steps 4 and 6 both poll a flag in Inicio every 100 ms, so main blocks here until the
            // start window finishes its work.
            Inicio.formInicio.setVisible(true);
            ventanaInicio.setVisible(true);
            Inicio.formInicio.cargarPartidas();
            
            // 6.- Esperar a que se carguen
            while (!Inicio.datosCargados)
                f.esperar(100);
            
            // 7.- Mostrar los mensajes de inicio
            Inicio.formInicio.setVisible(false);
            Inicio.mensajesInicio.setVisible(true);
            Inicio.mensajesInicio.limpiar();
            ventanaInicio.setVisible(true);
            
            // 8.- Una vez cargados los datos, se inicializa el resto de sonidos
            audioTomar = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/tomar.wav"));
            audioTeToca = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/teToca.wav"));
            audioContra = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/contra.wav"));
            audioValida = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/valida.wav"));
            audioSubete = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/subete.wav"));
            audioBajadaValida = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/bajadaValida.wav"));
            audioGanador = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/ganador.mid"));
            audioPerdedor = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/perdedor.wav"));
            audioChat = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/chat.wav"));
            audioFinal = Applet.newAudioClip(Interfaz.class.getResource("/sonidos/final.mid"));
            
            // 9.- Crear o conectarse al servidor
            if (Inicio.cliente) {
                // A client only announces the connection; it starts no local server.
                f.mostrar("<i>" + f.i18n("iConectando") + " " + Inicio.nombreServ + "...</i>");
            }
            else {
                // 9.1.- Abrir el servidor
                servidor = new Servidor();
                f.mostrar( f.i18n("iBienvenidoServ") + " " + version );
                f.mostrar("<i>" + f.i18n("iIniciando") + "...</i>");
                f.mostrar("");
                // After a fixed two-second pause, servidorPreparado is polled every 100 ms so that
                // the loopback connection below is not tried before the server is listening.
                f.esperar(2000);
                while (!Servidor.servidorPreparado) { // Esperar a que el servidor esté preparado
                    f.esperar(100);
                }
            }
            
            // 10.- Crear el socket
            try {
                // A client connects to the chosen server IP. A host that also plays connects to
                // its own server through loopback on the same port 23176. In server-only mode s
                // stays null and no socket is opened.
                if (Inicio.cliente)
                    s = new Socket(Inicio.IPServidor, 23176);
                else if (!Inicio.soloServ)
                    s = new Socket("127.0.0.1", 23176);
            }
            catch ( NoRouteToHostException e ) {
                /*
                 *  Error cliente #3: No se puede conectar con el servidor porque NO lo encuentra
                 */
                System.err.println(" >>> SocketTimeoutException en el cliente ");
                MensajesInicio.limpiar();
                f.mostrar("<b>" + f.i18n("e3a") + "</b>");
                f.mostrar("");
                f.mostrar( f.i18n("e3b") + " " + Inicio.nombreServ );
                f.mostrar( f.i18n("e3c") + "" );
                f.mostrar("");
                f.sonidoError();
                f.esperar(500);
                f.sonidoError();
                // Both flags are raised so the other threads see the game as over. The
                // three-minute wait keeps the message on screen before the process exits with
                // -199.
                servidorCerrado = true;
                finPartida = true;
                f.esperar(180000);
                System.exit(-199);
            }
            catch ( IOException e ) {
                /*
                 *  Error cliente #4: No se puede conectar con el servidor porque está APAGADO
                 */
                MensajesInicio.limpiar();
                // The case is chosen by the exact text of the exception message. For example,
                // "Connection refused: connect" gives error #4, and any other text falls through
                // to general error #9.
                if (e.getMessage().equals("Connection refused: connect")) {
                    System.err.println(" >>> IOException (Connection refused: connect) en el cliente ");
                    f.mostrar("<b>" + f.i18n("e4a") + "</b>");
                    f.mostrar("");
                    f.mostrar( f.i18n("e4b") + "" );
                    f.mostrar( f.i18n("e4c") + "" );
                    // The port status is only written while it is still 0, so the first recorded
                    // error code is kept.
                    if (db.getInfoPuerto() == 0)
                        db.setInfoPuerto(-4);
                }
                /*
                 *  Error cliente #5: No se puede conectar con el servidor porque NO responde por el puerto indicado
                 */
                else if (e.getMessage().equals("Connection timed out: connect")) {
                    System.err.println(" >>> IOException (Connection timed out: connect) en el cliente ");
                    f.mostrar("<b>" + f.i18n("e5a") + " " + Inicio.nombreServ + "</b>");
                    f.mostrar("");
                    f.mostrar( f.i18n("e5b") + "" );
                    f.mostrar( f.i18n("e5c") + "" );
                    if (db.getInfoPuerto() == 0)
                        db.setInfoPuerto(-5);
                }
                /*
                 *  Error cliente #9 GENERAL: No se puede conectar con el servidor, por cualquier otro motivo
                 */
                else { // IOException
                    f.mostrar("<b>" + f.i18n("e9a") + " " + e + "</b>");
                    f.mostrar( f.i18n("e9b") + "" );
                }
                f.sonidoError();
                f.esperar(1000);
                f.sonidoError();
                servidorCerrado = true;
                finPartida = true;
                f.esperar(180000);
                // The wrapped exception leaves this inner try and is caught by the general handler
                // at the end of main, which reports unexpected error 13.
                throw new RuntimeException(e);
            }
            catch ( Exception e ) {
                /*
                 *  Error cliente #9 GENERAL: No se puede conectar con el servidor, por cualquier otro motivo
                 */
                MensajesInicio.limpiar();
                f.mostrar("<b>" + f.i18n("e9a") + " " + e + "</b>");
                f.mostrar( f.i18n("e9b") + "" );
                f.sonidoError();
                f.esperar(500);
                f.sonidoError();
                servidorCerrado = true;
                finPartida = true;
                f.esperar(180000);
                throw new RuntimeException(e);
            }
            
            // 11.- Dar el mensaje de preparado
            if (!Inicio.cliente) {
                MensajesInicio.limpiar();
                // A null or empty gKey counts as a game without a key.
                if (Inicio.gKey != null && !Inicio.gKey.equals("")) {
                    /*
                     *  Servidor preparado y esperando jugadores, con clave
                     */
                    if (Inicio.soloServ)
						f.mostrar("<b>" + f.i18n("iSoloServPrep") + " (" + f.i18n("iClave") + ": \"" + Inicio.gKey + "\").</b>");
					else
						f.mostrar("<b>" + f.i18n("iServPrep") + " (" + f.i18n("iClave") + ": \"" + Inicio.gKey + "\").</b>");
					f.mostrar( f.i18n("iAvisaDiles") + "" + ".");
                }
                else {
                    /*
                     *  Servidor preparado y esperando jugadores, sin clave
                     */
                    if (Inicio.soloServ)
						f.mostrar("<b>" + f.i18n("iSoloServPrep") + " (" + f.i18n("iSinClave") + ").</b>");
					else
						f.mostrar("<b>" + f.i18n("iServPrep") + " (" + f.i18n("iSinClave") + ").</b>");
					f.mostrar( f.i18n("iAvisales") + "" + ".");
                }
                // Server-only mode adds two more lines to the ready message.
                if (Inicio.soloServ) {
                    f.mostrar( f.i18n("iModoSoloServ") + "" + ".");
                    f.mostrar( f.i18n("iSiCierras") + "" + ".");
                }
            }
            // In server-only mode everything below is skipped and only HiloConti is started.
            if (!Inicio.soloServ) {
                try {
                    // Autoflush is on, so each println is sent at once instead of waiting in the
                    // writer's buffer.
                    out = new PrintWriter( s.getOutputStream(), true ); // Output
                    in = new BufferedReader( new InputStreamReader(s.getInputStream()) ); // Input
                    buffersCreados = true;
                }
                catch ( Exception e ) {
                    MensajesInicio.limpiar();
                    f.mostrar("<b>" + f.i18n("e8a") + "</b>");
                    f.mostrar("");
                    f.mostrar( f.i18n("e8b") + "" );
                    f.mostrar("(" + e.getMessage() + ")");
                    f.sonidoError();
                    f.esperar(500);
                    f.sonidoError();
                    servidorCerrado = true;
                    finPartida = true;
                    f.esperar(180000);
                    System.exit(-193);
                    throw new RuntimeException(e);
                }
                f.mostrar("");
                f.mostrar("<i>..." + f.i18n("iConectado") + ".</i>");
                
                // 12.- Lanzar los hilos del cliente
                temporizador = new HiloTemporizador(4);
                hiloConti = new HiloConti();
                
                // 13.- Recibir mensajes hasta que se cierre el servidor
                while (!servidorCerrado) {
                    try {
                        // readLine blocks until a full line arrives. At end of stream it returns
                        // null, and that null fails the check below, so nothing is queued.
                        temporal = in.readLine(); // Leer la siguiente línea del stream de entrada
                        // A line is used only if it is longer than five characters and starts with
                        // segCode. For example, segCode followed by "ECOECO" (11 characters)
                        // becomes "ECOECO" after the prefix is cut. Lines that fail this check are
                        // dropped silently and do not refresh tUltRecepcion.
                        if (temporal!= null && temporal.length() > 5 && temporal.substring(0,5).equals(segCode)) { // CODIGO DE SEGURIDAD DE CONTI
                            temporal = temporal.substring(5);
                            if (!temporal.substring(0,6).equals("RESET ") && !temporal.substring(0,6).equals("CERRAR")) {
                                // An echo probe is answered right here with "ECOREC" and never
                                // queued. Incoming "ECOREC" replies are discarded.
                                if (temporal.equals("ECOECO"))
                                    f.enviarContiOut("ECOREC");
                                else if (!temporal.equals("ECOREC"))
                                    bufferEntrada.add(temporal);
                            }
                            else {
                                // Un RESET o CERRAR descarta los mensajes pendientes
                                bufferOcupado = true;
                                // Clearing before adding makes the RESET or CERRAR the only
                                // message left, so HiloConti handles it next and nothing queued
                                // before it.
                                bufferEntrada.clear();
                                bufferEntrada.add(temporal);
                                bufferOcupado = false;
                            }
                            // Any accepted line counts as a sign of life. It updates the receive
                            // time and sets detenerTempConti on the timer, and the try absorbs the
                            // case where the timer is not there.
                            tUltRecepcion = System.currentTimeMillis();
                            try {
                                temporizador.detenerTempConti = true;
                            }
                            catch ( Exception e ) {}
                        }
                    }
                    catch ( SocketTimeoutException e ) {
                        // A read timeout is only logged; the loop goes on reading.
                        System.err.println(" >>> SocketTimeoutException en el cliente ");
                    }
                    catch ( SocketException e ) {
                        // A socket error is treated as the server having closed, which ends the
                        // read loop.
                        servidorCerrado = true;
                        System.err.println(" >>> SocketException en el cliente ");
                        // The logo is drawn on the table only when the game window is showing and
                        // the start window is hidden.
                        if (!ventanaInicio.isVisible() && ventana.isVisible()) {
                            Mesa.mostrarLogo = true;
                            Interfaz.repintarMesa();
                        }
                        try { temporizador.parar = true; } catch (Exception eee) {}
                        // The communication error is shown only if the game had not already ended;
                        // finPartida is then set so it is not shown twice.
                        if (!finPartida) {
                            f.mostrar("");
                            f.mostrar("<b>" + f.i18n("mErrorComs") + ".</b>");
                            // Hosts get the restart message, except when id is 5. Clients, and a
                            // host with id 5, are told to join again.
                            if (!Inicio.cliente && id != 5)
                                f.mostrar("<b>" + f.i18n("mRecomenzar") + "...</b>");
                            else
                                f.mostrar("<b>" + f.i18n("mEntraDeNuevo") + "...</b>");
                            finPartida = true;
                            try {
								// The chat field and send button are disabled; the try ignores the
								// case where the Mensajes controls do not exist.
								Mensajes.mensaje.setEnabled(false);
								Mensajes.enviar.setEnabled(false);
							} catch (Exception eeee) {}
                            audioInicio.stop();
                            f.sonidoError();
                            f.esperar(500);
                            f.sonidoError();
                            f.esperar(400);
                            if (Inicio.musicaInicio)
                                audioFinal.play();
                        }
                    }
                    catch ( IOException e ) {
                        f.mostrar("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (Conti - HiloRecibir): " + e);
                        // The close notice joins id, a code digit and a text. For example, id 2
                        // sends "CERRAR-25Error11 en el jugador ...".
                        f.enviar(out, "CERRAR-" + id + "5" + "Error11 en el jugador " + Inicio.nombre + " (Conti): " + e );
                        try {
							Mensajes.mensaje.setEnabled(false);
							Mensajes.enviar.setEnabled(false);
						} catch (Exception ee) {}
                        servidorCerrado = true;
                        finPartida = true;
                        throw new RuntimeException(e);
                    }
                }
                // After the loop ends, the drops are reset and the table and hand are repainted
                // with the logo, if the game window is showing.
                if (!ventanaInicio.isVisible() && ventana.isVisible()) {
                    Bajadas.inicializar();
                    Mesa.mostrarLogo = true;
                    Interfaz.repintarMesa();
                    Interfaz.repintarMano();
                }
                // Only a client closes the database connection here.
                if (Inicio.cliente)
                    db.cerrarConex(); // Cerrar conexión con la base de datos
                // The socket is closed first, then the writer and reader.
                try {
                    s.close(); // El cliente ha cerrado esta conexión
                    out.close();
                    in.close();
                }
                catch ( IllegalThreadStateException e ) {}
                // The program waits 95 seconds before a normal exit so that the final messages
                // stay readable.
                f.esperar(95000);
                System.exit(0); // El cliente cierra
            }
            else
                hiloConti = new HiloConti();
        }
        catch ( NullPointerException e ) {
            // This handler catches NullPointerExceptions from anywhere in main. It ends the game,
            // disables chat and tells the server it is closing with code digit 4 and text Error12.
            servidorCerrado = true;
            try {
				Mensajes.mensaje.setEnabled(false);
				Mensajes.enviar.setEnabled(false);
            } catch (Exception ee) {}
            finPartida = true;
            System.err.println("EXCEPCIÓN NPE NO RECOGIDA EN EL CÓDIGO (Conti): " + e);
            f.mostrar("");
            f.mostrar(f.i18n("mErrorInesp") + " (12): " + e);
            if (!Inicio.cliente && id != 5)
                f.mostrar(f.i18n("mRecomenzar") + "...");
            else
                f.mostrar(f.i18n("mEntraDeNuevo") + "...");
            f.enviar(out, "CERRAR-" + id + "4" + "Error12 en el jugador " + Inicio.nombre + " (Conti): " + e );
            // The error sound plays here only when sound is enabled in Inicio; the general handler
            // below plays none.
            if (Inicio.sonido)
                audioError.play();
            throw new RuntimeException(e);
        }
        catch ( Exception e ) {
            // General handler for any other exception, including those rethrown by the inner
            // connection handlers. It reports unexpected error 13 and rethrows wrapped.
            servidorCerrado = true;
            try {
				Mensajes.mensaje.setEnabled(false);
				Mensajes.enviar.setEnabled(false);
            } catch (Exception ee) {}
            finPartida = true;
            System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (Conti): " + e);
            f.mostrar("");
            f.mostrar(f.i18n("mErrorInesp") + " (13): " + e);
            if (!Inicio.cliente && id != 5)
                f.mostrar(f.i18n("mRecomenzar") + "...");
            else
                f.mostrar(f.i18n("mEntraDeNuevo") + "...");
            // It uses the same close-notice format as error 12, so the two are told apart by the
            // text that follows the code digit.
            f.enviar(out, "CERRAR-" + id + "4" + "Error13 en el jugador " + Inicio.nombre + " (Conti): " + e );
            throw new RuntimeException(e);
        }
    }
    
}
