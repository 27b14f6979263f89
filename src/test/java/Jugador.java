import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Un jugador que juega solo una partida por la ventana del propio programa (ratón sobre la mesa,
 * la mano y el menú), detrás de la comprobación de copia. En la primera mano roba del pozo y se
 * descarta, pide robar de contra una vez, rechaza la primera bajada que le piden validar y se
 * equivoca una vez de cada forma (robar fuera de turno, robar dos veces); después roba del mazo,
 * baja todas sus cartas y valida lo que le piden; en la segunda mano, si empieza, baja tres cartas,
 * mueve una, pide validar y después baja el resto. Como proceso aparte (main) escribe en la salida
 * cada línea de mensajes nueva, "MSG " y la línea.
 */
final class Jugador implements Runnable {

	final String nombre;
	final List<String> lineas = Collections.synchronizedList(new ArrayList<String>());
	boolean imprimir = false;
	/**
	 * volatile: set from the test thread or from ordenes, and read by the play loop in run.
	 */
	volatile boolean parar = false, quieto = false;
	/**
	 * These counters make each deliberate mistake or special move happen only once.
	 */
	int robosPozo = 0, descartes = 0, rechazos = 0, robosContra = 0, fueraDeTurno = 0, robarDosVeces = 0, paso = 0;
	private long tRobo = 0;
	/**
	 * The message lines seen on the previous read.
	 */
	private String[] ultimas = new String[0];

	Jugador(String nombre) {
		this.nombre = nombre;
	}

	// Login y elección de partida: crea una de dos jugadores (sólo servidor si solo), o se une a la
	// de servidor, con sitio o completa si es invitado
	void entrar(String servidor) throws Exception {
		entrar(servidor, false, false);
	}

	void entrar(String servidor, boolean solo, boolean invitado) throws Exception {
		Detras.usuario(nombre, "clave", "/2.gif");
		Detras.negarSalidasDeLaComprobacion();
		Detras.arrancar();
		Detras.pasarComprobacion();
		Detras.enEDT(() -> { FormLogin.textoUsuario.setText(nombre); FormLogin.textoClave.setText("clave"); FormLogin.boton.doClick(); });
		// Con la lista cargada, Conti.main ya ha abierto la elección de partida: antes, tocar sus campos en
		// el EDT puede bloquearse con él
		Detras.esperar(() -> !FormInicio.partidas.isEmpty(), 20000);
		if(servidor == null) {
			// Creates a two-player game with an empty key; the solo box decides soloServ.
			Detras.enEDT(() -> { FormInicio.botonCrear.setSelected(true); FormInicio.comboJug.setSelectedItem(2); FormInicio.textoClave.setText("");
				FormInicio.checkSoloServ.setSelected(solo); FormInicio.boton.doClick(); });
			return;
		}
		Partida[] p = new Partida[1];
		// Refreshes until a game of that server matches: a player picks one with nCon < 2, a guest
		// one with 2 or more. The last match wins, and p is an array so the lambda can set it.
		Detras.esperar(() -> {
			try { Detras.enEDT(FormInicio.botonActualizar::doClick); } catch(Exception e) { throw new RuntimeException(e); }
			for(int i = 0; i < FormInicio.partidas.size(); i++)
				if(servidor.equals(FormInicio.partidas.get(i).servidor) && (FormInicio.partidas.get(i).nCon < 2) != invitado) p[0] = FormInicio.partidas.get(i);
			return p[0] != null;
		}, 60000);
		Detras.enEDT(() -> { FormInicio.botonUnirse.setSelected(true); FormInicio.listaPartidas.setSelectedValue(p[0], false); FormInicio.boton.doClick(); });
	}

	// Crea la partida en este proceso, hace entrar a otra jugadora en el suyo y se pone a jugar
	Process crearYJugarCon(String otra, List<String> lineasOtra) throws Exception {
		Detras.casa();
		entrar(null);
		// The other process starts only once the game exists, so it can find it.
		Detras.esperar(() -> Servidor.servidorPreparado && db.idPartida > 0, 30000);
		Process p = Detras.otro(lineasOtra, otra, nombre);
		Thread juego = new Thread(this);
		// Daemon, so the loop does not keep the JVM alive after the tests.
		juego.setDaemon(true);
		juego.start();
		return p;
	}

