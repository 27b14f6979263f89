/*
 * Builds the fixed-size main game window and holds the shared images, colours and panel references
 * that the rest of the game reads through static fields. The constructor loads each player's
 * avatar, waits for those images through a MediaTracker, then creates the Mesa, MiMano, Puntos,
 * Mensajes and Bajadas components and arranges them in a BorderLayout. A window listener decides
 * what closing the window does, depending on whether the game has ended. Static helpers draw card
 * images onto a copy of a Graphics, and the repintar methods refresh one panel or all of them.
 * Each repintar method then returns keyboard focus to the chat text field.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Almost all UI state lives in static fields, so other classes reach the panels without a
 * reference to the frame; only the tracker and menu belong to the instance.
 */
final class Interfaz extends JFrame {
  
  MediaTracker tracker;

  static final int ancho = 1024; 
  /**
   * alto and bajaRes are not final, and bajaRes is read both here and in the Mensajes constructor,
   * so it must be set before the frame is constructed.
   */
  static int alto = 768;
  static boolean bajaRes = false;

	static final Color OSCURO     = new Color(60,40,0),
			             	 CLARO      = new Color(255,234,159),
                       VERDE      = new Color(15,75,5),
                       GRIS	      = new Color(204,204,204),
                       BURDEOS    = new Color(127,0,0);
  
  /**
   * These are hex RGB strings without a leading '#', used as HTML font colours by
   * Mensajes.mostrar(c, s); "7F0000" is 127,0,0 like BURDEOS and "555555" is 85,85,85 like
   * GRISoscuro.
   */
  static final String colorChat    = "7F0000", 
                      colorMensaje = "555555";
  static final Color GRISoscuro  = new Color(85,85,85),
                      GRISclaro   = new Color(230,230,230);
                      
  /**
   * Card image size in pixels; repintarMesaPozo uses it to repaint only the area one card covers.
   */
  static final int anchoCarta = 71,
                   altoCarta  = 96;

  /**
   * Indexed [value-1][suit] by devImagen, so card values 1 to 13 map to rows 0 to 12 and suits to
   * columns 0 to 3.
   */
  static final Image[][] gifs = new Image[13][4];
  static final String rutaCartas = "/gifs/cartas";
  
  static final Toolkit tk = Toolkit.getDefaultToolkit();
  /**
   * Toolkit.getImage returns at once and loads the image lazily, so these may not be fully loaded
   * the first time they are drawn.
   */
  static final Image joker      = Interfaz.tk.getImage(Interfaz.class.getResource(rutaCartas+"/joker.gif")),
                     reverso    = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/reverso.gif")), 
                     pisada     = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/pisada.gif")), 
	                   seleccionada = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/seleccionada.gif")),
	                   logo       = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/logo.gif")),
	                   logoInicio = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/logoInicio.png"));
  static Image logoBajadas;
  static final Image icono      = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/icono.gif")),
	                   cartas     = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/cartas.gif")),
	                   validar    = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/validar.gif")),
	                   anular     = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/anular.gif"));
  /**
   * Sized to Inicio.nJug in iniciarComponentes; a player whose avatar is "-" keeps a null entry.
   */
  static Image avatar[];

  Menu menu;
  static Mensajes mensajes;
  static Mesa mesa;
  static MiMano mano;
  static Bajadas bajadas;
  static Puntos puntos;
  
  static Locale esLocale = new Locale("es", "");
  static Locale enLocale = new Locale("en", "");
  static Locale vaLocale = new Locale("va", "");

  static final Image ES   = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/ES.png")),
                     ESsel = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/ES_.png")),
                     EN   = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/EN.png")),
                     ENsel = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/EN_.png")),
                     VA   = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/VA.png")),
                     VAsel = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/VA_.png")),
                     ESm   = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/ESm.png")),
                     ESmsel = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/ESm_.png")),
                     ENm   = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/ENm.png")),
                     ENmsel = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/ENm_.png")),
                     VAm   = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/VAm.png")),
                     VAmsel = Interfaz.tk.getImage(Interfaz.class.getResource("/gifs/otras/VAm_.png"));

  
  /** Creates new form Interfaz */
  Interfaz() {
    iniciarComponentes();
  }
  
