import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * ana crea la partida en este proceso y berta juega en otro. El proceso de berta termina a mitad de
 * mano; berta vuelve a entrar, recupera su sitio y la mano sigue. Luego sale por el menú.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ReconexionTest {

	static Jugador ana = new Jugador("ana");
	static Process berta;
	static final List<String> lineasBerta = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void empezar() throws Exception {
		berta = ana.crearYJugarCon("berta", lineasBerta);
	}

	@AfterAll
	static void terminar() {
		ana.parar = true;
		berta.destroyForcibly();
	}

	@Test @Order(1)
	void quienSeCaeAMitadDeManoVuelveASuSitioYLaManoSigue() throws Exception {
		Detras.esperar(() -> Puntos.puntos != null && !Puntos.puntos[0].isEmpty(), 180000);
		// Both players are frozen so the hand stays still while the cards are counted.
		ana.quieto = true;
		Detras.orden(berta, "quieto");
		Detras.esperar(() -> Conti.mano == 1 && Conti.enJuego, 60000);
		// These are berta's seat and her card count on the server before the drop.
		int id = 1 - Conti.id, cartas = Servidor.tuMano[id].nCartas;

		berta.destroyForcibly();
		Detras.esperar(() -> Detras.dice(ana.lineas, "mFalloConexion") && Detras.dice(ana.lineas, "mJuegoDet"), 30000);
		assertEquals(1, Servidor.nJugConectados);
		// The server keeps a positive tAband for the seat that dropped.
		assertTrue(Servidor.tAband[id] > 0);

		// Clearing the list makes sure the later ESTADO line comes from the new process.
		lineasBerta.clear();
		berta = Detras.otro(lineasBerta, "berta", "ana", "invitado");	// en la lista sigue completa
		Detras.orden(berta, "quieto");	// que no robe antes de contar sus cartas, si le toca
		Detras.esperar(() -> Detras.dice(lineasBerta, "mAcabasReincorp") && Detras.dice(ana.lineas, "mAcabaReincorp"), 60000);
		assertEquals(2, Servidor.nJugConectados);
		Detras.orden(berta, "estado");
		Detras.esperar(() -> lineasBerta.stream().anyMatch(l -> l.startsWith("ESTADO")), 10000);
		// ESTADO fields are split by "|": 1 is the seat, 3 the hand, 5 the first PUNTOS row and 6
		// the card count.
		String[] estado = lineasBerta.stream().filter(l -> l.startsWith("ESTADO")).findFirst().get().split("\\|");
		assertEquals(id + "", estado[1]);
		assertEquals("1", estado[3]);
		assertEquals(Puntos.puntos[0], estado[5]);
		assertEquals(cartas + "", estado[6]);

		// Both players resume so the second hand can finish.
		ana.quieto = false;
		Detras.orden(berta, "juega");
		Detras.esperar(() -> !Puntos.puntos[1].isEmpty(), 120000);
	}

	@Test @Order(2)
	void quienSalePorElMenuAvisaALosDemas() throws Exception {
		Detras.orden(berta, "salir");
		Detras.esperar(() -> Detras.dice(ana.lineas, "mAbandonoCierre"), 30000);
		assertTrue(berta.waitFor(30, TimeUnit.SECONDS));
		// Exit values keep only the low 8 bits, so 989 & 0xff = 221.
		assertEquals(989 & 0xff, berta.exitValue());
		assertEquals(1, Servidor.nJugConectados);
	}
}
