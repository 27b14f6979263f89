/*
 * Builds a login applet panel with three language toggles (es, en, va), user and password fields,
 * an OK button and two message lines, all held in static fields that other classes can reach, for
 * example through mostrar. Choosing a language sets Inicio.idioma and calls variablesI18N, which
 * reloads the "conti" bundle into Inicio.labels and relabels every text. cadenaMensaje1 keeps the
 * resource key of the first message, so a language switch can translate it again. The button
 * handler waits for Inicio.claveVerOK, compares the typed password with the one from db, stores
 * the user in Inicio and writes the properties, then f.inicioOK decides between setting
 * Inicio.login and exiting.
 */
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

final class FormLogin extends JApplet implements ActionListener {

	static JToggleButton
	botonES,
	botonEN,
	botonVA;

	static JTextField
	textoUsuario,
	textoClave;

	static JLabel
	etiquetaUsuario,
	etiquetaClave,
	copyright,
	mensaje1,
	mensaje2;

	static JButton
	boton;

	/**
	 * cadenaMensaje1 holds a resource key, not shown text; usuario and clave hold the field values
	 * read by the most recent action.
	 */
	private static String
	cadenaMensaje1 = "iBienvenido",
	usuario,
	clave;

	FormLogin() {
		iniciarComponentes();
	}

