import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Properties;

/**
 * Base de datos de usuarios y partidas (MariaDB; esquema en schema.sql, conexión en db.properties).
 * Guarda la partida actual: la que crea el servidor o la que elige el cliente en FormInicio.
 */
final class db {

	/**
	 * Becomes true at the end of every finPartida call, even when the write fails.
	 */
	static boolean finPartidaOK = false;
	/**
	 * -1 until a game is created or chosen.
	 */
	static int idPartida = -1;

	private static Connection conex;
	/**
	 * Hands of the current game already in the manos table; actualizarFinMano only inserts from
	 * here on.
	 */
	private static int manosGuardadas = 0;

	private db() {}

	// La conexión se abre la primera vez que se usa
	private static synchronized Connection conexion() throws Exception {
		if(conex == null || conex.isClosed()) {
			Properties propiedades = new Properties();
			InputStream in = db.class.getResourceAsStream("/db.properties");
			propiedades.load(in);
			in.close();
			conex = DriverManager.getConnection(propiedades.getProperty("url"),
					propiedades.getProperty("usuario"), propiedades.getProperty("clave"));
		}
		return conex;
	}

	/**
	 * Parameters are numbered from 1 in JDBC, hence i + 1.
	 */
	private static PreparedStatement preparar(String sql, Object... valores) throws Exception {
		PreparedStatement ps = conexion().prepareStatement(sql);
		for(int i = 0; i < valores.length; i++) ps.setObject(i + 1, valores[i]);
		return ps;
	}

	// Ejecuta una escritura; un fallo se anota y el juego sigue
	private static synchronized void escribir(String sql, Object... valores) {
		try {
			PreparedStatement ps = preparar(sql, valores);
			ps.executeUpdate();
			ps.close();
		} catch(Exception e) {
			System.err.println(" >>> Error en la base de datos: " + e);
		}
	}

	// Lee el primer campo de la primera fila, o null
	private static synchronized String leer(String sql, Object... valores) {
		try {
			PreparedStatement ps = preparar(sql, valores);
			ResultSet rs = ps.executeQuery();
			String s = rs.next() ? rs.getString(1) : null;
			ps.close();
			return s;
		} catch(Exception e) {
			System.err.println(" >>> Error en la base de datos: " + e);
			return null;
		}
	}

	static String getPassword(String usuario) {
		return leer("SELECT clave FROM usuarios WHERE nombre = ?", usuario);
	}

	static String getAvatar(String usuario) {
		return leer("SELECT avatar FROM usuarios WHERE nombre = ?", usuario);
	}

	// Las partidas abiertas, para FormInicio
	static synchronized ArrayList<Partida> getPartidas() {
		ArrayList<Partida> partidas = new ArrayList<Partida>();
		try {
			Statement st = conexion().createStatement();
			ResultSet rs = st.executeQuery("SELECT id, servidor, ip, gkey, njug, ncon FROM partidas WHERE fin IS NULL ORDER BY id");
			while(rs.next()) {
				Partida p = new Partida();
				p.id = rs.getInt(1);
				p.servidor = rs.getString(2);
				p.IP = rs.getString(3);
				p.gKey = rs.getString(4);
				p.nJug = rs.getInt(5);
				p.nCon = rs.getInt(6);
				partidas.add(p);
			}
			st.close();
		} catch(Exception e) {
			System.err.println(" >>> Error en la base de datos: " + e);
		}
		return partidas;
	}

	static synchronized void nuevaPartida(String servidor, String IP, String gKey, int nJug) {
		try {
			PreparedStatement ps = conexion().prepareStatement(
					"INSERT INTO partidas (servidor, ip, gkey, njug, inicio) VALUES (?, ?, ?, ?, NOW())",
					Statement.RETURN_GENERATED_KEYS);
			ps.setString(1, servidor);
			ps.setString(2, IP);
			ps.setString(3, gKey);
			ps.setInt(4, nJug);
			ps.executeUpdate();
			ResultSet rs = ps.getGeneratedKeys();
			// idPartida changes only if a key comes back; otherwise it keeps its old value.
			if(rs.next()) idPartida = rs.getInt(1);
			ps.close();
			// Reset only after a successful insert, so a failed one leaves the previous game's
			// counters.
			manosGuardadas = 0;
			finPartidaOK = false;
		} catch(Exception e) {
			System.err.println(" >>> Error en la base de datos: " + e);
		}
	}