  void iniciarComponentes() {
    setTitle("Continental " + Conti.version);
    setIconImage(icono);
    setLocation(0, 0);
    setSize(ancho,alto);
    setResizable(false);
    getContentPane().setBackground(Interfaz.CLARO);

    // Cargar avatares
    avatar = new Image[Inicio.nJug];

    // The avatar path is "/gifs/avatares" followed directly by the stored name, so that name must
    // carry its own leading separator.
    for (int i = 0; i < Inicio.nJug; i++)
      if (!Conti.avatar[i].equals("-"))
        avatar[i] = tk.getImage(getClass().getResource("/gifs/avatares"+Conti.avatar[i]));

    // All avatars share tracker ID 2, so they can be waited on as one group.
    tracker = new MediaTracker (this);
    
    for (int i = 0; i < Inicio.nJug; i++)
      tracker.addImage(avatar[i], 2);

    // If the wait is interrupted or fails, the constructor returns before any panel is created,
    // and the static panel fields stay unset.
    try { tracker.waitForID(2); } 
    catch (InterruptedException e) { return; }
    catch (Exception e) { return; }
    while (tracker.statusID(2, true) == MediaTracker.LOADING) f.esperar(10);
    while (!tracker.checkID(2)) f.esperar(10); // hasta que cada una acabe: cargada o con error
  
    // Crear objetos
    mesa     = new Mesa();
    mano     = new MiMano();
    puntos   = new Puntos();
    mensajes = new Mensajes();
    bajadas  = new Bajadas();    
    
    getContentPane().setLayout(new BorderLayout());
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    // The later call wins, so closing the window does nothing by default and the window listener
    // below handles every close.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener( new WindowAdapter()
    {
      public void windowClosing(WindowEvent evento)
      {
        // The game is still running and this player's id is below 5, so the player is asked to
        // confirm leaving; the else branch covers a finished game and ids of 5 or more.
        if (!Conti.finPartida && Conti.id < 5) {
          String aux = "";
          if (!Inicio.soloServ) {
              if (Conti.idAbandona < 5 && Conti.idAbandona != Conti.id && Conti.mano > 1)
                  aux = "\n" + f.i18n("mApuntariaLe") + " " + Conti.nombre[Conti.idAbandona] + "...";
              else
                  if (Conti.id < 5 && Conti.mano > 1)
                      aux = "\n" + f.i18n("mApuntariaTe") + "...";
          } else aux = "\n" + f.i18n("mAtencionFin") + ".";
          
          // With the default options showConfirmDialog returns YES_OPTION, which has the same
          // value as OK_OPTION, so "Yes" confirms.
          if (JOptionPane.showConfirmDialog (null, f.i18n("mSeguroAbandonar") + aux) == JOptionPane.OK_OPTION) {
            setVisible(false);
            Inicio.escribirPropiedades();
            
            try {
              // When leaving mid-game the message ends in "1"; the end-of-game branch below sends
              // "RESET -" with id and "0" instead.
              if (Inicio.cliente) f.enviar(Conti.out, "CERRAR-" + Conti.id + "1" + Conti.nombre[Conti.id]);
              else f.enviarContiOut("RESET -" + Conti.id + "1");
              f.esperar(2500);
            } catch (ArrayIndexOutOfBoundsException e) { throw new RuntimeException(e); }
            catch (Exception e) { throw new RuntimeException(e); }
            
            Conti.audioInicio.stop();
            Conti.audioFinal.stop();
            Conti.audioGanador.stop();
            Conti.audioPerdedor.stop();
            
            if (Conti.id == 5) f.enviarContiOut("INVTDO=1" + Inicio.nombre);
            
            // alto en caso de ser cliente
            if (Inicio.cliente || Conti.id == 5) System.exit(999);
          }
        }
        else { // Final de la partida
          Conti.ventana.setVisible(false);
          if (!Inicio.cliente) {
            f.enviarContiOut("RESET -" + Conti.id + "0");
            while (!db.finPartidaOK) f.esperar(100);
          }
          System.exit(998);
        }
      }
    });
    
    // Añadir componentes y renderizar
    JPopupMenu.setDefaultLightWeightPopupEnabled(false);
    menu = new Menu(this);
    
