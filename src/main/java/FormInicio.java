/*
 * Shows the choice made after login: create a game or join an open one, with the controls seeded
 * from the settings saved in Inicio. The constructor builds and lays out the widgets. The refresh
 * button fills the list from db.getPartidas. The OK button checks the selection and key, writes
 * the choice into Inicio and db, saves the properties, disables itself and then sets
 * Inicio.datosCargados. Every widget is a static field, so static helpers such as mostrar and
 * reiniciarTextos act on the most recently built form, and only work once one has been
 * constructed.
 */
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Elección de partida tras el login: crear una (jugadores, clave, sólo servidor) o unirse a una de
 * las partidas abiertas de la base de datos.
 */
final class FormInicio extends JApplet {

	/**
	 * Key of the first message line, kept so that reiniciarTextos shows the same message again
	 * after a language change; accionBoton replaces it on each rejected attempt.
	 */
	static String cadenaMensaje1 = "iBienvenido";

	static JRadioButton
	botonCrear,
	botonUnirse;

	static JComboBox<Integer> comboJug;

	static JTextField
	textoClave,
	textoClaveUnirse;

	static JCheckBox checkSoloServ;

	static JList<Partida> listaPartidas;
	/**
	 * The model behind listaPartidas is static and created when the class loads, so it outlives
	 * any one form and other code can read it.
	 */
	static DefaultListModel<Partida> partidas = new DefaultListModel<Partida>();

	static JLabel
	etiquetaJug,
	etiquetaClave,
	etiquetaClaveUnirse,
	mensaje1,
	mensaje2;

	static JButton
	boton,
	botonActualizar;

	FormInicio() {
		iniciarComponentes();
	}

