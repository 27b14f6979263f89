import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

/**
 * Ayudas de las pruebas, que empiezan detrás de la comprobación de copia (../shared/PLAN.md): la
 * comprobación sigue en vigor y rechaza; las pruebas ponen el estado que dejaría al pasar.
 */
final class Detras {

	static final List<Integer> salidas = Collections.synchronizedList(new ArrayList<Integer>());

	// Carpeta personal propia, para que continental.config sea el de la prueba
	static Path casa() throws IOException {
		// A new temporary folder each call, so no config from an earlier run or another test is
		// read.
		Path p = Files.createTempDirectory("conti");
		System.setProperty("user.home", p.toString());
		return p;
	}

	// Al rechazar, la comprobación termina el proceso 30 s después de cargar la ventana con -8997 o
	// -8998. Se niegan exactamente esas salidas (SecurityManager, permitido en JDK 17) para que la
	// prueba siga con la ventana abierta; se anotan para comprobar que se intentaron.
	static void negarSalidasDeLaComprobacion() {
		System.setSecurityManager(new SecurityManager() {
			public void checkExit(int estado) {
				if(estado == -8997 || estado == -8998) {
					salidas.add(estado);
					throw new SecurityException("salida " + estado);
				}
			}
			// Left empty so every other permission is granted; without it the manager would refuse
			// ordinary operations.
			public void checkPermission(Permission p) {}
		});
	}

	// Arranca el programa como su orden de inicio (Conti.main) y espera a la ventana cargada
	static void arrancar() {
		Thread t = new Thread(() -> {
			// Daemon, so the program's thread does not keep the test process alive; errors are
			// only printed.
			try { Conti.main(new String[0]); } catch(Throwable e) { e.printStackTrace(); }
		});
		t.setDaemon(true);
		t.start();
		esperar(() -> Conti.ventanaInicio != null && Conti.ventanaInicio.isVisible(), 60000);
	}

	// El estado que la comprobación y sus pasos siguientes dejan cuando pasa
	static void pasarComprobacion() {
		Inicio.claveVerOK = true;
		HiloInicio.IPPublica = "127.0.0.1";
		Inicio.serverSocketInicioAbierto = false;
		FormLogin.boton.setEnabled(true);
	}

	static void esperar(BooleanSupplier condicion, long ms) {
		long fin = System.currentTimeMillis() + ms;
		while(!condicion.getAsBoolean()) {
			// Fails the test as an assertion once the time is up; polls every 50 ms.
			if(System.currentTimeMillis() > fin) throw new AssertionError("tiempo agotado esperando");
			f.esperar(50);
		}
	}

	static void enEDT(Runnable r) throws Exception {
		// Runs on the Swing thread and waits until it is done.
		SwingUtilities.invokeAndWait(r);
	}

	// Pulsa la opción y contesta que sí a la confirmación que abre (JOptionPane)
	static void confirmar(javax.swing.AbstractButton opcion) {
		// invokeLater, because the confirmation is modal and would block a waiting call until
		// answered.
		SwingUtilities.invokeLater(opcion::doClick);
		javax.swing.JOptionPane[] panel = new javax.swing.JOptionPane[1];
		esperar(() -> {
			for(java.awt.Window w : java.awt.Window.getWindows())
				if(w.isShowing() && w instanceof javax.swing.JDialog)
					for(java.awt.Component c : ((javax.swing.JDialog) w).getContentPane().getComponents())
						if(c instanceof javax.swing.JOptionPane) panel[0] = (javax.swing.JOptionPane) c;
			return panel[0] != null;
		}, 10000);
		// Answering yes closes the dialog the click opened.
		SwingUtilities.invokeLater(() -> panel[0].setValue(javax.swing.JOptionPane.YES_OPTION));
	}

	// El texto (sin HTML) de unas líneas de mensajes
	static String texto(JEditorPane[] lineas) {
		StringBuilder s = new StringBuilder();
		for(JEditorPane l : lineas)
			try { s.append(l.getDocument().getText(0, l.getDocument().getLength()).trim()).append('\n'); }
			catch(Exception e) { throw new RuntimeException(e); }
		return s.toString();
	}