	/**
	 * REPLACE on the same game and seat brings a returning player back connected, with the points
	 * of the hands already saved for that seat.
	 */
	static void nuevoJugador(String nombre, int puesto, int nCon) {
		escribir("REPLACE INTO jugadores (partida, puesto, nombre, conectado, puntos) VALUES (?, ?, ?, TRUE, "
				+ "(SELECT COALESCE(SUM(puntos), 0) FROM manos WHERE partida = ? AND puesto = ?))",
				idPartida, puesto, nombre, idPartida, puesto);
		escribir("UPDATE partidas SET ncon = ? WHERE id = ?", nCon, idPartida);
	}

	static void jugadorSale(String nombre, int puesto, int nCon) {
		escribir("UPDATE jugadores SET conectado = FALSE WHERE partida = ? AND puesto = ? AND nombre = ?",
				idPartida, puesto, nombre);
		escribir("UPDATE partidas SET ncon = ? WHERE id = ?", nCon, idPartida);
	}

	static void setInfoPuerto(int n) {
		escribir("UPDATE partidas SET puerto = ? WHERE id = ?", n, idPartida);
	}

	static int getInfoPuerto() {
		String s = leer("SELECT puerto FROM partidas WHERE id = ?", idPartida);
		// 0 when the game has no port yet or the read fails.
		return s == null ? 0 : Integer.parseInt(s);
	}

	// Actualización periódica: la mano en juego y los puntos que lleva cada jugador
	static void actualizar() {
		escribir("UPDATE partidas SET mano = ? WHERE id = ?", Servidor.mano, idPartida);
		// puntosTotal must have at least nJug entries.
		for(int i = 0; i < Inicio.nJug; i++)
			escribir("UPDATE jugadores SET puntos = ? WHERE partida = ? AND puesto = ?",
					HiloServidor.puntosTotal[i], idPartida, i);
	}

	// Los puntos de cada mano acabada que aún no está guardada, y los totales
	static synchronized void actualizarFinMano() {
		// When several hands are pending, the first gets the whole difference and the rest get 0:
		// totals {40, 12} jumping to hand 7 save 40, 12 and then six hands of zeros.
		for(; manosGuardadas < Servidor.mano; manosGuardadas++)
			for(int i = 0; i < Inicio.nJug; i++) {
				String previos = leer("SELECT COALESCE(SUM(puntos), 0) FROM manos WHERE partida = ? AND puesto = ?", idPartida, i);
				escribir("INSERT INTO manos (partida, mano, puesto, puntos) VALUES (?, ?, ?, ?)", idPartida, manosGuardadas + 1, i,
						HiloServidor.puntosTotal[i] - (previos == null ? 0 : Integer.parseInt(previos)));
			}
		actualizar();
	}

	// Sin motivo dado: si la partida no llegó a su fin, el abandono que la terminó (jugador y motivo de Servidor.mAband)
	static void finPartida() {
		// Only before hand 7, with the names known and idAband within the player count; otherwise
		// the motive stays null.
		boolean abandono = Servidor.mano < 7 && Servidor.nombre != null && Servidor.idAband < Inicio.nJug;
		finPartida(abandono ? "abandono de " + Servidor.nombre[Servidor.idAband] + " (" + Servidor.mAband[Servidor.idAband] + ")" : null);
	}

	// Cierra la partida actual; finPartidaOK se activa aunque falle la escritura
	static void finPartida(String motivo) {
		try {
			// Saves pending hands first, so the final points are in place when the game is closed.
			if(HiloServidor.puntosTotal != null) actualizarFinMano();
			// A winner is only recorded when hand 7 has been reached.
			String ganador = Servidor.nombre != null && Servidor.mano == 7 ? Servidor.nombre[Servidor.idGanador] : null;
			escribir("UPDATE partidas SET fin = NOW(), motivo = ?, ganador = ? WHERE id = ?", motivo, ganador, idPartida);
		} catch(Exception e) {
			System.err.println(" >>> Error en la base de datos: " + e);
		}
		finPartidaOK = true;
	}

	static synchronized void cerrarConex() {
		try {
			if(conex != null) conex.close();
		} catch(SQLException e) {}
		// Cleared even if close fails, so the next use opens a new connection.
		conex = null;
	}
}
