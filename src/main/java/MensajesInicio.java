/*
 * A Swing applet that shows a log of eight HTML message lines above a one-line text field and a
 * send button. The constructor builds and lays out every component and keeps them in static
 * fields. The static mostrar methods then post new lines into the log, and limpiar blanks it, so
 * the constructor must run before any of them touch linea. Pressing Enter or clicking the button
 * strips angle brackets from the typed text and hands the result to f.enviarContiOut as a CHAT
 * line.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")

final class MensajesInicio extends JApplet {
    
    /**
     * The eight log panes, with index 0 at the top and holding the oldest line and index 7 holding
     * the newest; they are static so the static mostrar and limpiar can reach them.
     */
    static JEditorPane[] linea;  
    
    //  CONSTANTES
    
    private final static int numLineas = 8;

    //  VARIABLES DE CLASE
    
    static JTextField mensaje;
    /**
     * Raw text read from the input field on the latest send.
     */
    static String leido;
    /**
     * The input text with every angle bracket removed, built one character at a time.
     */
    static String temp;
       
    //  COMPONENTES
	
	static JButton enviar;
        
    //  INICIAR LA APPLET
    
    MensajesInicio() {
        iniciarComponentes();
    }
    
    void iniciarComponentes() {
        
        getContentPane().setBackground(Interfaz.CLARO);
        
        JLabel copyright = new JLabel();
        
        copyright.setFont(new Font("Tahoma", 1, 12));
        copyright.setForeground(Interfaz.BURDEOS);
        copyright.setHorizontalAlignment(SwingConstants.CENTER);
        copyright.setText("© 2005, 2012  -  www.portal.example  -  contacto@portal.example");
        
        try {    
          // Each pane renders HTML, is read-only and starts with a single space as its text.
          linea = new JEditorPane[numLineas];  
          for(int i=0; i < numLineas; i++) {  
              linea[i] = new JEditorPane();  
              linea[i].setContentType("text/html");  
              linea[i].setBackground(Interfaz.CLARO); 
              linea[i].setEditable(false);                
              linea[i].setAutoscrolls(false);
              linea[i].setSize(640,14);
              linea[i].setText(" ");
            } 
        } catch(RuntimeException e) {
              System.err.println(" >>> RuntimeException en MensajesInicio (iniciarComponentes) ");        
        }
        // The field and the button start hidden.
        mensaje = new JTextField();        
        enviar = new JButton();

        mensaje.setFont(new Font("Arial", 0, 12)); 
        mensaje.setAutoscrolls(false);
        mensaje.setVisible(false);
        mensaje.setDragEnabled(false);
        mensaje.setToolTipText(f.i18n("pEscribeAqui"));
        // Enter in the field and a click on the button both run accionEnviar, so both send the
        // same way.
        mensaje.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                accionEnviar(evt);
            }
        });

        enviar.setFont(new Font("Tahoma", 1, 11)); 
        enviar.setMaximumSize(new Dimension(72, 24));
        enviar.setMinimumSize(new Dimension(72, 24));
        enviar.setMargin(new Insets(1, 1, 1, 1));
        enviar.setText(f.i18n("pEnviar"));
        enviar.setVisible(false);
        enviar.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                accionEnviar(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Every row is centered; log lines grow from a preferred 640 up to Short.MAX_VALUE, while
        // the input row is fixed at 351 for the field, a 15 gap, then the button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.CENTER)
            .addGap(10, 10, 10)
            .addComponent(copyright, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(linea[0], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addComponent(mensaje, 351, 351, 351)
                .addGap(15, 15, 15)  
                .addComponent(enviar)    
            )
            .addComponent(linea[1], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(linea[2], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(linea[3], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)            
            .addComponent(linea[4], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(linea[5], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(linea[6], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(linea[7], GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(copyright)
                .addGap(40, 40, 40)               
                .addComponent(linea[0], 18, 18, 18) 
                .addGap(3, 3, 3)  
                .addComponent(linea[1], 18, 18, 18) 
                .addGap(3, 3, 3)   
                .addComponent(linea[2], 18, 18, 18)  
                .addGap(3, 3, 3)                                               
                .addComponent(linea[3], 18, 18, 18) 
                .addGap(3, 3, 3)		
                .addComponent(linea[4], 18, 18, 18) 
                .addGap(3, 3, 3) 
                .addComponent(linea[5], 18, 18, 18)
                .addGap(3, 3, 3)
                .addComponent(linea[6], 18, 18, 18)
                .addGap(3, 3, 3)
                .addComponent(linea[7], 18, 18, 18) 
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(mensaje, 22, 22, 22)
                    .addComponent(enviar)
                )        
                .addContainerGap()
            )
        );

    }
    
    static synchronized void mostrar(String s) {  
        
        try { 
	    for(int i=0; i < 7; i++) {  
	        linea[i].setText(linea[i+1].getText());  
	    } 
	  linea[7].setText("<center><font face=Tahoma size=3>" + s + "</font></center>");  
     
	  // When Inicio.soloServ is set, the top line is rewritten as a bold dark-red banner after
	  // every shift, so it stays pinned and the line that scrolled into it is lost.
	  if(Inicio.soloServ) {
	      linea[0].setText("<center><font face=Tahoma size=3 color=7F0000><b>" + 
                                f.i18n("pModoSoloServ") + "</b></font></center>");
	  }
	  // Focus returns to the input after each post.
	  mensaje.requestFocus();   

      } catch(RuntimeException e) {
            System.err.println(" >>> RuntimeException en MensajesInicio (mostrar1) ");        
      }
    }
    
    /**
     * Same as the one-argument form, except c goes straight into the font color attribute, e.g. c
     * "007F00" gives color=007F00.
     */
    static synchronized void mostrar(String c, String s) {
        
        try {        
	  for(int i=0; i < 7; i++) {  
	      linea[i].setText(linea[i+1].getText());  
	  } 
	  linea[7].setText("<center><font face=Tahoma size=3 color=" + c + ">" + s + "</font></center>");  
          
	  if(Inicio.soloServ) {
	      linea[0].setText("<center><font face=Tahoma size=3 color=7F0000><b>" + 
                                f.i18n("pModoSoloServ") + "</b></font></center>");
	  }
	  mensaje.requestFocus(); 
          
        } catch(RuntimeException e) {
            System.err.println(" >>> RuntimeException en MensajesInicio (mostrar2) ");        
        }
    }
    
    /**
     * Sets all eight panes to the empty string; it has no try block, unlike mostrar.
     */
    static void limpiar() {        
	for(int i=0; i < numLineas; i++) {  
	    linea[i].setText("");  
	}     
    }
    
    private void accionEnviar(java.awt.event.ActionEvent evt) {
                
        leido = mensaje.getText();
		
        temp = "";
		
        // Removes each '<' and '>', so "<b>hi</b>" becomes "bhi/b".
        for (int i=0; i < leido.length(); i++) {
             if(leido.charAt(i) != '<' && leido.charAt(i) != '>') {
                temp = temp + leido.charAt(i);
             }
        }
		
        // Input that is empty after stripping, such as "<>", sends nothing; otherwise the line is
        // "CHAT  " with two spaces, then Conti.id directly joined to Inicio.nombre, one space, and
        // the text.
        if(!temp.equals("")) { 
            f.enviarContiOut("CHAT  " + Conti.id + Inicio.nombre + " " + temp);
        }
		
        // The field is cleared and refocused whether or not anything was sent.
        mensaje.setText("");
		
        mensaje.requestFocus();
    }
}
