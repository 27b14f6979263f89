/*
 * Tests the game-window menu of ana, who creates the game in this process. berta is a bare socket
 * client whose background thread takes her turns. Each item is checked by pressing it and reading
 * the last message line, and options and sounds also by reading continental.config. The tests run
 * in @Order because the game moves on: the first one sends berta's INT_OK, which starts hand 0.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;

import javax.swing.AbstractButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * El menú de la ventana de juego de ana, que crea la partida; berta es el otro extremo del socket
 * y en su turno roba del mazo y suelta esa misma carta.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenuTest {

	static Path casa;
	static Menu menu;
	static Detras.Cliente berta;

	@BeforeAll
	static void empezar() throws Exception {
		casa = Detras.casa();
		new Jugador("ana").entrar(null);
		// berta connects only after the server is ready and the game has an id.
		Detras.esperar(() -> Servidor.servidorPreparado && db.idPartida > 0, 30000);
		berta = new Detras.Cliente();
		// Su avatar no se puede leer (roto.gif no es una imagen): la ventana de ana se abre igual
		berta.enviar("NOMBREberta /roto.gif");
		berta.esperar("VERSIO");
		berta.enviar("VER_OK");
		// The digit at index 7 of INICIO is taken as berta's id, to be matched against DESCAR
		// messages later.
		int id = berta.esperar("INICIO").charAt(7) - '0';
		berta.esperar("NOMBRE");
		// berta avisa de que ha cargado su ventana en la primera prueba: hasta entonces no hay mano
		Thread juega = new Thread(() -> {
			// Walks every received message once, in order, waiting up to an hour for the next.
			// visto only grows, so no message is handled twice.
			for(int visto = 0; ; visto++) {
				int n = visto;
				Detras.esperar(() -> berta.recibidos.size() > n, 3600000);
				String m = berta.recibidos.get(n);
				// A DESCAR with berta's id at index 8 starts her turn. She draws with COGERM, then
				// drops the card from the first TOMARM after that, whose code is characters 6 and
				// 7.
				if(m.startsWith("DESCAR") && m.charAt(8) - '0' == id) {
					f.esperar(500);
					int antes = berta.recibidos.size();
					berta.enviar("COGERM");
					Detras.esperar(() -> berta.recibidos.subList(antes, berta.recibidos.size()).stream().anyMatch(r -> r.startsWith("TOMARM")), 30000);
					String robada = berta.recibidos.subList(antes, berta.recibidos.size()).stream().filter(r -> r.startsWith("TOMARM")).findFirst().get();
					berta.enviar("SOLTAR" + robada.substring(6, 8));
				}
			}
		});
		juega.setDaemon(true);
		juega.start();
		Detras.esperar(() -> Conti.ventana != null && Conti.ventana.isVisible(), 60000);
		menu = Conti.ventana.menu;
	}

	// Pulsa y lee la última línea sin que entre a la vez un mensaje de la partida (Mensajes.mostrar es synchronized)
	static String pulsar(AbstractButton b) throws Exception {
		// A one-element array lets the lambda running on the EDT hand the line back.
		String[] ultima = new String[1];
		Detras.enEDT(() -> {
			synchronized(Mensajes.class) {
				b.doClick();
				// trim drops the trailing newline, so the last element is the newest line.
				String[] lineas = Detras.texto(Mensajes.linea).trim().split("\n");
				ultima[0] = lineas[lineas.length - 1];
			}
		});
		return ultima[0];
	}

	static Properties guardadas() throws Exception {
		// The file is reloaded on every call, so each assertion sees what the last press saved.
		Properties p = new Properties();
		try(FileInputStream in = new FileInputStream(casa.resolve("continental.config").toFile())) { p.load(in); }
		return p;
	}

	@Test @Order(1)
	void laAyudaEsperaAlRepartoYLuegoDaLaManoLaRondaElTurnoLosPuntosYElTiempo() throws Exception {
		assertEquals(-1, Conti.mano);
		assertEquals("----- " + f.i18n("mEsperaSigMano") + ".", pulsar(menu.ayuda[0]));
		// INT_OK moves the game to hand 0, which is not dealt yet, so the round, turn and points
		// help items all say to wait for the deal.
		berta.enviar("INT_OK");
		Detras.esperar(() -> Conti.mano == 0 && !Conti.enJuego, 30000);
		for(int i = 1; i <= 3; i++) assertEquals("----- " + f.i18n("mEsperaRepartir") + ".", pulsar(menu.ayuda[i]));

		Detras.esperar(() -> Conti.enJuego, 30000);
		assertTrue(pulsar(menu.ayuda[0]).contains(f.i18n(Conti.manosL[0])));
		assertEquals("----- " + f.i18n("nRonda") + ": 1.", pulsar(menu.ayuda[1]));
		String turno = pulsar(menu.ayuda[2]);
		assertTrue(turno.contains(f.i18n("mTeTocaATiCoger")) || turno.contains(f.i18n("mLeTocaA") + " berta"), turno);
		// The points help reports MiMano.miMano.contar() for the current hand.
		assertEquals("----- " + f.i18n("mPuntosMano") + ": " + MiMano.miMano.contar() + " " + f.i18n("mPuntos") + ".", pulsar(menu.ayuda[3]));
		assertTrue(pulsar(menu.ayuda[4]).contains(f.i18n("mYManoActual")));
		assertTrue(pulsar(menu.ayuda[5]).contains(f.i18n("mAcercaDeReglas")));
	}

	@Test @Order(2)
	void laPartidaMuestraOEscondeManoRondaEInvitadosYGuardaLasDosPrimeras() throws Exception {
		// Each first press switches an option off. Hand and round are saved to the file, while the
		// guests option is checked only through Inicio.mostrarNInv.
		assertEquals("----- " + f.i18n("mMosManoOFF") + ".", pulsar(menu.opciones[0]));
		assertFalse(Inicio.mostrarMano);
		assertEquals("false", guardadas().getProperty("mostrarJuego"));
		assertEquals("----- " + f.i18n("mMosRondaOFF") + ".", pulsar(menu.opciones[1]));
		assertEquals("false", guardadas().getProperty("mostrarRonda"));
		assertEquals("----- " + f.i18n("mMosInvOFF") + ".", pulsar(menu.opciones[2]));
		assertFalse(Inicio.mostrarNInv);
		// Pressing hand and round again switches them back on for the later tests.
		pulsar(menu.opciones[0]);
		pulsar(menu.opciones[1]);
		assertTrue(Inicio.mostrarMano && Inicio.mostrarRonda);
		assertEquals("true", guardadas().getProperty("mostrarRonda"));
	}

	@Test @Order(3)
	void losSonidosYElSilencioSeMuevenEntreSiYSeGuardan() throws Exception {
		// Switching off all four sounds turns silence on, and switching one back on turns silence
		// off.
		for(int i = 0; i < 4; i++) pulsar(menu.sonidos[i]);
		assertTrue(Inicio.silencio && menu.sonidos[4].getState());
		assertFalse(Inicio.musicaInicio || Inicio.musica || Inicio.sonido || Inicio.sonidoChat);
		assertEquals("true", guardadas().getProperty("silencio"));
		pulsar(menu.sonidos[2]);
		assertTrue(Inicio.sonido && !Inicio.silencio && !menu.sonidos[4].getState());
		// Silence on clears every sound, and silence off restores all four.
		assertEquals("----- " + f.i18n("mSilencioON") + ".", pulsar(menu.sonidos[4]));
		assertFalse(Inicio.sonido || menu.sonidos[2].getState());
		assertEquals("----- " + f.i18n("mSilencioOFF") + ".", pulsar(menu.sonidos[4]));
		assertTrue(Inicio.musicaInicio && Inicio.musica && Inicio.sonido && Inicio.sonidoChat && menu.sonidos[0].getState());
		assertEquals("false", guardadas().getProperty("silencio"));
	}

	@Test @Order(4)
	void elIdiomaCambiaTodosLosTextosALaVez() throws Exception {
		// Index 1 is English, 2 gives Sons and 0 restores Spanish. Each press relabels the menus
		// and the send button together.
		pulsar(menu.idiomas[1]);
		assertEquals("Game", menu.pa.getText());
		assertEquals("Sounds", menu.so.getText());
		assertEquals("Help", menu.ay.getText());
		assertEquals("Send", Mensajes.enviar.getText());
		// substring(6) drops the "----- " prefix of the message line.
		assertEquals("You have changed the language to English.", pulsar(menu.idiomas[1]).substring(6));
		pulsar(menu.idiomas[2]);
		assertEquals("Sons", menu.so.getText());
		pulsar(menu.idiomas[0]);
		assertEquals("Sonidos", menu.so.getText());
		assertEquals("Enviar", Mensajes.enviar.getText());
	}

	@Test @Order(5)
	void lasAccionesValidanAnulanBajanYOrdenanSegunElTurno() throws Exception {
		// Waits for ana's turn before she has drawn, so validating and laying down are refused.
		Detras.esperar(() -> Conti.enJuego && Mesa.turnoActual == Conti.id && !Conti.tocaSoltar, 60000);
		assertEquals("----- " + f.i18n("mTeTocaCogerRoba") + ".", pulsar(menu.acciones[0]));
		assertEquals("----- " + f.i18n("mRobaPrimeroBajadas") + ".", pulsar(menu.acciones[2]));

		// Index 3 sorts the hand by devOrden descending, index 4 ascending.
		pulsar(menu.acciones[3]);
		for(int i = 1; i < MiMano.miMano.nCartas; i++) assertTrue(MiMano.miMano.cartas[i - 1].devOrden() >= MiMano.miMano.cartas[i].devOrden());
		pulsar(menu.acciones[4]);
		for(int i = 1; i < MiMano.miMano.nCartas; i++) assertTrue(MiMano.miMano.cartas[i - 1].devOrden() <= MiMano.miMano.cartas[i].devOrden());

		// Drawing brings the hand to eight. Laying down then places all eight on the table, the
		// last in slot 7.
		Jugador.clicMazo();
		Detras.esperar(() -> MiMano.miMano.nCartas == 8, 10000);
		pulsar(menu.acciones[2]);
		assertEquals(0, MiMano.miMano.nCartas);
		Detras.esperar(() -> Bajadas.bajadas[Conti.id][7] != null, 10000);
		// Cancelling returns the eight cards to the hand and empties slot 0.
		pulsar(menu.acciones[1]);
		Detras.esperar(() -> MiMano.miMano.nCartas == 8 && !Conti.validando, 10000);
		assertNull(Bajadas.bajadas[Conti.id][0]);

		// Se descarta y ya no es su turno
		Jugador.clic(Interfaz.mano, 16, 40);
		Jugador.clicPozo();
		Detras.esperar(() -> Mesa.turnoActual != Conti.id, 20000);
		// Once it is berta's turn, lay down, validate and cancel each give their own refusal.
		assertEquals("----- " + f.i18n("mNoTeTocaBajarte") + ".", pulsar(menu.acciones[2]));
		assertEquals("----- " + f.i18n("mNoPedidoValides") + ".", pulsar(menu.acciones[0]));
		assertEquals("----- " + f.i18n("mNoPedidoAnules") + ".", pulsar(menu.acciones[1]));
	}
}
