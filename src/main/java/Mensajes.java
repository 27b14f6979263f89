/*
 * Provides the chat area: a fixed-size panel with a column of read-only HTML lines above a text
 * field and a send button. mostrar scrolls every line up one step and writes the new text into the
 * bottom line, so the top line's text is dropped; both overloads are synchronized on the class.
 * Pressing Enter in the field or clicking the button runs accionEnviar, which removes angle
 * brackets and passes a CHAT command to f.enviarContiOut. The up arrow puts the last filtered
 * message back in the field. Interfaz.bajaRes is read once in the constructor to choose 6 or 9
 * lines, so it must be set before the panel is built.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

class Mensajes extends JApplet{
  
  /**
   * 9 lines normally, 6 in low resolution; the layouts below name linea[0] to linea[8] or linea[0]
   * to linea[5] one by one, so changing this count means changing them too.
   */
  static int numLineas = 9;
  static final int ancho = 450;
  static int alto = 205;
  
  /**
   * Static, so mostrar can be called without an instance; it only works once the constructor has
   * filled the array.
   */
  static JEditorPane[] linea;
  static JTextField mensaje;
  static String leido;
  /**
   * Holds the text with '<' and '>' removed and is reset at every send, so after a message made
   * only of brackets the up arrow restores an empty field.
   */
  static String ultMensaje = "";
  static JButton enviar;
  /**
   * A single Dimension reused by all three size getters; each call overwrites and returns this
   * same object.
   */
  Dimension size = new Dimension(0,0);
  
  Mensajes(){
    // Cosillas varias
    getContentPane().setBackground(Interfaz.CLARO);
    // 6 lines of 18 px, a 5 px top gap, a 7 px gap and the 22 px field add up to 142 px, and the
    // rest of the 148 px is left for the bottom container gap.
    if (Interfaz.bajaRes) {
        alto = 148;
        numLineas = 6;
    }
    
    // Crear array de mensajes
    try {
      // If building the lines throws, an error is printed and construction goes on, so later code
      // may meet null lines.
      linea = new JEditorPane[numLineas];
      for (int i=0; i<numLineas; i++) {
        linea[i] = new JEditorPane();
        linea[i].setContentType("text/html");
        linea[i].setBackground(Interfaz.CLARO);
        linea[i].setEditable(false);
        linea[i].setAutoscrolls(false);
        linea[i].setSize(430,12);
        // Each line starts with a single space, so the first calls to mostrar copy valid text
        // upward.
        linea[i].setText(" ");
      }
    } catch (RuntimeException e) { System.err.println(" >>> RuntimeException en Mensajes (constructor) "); }
    
    KeyListener keyListener = new KeyListener() {
      public void keyPressed(KeyEvent keyEvent) { 
        // flecha arriba: recupera el ultimo mensaje enviado
        if (keyEvent.getKeyCode() == 38) mensaje.setText(ultMensaje);
      }
      
      public void keyReleased(KeyEvent keyEvent) {
      }
      
      public void keyTyped(KeyEvent keyEvent) {
        }
    };
    
    mensaje = new JTextField();
    enviar  = new JButton();

    mensaje.setFont(new Font("Arial", 0, 12));
    mensaje.setAutoscrolls(false);
    mensaje.setDragEnabled(false);
    mensaje.setToolTipText(f.i18n("pEscribeAqui"));
    mensaje.addKeyListener(keyListener);
    // Enter in the text field fires an ActionEvent, so the field and the button share
    // accionEnviar.
    mensaje.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        accionEnviar(evt);
      }
    });
    
    enviar.setFont(new Font("Tahoma", 1, 11));
    enviar.setMaximumSize(new Dimension(72, 24));
    enviar.setMinimumSize(new Dimension(72, 24));
    enviar.setMargin(new Insets(1, 1, 1, 1));
    enviar.setText(f.i18n("pEnviar"));
    enviar.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        accionEnviar(evt);
      }
    });
    
    // For id 5, chat input is disabled unless Menu.chatInv is checked, which means Menu.chatInv
    // must exist before this panel is built.
    if (Conti.id == 5 && !Menu.chatInv.getState()) {
      mensaje.setEnabled(false);
      enviar.setEnabled(false);
    }
    
    GroupLayout layout = new GroupLayout(getContentPane());
    getContentPane().setLayout(layout);
    
    if (Interfaz.bajaRes) {
        // Lines have min, preferred and max all 430 px, so they cannot stretch; the 351 px field,
        // a related gap and the 72 px button make up one row of roughly that width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(layout.createSequentialGroup()
           .addContainerGap()
           .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addComponent(linea[0], 430, 430, 430)
           .addGroup(layout.createSequentialGroup()
           .addComponent(mensaje, 351, 351, 351)
           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
           .addComponent(enviar))
           .addComponent(linea[1], 430, 430, 430)
           .addComponent(linea[2], 430, 430, 430)
           .addComponent(linea[3], 430, 430, 430)
           .addComponent(linea[4], 430, 430, 430)
           .addComponent(linea[5], 430, 430, 430))
           .addContainerGap())
        );
        // Each line is fixed at 18 px and the field at 22 px, with the field and button aligned on
        // their baselines.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
           .addGap(5, 5, 5)
           .addComponent(linea[0], 18, 18, 18)
           .addComponent(linea[1], 18, 18, 18)
           .addComponent(linea[2], 18, 18, 18)
           .addComponent(linea[3], 18, 18, 18)
           .addComponent(linea[4], 18, 18, 18)
           .addComponent(linea[5], 18, 18, 18)
           .addGap(7, 7, 7)
           .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
           .addComponent(mensaje, 22, 22, 22)
           .addComponent(enviar))
           .addContainerGap())
        );
    } else {
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(layout.createSequentialGroup()
           .addContainerGap()
           .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addComponent(linea[0], 430, 430, 430)
           .addGroup(layout.createSequentialGroup()
           .addComponent(mensaje, 351, 351, 351)
           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
           .addComponent(enviar))
           .addComponent(linea[1], 430, 430, 430)
           .addComponent(linea[2], 430, 430, 430)
           .addComponent(linea[3], 430, 430, 430)
           .addComponent(linea[4], 430, 430, 430)
           .addComponent(linea[5], 430, 430, 430)
           .addComponent(linea[6], 430, 430, 430)
           .addComponent(linea[7], 430, 430, 430)
           .addComponent(linea[8], 430, 430, 430))
           .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
           .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
           .addContainerGap()
           .addComponent(linea[0], 18, 18, 18)
           .addComponent(linea[1], 18, 18, 18)
           .addComponent(linea[2], 18, 18, 18)
           .addComponent(linea[3], 18, 18, 18)
           .addComponent(linea[4], 18, 18, 18)
           .addComponent(linea[5], 18, 18, 18)
           .addComponent(linea[6], 18, 18, 18)
           .addComponent(linea[7], 18, 18, 18)
           .addComponent(linea[8], 18, 18, 18)
           .addGap(7, 7, 7)
           .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
           .addComponent(mensaje, 22, 22, 22)
           .addComponent(enviar))
           .addContainerGap())
        );
    }
  }
  
  /** Recibe un texto y lo muestra en Mensajes.
   */
  synchronized static void mostrar(String s){
    try {
     for (int i=0; i<numLineas-1; i++)
       linea[i].setText(linea[i+1].getText());
     // s is placed inside the font tag as given, so any markup it contains is rendered; outgoing
     // chat has '<' and '>' removed in accionEnviar.
     linea[numLineas-1].setText("<font face=arial size=3>" + s + "</font>");
     mensaje.requestFocus();
    } catch (RuntimeException e) { System.err.println(" >>> RuntimeException en Mensajes (mostrar1) "); }
  }
  
  /** Recibe un texto y lo muestra en Mensajes dado un color.
   */
  synchronized static void mostrar(String c, String s){
    try {
     for (int i=0; i<numLineas-1; i++) 
       linea[i].setText(linea[i+1].getText());
     // c is a hex colour without '#', as in Interfaz.colorChat.
     linea[numLineas-1].setText("<font face=arial size=3 color=" + c + ">" + s + "</font>");
     mensaje.requestFocus();
    } catch (RuntimeException e) { System.err.println(" >>> RuntimeException en Mensajes (mostrar2) "); }
  }
  
  private void accionEnviar(ActionEvent evt) {
    leido = mensaje.getText();
    ultMensaje = "";
    
    // Drops every '<' and '>'; for example "a<b>c" becomes "abc".
    for (int i=0; i<leido.length(); i++)
      if (leido.charAt(i) == '<' || leido.charAt(i) == '>') ;
      else ultMensaje += leido.charAt(i);
    
    // The command is "CHAT" plus two spaces, then the id, the name, a space and the text; an empty
    // result sends nothing, though the field is still cleared.
    if (!ultMensaje.equals("")) f.enviarContiOut("CHAT  " + Conti.id + Inicio.nombre + " " + ultMensaje);

    mensaje.setText("");
    mensaje.requestFocus();
  }
  
  /**
   * All three getters report the same ancho by alto, so layouts cannot resize this panel.
   */
  public Dimension getMaximumSize() {
    size.width = ancho;
    size.height = alto;
    return size; }
  
  public Dimension getPreferredSize() {
    size.width = ancho;
    size.height = alto;
    return size; }
  
  public Dimension getMinimumSize() {
    size.width = ancho;
    size.height = alto;
    return size; }
  
}