	void iniciarComponentes() {
		botonCrear = new JRadioButton();
		botonUnirse = new JRadioButton();
		ButtonGroup grupo = new ButtonGroup();
		grupo.add(botonCrear);
		grupo.add(botonUnirse);
		// Both radio buttons share a group, so only one is ever selected; the default follows the
		// client flag saved from the last run.
		if(Inicio.cliente) botonUnirse.setSelected(true);
		else botonCrear.setSelected(true);

		comboJug = new JComboBox<Integer>(new Integer[]{2, 3, 4});
		// A saved count above 4 is capped to 4. A count below 2 is not among the items, so the
		// first item stays selected.
		comboJug.setSelectedItem(Math.min(Inicio.nJug, 4));
		textoClave = new JTextField(Inicio.gKey);
		checkSoloServ = new JCheckBox();
		checkSoloServ.setSelected(Inicio.soloServ);
		etiquetaJug = new JLabel();
		etiquetaClave = new JLabel();
		etiquetaClaveUnirse = new JLabel();
		textoClaveUnirse = new JTextField();
		listaPartidas = new JList<Partida>(partidas);
		JScrollPane scroll = new JScrollPane(listaPartidas);
		boton = new JButton();
		botonActualizar = new JButton();
		mensaje1 = new JLabel();
		mensaje2 = new JLabel();

		getContentPane().setBackground(Interfaz.CLARO);
		for(JLabel etiqueta : new JLabel[]{etiquetaJug, etiquetaClave, etiquetaClaveUnirse})
			etiqueta.setFont(new Font("Tahoma", 1, 11));
		for(JLabel etiqueta : new JLabel[]{mensaje1, mensaje2}) {
			etiqueta.setFont(new Font("Tahoma", 0, 12));
			etiqueta.setHorizontalAlignment(SwingConstants.CENTER);
		}
		for(JRadioButton radio : new JRadioButton[]{botonCrear, botonUnirse}) {
			radio.setFont(new Font("Tahoma", 1, 12));
			radio.setBackground(Interfaz.CLARO);
		}
		checkSoloServ.setBackground(Interfaz.CLARO);
		boton.setFont(new Font("Tahoma", 1, 11));

		boton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				accionBoton();
			}
		});
		botonActualizar.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cargarPartidas();
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		// Two fixed-width columns side by side, the create options on the left and the join list
		// with its key on the right. The OK button and both message lines span the full width
		// underneath.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.CENTER)
			.addGroup(layout.createSequentialGroup()
			.addGap(10, 10, 10)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(botonCrear)
			.addGroup(layout.createSequentialGroup()
			.addComponent(etiquetaJug)
			.addGap(10, 10, 10)
			.addComponent(comboJug, 50, 50, 50))
			.addGroup(layout.createSequentialGroup()
			.addComponent(etiquetaClave)
			.addGap(10, 10, 10)
			.addComponent(textoClave, 85, 85, 85))
			.addComponent(checkSoloServ))
			.addGap(30, 30, 30)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addComponent(botonUnirse)
			.addComponent(scroll, 300, 300, 300)
			.addGroup(layout.createSequentialGroup()
			.addComponent(etiquetaClaveUnirse)
			.addGap(10, 10, 10)
			.addComponent(textoClaveUnirse, 85, 85, 85)
			.addGap(20, 20, 20)
			.addComponent(botonActualizar)))
			.addGap(10, 10, 10))
			.addComponent(boton, 85, 85, 85)
			.addComponent(mensaje1, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
			.addComponent(mensaje2, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
		);
		// The create column runs alongside the 90-pixel-high list. The join key row, the button
		// and the two message lines then stack below, with 20-pixel gaps around the button.
		layout.setVerticalGroup(
			layout.createSequentialGroup()
			.addContainerGap()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(botonCrear)
			.addComponent(botonUnirse))
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(etiquetaJug)
			.addComponent(comboJug))
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(etiquetaClave)
			.addComponent(textoClave))
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(checkSoloServ))
			.addComponent(scroll, 90, 90, 90))
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
			.addComponent(etiquetaClaveUnirse)
			.addComponent(textoClaveUnirse)
			.addComponent(botonActualizar))
			.addGap(20, 20, 20)
			.addComponent(boton)
			.addGap(20, 20, 20)
			.addComponent(mensaje1)
			.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
			.addComponent(mensaje2)
			.addContainerGap()
		);

		// Texts are filled in last because reiniciarTextos touches every label and button, so all
		// of them must already exist.
		reiniciarTextos();
	}

	/**
	 * Sets raw texts without updating cadenaMensaje1, so a later reiniciarTextos brings back the
	 * stored key's text.
	 */
	static void mostrar(String s1, String s2) {
		mensaje1.setText(s1);
		mensaje2.setText(s2);
	}

	// Todos los textos de nuevo, en el idioma actual
	static void reiniciarTextos() {
		botonCrear.setText(f.i18n("iCrear"));
		botonUnirse.setText(f.i18n("iUnirse"));
		etiquetaJug.setText(f.i18n("iJug") + ":");
		etiquetaClave.setText(f.i18n("iClave") + ":");
		textoClave.setToolTipText(f.i18n("iClavePartidaTTip"));
		checkSoloServ.setText(f.i18n("iSoloServ"));
		etiquetaClaveUnirse.setText(f.i18n("iClave") + ":");
		botonActualizar.setText(f.i18n("iActualizar"));
		boton.setText(f.i18n("iBotonOK"));
		mensaje1.setText(f.i18n(cadenaMensaje1));
		mensaje2.setText(f.i18n("iElige"));
		listaPartidas.repaint();
	}

	// Llena la lista con las partidas abiertas de la base de datos
	void cargarPartidas() {
		// Only games with no end time are returned, and a database failure also yields an empty
		// list, so both cases show the placeholder.
		ArrayList<Partida> abiertas = db.getPartidas();
		partidas.clear();
		for(Partida p : abiertas) partidas.addElement(p);
		// A placeholder with id -1 keeps the list from being empty; accionBoton treats it the same
		// as having nothing selected.
		if(abiertas.isEmpty()) {
			Partida ninguna = new Partida();
			ninguna.id = -1;
			partidas.addElement(ninguna);
		}
	}

	private void accionBoton() {
		if(botonUnirse.isSelected()) {
			Partida p = listaPartidas.getSelectedValue();
			// Null means no row is selected; -1 is the placeholder added by cargarPartidas.
			if(p == null || p.id == -1) {
				cadenaMensaje1 = "iEligePartida";
				mostrar(f.i18n("iEligePartida"), f.i18n("iElige"));
				f.sonidoError();
				return;
			}
			// Sólo se pide la clave si la partida tiene clave y sitios libres; completa se entra de invitado
			if(p.gKey != null && !p.gKey.equals("") && p.nCon < p.nJug && !p.gKey.equals(textoClaveUnirse.getText())) {
				cadenaMensaje1 = "iClaveMal";
				mostrar(f.i18n("iClaveMal"), f.i18n("iElige"));
				f.sonidoError();
				return;
			}
			// Joining forces client mode and turns off solo-server, taking the address, server
			// name and game id from the chosen row.
			Inicio.cliente = true;
			Inicio.soloServ = false;
			Inicio.IPServidor = p.IP;
			Inicio.nombreServ = p.servidor;
			db.idPartida = p.id;
		}
		else {
			Inicio.cliente = false;
			Inicio.soloServ = checkSoloServ.isSelected();
		}
		// Both branches store the combo count and the create key, so these are saved even when the
		// user joins.
		Inicio.nJug = (Integer) comboJug.getSelectedItem();
		Inicio.gKey = textoClave.getText();
		Inicio.escribirPropiedades();
		// The button is disabled so the choice cannot be submitted twice. datosCargados is set
		// only after every other value has been stored and written out.
		boton.setEnabled(false);
		Inicio.datosCargados = true;
	}
}
