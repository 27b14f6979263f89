/*
 * Builds the start window: it sizes the frame to the screen, loads settings from a config file in
 * the user's home, then loads images in two MediaTracker groups. Group 0 (logos, card sheet, icon)
 * must finish before the panels are built. Group 1 (card faces and buttons) is awaited only after
 * layout, and `cargadoTodo` is set at the end. The static fields hold the settings and panels that
 * other classes read through `Inicio`. `escribirPropiedades` writes the same keys that
 * `leerPropiedades` expects.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class Inicio extends JFrame {
	
	MediaTracker tracker;
	
	static boolean login = false;
	static boolean datosCargados = false;
	static boolean cargadoTodo = false;			// Todas las imágenes cargadas
	static boolean claveVerOK = false;
	static boolean puertoOK = true;
	static boolean serverSocketInicioListo = false;
	static boolean serverSocketInicioAbierto = true;
	static Mesa mesa;
	static MesaInicio mesaInicio;
	static FormLogin formLogin;
	static FormInicio formInicio;
	static MensajesInicio mensajesInicio;
	
	static String IPServidor = "";
	static String nombreServ = "";
	static String nombre = "";
	static String avatar = "";
	static boolean mostrarNInv = true;
	static String usuario = "";
	static String clave = "";
	static int nJug = 2;
	static String gKey = "";
	static boolean cliente = true;
	static boolean soloServ = false;
	static boolean musicaInicio = true;
	static boolean musica = true;
	static boolean sonido = true;
	static boolean sonidoChat = true;
	static boolean silencio = false;
	static boolean mostrarMano = true;
	static boolean mostrarRonda = true;
	static String idioma = "es";
	
	static ResourceBundle labels;
	
	Inicio() {
		iniciarComponentes();
	}
	
	void iniciarComponentes() {
		
		// Side padding for the lower row. On a screen narrower than `Interfaz.ancho` it shrinks by
		// half the shortfall; for example, with ancho 1024 on an 800-px screen it becomes 182 -
		// 224/2 = 70.
		int anchoInfRigidArea = 182;

		// Screens under 720 px tall switch the frame to 600 px and set `bajaRes`, which later
		// picks `MesaInicio` and a smaller top gap instead of `Mesa`.
		if(Toolkit.getDefaultToolkit().getScreenSize().height < 720) {
			Interfaz.alto = 600;
			Interfaz.bajaRes = true;
		}
		
		if(Toolkit.getDefaultToolkit().getScreenSize().width < Interfaz.ancho) {
			anchoInfRigidArea = 182 - (Interfaz.ancho-Toolkit.getDefaultToolkit().getScreenSize().width)/2;
		}
		
		
		// Propiedades
		setTitle("Continental " + Conti.version);
		setIconImage(Interfaz.icono);
		setLocation(0,0);
		setSize(Interfaz.ancho,Interfaz.alto);
		setResizable(false);
		setBackground(Interfaz.CLARO);
		
		// Obtener propiedades del fichero
		leerPropiedades();
		
		// Esperar el logo
		tracker = new MediaTracker(this);
		// Group 0 blocks here. On interruption or any other exception the constructor returns
		// early, so no panels exist and `cargadoTodo` stays false.
		tracker.addImage(Interfaz.logoInicio, 0);
		tracker.addImage(Interfaz.logo, 0);
		tracker.addImage(Interfaz.cartas, 0);
		tracker.addImage(Interfaz.icono, 0);
		try { tracker.waitForID(0);
		}
		catch(InterruptedException e) { return;	
		} catch(Exception e) { return;
		}
		while(tracker.statusID(0,true) == MediaTracker.LOADING) f.esperar(10);
		while(!tracker.checkID(0)) f.esperar(10); // hasta que cada una acabe: cargada o con error
	
		// Created only after group 0 finishes. They are stored statically, so `repintarMesa` and
		// other classes can reach them.
		mesa = new Mesa();	
		mesaInicio = new MesaInicio();
		formInicio = new FormInicio();
		formLogin = new FormLogin();
		mensajesInicio = new MensajesInicio();

		// Si no hay conexión se carga el logoBajadas del local
		if(existeURL(Conti.URLLogoBajadas)) {
			// A HEAD request decides the source: only an HTTP 200 loads the remote logo, and any
			// other outcome falls back to the bundled resource. A malformed URL here is rethrown
			// unchecked.
			try { Interfaz.logoBajadas = Interfaz.tk.getImage(new URL(Conti.URLLogoBajadas));
			} catch(Exception e) { throw new RuntimeException(e);
			}
		} else {
			Interfaz.logoBajadas = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/logoBajadas.png"));
		}
		
		// Group 1 is only registered here. Its wait comes after `validate()`, so the window is
		// laid out before these images finish.
		tracker.addImage(Interfaz.joker, 1);
		tracker.addImage(Interfaz.reverso, 1);
		tracker.addImage(Interfaz.pisada, 1);
		tracker.addImage(Interfaz.seleccionada, 1);
		tracker.addImage(Interfaz.logoBajadas, 1);
		
		for(int i=0; i<13; i++)	{
			for(int j=0; j<4; j++) {
				// Path is "c" + column j (0–3) + row number i+1 (1–13), so i=0, j=2 gives
				// `/gifs/cartas/c21.gif`. This fills 52 slots in `gifs[i][j]`.
				Interfaz.gifs[i][j] = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/cartas/c" + j + (i+1) + ".gif"));
				tracker.addImage(Interfaz.gifs[i][j], 1);
			}
		}
		tracker.addImage(Interfaz.validar, 1);
		tracker.addImage(Interfaz.anular, 1);

		// Añadir componentes
		getContentPane().setLayout(new BorderLayout());

		// Para salir cuando se cierra la ventana
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE); 	// Asigno nada al presionar la X de la ventana,
		// `DO_NOTHING_ON_CLOSE` leaves closing entirely to this handler. While the server is open
		// it asks for confirmation (0 is the yes answer) before sending the close message and
		// exiting. Send errors are swallowed so the exit still happens.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evento) {
				// Si no se ha cerrado el servidor el cliente es el único que se sale
				if(!Conti.servidorCerrado) {
					if(JOptionPane.showConfirmDialog(null, f.i18n("mSeguroAbandonar")) == 0) {
						setVisible(false);
						try {
							// The outer branch already requires the server to be open, so every
							// client sends; a server sends only once `servidorPreparado` is set.
							// The message joins `Conti.id`, "1" and the player's name.
							if((!cliente && Servidor.servidorPreparado) || (cliente && !Conti.servidorCerrado)) {
								f.enviar(Conti.out, "CERRAR-" + Conti.id + "1" + Conti.nombre[Conti.id]);
							}
							// Dar un tiempo mínimo de cierre a un cliente
							if(cliente) f.esperar(2500);
						} catch(Exception e) {}
						Conti.audioInicio.stop();
						// A ready server ends the game, stops `HiloInicio` and expels its own
						// player unless `soloServ`. It then polls every 100 ms until
						// `db.finPartidaOK` before exiting, so this can block indefinitely.
						if(!cliente && Servidor.servidorPreparado) {
							Conti.finPartida = true;
							HiloInicio.parar = true;
							// Expulsar al servidor
							if(!soloServ) Servidor.jugAband(Conti.id, 1);
							db.finPartida();
							while(!db.finPartidaOK) f.esperar(100);
						}
						System.exit(9999);
					}
				} else {
					// The server is already closed: exit without confirmation after hiding every
					// window. Only servers wait for the database step.
					Conti.audioInicio.stop();
					formLogin.setVisible(false);
					formInicio.setVisible(false);
					Conti.ventanaInicio.setVisible(false);
					if(!cliente) while(!db.finPartidaOK) f.esperar(100);	// Sólo espera en servidores
					System.exit(9997);
				}
			}
		});
		
		JPanel sup = new JPanel();
		sup.setLayout(new BoxLayout(sup, BoxLayout.Y_AXIS));
		sup.setBackground(Interfaz.CLARO);
		
		// The low-resolution layout swaps in the smaller table and a 20-px gap instead of 70 px.
		if(Interfaz.bajaRes) {
			sup.add(Box.createRigidArea(new Dimension(0,20)));
			sup.add(mesaInicio);
		} else {
			sup.add(Box.createRigidArea(new Dimension(0,70)));
			sup.add(mesa);
		}
		sup.add(Box.createRigidArea(new Dimension(0,10)));
		
		JPanel inf = new JPanel();
		inf.setLayout(new BoxLayout(inf, BoxLayout.X_AXIS));
		inf.setBackground(Interfaz.CLARO);
			
		// Equal padding on both sides centres the forms. `formInicio` and `mensajesInicio` start
		// hidden, so only `formLogin` shows at first.
		inf.add(Box.createRigidArea(new Dimension(anchoInfRigidArea,0)));	
		inf.add(formLogin);
		inf.add(formInicio);			
		inf.add(mensajesInicio);
		formInicio.setVisible(false);
		mensajesInicio.setVisible(false);
		inf.add(Box.createRigidArea(new Dimension(anchoInfRigidArea,0)));
								
		Container todo = getContentPane();
		todo.add(sup, BorderLayout.NORTH);
		todo.add(inf, BorderLayout.CENTER);

		validate();
		mesa.repaint();
		
		// Esperar las cartas
		try { tracker.waitForID(1); }
		catch(InterruptedException e) { return;
		} catch(Exception e) { return;
		}
		while(tracker.statusID(1,true) == MediaTracker.LOADING) f.esperar(10);
		while(!tracker.checkID(1)) f.esperar(10); // hasta que cada una acabe: cargada o con error
		// `checkID` turns true once every image is done, including ones that failed. This flag
		// therefore means loading finished, not that every image loaded.
		cargadoTodo = true;
	} // Fin iniciarComponentes()
	
	/**
	 * Overridden so no background clear happens before painting. Focus also moves back to the
	 * message field on each update.
	 */
	public void update(Graphics g) {
		paint (g);	 
		MensajesInicio.mensaje.requestFocus();
	}
	
	// Repintar la mesa
	public static void repintarMesa() {
		// Needs `mesa` from `iniciarComponentes`; a call before the window is built meets a null
		// `mesa`.
		mesa.repaint();
		MensajesInicio.mensaje.requestFocus();
	}

	public static void leerPropiedades() {
		try {
			// All fourteen keys are checked before any is assigned. A file missing one therefore
			// falls back entirely to defaults, the same as a missing file. Other failures, such as
			// a non-numeric `nJugadores`, are rethrown unchecked after `usuario` and `clave` were
			// already set.
			FileInputStream f = new FileInputStream(System.getProperty("user.home") + System.getProperty("file.separator") + "continental.config");
			Properties propiedades =  new Properties();
			
			propiedades.load(f);
			f.close();
			
			if(propiedades.getProperty("usuario") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("clave") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("nJugadores") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("gKey") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("cliente") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("soloServidor") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("musicaInicio") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("musica") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("sonido") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("sonidoChat") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("silencio") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("mostrarJuego") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("mostrarRonda") == null) throw new FaltaPropiedadException("");
			if(propiedades.getProperty("idioma") == null) throw new FaltaPropiedadException("");
				
			usuario = propiedades.getProperty("usuario");
			clave = propiedades.getProperty("clave");
			
			nJug = Integer.parseInt(propiedades.getProperty("nJugadores"));
			// Values below 2 are raised to 2 (1 or -3 both become 2); there is no upper bound
			// here.
			if(nJug < 2) nJug = 2; 
			
			gKey = propiedades.getProperty("gKey");
			// `Boolean.valueOf` gives true only for "true" in any letter case; any other text
			// reads as false.
			cliente = Boolean.valueOf(propiedades.getProperty("cliente"));
			soloServ = Boolean.valueOf(propiedades.getProperty("soloServidor"));
			musicaInicio = Boolean.valueOf(propiedades.getProperty("musicaInicio"));
			musica = Boolean.valueOf(propiedades.getProperty("musica"));
			sonido = Boolean.valueOf(propiedades.getProperty("sonido"));
			sonidoChat = Boolean.valueOf(propiedades.getProperty("sonidoChat"));
			silencio = Boolean.valueOf(propiedades.getProperty("silencio"));
			mostrarMano = Boolean.valueOf(propiedades.getProperty("mostrarJuego"));
			mostrarRonda = Boolean.valueOf(propiedades.getProperty("mostrarRonda"));
			idioma = propiedades.getProperty("idioma");
		
		} catch(FaltaPropiedadException e) {
			// These defaults match the field initialisers. The file key `mostrarJuego` maps to
			// `mostrarMano`.
			usuario = "";
			clave = "";
			nJug = 2;
			gKey = "";
			cliente = true;
			soloServ = false;
			musica = true;
			musicaInicio = true;
			sonido = true;
			sonidoChat = true;
			silencio = false;
			mostrarMano = true;
			mostrarRonda = true;
			idioma = "es";
			
		} catch(FileNotFoundException e) {
			// El fichero no existe, usar los valores por defecto
			usuario = "";
			clave = "";
			nJug = 2;
			gKey = "";
			cliente = true;
			soloServ = false;
			musica = true;
			musicaInicio = true;
			sonido = true;
			sonidoChat = true;
			silencio = false;
			mostrarMano = true;
			mostrarRonda = true;
			idioma = "es";
			
		} catch(Exception e) { throw new RuntimeException(e); }
	}

	public static void escribirPropiedades() {
		try {
			// Overwrites the whole file with the current static values, using the exact keys
			// `leerPropiedades` requires, so a saved file always passes its presence checks.
			FileOutputStream f = new FileOutputStream(System.getProperty("user.home") + System.getProperty("file.separator") + "continental.config");
			Properties propiedades =  new Properties();
			
			propiedades.setProperty("usuario", usuario);
			propiedades.setProperty("clave", clave);
			propiedades.setProperty("nJugadores", nJug + "");
			propiedades.setProperty("gKey", gKey);
			propiedades.setProperty("cliente", cliente + "");
			propiedades.setProperty("soloServidor", soloServ + "");
			propiedades.setProperty("musicaInicio", musicaInicio + "");
			propiedades.setProperty("musica", musica + "");
			propiedades.setProperty("sonido", sonido + "");
			propiedades.setProperty("sonidoChat", sonidoChat + "");
			propiedades.setProperty("silencio", silencio + "");
			propiedades.setProperty("mostrarJuego", mostrarMano + "");
			propiedades.setProperty("mostrarRonda", mostrarRonda + "");
			propiedades.setProperty("idioma", idioma);			
			
			propiedades.store(f, null);
			f.close();
		} catch(Exception e) { throw new RuntimeException(e); }
	}
	
	static boolean existeURL(String URLName) {
		try {
		      // This setting is static, so it disables redirects for every later
		      // `HttpURLConnection` in the JVM. A redirect, any non-200 code or any exception
		      // counts as not existing.
		      HttpURLConnection.setFollowRedirects(false);
		      HttpURLConnection con = (HttpURLConnection) new URL(URLName).openConnection();
		      con.setRequestMethod("HEAD");
		      return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
		} catch(Exception e) {
		      return false;
		    }
	}
}
