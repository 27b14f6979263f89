import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * ana crea la partida en este proceso; berta, al otro lado del socket, deja de leer un rato y luego
 * no juega su turno. El servidor avisa de la conexión lenta, de que vuelve y de quién tarda.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AvisosLentitudTest {

	static Jugador ana = new Jugador("ana");
	static Detras.Cliente berta;
	static int id;

	@BeforeAll
	static void empezar() throws Exception {
		Detras.casa();
		ana.entrar(null);
		// Waits until the server is up and its game row exists, so berta has a port and a game to
		// join.
		Detras.esperar(() -> Servidor.servidorPreparado && db.idPartida > 0, 30000);
		berta = new Detras.Cliente();
		berta.enviar("NOMBREberta /3.gif");
		berta.esperar("VERSIO");
		berta.enviar("VER_OK");
		// Takes berta's seat from the digit at position 7 of the INICIO message.
		id = berta.esperar("INICIO").charAt(7) - '0';
		berta.esperar("NOMBRE");
		berta.enviar("INT_OK");
		// Daemon, so the play thread does not keep the test process alive.
		Thread juego = new Thread(ana);
		juego.setDaemon(true);
		juego.start();
	}

	@Test @Order(1)
	void siUnJugadorDejaDeLeerSeAvisaDeQueVaLentoDeQueTardaYDeQueVuelve() {
		Detras.esperar(() -> Conti.enJuego, 60000);
		// berta's reader stops, so ECOECO goes unanswered and the server sees a slow connection.
		berta.sordo = true;
		// The slow and late warnings come in upper case; the recovery line below does not.
		String lento = f.i18n("tConDe").toUpperCase() + " BERTA " + f.i18n("tLento") + ".";
		String tarda = f.i18n("tConDe").toUpperCase() + " BERTA " + f.i18n("tTarda") + ".";
		Detras.esperar(() -> ana.lineas.contains(lento), 15000);
		Detras.esperar(() -> ana.lineas.contains(tarda), 20000);
		assertTrue(Servidor.jugLento[id]);
		berta.sordo = false;
		Detras.esperar(() -> ana.lineas.contains(f.i18n("tConDe") + " berta " + f.i18n("tRecup") + "."), 15000);
		assertFalse(Servidor.jugLento[id]);
	}

	/**
	 * Runs after test 1, reusing the same game and connection.
	 */
	@Test @Order(2)
	void quienNoJuegaSuTurnoEsNombradoComoTardon() {
		// El tiempo del código (150 s sin jugar) no se acorta: berta no juega cuando le toca
		Detras.esperar(() -> Mesa.turnoActual == id && Conti.enJuego, 60000);
		// The wait is longer than the 150 s turn limit plus time to reach the turn.
		Detras.esperar(() -> ana.lineas.contains("----- berta " + f.i18n("mEstaTardando") + "."), 200000);
		assertEquals(id, Conti.idAbandona);
		assertTrue(Servidor.tardon[id]);
	}
}
