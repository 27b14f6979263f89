/*
 * Runs db against the real database. The first test follows a game through creation, players
 * joining and leaving, the port, per-hand scores and closing with a reason. The second closes a
 * game after seven hands to record its winner, then checks that finPartidaOK is set even with no
 * matching game. Both tests share db's static state and read results back over their own
 * connection through fila.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.jupiter.api.Test;

/** La vida de una partida en la base de datos real (MariaDB), por los miembros de db. */
class DbTest {

	/**
	 * Joins all columns of the first row with spaces, so a SQL NULL appears as "null". It fails
	 * the test if there is no row.
	 */
	static String fila(String sql) throws Exception {
		try(Connection c = Detras.bd(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			assertTrue(rs.next(), sql);
			StringBuilder s = new StringBuilder(rs.getString(1) + "");
			for(int i = 2; i <= rs.getMetaData().getColumnCount(); i++) s.append(' ').append(rs.getString(i));
			return s.toString();
		}
	}

	@Test
	void unaPartidaDesdeQueSeAbreHastaQueTermina() throws Exception {
		Detras.usuario("carla", "secreta", "-");
		assertEquals(f.toMD5("secreta"), db.getPassword("carla"));
		assertNull(db.getPassword("nadie"));

		Inicio.nJug = 2;
		db.nuevaPartida("carla", "127.0.0.1", "", 2);
		int id = db.idPartida;
		assertTrue(db.getPartidas().stream().anyMatch(p -> p.id == id && p.servidor.equals("carla")));
		// The port column starts empty, so leer returns null and getInfoPuerto turns that into 0.
		assertEquals(0, db.getInfoPuerto());

		db.nuevoJugador("carla", 1, 1);
		db.nuevoJugador("dani", 0, 2);
		db.setInfoPuerto(1);
		assertEquals(1, db.getInfoPuerto());
		assertEquals("2 1", fila("SELECT ncon, puerto FROM partidas WHERE id = " + id));

		db.jugadorSale("dani", 0, 1);
		assertEquals("0 1", fila("SELECT conectado, ncon FROM jugadores, partidas WHERE id = partida AND id = " + id + " AND puesto = 0"));
		db.nuevoJugador("dani", 0, 2);

		// Dos manos jugadas: 25 y 0 puntos, luego 5 y 30 (los totales de HiloServidor)
		HiloServidor.puntosTotal = new int[]{25, 0};
		Servidor.mano = 1;
		// Saves hand 1 as 25 and 0, the totals minus the sums already stored, which are still
		// zero.
		db.actualizarFinMano();
		HiloServidor.puntosTotal = new int[]{30, 30};
		Servidor.mano = 2;
		// actualizar writes only the hand number and the running totals, leaving hand 2 out of the
		// manos table.
		db.actualizar();
		assertEquals("2", fila("SELECT mano FROM partidas WHERE id = " + id));
		assertEquals("30", fila("SELECT puntos FROM jugadores WHERE partida = " + id + " AND puesto = 1"));

		Servidor.nombre = new String[]{"dani", "carla"};
		Servidor.idGanador = 0;
		db.finPartida("el servidor abandona");
		assertTrue(db.finPartidaOK);
		// finPartida stores hand 2 as the totals minus the earlier sums, 30-25=5 and 30-0=30. The
		// winner stays null because the hand number is not 7.
		assertEquals("5 30", fila("SELECT a.puntos, b.puntos FROM manos a, manos b WHERE a.partida = " + id
				+ " AND b.partida = a.partida AND a.mano = 2 AND b.mano = 2 AND a.puesto = 0 AND b.puesto = 1"));
		assertEquals("el servidor abandona null", fila("SELECT motivo, ganador FROM partidas WHERE id = " + id + " AND fin IS NOT NULL"));
		assertFalse(db.getPartidas().stream().anyMatch(p -> p.id == id));
	}

	@Test
	void alFinalDeLasSieteManosSeApuntaElGanador() throws Exception {
		Inicio.nJug = 2;
		db.nuevaPartida("dani", "127.0.0.1", "k", 2);
		int id = db.idPartida;
		HiloServidor.puntosTotal = new int[]{40, 12};
		Servidor.mano = 7;
		Servidor.nombre = new String[]{"dani", "carla"};
		Servidor.idGanador = 1;
		db.finPartida();
		assertTrue(db.finPartidaOK);
		assertEquals("null carla", fila("SELECT motivo, ganador FROM partidas WHERE id = " + id));
		// All seven hands are inserted in one call, because nuevaPartida reset manosGuardadas to
		// 0.
		assertEquals("7", fila("SELECT COUNT(DISTINCT mano) FROM manos WHERE partida = " + id));

		// Sin partida que cerrar, finPartidaOK se activa igual para que nadie espere para siempre
		db.finPartidaOK = false;
		// No row has id -99, so the closing update changes nothing.
		db.idPartida = -99;
		db.finPartida("sin partida");
		assertTrue(db.finPartidaOK);
	}
}
