import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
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
 * ana crea la partida como sólo servidor, sin jugar; berta y carla entran y juegan. Cada una en su
 * proceso, porque el servidor termina el suyo al acabar la partida. La ventana del servidor mira,
 * chatea, pide la lista de invitados y termina la partida para todas.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SoloServidorTest {

	static Process ana, berta, carla;
	static final List<String> lineasAna = Collections.synchronizedList(new ArrayList<String>()),
			lineasBerta = Collections.synchronizedList(new ArrayList<String>()),
			lineasCarla = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void empezar() throws Exception {
		int antes = Detras.numero("SELECT COALESCE(MAX(id), 0) FROM partidas");
		// "solo" makes ana only the server, not a player.
		ana = Detras.otro(lineasAna, "ana", "-", "solo");
		// Cuando su partida está en la lista: si quedara otra de ana sin terminar, berta entraría en ella
		Detras.esperar(() -> Detras.numero("SELECT COUNT(*) FROM partidas WHERE servidor = 'ana' AND id > " + antes) == 1, 60000);
		berta = Detras.otro(lineasBerta, "berta", "ana");
		// Una tras otra, como entran las personas: si se sientan a la vez, HiloConex no le dice a ninguna
		// que la otra ha entrado y su mesa se queda con el logo, sin juego
		Detras.esperar(() -> Detras.numero("SELECT ncon FROM partidas WHERE servidor = 'ana' AND id > " + antes) == 1, 90000);
		carla = Detras.otro(lineasCarla, "carla", "ana");
	}

	@AfterAll
	static void terminar() {
		for(Process p : new Process[]{ana, berta, carla}) p.destroyForcibly();
	}

	static String ultimoEstado(List<String> lineas) {
		// Streaming over a synchronized list does not lock it by itself, so the lock is held while
		// reading.
		synchronized(lineas) {
			// This takes the latest ESTADO line, since earlier ones stay in the list.
			return lineas.stream().filter(l -> l.startsWith("ESTADO")).reduce((a, b) -> b).orElse("");
		}
	}

	@Test @Order(1)
	void elServidorNoJuegaYSuVentanaMiraLaPartida() throws Exception {
		// This allows up to three minutes for a whole hand to end.
		Detras.esperar(() -> Detras.dice(lineasAna, "mFinMano"), 180000);
		assertTrue(Detras.dice(lineasAna, "mPrimera") && Detras.dice(lineasAna, "mValidada"));
		Detras.orden(ana, "estado");
		Detras.esperar(() -> ultimoEstado(lineasAna).startsWith("ESTADO|4|"), 10000);
		assertTrue(ultimoEstado(lineasAna).contains("berta") && ultimoEstado(lineasAna).contains("carla"));
	}

	@Test @Order(2)
	void elServidorChateaConLasJugadoras() throws Exception {
		Detras.orden(ana, "chat bienvenidas");
		String dicho = "ana " + f.i18n("mDice") + ": bienvenidas";
		// The sender also receives its own message.
		Detras.esperar(() -> lineasBerta.contains(dicho) && lineasCarla.contains(dicho) && lineasAna.contains(dicho), 10000);
		Detras.orden(berta, "chat gracias");
		Detras.esperar(() -> lineasAna.contains("berta " + f.i18n("mDice") + ": gracias"), 10000);
	}

	@Test @Order(3)
	void elServidorPideLaListaDeInvitados() throws Exception {
		Detras.orden(ana, "lista");
		// With no guests, ana gets mNoInv and a line naming herself as only the server.
		Detras.esperar(() -> Detras.dice(lineasAna, "mNoInv") && lineasAna.contains("----- " + f.i18n("mSoloServ") + ": ana."), 10000);
	}

	@Test @Order(4)
	void elServidorTerminaLaPartidaParaTodasYSeApuntaEnLaBaseDeDatos() throws Exception {
		Detras.orden(ana, "salir");
		Detras.esperar(() -> Detras.dice(lineasBerta, "mRecomenzar") && Detras.dice(lineasCarla, "mRecomenzar"), 20000);
		assertTrue(ana.waitFor(30, TimeUnit.SECONDS));
		// 1000 & 0xff = 232.
		assertEquals(1000 & 0xff, ana.exitValue());
		try(Connection c = Detras.bd(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT fin IS NOT NULL FROM partidas WHERE servidor = 'ana' ORDER BY id DESC LIMIT 1")) {
			assertTrue(rs.next() && rs.getBoolean(1));
		}
	}
}