	static void clic(Component c, int x, int y) throws Exception {
		// Only a MOUSE_RELEASED event is sent, dispatched on the EDT at coordinates relative to
		// the component.
		Detras.enEDT(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, x, y, 1, false)));
	}

	static void clicMazo() throws Exception { clic(Interfaz.mesa, 130, 170); }

	static void clicPozo() throws Exception { clic(Interfaz.mesa, 220, 170); }

	// Las líneas de mensajes nuevas desde la última vez
	private void leer() {
		String[] ahora = Detras.texto(Mensajes.linea).split("\n");
		int k = 0;
		// Finds the longest tail of the previous lines that equals the start of the current text;
		// those k lines were already seen. Example: before [a,b,c], now [b,c,d]: d=0 fails, d=1
		// matches [b,c], so k=2 and only d is new. With d = ultimas.length two empty arrays always
		// match, so with no overlap every line is new.
		for(int d = 0; d <= ultimas.length; d++) {
			int n = Math.min(ultimas.length - d, ahora.length);
			if(Arrays.equals(Arrays.copyOfRange(ultimas, d, d + n), Arrays.copyOfRange(ahora, 0, n))) { k = n; break; }
		}
		for(int i = k; i < ahora.length; i++) {
			if(ahora[i].isEmpty()) continue;
			lineas.add(ahora[i]);
			if(imprimir) System.out.println("MSG " + ahora[i]);
		}
		ultimas = ahora;
	}

	private void jugada() throws Exception {
		boolean miTurno = Conti.id == Mesa.turnoActual;
		// Nothing is done while quieto, outside play, while the logo is shown or after the game
		// ends.
		if(quieto || !Conti.enJuego || Mesa.mostrarLogo || Conti.finPartida) return;
		// Off turn: answer a validation request, rob once out of turn in hand 0, or ask to rob
		// from contra once.
		if(!miTurno) {
			if(Conti.validando && !Conti.validacionEnviada && Mesa.validarVisible) {
				if(rechazos++ == 0) clicPozo();	// el botón de anular está sobre el pozo
				else clicMazo();				// y el de validar sobre el mazo
			}
			else if(fueraDeTurno == 0 && Conti.mano == 0) { fueraDeTurno++; clicMazo(); }
			else if(robosContra == 0 && Conti.cartaRobable && !Conti.hasPedidoRobarContra && !Conti.validando) { robosContra++; clicPozo(); }
			return;
		}
		// Second hand only, 3 s after robbing. paso 0 lays three cards, 1 moves slot 0 to 10, 2
		// asks for validation, 3 lays the rest once accepted, 4 validates that.
		if(Conti.mano == 1 && Conti.tocaSoltar && !Conti.validando && System.currentTimeMillis() - tRobo > 3000) {
			// The row of this player's lay-downs, for example id 1 gives 389.
			int fila = 200 + 189 * Conti.id;
			if(paso == 0 && !Bajadas.bajado[Conti.id] && MiMano.miMano.nCartas > 3) {
				// Card k of the hand is at x = 16 + 12k.
				for(int k = 0; k < 3; k++) clic(Interfaz.mano, 16 + 12 * k, 40);
				clic(Interfaz.bajadas, 17, fila);			// tres cartas en los huecos 0 a 2
				paso = 1;
			}
			else if(paso == 1 && Bajadas.bajadas[Conti.id][2] != null) {
				// Slot h is at x = 12(h+1) + 5: slot 0 gives 17, slot 10 gives 137, slot 15 gives
				// 197.
				clic(Interfaz.bajadas, 17, fila);
				clic(Interfaz.bajadas, 12 * 11 + 5, fila);	// la del hueco 0 al 10
				paso = 2;
			}
			else if(paso == 2 && Bajadas.bajadas[Conti.id][10] != null) { clicMazo(); paso = 3; }
			else if(paso == 3 && !Bajadas.bajado[Conti.id] && !Conti.bajando) { paso = 0; return; }	// se la rechazaron: otra vez
			else if(paso == 3 && Bajadas.bajado[Conti.id] && !Conti.bajando) {
				for(int k = MiMano.miMano.nCartas; --k >= 0; ) clic(Interfaz.mano, 16 + 12 * k, 40);
				clic(Interfaz.bajadas, 12 * 16 + 5, fila);	// el resto desde el hueco 15
				paso = 4;
			}
			else if(paso == 4 && Conti.bajando && Mesa.validarVisible) { clicMazo(); paso = 5; }
			// While a sequence is under way, nothing else is tried in this tick.
			if(paso > 0) return;
		}
		if(Conti.validando || Conti.bajando) return;
		if(!Conti.tocaSoltar) {
			tRobo = System.currentTimeMillis();
			// The first rob comes from the pile if it holds a card, later ones from the deck. Once
			// robbed, a second rob is tried once, and the discard waits 3 s and while
			// hiloDescartarseOn.
			if(robosPozo == 0 && Mesa.primera != null) { robosPozo++; clicPozo(); }
			else clicMazo();
		}
		else if(robarDosVeces == 0 && MiMano.miMano.nCartas > 0) { robarDosVeces++; clicMazo(); }
		else if(System.currentTimeMillis() - tRobo < 3000 || Conti.hiloDescartarseOn) return;	// tiempo para que el otro pida contra
		else if(descartes == 0 && MiMano.miMano.nCartas > 1) {
			// Only one discard is made; later turns lay down every card through acciones[2].
			descartes++;
			clic(Interfaz.mano, 16, 40);	// selecciona la primera carta
			clicPozo();
		}
		else if(!Bajadas.bajado[Conti.id] && MiMano.miMano.nCartas > 0) Detras.enEDT(() -> Conti.ventana.menu.acciones[2].doClick());
	}

	public void run() {
		// Waits up to 2 min for the game window, then reads and plays every 300 ms until parar; an
		// exception is printed and the loop goes on.
		Detras.esperar(() -> Conti.ventana != null && Conti.ventana.isVisible(), 120000);
		while(!parar) {
			try {
				leer();
				jugada();
			} catch(Exception e) {
				e.printStackTrace();
			}
			f.esperar(300);
		}
	}

	// Órdenes por la entrada estándar: chat, lista de invitados, chat de invitados, quieto o juega,
	// salir o desconectar (del menú Partida, confirmado), estado
	void ordenes() throws Exception {
		java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(System.in));
		for(String l; (l = in.readLine()) != null; ) {
			// A copy for the lambda, since l is reassigned by the loop.
			String orden = l;
			Detras.enEDT(() -> {
				if(orden.startsWith("chat ")) { Mensajes.mensaje.setText(orden.substring(5)); Mensajes.enviar.doClick(); }
				else if(orden.equals("lista")) Conti.ventana.menu.listInv.doClick();
				else if(orden.equals("chatinv")) Menu.chatInv.doClick();
				else if(orden.equals("quieto") || orden.equals("juega")) quieto = orden.equals("quieto");
			});
			// salir and desconectar go through Detras.confirmar, outside the EDT block.
			if(orden.equals("salir")) Detras.confirmar(Conti.ventana.menu.salir);
			if(orden.equals("desconectar")) Detras.confirmar(Conti.ventana.menu.desconectar);
			// One line with fields joined by "|", parsed by InvitadosTest.estado.
			if(orden.equals("estado"))
				System.out.println("ESTADO|" + Conti.id + "|" + String.join(",", Conti.nombre) + "|" + Conti.mano + "|" + Mensajes.enviar.isEnabled() + "|" + Puntos.puntos[0]
						+ "|" + MiMano.miMano.nCartas + "|" + System.getProperty("user.home"));
		}
	}

	// Como proceso aparte: nombre, servidor ("-" para crear la partida) y, si entra de invitado o
	// crea la partida como sólo servidor, "invitado" o "solo"
	public static void main(String[] a) throws Exception {
		Detras.casa();
		Jugador j = new Jugador(a[0]);
		j.imprimir = true;
		// The mode is optional: "solo", "invitado" or empty.
		String modo = a.length > 2 ? a[2] : "";
		j.entrar(a[1].equals("-") ? null : a[1], modo.equals("solo"), modo.equals("invitado"));
		Thread t = new Thread(j);
		// Play runs alongside ordenes, which blocks reading stdin until it closes.
		t.start();
		j.ordenes();
	}
}