    JPanel izqda = new JPanel();
    izqda.setLayout(new BoxLayout(izqda,BoxLayout.Y_AXIS));
    izqda.setBackground(Interfaz.CLARO);
    izqda.add(mensajes);
    // In low resolution, Mesa gets a 2 px gap below it only; otherwise it has 14 px above and
    // below.
    if (bajaRes) {
        izqda.add(mesa);
        izqda.add(Box.createRigidArea(new Dimension(0,2)));
    } else {
        izqda.add(Box.createRigidArea(new Dimension(0,14)));
        izqda.add(mesa);
        izqda.add(Box.createRigidArea(new Dimension(0,14)));
    }
    
    JPanel dcha = new JPanel();
    dcha.setLayout(new BoxLayout(dcha,BoxLayout.Y_AXIS));
    dcha.add(bajadas);
    dcha.setBackground(Interfaz.CLARO);
    
    JPanel inf = new JPanel();
    inf.setBackground(Interfaz.CLARO);
    inf.setLayout(new BoxLayout(inf,BoxLayout.X_AXIS));
    inf.add(mano);
    inf.add(puntos);
    
    Container todo = getContentPane();
    todo.setBackground(Interfaz.CLARO);
    todo.add(dcha, BorderLayout.EAST);
    todo.add(izqda, BorderLayout.WEST);
    todo.add(inf, BorderLayout.SOUTH);
    
    // The layout is validated before the first repaint so each panel paints at its final size.
    validate();
    repintar();
  }
  
	/**
	 * Drawing goes through a copy so changes to the Graphics state do not reach the caller's; the
	 * null observer means no repaint happens when a lazily loaded image finishes.
	 */
	public static void dibujar(Graphics g, int x, int y, Carta c) {
		Graphics gcopy = g.create();
    gcopy.drawImage(devImagen(c), x, y, null);
    gcopy.dispose();
	}

	public static void dibujarReverso(Graphics g, int x, int y) {
		Graphics gcopy = g.create();
    gcopy.drawImage(reverso, x, y, null);
    gcopy.dispose();
	}

	public static void dibujarPisada(Graphics g, int x, int y) {
		Graphics gcopy = g.create();
    gcopy.drawImage(pisada, x, y, null);
    gcopy.dispose();
	}
	
	public static void dibujarSeleccionada(Graphics g, int x, int y) {
		Graphics gcopy = g.create();
    gcopy.drawImage(seleccionada, x, y, null);
    gcopy.dispose();
	}

	public static Image devImagen(Carta cc) { 
    // Example: a card with value 5 and suit 2 draws gifs[4][2]; any card whose value equals
    // Carta.JOKER draws joker instead.
    if (cc.devValor() != Carta.JOKER) return gifs[cc.devValor()-1][cc.devPalo()];
    else return joker;
  }

  public static void repintar(){
    mano.repaint();
    bajadas.repaint();
    puntos.repaint();
    mesa.repaint();
    mensajes.repaint();

    // Every repaint helper ends by focusing the chat field, so typed keys go to the chat after any
    // redraw.
    mensajes.mensaje.requestFocus();
  }
  
  public static void repintarMesa(){
    mesa.repaint();
    mensajes.mensaje.requestFocus();
  }

  public static void repintarMesaPozo(){
    // Repaints only the card-sized rectangle whose corner is Mesa.xCarta, Mesa.yCarta, not the
    // whole table.
    mesa.repaint(Mesa.xCarta,Mesa.yCarta,anchoCarta,altoCarta);
    mensajes.mensaje.requestFocus();
  }

  public static void repintarMesaNombres() {
    // Repaints five fixed rectangles of Mesa: 250x35 strips at y 15 and 300, 35x250 strips at x 15
    // and 300, and a 124x44 box at 214,294.
    mesa.repaint(50, 15, 250, 35);
    mesa.repaint(50, 300, 250, 35);
    mesa.repaint(15, 50, 35, 250);
    mesa.repaint(300, 50, 35, 250);
    mesa.repaint(214, 294, 124, 44);
    mensajes.mensaje.requestFocus();
  }
    
  public static void repintarMano(){
    mano.repaint();
    mensajes.mensaje.requestFocus();
  }
  
  public static void repintarBajadas(){
    bajadas.repaint();
    mensajes.mensaje.requestFocus();
  }
  
  public static void repintarPuntos(){
    puntos.repaint();
    mensajes.mensaje.requestFocus();
  }
  
  /**
   * AWT's default update clears the background before painting; calling paint directly skips that
   * clear.
   */
  public void update(Graphics g) { paint(g); }
  
}
