import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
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
 * Una partida de dos jugadores en dos procesos: ana crea la partida en este (servidor, su conexión
 * a 127.0.0.1, su ventana) y berta, en otro proceso, la elige en FormInicio. Los dos juegan solos
 * (Jugador) las siete manos; las pruebas miran cada trabajo según va pasando.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PartidaTest {

	static Jugador ana = new Jugador("ana");
	static Process proceso;
	/**
	 * The list is synchronized because crearYJugarCon fills it with berta's lines while the tests
	 * keep polling it.
	 */
	static final List<String> berta = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void empezar() throws Exception {
		proceso = ana.crearYJugarCon("berta", berta);
	}

	@AfterAll
	static void terminar() {
		// This stops ana's play first. destroyForcibly makes sure berta's process does not outlive
		// the run.
		ana.parar = true;
		proceso.destroyForcibly();
	}

	@Test @Order(1)
	void elAnfitrionAbreElServidorYSientaALosDos() throws Exception {
		// nombre is set once both seats are known. The wait allows up to a minute.
		Detras.esperar(() -> Conti.ventana != null && Conti.ventana.isVisible() && Conti.nombre != null, 60000);
		assertEquals(2, Servidor.nJugConectados);
		// Conti.id is this process's seat. With two players the other seat is always 1 - id.
		assertEquals("berta", Conti.nombre[1 - Conti.id]);
		assertEquals("ana", Conti.nombre[Conti.id]);
		// Rows in seat order must match Conti.nombre seat by seat.
		try(Connection c = Detras.bd(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT puesto, nombre FROM jugadores WHERE partida = " + db.idPartida + " ORDER BY puesto")) {
			for(int i = 0; i < 2; i++) {
				assertTrue(rs.next());
				assertEquals(Conti.nombre[i], rs.getString(2));
			}
		}
		assertEquals("127.0.0.1", Inicio.IPServidor);
	}

	@Test @Order(2)
	void elChatLlegaALosDos() throws Exception {
		Detras.enEDT(() -> { Mensajes.mensaje.setText("hola <b>berta</b>"); Mensajes.enviar.doClick(); });
		// The chat drops the angle brackets, so "hola <b>berta</b>" arrives as "hola bberta/b".
		String dicho = "ana " + f.i18n("mDice") + ": hola bberta/b";
		Detras.esperar(() -> ana.lineas.contains(dicho) && berta.contains(dicho), 20000);
	}

	@Test @Order(3)
	void unaManoSeJuegaHastaSusPuntos() {
		// Las cartas que le quedaron al que no cerró (MUESTR) suman los puntos de su mano (PUNTOS)
		int[] perdedor = new int[1];
		Detras.esperar(() -> {
			// A hand is over once the first PUNTOS row is filled and the hands are shown.
			if(Puntos.puntos[0].isEmpty() || !Bajadas.mostrarMano) return false;
			// Slot 0 holds the leftover cards, so a filled slot 0 marks the player who did not
			// close.
			for(int i = 0; i < 2; i++) if(Bajadas.bajadas[i][0] != null) { perdedor[0] = i; return true; }
			return false;
		}, 180000);
		// A one-second pause lets the point fields catch up with the shown cards.
		f.esperar(1000);
		int suma = 0;
		for(Carta c : Bajadas.bajadas[perdedor[0]]) if(c != null) suma += c.devPuntos();
		assertEquals(suma, Bajadas.puntos[perdedor[0]]);
		// The player who closed scores zero or less.
		assertTrue(Bajadas.puntos[1 - perdedor[0]] <= 0);
		// After the first hand, the running total equals that hand's points.
		assertEquals(suma, HiloServidor.puntosTotal[perdedor[0]]);

		// En esa mano los dos robaron del pozo y se descartaron, y ana se equivocó dos veces
		assertTrue(Detras.dice(ana.lineas, "mCogidoPozo") && Detras.dice(berta, "mCogidoPozo"));
		assertTrue(Detras.dice(ana.lineas, "mDescartado") && Detras.dice(berta, "mDescartado"));
		assertTrue(Detras.dice(ana.lineas, "mNoTurno") && Detras.dice(ana.lineas, "mTeTocaSoltarYaRobado"));
	}

	@Test @Order(4)
	void enLaSegundaManoSeBajaDeAPocoYSeMueveUnaCartaBajada() {
		int[] quien = new int[1];
		Detras.esperar(() -> {
			// Hands count from 0, so this is the second hand.
			if(Conti.mano != 1) return false;
			for(int i = 0; i < 2; i++)
				if(Bajadas.bajado[i] && Bajadas.bajadas[i][0] == null && Bajadas.bajadas[i][1] != null && Bajadas.bajadas[i][10] != null) { quien[0] = i; return true; }
			return false;
		}, 180000);
		// Cerró en el turno en que bajó por primera vez: menos diez (PUNTOS: tiempo, ronda y mano y total de cada uno)
		Detras.esperar(() -> !Puntos.puntos[1].isEmpty(), 120000);
		// Fields are time, round, then hand and total per player. Player 0 uses fields 2 and 3,
		// player 1 fields 4 and 5. For example, quien = 1 reads field 4.
		assertEquals("-10", Puntos.puntos[1].split(" ")[2 + 2 * quien[0]]);
	}

	@Test @Order(5)
	void unaBajadaRechazadaVuelveALaManoYLaSiguienteSeValida() {
		// Either side may have rejected the lay-down, so either message counts.
		assertTrue(Detras.dice(ana.lineas, "mInvalidada") || Detras.dice(ana.lineas, "mHasInvalidado"));
		assertTrue(Detras.dice(berta, "mInvalidada") || Detras.dice(berta, "mHasInvalidado"));
		assertTrue(Detras.dice(ana.lineas, "mValidada") && Detras.dice(berta, "mValidada"));
	}

	@Test @Order(6)
	void seRobaDeContraElDescarteFueraDeTurno() {
		// One robbed and the other was told, in either direction.
		assertTrue(Detras.dice(ana.lineas, "mHasRobado") && Detras.dice(berta, "mHaRobado")
				|| Detras.dice(ana.lineas, "mHaRobado") && Detras.dice(berta, "mHasRobado"));
		assertTrue(Detras.dice(ana.lineas, "mCastigo") || Detras.dice(berta, "mCastigo"));
	}

	@Test @Order(7)
	void alFinalGanaElDeMenosPuntosYQuedaEnLaBaseDeDatos() throws Exception {
		// This allows up to ten minutes for the remaining hands.
		Detras.esperar(() -> db.finPartidaOK, 600000);
		int ganador = Servidor.idGanador;
		// Comparing against the minimum lets a tie still pass.
		assertEquals(Math.min(HiloServidor.puntosTotal[0], HiloServidor.puntosTotal[1]), HiloServidor.puntosTotal[ganador]);
		assertTrue(Conti.finPartida);
		// Row 6 is the seventh and last hand.
		assertFalse(Puntos.puntos[6].isEmpty());
		Detras.esperar(() -> Detras.dice(berta, "mFinPartida"), 20000);
		assertTrue(Detras.dice(ana.lineas, "mFinPartida"));
		try(Connection c = Detras.bd(); ResultSet rs = c.createStatement().executeQuery(
				"SELECT ganador, fin IS NOT NULL, (SELECT COUNT(*) FROM manos WHERE partida = id), "
				+ "(SELECT SUM(puntos) FROM manos WHERE partida = id AND puesto = 0) FROM partidas WHERE id = " + db.idPartida)) {
			assertTrue(rs.next());
			assertEquals(Servidor.nombre[ganador], rs.getString(1));
			assertTrue(rs.getBoolean(2));
			// Seven hands times two players gives 14 rows. The puesto 0 rows add up to player 0's
			// total.
			assertEquals(14, rs.getInt(3));
			assertEquals(HiloServidor.puntosTotal[0], rs.getInt(4));
		}
	}
}