	void iniciarComponentes(){
		// The Spanish toggle is created selected, but variablesI18N then resets all three toggles
		// from Inicio.idioma.
		botonES = new JToggleButton(new ImageIcon(Interfaz.ES), true);
		botonEN = new JToggleButton(new ImageIcon(Interfaz.EN));
		botonVA = new JToggleButton(new ImageIcon(Interfaz.VA));

		etiquetaUsuario = new JLabel();
		textoUsuario = new JTextField();
		etiquetaClave = new JLabel();
		textoClave = new JPasswordField();
		boton = new JButton();
		mensaje1 = new JLabel();
		mensaje2 = new JLabel();
		copyright = new JLabel();

		setFocusTraversalPolicy(new FocusTraversalOnArray(new Component[]{boton, textoUsuario, textoClave}));
		// Must run after every component above exists, because variablesI18N sets text on the
		// labels, fields and button.
		variablesI18N();

		botonES.setSelectedIcon(new ImageIcon(Interfaz.ESsel));
		botonES.setToolTipText("Español");
		botonES.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){
				accionBotonES(evt);
			}
		}
		);

		botonEN.setSelectedIcon(new ImageIcon(Interfaz.ENsel));
		botonEN.setToolTipText("English");
		botonEN.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){
				accionBotonEN(evt);
			}
		}
		);

		botonVA.setSelectedIcon(new ImageIcon(Interfaz.VAsel));
		botonVA.setToolTipText("Valencià");
		botonVA.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){
				accionBotonVA(evt);
			}
		}
		);

		getContentPane().setBackground(Interfaz.CLARO);

		etiquetaUsuario.setFont(new Font("Tahoma", 1, 11));
		etiquetaUsuario.setText(f.i18n("iUsuario") + ":");
		textoUsuario.setToolTipText(f.i18n("iUsuarioTTip"));
		// Both fields are prefilled from Inicio; after a successful login Inicio.clave holds the
		// stored database value, which the clave.equals(aux) test accepts.
		textoUsuario.setText(Inicio.usuario);
		textoUsuario.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){
				accionTextoNombre(evt);
			}
		}
		);

		etiquetaClave.setFont(new Font("Tahoma", 1, 11));
		etiquetaClave.setText(f.i18n("iClaveWeb") + ":");
		textoClave.setToolTipText(f.i18n("iClaveTTip"));
		textoClave.setFont(new Font("Tahoma", 1, 12));
		textoClave.setText(Inicio.clave);
		textoClave.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){
				accionTextoClave(evt);
			}
		}
		);

		boton.setFont(new java.awt.Font("Tahoma", 1, 11));
		boton.setSize(100, 18);
		boton.setText(f.i18n("iBotonOK"));
		boton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt){
				accionBoton(evt);
			}
		}
		);
		// Starts disabled, so a click cannot reach accionBoton until the button is enabled; Enter
		// in either field only moves focus here.
		boton.setEnabled(false);

		copyright.setFont(new Font("Tahoma", 1, 12));
		copyright.setForeground(Interfaz.BURDEOS);
		copyright.setHorizontalAlignment(SwingConstants.CENTER);
		copyright.setText("© 2005, 2012  -  www.cartas.example  -  info@cartas.example");

		mensaje1.setFont(new Font("Tahoma", 0, 12));
		mensaje1.setHorizontalAlignment(SwingConstants.CENTER);
		mensaje1.setText("");
		mensaje1.setBorder(null);

		mensaje2.setFont(new java.awt.Font("Tahoma", 0, 12));
		mensaje2.setHorizontalAlignment(SwingConstants.CENTER);
		mensaje2.setText("");
		mensaje2.setBorder(null);

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addComponent(copyright, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
			.addGroup(layout.createSequentialGroup()
			.addComponent(botonES, 45, 45, 45)
			.addGap(50, 50, 50)
			.addComponent(botonEN, 45, 45, 45)
			.addGap(50, 50, 50)
			.addComponent(botonVA, 45, 45, 45)
			)
			)
			.addGap(10, 10, 10)
			)
			.addGroup(layout.createSequentialGroup()
			.addGap(100, 200, 400)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
			.addGroup(layout.createSequentialGroup()
			.addComponent(etiquetaUsuario)
			.addGap(10, 10, 10)
			.addComponent(textoUsuario, 85, 85, 85)
			)
			.addGroup(layout.createSequentialGroup()
			.addComponent(etiquetaClave)
			.addGap(10, 10, 10)
			.addComponent(textoClave, 85, 85, 85)
			)
			)
			.addGap(235, 235, 235)
			)
			.addGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addComponent(boton, 85, 85, 85)
			.addComponent(mensaje1, GroupLayout.PREFERRED_SIZE, 640, GroupLayout.PREFERRED_SIZE)
			.addComponent(mensaje2, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
			)
			)
			);

		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(copyright)
			.addGap(25, 25, 25)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(botonES, 30, 30, 30)
			.addComponent(botonEN, 30, 30, 30)
			.addComponent(botonVA, 30, 30, 30)
			)
			.addGap(35, 35, 35)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(etiquetaUsuario, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
			.addComponent(textoUsuario, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(etiquetaClave, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
			.addComponent(textoClave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
			)
			.addGap(30, 30, 30)
			.addComponent(boton)
			.addGap(25, 25, 25)
			.addComponent(mensaje1)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(mensaje2)
			.addContainerGap()
			)
			);

		// Started last, once every component and the layout are in place.
		new HiloInicio();
	}

	/**
	 * Clears all three toggles first so only one ends selected; if idioma is none of the three
	 * codes, none stays selected and Inicio.labels keeps its previous bundle.
	 */
	void variablesI18N(){
		botonES.setSelected(false);
		botonEN.setSelected(false);
		botonVA.setSelected(false);

		if(Inicio.idioma.equals("es")) {
			botonES.setSelected(true);
			Inicio.labels = ResourceBundle.getBundle("conti", Interfaz.esLocale);
		}
		else if(Inicio.idioma.equals("en")) {
			botonEN.setSelected(true);
			Inicio.labels = ResourceBundle.getBundle("conti", Interfaz.enLocale);
		}
		else if(Inicio.idioma.equals("va")) {
			botonVA.setSelected(true);
			Inicio.labels = ResourceBundle.getBundle("conti", Interfaz.vaLocale);
		}

		// Translates the stored key again. For example, after a failed login, cadenaMensaje1 is
		// "iFalloReg", so the first line reappears in the new language but without the user name
		// that mostrar appended. The second line always shows the language-changed notice.
		mensaje1.setText(f.i18n(cadenaMensaje1));
		mensaje2.setText(f.i18n("iCambiadoIdioma"));

		etiquetaUsuario.setText(f.i18n("iUsuario") + ":");
		textoUsuario.setToolTipText(f.i18n("iUsuarioTTip"));

		etiquetaClave.setText(f.i18n("iClaveWeb") + ":");
		textoClave.setToolTipText(f.i18n("iClaveTTip"));

		boton.setText(f.i18n("iBotonOK"));
	}

	void accionBotonES(ActionEvent evt) {
		Inicio.idioma = "es";
		variablesI18N();
	}

	void accionBotonEN(ActionEvent evt) {
		Inicio.idioma = "en";
		variablesI18N();
	}

	void accionBotonVA(ActionEvent evt) {
		Inicio.idioma = "va";
		variablesI18N();
	}

	/**
	 * Shows already-built text and leaves cadenaMensaje1 untouched, so a later language switch
	 * shows the last stored key instead of these strings.
	 */
	static void mostrar(String s1, String s2) {
		mensaje1.setText(s1);
		mensaje2.setText(s2);
	}

	/**
	 * With either field empty, focus first goes to the user field; if the user field is filled,
	 * the password is cleared and the later focus request moves focus to it. For example, user
	 * "abc" with an empty password leaves the cursor in the password field.
	 */
	private void accionTextoNombre(ActionEvent evt) {
		usuario = textoUsuario.getText();
		clave = textoClave.getText();
		if(usuario.equals("") || clave.equals("")) {
			cadenaMensaje1 = "iIntroduceUP";
			mensaje1.setText(f.i18n("iIntroduceUP"));
			mensaje2.setText("");
			textoUsuario.requestFocusInWindow();
			if(!usuario.equals("")) {
				textoClave.setText("");
				textoClave.requestFocusInWindow();
			}
		}
		else boton.requestFocusInWindow();
	} //Fin de accionTextoNombre.

	/**
	 * Same check and focus rules as accionTextoNombre, run when Enter is pressed in the password
	 * field.
	 */
	private void accionTextoClave(ActionEvent evt){
		usuario = textoUsuario.getText();
		clave = textoClave.getText();
		if(usuario.equals("") || clave.equals("")) {
			cadenaMensaje1 = "iIntroduceUP";
			mensaje1.setText(f.i18n("iIntroduceUP"));
			mensaje2.setText("");
			textoUsuario.requestFocusInWindow();
			if(!usuario.equals("")) {
				textoClave.setText("");
				textoClave.requestFocusInWindow();
			}
		}
		else boton.requestFocusInWindow();
	} //Fin de accionTextoClave.

	private void accionBoton(ActionEvent evt) {
		usuario = textoUsuario.getText();
		clave = textoClave.getText();
		if(usuario.equals("") || clave.equals("")) {
			cadenaMensaje1 = "iIntroduceUP";
			mensaje1.setText(f.i18n("iIntroduceUP"));
			mensaje2.setText("");
			textoUsuario.requestFocusInWindow();
			if(!usuario.equals("")) {
				textoClave.setText("");
				textoClave.requestFocusInWindow();
			}
		}
		else {
			// Shows a waiting message, then polls every 100 ms until Inicio.claveVerOK becomes
			// true.
			cadenaMensaje1 = "iComprobCopia";
			mensaje1.setText(f.i18n("iComprobCopia"));
			mensaje2.setText(f.i18n("iEspera") + "...");
			while(!Inicio.claveVerOK) f.esperar(100);
			
			cadenaMensaje1 = "iComprobUP";
			mensaje1.setText(f.i18n("iComprobUP"));
			mensaje2.setText(f.i18n("iEspera") + "...");
			// The handler holds the event thread during the database call, so the new text is
			// painted now rather than after the handler returns.
			mensaje1.paintImmediately(0, 0, Interfaz.ancho, Interfaz.alto);

			try {
				String aux = db.getPassword(usuario);

				// db.getPassword above is called with the name as typed; only the name stored
				// afterwards has its spaces removed.
				usuario = f.eliminarEspacios(usuario);
				// Accepts either the MD5 of the typed text or exact equality. Equality covers a
				// field prefilled with the stored value.
				if(f.toMD5(clave).equals(aux) || clave.equals(aux)) {
					// Display name is at most 9 characters: "abcdefghijk" becomes "abcdefghi".
					if(usuario.length() > 9) Inicio.nombre = usuario.substring(0, 9);
					else Inicio.nombre = usuario;

					Inicio.usuario = usuario;
					Inicio.clave = aux; // la de la base de datos: el MD5 de la clave escrita, o la guardada que ya lo es
					Inicio.escribirPropiedades();

					FormInicio.reiniciarTextos();
					// If f.inicioOK fails, the button is disabled and Conti.servidorCerrado is
					// set. The error message is painted at once and a sound plays, then the
					// program waits 30 s and exits with status -301.
					if(f.inicioOK()) Inicio.login = true;
					else {
						boton.setEnabled(false);
						Conti.servidorCerrado = true;
						mostrar(f.i18n("iSinAvatar"), f.i18n("iEligeAvatar"));
						mensaje1.paintImmediately(0, 0, Interfaz.ancho, Interfaz.alto);
						f.sonidoError();
						f.esperar(30000);
						System.exit(-301);
					}
				} //if(f.toMD5(clave).equals(aux) || clave.equals(aux)){
				else {
					// Password mismatch: the name is shown after the failure text, and the key is
					// kept for re-translation.
					cadenaMensaje1 = "iFalloReg";
					mostrar(f.i18n("iFalloReg") + " " + usuario, f.i18n("iIntroduceUP"));
				}
			} //try {
			catch(Exception e) {
				// Any failure during the lookup shows the same failure message, then is rethrown
				// unchecked.
				cadenaMensaje1 = "iFalloReg";
				mostrar(f.i18n("iFalloReg") + " " + usuario, f.i18n("iIntroduceUP"));
				throw new RuntimeException(e);
			}
		}
	} //Fin de accionBoton.

	/**
	 * Empty; every control uses its own anonymous listener instead.
	 */
	public void actionPerformed(ActionEvent e){

	}

} //Fin de la clase FormLogin.