	// Si alguna de las líneas contiene el texto de la clave
	static boolean dice(List<String> lineas, String clave) {
		// Iterating a synchronizedList needs its lock, since other threads add to it.
		synchronized(lineas) {
			return lineas.stream().anyMatch(l -> l.contains(f.i18n(clave)));
		}
	}

	static Connection bd() throws Exception {
		Properties p = new Properties();
		try(InputStream in = db.class.getResourceAsStream("/db.properties")) { p.load(in); }
		return DriverManager.getConnection(p.getProperty("url"), p.getProperty("usuario"), p.getProperty("clave"));
	}

	// El número de la primera fila de la consulta (0 si no hay ninguna)
	static int numero(String sql) {
		try(Connection c = bd(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			// 0 when there is no row.
			return rs.next() ? rs.getInt(1) : 0;
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	static void usuario(String nombre, String clave, String avatar) throws Exception {
		// Column order is name, MD5 of the key, avatar, matching what getPassword reads back.
		try(Connection c = bd(); PreparedStatement ps = c.prepareStatement("REPLACE INTO usuarios VALUES (?, ?, ?)")) {
			ps.setString(1, nombre);
			ps.setString(2, f.toMD5(clave));
			ps.setString(3, avatar);
			ps.executeUpdate();
		}
	}

	static String ruta(Class<?> c) throws Exception {
		return java.nio.file.Paths.get(c.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
	}

	// Otro programa en su propio proceso, que juega solo (Jugador con esos argumentos); sus líneas de
	// mensajes y de estado van a lineas
	static Process otro(List<String> lineas, String... args) throws Exception {
		// The child needs the manager allowed so the code that sets it runs there as it does here.
		List<String> orden = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java", "-Djava.security.manager=allow", "-cp",
				String.join(java.io.File.pathSeparator, ruta(Jugador.class), ruta(Conti.class), ruta(org.mariadb.jdbc.Driver.class)), "Jugador"));
		orden.addAll(List.of(args));
		Process p = new ProcessBuilder(orden).redirectErrorStream(true).start();
		Thread lector = new Thread(() -> {
			try(BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for(String l; (l = in.readLine()) != null; )
					if(l.startsWith("MSG ")) lineas.add(l.substring(4));
					else if(l.startsWith("ESTADO")) lineas.add(l);
			} catch(Exception e) {}
		});
		lector.setDaemon(true);
		lector.start();
		return p;
	}

	// Una orden para el programa del otro proceso (Jugador.ordenes)
	static void orden(Process p, String orden) throws IOException {
		// One command per line on the child's stdin, flushed at once.
		p.getOutputStream().write((orden + "\n").getBytes("UTF-8"));
		p.getOutputStream().flush();
	}

	/** Un jugador o invitado al otro lado del socket, que habla el protocolo del juego. */
	static final class Cliente {
		final Socket s;
		final PrintWriter out;
		final BufferedReader in;
		final List<String> recibidos = Collections.synchronizedList(new ArrayList<String>());
		volatile boolean sordo = false;	// deja de leer
		volatile boolean cerrado = false;	// el servidor ha cerrado la conexión

		Cliente() throws IOException {
			// Same port that the game server and AvisosClienteTest use.
			s = new Socket("127.0.0.1", 23176);
			out = new PrintWriter(s.getOutputStream(), true);
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			Thread t = new Thread(() -> {
				try {
					for(String l; (l = in.readLine()) != null; ) {
						while(sordo) f.esperar(50);
						// Drops the five-character segCode prefix.
						l = l.substring(5);
						// Echo requests are answered at once and never stored.
						if(l.equals("ECOECO")) enviar("ECOREC");
						else recibidos.add(l);
					}
				} catch(IOException e) {}
				// Set when the stream ends or reading fails.
				cerrado = true;
			});
			t.setDaemon(true);
			t.start();
		}

		void enviar(String m) {
			out.println(Conti.segCode + m);
		}

		// El primer mensaje recibido que empieza por el prefijo
		String esperar(String prefijo) {
			String[] m = new String[1];
			Detras.esperar(() -> {
				synchronized(recibidos) {
					// Matches stay in the list, so a second call with the same prefix returns the
					// same message.
					for(String r : recibidos) if(r.startsWith(prefijo)) { m[0] = r; return true; }
				}
				return false;
			}, 30000);
			return m[0];
		}
	}
}
