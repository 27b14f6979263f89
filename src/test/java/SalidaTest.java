/*
 * Runs a real three-process game and checks how it ends. ana hosts, berta plays and carla watches
 * as a guest, and each process's output lines are collected in its list. The tests run in order:
 * berta disconnects first, then ana leaves, and the database records why the game ended.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * ana crea la partida, berta juega y carla mira como invitada, cada una en su proceso. berta se
 * desconecta y ana, el anfitrión, sale: la partida termina para todas y la base de datos dice por qué.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SalidaTest {

	/**
	 * The lists are synchronized because lines arrive on other threads while the tests read them.
	 */
	static Process ana, berta, carla;
	static final List<String> lineasAna = Collections.synchronizedList(new ArrayList<String>()),
			lineasBerta = Collections.synchronizedList(new ArrayList<String>()),
			lineasCarla = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void empezar() throws Exception {
		// The highest existing id, so only games created from now on are counted.
		int antes = Detras.numero("SELECT COALESCE(MAX(id), 0) FROM partidas");
		ana = Detras.otro(lineasAna, "ana", "-");
		// Cuando su partida está en la lista: si quedara otra de ana sin terminar, berta entraría en ella
		Detras.esperar(() -> Detras.numero("SELECT COUNT(*) FROM partidas WHERE servidor = 'ana' AND id > " + antes) == 1, 60000);
		berta = Detras.otro(lineasBerta, "berta", "ana");
		// carla joins only after ana's output shows mPrimera.
		Detras.esperar(() -> Detras.dice(lineasAna, "mPrimera"), 120000);
		carla = Detras.otro(lineasCarla, "carla", "ana", "invitado");
		Detras.esperar(() -> Detras.dice(lineasCarla, "mPartidaInv"), 60000);
	}

	@AfterAll
	static void terminar() {
		for(Process p : new Process[]{ana, berta, carla}) p.destroyForcibly();
	}

	@Test @Order(1)
	void desconectarAvisaALosDemasYBorraElUsuarioGuardado() throws Exception {
		Detras.orden(berta, "estado");
		Detras.esperar(() -> lineasBerta.stream().anyMatch(l -> l.startsWith("ESTADO")), 10000);
		// Field 7 of the ESTADO line is the folder holding berta's continental.config. It must be
		// read now, because the process ends once berta disconnects.
		String casa = lineasBerta.stream().filter(l -> l.startsWith("ESTADO")).findFirst().get().split("\\|")[7];

		Detras.orden(berta, "desconectar");
		// The notice names the player in capitals, and both other processes must print exactly
		// this line.
		String aviso = "BERTA " + f.i18n("mAbandonoCierre") + ".";
		Detras.esperar(() -> lineasAna.contains(aviso) && lineasCarla.contains(aviso), 30000);
		assertTrue(berta.waitFor(30, TimeUnit.SECONDS));
		// Only the low eight bits of an exit code reach the parent, so the expected code is masked
		// with 0xff.
		assertEquals(999 & 0xff, berta.exitValue());
		Properties guardadas = new Properties();
		try(FileInputStream in = new FileInputStream(casa + "/continental.config")) { guardadas.load(in); }
		// Disconnecting leaves the saved user name and password empty.
		assertEquals("", guardadas.getProperty("usuario"));
		assertEquals("", guardadas.getProperty("clave"));
	}

	@Test @Order(2)
	void siSaleElAnfitrionLaPartidaTerminaParaTodosYSeApuntaPorQue() throws Exception {
		Detras.orden(ana, "salir");
		// The guest learns that the game is over and sees mRecomenzar.
		Detras.esperar(() -> Detras.dice(lineasCarla, "mFinPartida") && Detras.dice(lineasCarla, "mRecomenzar"), 30000);
		assertTrue(ana.waitFor(30, TimeUnit.SECONDS));
		assertEquals(1000 & 0xff, ana.exitValue());
		try(Connection c = Detras.bd(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT motivo FROM partidas WHERE servidor = 'ana' AND fin IS NOT NULL ORDER BY id DESC LIMIT 1")) {
			assertTrue(rs.next());
			// The message argument shows the stored reason if the check fails.
			assertTrue(rs.getString(1).startsWith("abandono de "), rs.getString(1));
		}
	}
}
