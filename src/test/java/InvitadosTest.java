/*
 * Plays one two-player game between ana, run by a Jugador in this process, and berta in a second
 * process. Guests join it: carla during the second hand, dora between hands, and eva as a bare
 * socket client. The tests read each process's message lines, plus an ESTADO line from guests.
 * They run in @Order because each one continues the same game.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * Una partida de ana (este proceso) y berta ya completa, a la que carla entra, en un tercer
 * proceso, como invitada: ve el estado, sigue el juego, pide la lista, chatea si el anfitrión lo
 * permite y se va.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InvitadosTest {

	static Jugador ana = new Jugador("ana");
	/**
	 * carla and dora are separate processes whose output lines collect in the matching
	 * synchronized lists.
	 */
	static Process berta, carla, dora;
	static final List<String> lineasBerta = Collections.synchronizedList(new ArrayList<String>()),
			lineasCarla = Collections.synchronizedList(new ArrayList<String>()),
			lineasDora = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void empezar() throws Exception {
		berta = ana.crearYJugarCon("berta", lineasBerta);
	}

	@AfterAll
	static void terminar() {
		// Stops ana's play loop and kills the other processes. dora exists only once the last test
		// has run.
		ana.parar = true;
		berta.destroyForcibly();
		carla.destroyForcibly();
		if(dora != null) dora.destroyForcibly();
	}

	static String estado(Process invitada, List<String> lineas) throws Exception {
		// Only lines after this count are searched, so an older ESTADO reply is never returned.
		// Fields follow Jugador.ordenes: id, names, hand, send enabled, first score, cards, home
		// folder.
		int antes = lineas.size();
		Detras.orden(invitada, "estado");
		Detras.esperar(() -> lineas.subList(antes, lineas.size()).stream().anyMatch(l -> l.startsWith("ESTADO")), 10000);
		return lineas.subList(antes, lineas.size()).stream().filter(l -> l.startsWith("ESTADO")).findFirst().get();
	}

	@Test @Order(1)
	void laInvitadaRecibeElEstadoDeLaPartidaYLaSigue() throws Exception {
		// Entra con la segunda mano a medias: los dos jugadores esperan hasta que esté dentro
		Detras.esperar(() -> Puntos.puntos != null && !Puntos.puntos[0].isEmpty(), 180000);
		ana.quieto = true;
		Detras.orden(berta, "quieto");
		Detras.esperar(() -> Conti.mano == 1 && Conti.enJuego, 60000);
		carla = Detras.otro(lineasCarla, "carla", "ana", "invitado");
		Detras.esperar(() -> Detras.dice(lineasCarla, "mPartidaInv"), 60000);
		ana.quieto = false;
		Detras.orden(berta, "juega");
		Detras.esperar(() -> Detras.dice(ana.lineas, "mNuevoInv"), 10000);
		assertEquals(1, Servidor.listaInv.size());

		// Field 1 is the guest's id, 5 here. Names and first score must match the host's.
		String[] estado = estado(carla, lineasCarla).split("\\|");
		assertEquals("5", estado[1]);
		assertEquals(String.join(",", Conti.nombre), estado[2]);
		assertEquals(Puntos.puntos[0], estado[5]);
		int visto = lineasCarla.size();
		// A later mValidada line shows the guest keeps following play.
		Detras.esperar(() -> lineasCarla.subList(visto, lineasCarla.size()).stream().anyMatch(l -> l.contains(f.i18n("mValidada"))), 60000);
	}

	@Test @Order(2)
	void laListaDeInvitadosContestaAJugadoresEInvitados() throws Exception {
		// The host's menu and a guest's "lista" order both get an answer naming the single guest.
		Detras.enEDT(Conti.ventana.menu.listInv::doClick);
		Detras.esperar(() -> ana.lineas.contains("----- " + f.i18n("mSoloUnInv") + ": carla."), 10000);
		Detras.orden(carla, "lista");
		Detras.esperar(() -> Detras.dice(lineasCarla, "mInvUnico"), 10000);
	}

	@Test @Order(3)
	void losInvitadosChateanSoloSiElAnfitrionLoPermite() throws Exception {
		Detras.orden(carla, "chat hola desde la grada");
		String dicho = "carla " + f.i18n("mDice") + ": hola desde la grada";
		Detras.esperar(() -> ana.lineas.contains(dicho) && lineasBerta.contains(dicho), 10000);

		Detras.enEDT(Menu.chatInv::doClick);
		// With guest chat off, carla's send button is disabled (ESTADO field 4). berta, not being
		// the host, is told mInvNoServ when she tries to change it.
		assertFalse(Menu.chatInv.getState());
		Detras.esperar(() -> Detras.dice(lineasCarla, "mChatInvOFF"), 10000);
		assertEquals("false", estado(carla, lineasCarla).split("\\|")[4]);
		Detras.orden(berta, "chatinv");
		Detras.esperar(() -> Detras.dice(lineasBerta, "mInvNoServ"), 10000);
		Detras.orden(carla, "chat esto no sale");
		// Two quiet seconds show the blocked chat never reached ana.
		f.esperar(2000);
		assertFalse(ana.lineas.stream().anyMatch(l -> l.contains("esto no sale")));

		Detras.enEDT(Menu.chatInv::doClick);
		Detras.esperar(() -> Detras.dice(lineasCarla, "mChatInvON"), 10000);
	}

	@Test @Order(4)
	void laSalidaDeLaInvitadaSeAnunciaATodos() {
		carla.destroy();
		String aviso = f.i18n("mElInvitado") + " carla " + f.i18n("mHaAbandonado") + ".";
		Detras.esperar(() -> ana.lineas.contains(aviso) && lineasBerta.contains(aviso), 60000);
		// The host drops the guest from listaInv once she leaves.
		assertEquals(0, Servidor.listaInv.size());
	}

	@Test @Order(5)
	void unaInvitadaQueEntraEntreDosManosLasSigueHastaElFinal() throws Exception {
		// Entra en la pausa entre dos manos, cuando ya se ven las cartas que quedaron
		Detras.esperar(() -> !Conti.enJuego && Bajadas.mostrarMano && Conti.mano < 5, 300000);
		// Waits for a pause between hands, with leftover cards shown and before hand 5, so hands
		// remain to play. siguiente is the first hand dora sees begin.
		int siguiente = Conti.mano + 1;
		dora = Detras.otro(lineasDora, "dora", "ana", "invitado");
		Detras.esperar(() -> Detras.dice(lineasDora, "mPartidaInv"), 60000);

		// Quien entra cuando ya se quitaron las cartas para repartir recibe las manos vacías, y con
		// ellas cuenta la mano que empieza
		Detras.esperar(() -> !Conti.enJuego && Conti.mano < Servidor.mano && Servidor.tuMano[0].nCartas + Servidor.tuMano[1].nCartas == 0, 300000);
		Detras.Cliente eva = new Detras.Cliente();
		eva.enviar("NOMBREeva /3.gif");
		eva.esperar("VERSIO");
		eva.enviar("VER_OK");
		eva.esperar("INVTDO9");
		// A guest arriving at that moment still gets a MUESTR message. Holding the list's lock
		// keeps it from changing while it is streamed.
		synchronized(eva.recibidos) { assertTrue(eva.recibidos.stream().anyMatch(m -> m.startsWith("MUESTR"))); }
		Detras.esperar(() -> Detras.dice(lineasDora, "mHaGanado"), 900000);

		// Cada mano nueva se anuncia, y el final con su ganadora sale una vez, al final
		List<String> vistas = new ArrayList<String>(lineasDora);
		// ultima is the index of the last hand's (index 6) announcement. The win line must come
		// after it, and exactly once in total.
		int ultima = vistas.indexOf(f.i18n("mNuevaMano") + ": " + f.i18n(Conti.manosL[6]) + ".");
		for(int i = siguiente; i < 7; i++) assertTrue(vistas.contains(f.i18n("mNuevaMano") + ": " + f.i18n(Conti.manosL[i]) + "."), Conti.manosL[i]);
		assertEquals(1, vistas.stream().filter(l -> l.contains(f.i18n("mHaGanado"))).count());
		assertTrue(vistas.stream().skip(ultima).anyMatch(l -> l.contains(f.i18n("mHaGanado"))));
		assertFalse(Detras.dice(vistas, "mErrorInesp"));
		String[] alFinal = estado(dora, lineasDora).split("\\|");
		// Field 3 is the hand number, 7 after the last hand, and the score matches the host's.
		assertEquals("7", alFinal[3]);
		assertEquals(Puntos.puntos[0], alFinal[5]);
	}
}
