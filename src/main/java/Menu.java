/*
 * Builds the game window's menu bar and reacts to every item in it. The constructor fills six
 * menus, attaches the bar to the frame it is given, and registers one ActionListener inner class
 * per item. The handlers read and change static game state in Inicio, Conti, Mesa, MiMano and
 * Bajadas, report through Mensajes.mostrar and play Conti audio clips. Setting changes are stored
 * with Inicio.escribirPropiedades, and protocol strings are sent through f. Items are addressed by
 * array index, so the order of each array must match the listener wiring in the constructor and
 * the relabelling in reiniciarI18N.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingConstants;

// --------- BARRA DE MENÚ -----------	
class Menu extends JFrame {

	// MENÚ
	static JMenuBar barraDeMenu = new JMenuBar();
	/**
	 * The six top-level menus are fields so that reiniciarI18N can retitle them after a language
	 * change. The static barraDeMenu above is shared by every instance, so a second construction
	 * would add a second set of menus to the same bar.
	 */
	JMenu pa = new JMenu(f.i18n("nPartida")),
			ac = new JMenu(f.i18n("nAcciones")),
			so = new JMenu(f.i18n("nSonidos")),
			in = new JMenu(f.i18n("nInvitados")),
			id = new JMenu(f.i18n("nIdioma")),
			ay = new JMenu(f.i18n("nAyuda")); // MENÚS --------------------------------------
	/**
	 * The initial check states are copied from the saved Inicio flags. Index 0 is hand, 1 is round
	 * and 2 is guest count, and the mano, ronda and nInv handlers rely on these positions.
	 */
	JCheckBoxMenuItem[] opciones = { new JCheckBoxMenuItem(f.i18n("nMosMano"), Inicio.mostrarMano), new JCheckBoxMenuItem(f.i18n("nMosRonda"), Inicio.mostrarRonda), new JCheckBoxMenuItem(f.i18n("nMosInv"), Inicio.mostrarNInv) }; // (mano, ronda, invitados)
	JMenuItem	desconectar = new JMenuItem(f.i18n("nDesconect")),
				salir = new JMenuItem(f.i18n("nSalir")); // OPCIONES DE PARTIDA------------------------
	/**
	 * The constructor and reiniciarI18N address these items by position 0 to 4, in the order given
	 * in the trailing comment.
	 */
	JMenuItem[] acciones = { new JMenuItem(f.i18n("nValidar")),	// (validar, anular, bajar todas, ordenar may2men, ordenar men2may)
							 new JMenuItem(f.i18n("nAnular")),
							 new JMenuItem(f.i18n("nBajarTodas")),
							 new JMenuItem(f.i18n("nOrdenarMay2m")),
							 new JMenuItem(f.i18n("nOrdenarMen2M")) }; // ACCIONES ----------------------------------
	/**
	 * Indexes 0 to 3 are the individual sound switches and index 4 is the silence switch. The four
	 * sound handlers derive the state of index 4 from indexes 0 to 3.
	 */
	JCheckBoxMenuItem[] sonidos = { new JCheckBoxMenuItem(f.i18n("nMusicaInicio"), Inicio.musicaInicio),	// (musica inicio, musica, sonido, sonidochat, silencio)
									new JCheckBoxMenuItem(f.i18n("nMusica"), Inicio.musica),
									new JCheckBoxMenuItem(f.i18n("nSonido"), Inicio.sonido),
									new JCheckBoxMenuItem(f.i18n("nSonidoChat"), Inicio.sonidoChat),
									new JCheckBoxMenuItem(f.i18n("nSilencio"), Inicio.silencio) }; // SONIDOS -----
	/**
	 * This item is static and starts checked regardless of saved settings. Its handler on a client
	 * flips it back, so only the server side can really change it.
	 */
	static JCheckBoxMenuItem chatInv = new JCheckBoxMenuItem(f.i18n("nChatInv"), true); // CHAT INVITADOS -
	JMenuItem listInv = new JMenuItem(f.i18n("nLista")); // LISTA INVITADOS -----------------------------------------
	/**
	 * The language names stay as fixed text in their own language and are not relabelled. Only
	 * their icons change to show the current choice.
	 */
	JMenuItem[] idiomas = { new JMenuItem("Español", new ImageIcon(Interfaz.ESm)),	 // (español, inglés, valenciano) ////////////////
							new JMenuItem("English", new ImageIcon(Interfaz.ENm)),
							new JMenuItem("Valencià", new ImageIcon(Interfaz.VAm)) }; // IDIOMAS
	/**
	 * Index 5 is the about entry. The separator is added after index 4 so that it stands apart
	 * from the five status queries.
	 */
	JMenuItem[] ayuda = { new JMenuItem(f.i18n("nMano")),	// (mano, ronda, turno, puntuación, duración, info) --
						  new JMenuItem(f.i18n("nRonda")),							// AYUDA
						  new JMenuItem(f.i18n("nTurno")),
						  new JMenuItem(f.i18n("nPuntos")),
						  new JMenuItem(f.i18n("nTiempo")),
						  new JMenuItem(f.i18n("nAcercaDe") + "...") }; // ACERCA DE

	/**
	 * Fills the menus, installs the bar on jf, then wires the listeners. Last, it gives the item
	 * for the saved Inicio.idioma its selected icon. Any value other than "es", "en" or "va"
	 * leaves all three icons unselected.
	 */
	Menu(JFrame jf) {

		// AÑADIENDO MENÚ
		for (int i = 0; i < opciones.length; i++)
			pa.add(opciones[i]);
		// The separator divides the three display toggles from the two session-ending items.
		pa.addSeparator();
		pa.add(desconectar);
		pa.add(salir);

		for (int i = 0; i < acciones.length; i++) {
			ac.add(acciones[i]);
			// A separator follows index 1 and another follows index 2. This sets validate and
			// cancel apart from lower-all, and lower-all apart from the two sorts.
			if (i == 1 || i == 2)
				ac.addSeparator();
		}
		// A separator after index 3 keeps the silence switch apart from the four switches it
		// overrides.
		for (int i = 0; i < sonidos.length; i++) {
			so.add(sonidos[i]);
			if (i == 3)
				so.addSeparator();
		}
		in.add(chatInv);
		in.add(listInv);

		// Putting the text to the right of the icon places the flag image before the language
		// name.
		for (int i = 0; i < idiomas.length; i++) {
			idiomas[i].setHorizontalTextPosition(SwingConstants.RIGHT);
			id.add(idiomas[i]);
		}

		for (int i = 0; i < ayuda.length; i++) {
			ay.add(ayuda[i]);
			if (i == 4)
				ay.addSeparator();
		}
		barraDeMenu.add(pa);
		barraDeMenu.add(ac);
		barraDeMenu.add(so);
		barraDeMenu.add(in);
		barraDeMenu.add(id);
		barraDeMenu.add(ay);
		// The bar goes onto the frame passed in, not onto this Menu frame.
		jf.setJMenuBar(barraDeMenu);

		// ESCUCHADORES-------------------------------------------------------------------------------------------------------------------

		opciones[0].addActionListener(new mano());
		// Each listener is tied to an array position. Reordering an array without changing these
		// lines would connect items to the wrong actions.
		opciones[1].addActionListener(new ronda());
		opciones[2].addActionListener(new nInv());
		desconectar.addActionListener(new desconectar());
		salir.addActionListener(new salir());
		acciones[0].addActionListener(new validarAcc());
		acciones[1].addActionListener(new anularAcc());
		acciones[2].addActionListener(new bajarTodas());
		acciones[3].addActionListener(new ordenar());
		acciones[4].addActionListener(new ordenarAsc());
		sonidos[0].addActionListener(new musicaInicio());
		sonidos[1].addActionListener(new musica());
		sonidos[2].addActionListener(new sonidos());
		sonidos[3].addActionListener(new sonidoChat());
		sonidos[4].addActionListener(new silencio());
		chatInv.addActionListener(new invitadosChat());
		listInv.addActionListener(new invitadosLista());
		idiomas[0].addActionListener(new idiomaES());
		idiomas[1].addActionListener(new idiomaEN());
		idiomas[2].addActionListener(new idiomaVA());
		ayuda[0].addActionListener(new manoActual());
		ayuda[1].addActionListener(new rondaActual());
		ayuda[2].addActionListener(new turnoActual());
		ayuda[3].addActionListener(new puntuacionActual());
		ayuda[4].addActionListener(new duracion());
		ayuda[5].addActionListener(new acercaDe());

		// SELECCIÓN INICIAL DE IDIOMA -----------------------------------------------
		if (Inicio.idioma.equals("es"))  // español por defecto
			idiomas[0].setIcon(new ImageIcon(Interfaz.ESmsel));
		else if (Inicio.idioma.equals("en"))
			idiomas[1].setIcon(new ImageIcon(Interfaz.ENmsel));
		else if (Inicio.idioma.equals("va"))
			idiomas[2].setIcon(new ImageIcon(Interfaz.VAmsel));
	}

	/**
	 * These two flags are not read or written anywhere in this class.
	 */
	boolean salida = false, avisoSalir = false;
	/**
	 * This flag is static so it can be read without a Menu instance. It is true only while one of
	 * the sort handlers is reordering MiMano.miMano.cartas.
	 */
	static boolean ordenando = false;
	/**
	 * temp, aux and auxStr are scratch fields shared by the sort and lower-all handlers. Their
	 * values mean nothing between calls.
	 */
	Carta temp;
	int aux;
	String auxStr;
	
	/**
	 * Ends the session. If the game is already over, or the local id is 5 or more, it exits at
	 * once. Otherwise it asks for confirmation and warns that an abandonment will be recorded.
	 */
	class salir implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			// The host (not cliente) first sends a RESET with suffix "0". It then polls
			// db.finPartidaOK every 100 ms and exits only when that flag turns true, so it blocks
			// for as long as the flag stays false.
			if (Conti.finPartida || Conti.id >= 5) {
		
				Conti.ventana.setVisible(false);
				if (!Inicio.cliente) {
					f.enviarContiOut("RESET -" + Conti.id + "0");
					while (!db.finPartidaOK)
						f.esperar(100);
				} 
				System.exit(988);
			} else {
		
				String aux = "";
		
				// The warning line is chosen in order. A dedicated server (soloServ) always gets
				// the end-of-game notice. A player gets the warning naming whoever is recorded in
				// Conti.idAbandona, if that is another player (id below 5). Failing that, an
				// active local player (id below 5) is warned that the abandonment goes against
				// them. Either warning is shown only after hand 1 (Conti.mano > 1); otherwise no
				// extra line appears.
				if (!Inicio.soloServ) {
					if (Conti.idAbandona < 5 && Conti.idAbandona != Conti.id && Conti.mano > 1)
						aux = "\n" + f.i18n("mApuntariaLe") + " " + Conti.nombre[Conti.idAbandona] + "...";
					else if (Conti.id < 5 && Conti.mano > 1)
						aux = "\n" + f.i18n("mApuntariaTe") + "...";
				} else
					aux = "\n" + f.i18n("mAtencionFin") + ".";
		
				// Only OK continues. Cancel, No or closing the dialog leaves the game running
				// untouched.
				if (JOptionPane.showConfirmDialog(null, f.i18n("mSeguroAbandonar") + aux) == JOptionPane.OK_OPTION) {
		
					// Settings are written before the closing message is sent, so they are stored
					// even if sending throws.
					Menu.this.setVisible(false);
					Inicio.escribirPropiedades();
					try {
						if (Inicio.cliente)
							f.enviar(Conti.out, "CERRAR-" + Conti.id + "1" + Conti.nombre[Conti.id]);
						else
							f.enviarContiOut("RESET -" + Conti.id + "1");
		
						// The 2.5 second pause gives the CERRAR or RESET message time to leave
						// before the sounds stop and the process may exit.
						f.esperar(2500);
		
					} catch (ArrayIndexOutOfBoundsException ee) {
						throw new RuntimeException(ee);
					} catch (Exception ee) {
						throw new RuntimeException(ee);
					}
					Conti.audioInicio.stop();
					Conti.audioFinal.stop();
					Conti.audioGanador.stop();
					Conti.audioPerdedor.stop();
		
					// Id 5 also sends its INVTDO notice with the local name before it exits.
					if (Conti.id == 5)
						f.enviarContiOut("INVTDO=1" + Inicio.nombre);
		
					// A host with a player id below 5 does not exit here, so the server process
					// keeps running after the confirmation.
					if (Inicio.cliente || Conti.id == 5)
						System.exit(989);
				}
			}
		}
	}

	/**
	 * Follows the same flow as salir. It also clears the stored password before leaving a finished
	 * game, and after confirmation it resets every saved setting to its default before it exits.
	 */
	class desconectar implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (Conti.finPartida || Conti.id >= 5) {
		
				Conti.ventana.setVisible(false);
				// The password is cleared and written out before the exit path, so the next start
				// does not reuse it.
				Inicio.clave = "";
				Inicio.escribirPropiedades();
				f.esperar(1000);
				// Only the host sends the RESET and waits for db.finPartidaOK. A client exits
				// directly after the one-second pause.
				if (!Inicio.cliente) {
					f.enviarContiOut("RESET -" + Conti.id + "0");
		
					while (!db.finPartidaOK)
						f.esperar(100);
				} 
				System.exit(991);
			} else {
		
				String aux = "";
		
				if (!Inicio.soloServ) {
					if (Conti.idAbandona < 5 && Conti.idAbandona != Conti.id && Conti.mano > 1)
						aux = "\n" + f.i18n("mApuntariaLe") + " " + Conti.nombre[Conti.idAbandona] + "...";
					else if (Conti.id < 5 && Conti.mano > 1)
						aux = "\n" + f.i18n("mApuntariaTe") + "...";
				} else
					aux = "\n" + f.i18n("mAtencionFin") + ".";
		
				if (JOptionPane.showConfirmDialog(null, f.i18n("mSeguroAbandonar") + aux) == JOptionPane.OK_OPTION) {
		
					Menu.this.setVisible(false);
					Inicio.escribirPropiedades();
					try {
						if (Inicio.cliente)
							f.enviar(Conti.out, "CERRAR-" + Conti.id + "1" + Conti.nombre[Conti.id]);
						else
							f.enviarContiOut("RESET -" + Conti.id + "1");
		
						f.esperar(2500);
		
					} catch (ArrayIndexOutOfBoundsException ee) {
						throw new RuntimeException(ee);
					} catch (Exception ee) {
						throw new RuntimeException(ee);
					}
					Conti.audioInicio.stop();
					Conti.audioFinal.stop();
					Conti.audioGanador.stop();
					Conti.audioPerdedor.stop();
		
					if (Conti.id == 5)
						f.enviarContiOut("INVTDO=1" + Inicio.nombre);
		
					// These are the default values written back on disconnect: no user or key, two
					// players, client mode, all sounds on, hand and round display on, Spanish.
					// Inicio.mostrarNInv is not among them.
					Inicio.usuario = "";
					Inicio.clave = "";
					Inicio.nJug = 2;
					Inicio.gKey = "";
					Inicio.cliente = true;
					Inicio.soloServ = false;
					Inicio.musicaInicio = true;
					Inicio.musica = true;
					Inicio.sonido = true;
					Inicio.sonidoChat = true;
					Inicio.silencio = false;
					Inicio.mostrarMano = true;
					Inicio.mostrarRonda = true;
					Inicio.idioma = "es";
		
					Inicio.escribirPropiedades();
					f.esperar(1000);
		
					// Inicio.cliente was set to true a few lines above, so this condition holds
					// and the process exits after a confirmed disconnect.
					if (Inicio.cliente || Conti.id == 5)
						System.exit(999);
				}
			}
		}
	}

	/**
	 * The check box has already changed state by the time actionPerformed runs, so getState()
	 * gives the new value. The handler copies it into Inicio.mostrarMano, announces it and redraws
	 * the table names.
	 */
	class mano implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!opciones[0].getState()) {
				Inicio.mostrarMano = false;
				opciones[0].setState(false);
				Mensajes.mostrar("-----" + " " + f.i18n("mMosManoOFF") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else {
				Inicio.mostrarMano = true;
				opciones[0].setState(true);
				Mensajes.mostrar("-----" + " " + f.i18n("mMosManoON") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
			// The redraw runs after the flag changes so the names area reflects the new choice.
			// The flag is then saved to the properties.
			Interfaz.repintarMesaNombres();
			Inicio.escribirPropiedades();
		}
	}

	class ronda implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!opciones[1].getState()) {
				Inicio.mostrarRonda = false;
				opciones[1].setState(false);
				Mensajes.mostrar("-----" + " " + f.i18n("mMosRondaOFF") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else {
				Inicio.mostrarRonda = true;
				opciones[1].setState(true);
				Mensajes.mostrar("-----" + " " + f.i18n("mMosRondaON") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
			Interfaz.repintarMesaNombres();
			Inicio.escribirPropiedades();
		}
	}

	/**
	 * Same pattern as mano and ronda for Inicio.mostrarNInv, but this handler does not call
	 * Inicio.escribirPropiedades.
	 */
	class nInv implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!opciones[2].getState()) {
				Inicio.mostrarNInv = false;
				opciones[2].setState(false);
				Mensajes.mostrar("-----" + " " + f.i18n("mMosInvOFF") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else {
				Inicio.mostrarNInv = true;
				opciones[2].setState(true);
				Mensajes.mostrar("-----" + " " + f.i18n("mMosInvON") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
			Interfaz.repintarMesaNombres();
		}
	}

	/**
	 * Tries the checks in a fixed order of priority. Only when the validate panel is visible does
	 * it call Mesa.validar. In every other state it explains why validation is not possible and
	 * plays an error sound.
	 */
	class validarAcc implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			// The game-paused case (logo showing while enJuego) must come first, so that no other
			// branch acts during a pause.
			if (Conti.enJuego && Mesa.mostrarLogo) {
				Mensajes.mostrar(f.i18n("mJuegoDet") + "." + f.i18n("iEspera") +".");
				f.sonidoError();
			} else if (Mesa.validarVisible) {
				// This branch comes before the turn checks, so a pending request can be validated
				// even on the player's own turn.
				Mesa.validar();
			} else if (Conti.validando && Conti.id == Mesa.turnoActual) {
				Mensajes.mostrar("-----" + " " + f.i18n("mYaRobadoPendientes") + ".");
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaTodosAnula") + ".");
				if (Inicio.sonido)
					Conti.audioError.play();
			} else if (Conti.id == Mesa.turnoActual) {
				if (Conti.tocaSoltar)
					Mensajes.mostrar("-----" + " " + f.i18n("mTeTocaSoltarSuelta") + ".");
				else
					Mensajes.mostrar("-----" + " " + f.i18n("mTeTocaCogerRoba") + ".");
				if (Inicio.sonido)
					Conti.audioError.play();
			} else if (Conti.validando) {
				Mensajes.mostrar("-----" + " " + f.i18n("mYaValidado") + ".");
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaTodosAnule") + ".");
				f.sonidoError();
			} else if (Conti.enJuego) {
				Mensajes.mostrar("-----" + " " + f.i18n("mNoPedidoValides") + ".");
				f.sonidoError();
			} else if (Conti.mano > 6) {
				Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				f.sonidoError();
			} else if (Conti.mano == -1 || Bajadas.mostrarMano) {
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else {
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaRepartir") + ".");
				f.sonidoError();
			}
		}
	}

	/**
	 * Cancels a pending validation when the panel is showing or validando is set. The panel flag
	 * is cleared before Mesa.anular runs. All other states produce the same style of explanatory
	 * message as validarAcc.
	 */
	class anularAcc implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (Conti.enJuego && Mesa.mostrarLogo) {
				Mensajes.mostrar(f.i18n("mJuegoDet") + "." + f.i18n("iEspera") + ".");
				f.sonidoError();
			} else if (Mesa.validarVisible || Conti.validando) {
		
				Mesa.validarVisible = false;
				Mesa.anular();
			} else if (Conti.id == Mesa.turnoActual) {
				if (Conti.tocaSoltar)
					Mensajes.mostrar("-----" + " " + f.i18n("mYaRobado") + ".");
				else
					Mensajes.mostrar("-----" + " " + f.i18n("mTeTocaCoger") + ".");
				f.sonidoError();
			} else if (Conti.enJuego) {
				Mensajes.mostrar("-----" + " " + f.i18n("mNoPedidoAnules") + ".");
				f.sonidoError();
			} else if (Conti.mano > 6) {
				Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				f.sonidoError();
			} else if (Conti.mano == -1 || Bajadas.mostrarMano) {
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else {
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaRepartir") + ".");
				f.sonidoError();
			}
		}
	}

	/**
	 * Sends the whole hand as one lay-down request. This is allowed only in play, on the player's
	 * own turn, after drawing (tocaSoltar), when the player has not yet laid down, and with no
	 * validation or lay-down already in progress. Each failing condition has its own message and
	 * error sound.
	 */
	class bajarTodas implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!Conti.enJuego) {
				if (Conti.mano > 6)
					Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				else if (Conti.mano != -1 && !Bajadas.mostrarMano)
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaRepartir") + ".");
				else
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else if (Conti.id != Mesa.turnoActual && Bajadas.bajado[Conti.id]) {
				Mensajes.mostrar("-----" + " " + f.i18n("mYaBajasteAdemas") + ".");
				f.sonidoError();
			} else if (Bajadas.bajado[Conti.id]) {
				Mensajes.mostrar("-----" + " " + f.i18n("mYaBajasteResto") + ".");
				f.sonidoError();
			} else if (Conti.id != Mesa.turnoActual) {
				Mensajes.mostrar("-----" + " " + f.i18n("mNoTeTocaBajarte") + ".");
				f.sonidoError();
			} else if (Conti.validando) {
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaValiden") + ".");
				f.sonidoError();
			} else if (!Conti.tocaSoltar) {
				Mensajes.mostrar("-----" + " " + f.i18n("mRobaPrimeroBajadas") + ".");
				f.sonidoError();
			} else if (Conti.bajando) {
				Mensajes.mostrar("-----" + " " + f.i18n("mYaBajando") + ".");
				f.sonidoError();
			} else {
		
				// The validate panel is hidden and the table redrawn before the hand is taken
				// apart and sent.
				Mesa.validarVisible = false;
				Interfaz.repintarMesa();
		
				// The payload starts with the player id. Each card then adds Carta.code of the
				// card taken from position 0, followed by its sequence number plus 45. Example: id
				// 2 with three cards gives "2" + code(first) + "45" + code(second) + "46" +
				// code(third) + "47".
				auxStr = "" + Conti.id;
				// The count is read once before the loop, so the number of extractions is fixed at
				// the starting hand size.
				aux = MiMano.miMano.nCartas;
		
				for (int i = 0; i < aux; i++)
					// CÓDIGO DE CADA CARTA SEGUIDO DE SU POSICIÓN + 45
					auxStr += Carta.code(MiMano.miMano.extraer(0)) + "" + (i + 45);
		
				// "BAJAR" has a trailing space, so the payload is sent as "BAJAR <id><cards…>".
				f.enviarContiOut("BAJAR " + auxStr);
		
				// Both flags are set so that this player's later validate, cancel and lower
				// attempts take the 'waiting for validation' branches until the request is
				// settled.
				Conti.sinValidar = true;
				Conti.validando = true;
		
				MiMano.indice = 0;
				Interfaz.repintarMano();
		
				Mensajes.mostrar("-----" + " " + f.i18n("mPedidoVB") + ".");
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaValidenAntes") + ".");
		
				// MEBAJO is sent after the hand is cleared and redrawn and after the local
				// messages are shown.
				f.enviarContiOut("MEBAJO");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
		}
	}

	/**
	 * Sorts the local hand in place by Carta.devOrden, highest first, with a selection sort. It
	 * then resets the hand cursor and redraws. It refuses when the game has ended or the hand is
	 * empty.
	 */
	class ordenar implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!Conti.enJuego && Conti.mano > 6) {
				Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				f.sonidoError();
			} else if (!Conti.enJuego && MiMano.miMano.nCartas == 0) {
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else if (MiMano.miMano.nCartas == 0) {
				Mensajes.mostrar("-----" + " " + f.i18n("mNoCartasMano") + ".");
				f.sonidoError();
			} else {
		
				// The ordenando flag is true only for the length of the nested loops.
				ordenando = true;
				// The selection pass over the hand is repeated Inicio.nJug times.
				for (int i = 0; i < Inicio.nJug; i++)
					for (int j = 0; j < MiMano.miMano.nCartas; j++) {
		
						aux = j;
						temp = MiMano.miMano.cartas[j];
		
						// This scan finds the card with the largest devOrden from position j
						// onward. Ties keep the earliest one because the comparison is strict.
						for (int k = j + 1; k < MiMano.miMano.nCartas; k++)
							if (MiMano.miMano.cartas[k].devOrden() > temp.devOrden()) {
								aux = k;
								temp = MiMano.miMano.cartas[k];
							}
						// INTERCAMBIANDO
						MiMano.miMano.cartas[aux] = MiMano.miMano.cartas[j];
						// This completes the swap. When aux equals j, both assignments write back
						// the same card.
						MiMano.miMano.cartas[j] = temp;
					}
				ordenando = false;
		
				Mensajes.mostrar("-----" + " " + f.i18n("mOrdenadasMay2m") + ".");
		
				MiMano.indice = 0;
				Interfaz.repintarMano();
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
		}
	}

	/**
	 * Mirrors ordenar but picks the smallest devOrden at each step, so the hand ends in ascending
	 * order. The message and the repeat count are the same.
	 */
	class ordenarAsc implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!Conti.enJuego && Conti.mano > 6) {
				Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				f.sonidoError();
			} else if (!Conti.enJuego && MiMano.miMano.nCartas == 0) {
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else if (MiMano.miMano.nCartas == 0) {
				Mensajes.mostrar("-----" + " " + f.i18n("mNoCartasMano") + ".");
				f.sonidoError();
			} else {
		
				ordenando = true;
				for (int i = 0; i < Inicio.nJug; i++)
					for (int j = 0; j < MiMano.miMano.nCartas; j++) {
		
						aux = j;
						temp = MiMano.miMano.cartas[j];
		
						// The strict less-than keeps the first of equal cards in place.
						for (int k = j + 1; k < MiMano.miMano.nCartas; k++)
							if (MiMano.miMano.cartas[k].devOrden() < temp.devOrden()) {
		
								aux = k;
								temp = MiMano.miMano.cartas[k];
							}
						// INTERCAMBIANDO
						MiMano.miMano.cartas[aux] = MiMano.miMano.cartas[j];
						MiMano.miMano.cartas[j] = temp;
					}
				ordenando = false;
		
				Mensajes.mostrar("-----" + " " + f.i18n("mOrdenadasMen2M") + ".");
		
				MiMano.indice = 0;
				Interfaz.repintarMano();
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
		}
	}

	/**
	 * Turns start-of-game music on or off. Turning it off stops the intro, end, winner and loser
	 * clips at once. Each of the four sound handlers then recomputes the silence box: it is
	 * checked exactly when indexes 0 to 3 are all unchecked.
	 */
	class musicaInicio implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			// getState() already holds the state after the click. setState then writes back the
			// same value.
			if (!sonidos[0].getState()) {
				Inicio.musicaInicio = false;
				sonidos[0].setState(false);
				Mensajes.mostrar("-----" + " " + f.i18n("mMusicaInicioOFF") + ".");
				// Only the four music clips are stopped here. Effect clips that are playing keep
				// going.
				Conti.audioInicio.stop();
				Conti.audioFinal.stop();
				Conti.audioGanador.stop();
				Conti.audioPerdedor.stop();
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else {
				Inicio.musicaInicio = true;
				sonidos[0].setState(true);
				Mensajes.mostrar("-----" + " " + f.i18n("mMusicaInicioON") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
			// LA OPCIÓN SILENCIO SE MUEVE SEGÚN EL RESTO DE OPCIONES
			if (!sonidos[0].getState() && !sonidos[1].getState() && !sonidos[2].getState() && !sonidos[3].getState()) {
				Inicio.silencio = true;
				sonidos[4].setState(true);
			} else {
				Inicio.silencio = false;
				sonidos[4].setState(false);
			}
			Inicio.escribirPropiedades();
		}
	}

	class musica implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!sonidos[1].getState()) {
				Inicio.musica = false;
				sonidos[1].setState(false);
				Mensajes.mostrar("-----" + " " + f.i18n("mMusicaOFF") + ".");
				Conti.audioInicio.stop();
				Conti.audioFinal.stop();
				Conti.audioGanador.stop();
				Conti.audioPerdedor.stop();
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else {
				Inicio.musica = true;
				sonidos[1].setState(true);
				Mensajes.mostrar("-----" + " " + f.i18n("mMusicaON") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
			// LA OPCIÓN SILENCIO SE MUEVE SEGÚN EL RESTO DE OPCIONES
			if (!sonidos[0].getState() && !sonidos[1].getState() && !sonidos[2].getState() && !sonidos[3].getState()) {
				Inicio.silencio = true;
				sonidos[4].setState(true);
			} else {
				Inicio.silencio = false;
				sonidos[4].setState(false);
			}
			Inicio.escribirPropiedades();
		}
	}

	/**
	 * Turns game effects on or off. The confirmation chime plays only when switching on, because
	 * effects are the thing being turned off otherwise.
	 */
	class sonidos implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!sonidos[2].getState()) {
				Inicio.sonido = false;
				sonidos[2].setState(false);
				Mensajes.mostrar("-----" + " " + f.i18n("mSonidoOFF") + ".");
			} else {
				Inicio.sonido = true;
				sonidos[2].setState(true);
				Mensajes.mostrar("-----" + " " + f.i18n("mSonidoON") + ".");
				// This plays even though the other handlers check Inicio.sonido first, because
				// sonido was set to true just above.
				Conti.audioAviso.play();
			}
			// LA OPCIÓN SILENCIO SE MUEVE SEGÚN EL RESTO DE OPCIONES
			if (!sonidos[0].getState() && !sonidos[1].getState() && !sonidos[2].getState() && !sonidos[3].getState()) {
				Inicio.silencio = true;
				sonidos[4].setState(true);
			} else {
				Inicio.silencio = false;
				sonidos[4].setState(false);
			}
			Inicio.escribirPropiedades();
		}
	}

	class sonidoChat implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!sonidos[3].getState()) {
				Inicio.sonidoChat = false;
				sonidos[3].setState(false);
				Mensajes.mostrar("-----" + " " + f.i18n("mSonidoChatOFF") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else {
				Inicio.sonidoChat = true;
				sonidos[3].setState(true);
				Mensajes.mostrar("-----" + " " + f.i18n("mSonidoChatON") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
			// LA OPCIÓN SILENCIO SE MUEVE SEGÚN EL RESTO DE OPCIONES
			if (!sonidos[0].getState() && !sonidos[1].getState() && !sonidos[2].getState() && !sonidos[3].getState()) {
				Inicio.silencio = true;
				sonidos[4].setState(true);
			} else {
				Inicio.silencio = false;
				sonidos[4].setState(false);
			}
			Inicio.escribirPropiedades();
		}
	}

	/**
	 * Silence overrides the four switches. Unchecking it turns all four on. Checking it turns all
	 * four off and stops every Conti clip listed except audioAviso.
	 */
	class silencio implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (!sonidos[4].getState()) {
				Inicio.silencio = false;
				sonidos[4].setState(false);
				// The loop bound 4 covers indexes 0 to 3 and leaves the silence item itself alone.
				for (int i = 0; i < 4; i++)
					sonidos[i].setState(true);
		
				Inicio.musicaInicio = true;
				Inicio.musica = true;
				Inicio.sonido = true;
				Inicio.sonidoChat = true;
				Mensajes.mostrar("-----" + " " + f.i18n("mSilencioOFF") + ".");
				Conti.audioAviso.play();
			} else {
				Inicio.silencio = true;
				sonidos[4].setState(true);
		
				for (int i = 0; i < 4; i++)
					sonidos[i].setState(false);
		
				Inicio.musicaInicio = false;
				Inicio.musica = false;
				Inicio.sonido = false;
				Inicio.sonidoChat = false;
				Mensajes.mostrar("-----" + " " + f.i18n("mSilencioON") + ".");
				// Eleven clips are stopped, so nothing keeps playing once all sound flags are
				// false.
				Conti.audioInicio.stop();
				Conti.audioBajadaValida.stop();
				Conti.audioContra.stop();
				Conti.audioError.stop();
				Conti.audioFinal.stop();
				Conti.audioGanador.stop();
				Conti.audioPerdedor.stop();
				Conti.audioSubete.stop();
				Conti.audioTeToca.stop();
				Conti.audioTomar.stop();
				Conti.audioValida.stop();
			}
			Inicio.escribirPropiedades();
		}
	}

	/**
	 * Toggles whether guests may chat. Only the host can change it. On a client the check box has
	 * already flipped, so the handler flips it back to undo the click.
	 */
	class invitadosChat implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			if (Inicio.cliente) {
				Mensajes.mostrar("-----" + " " + f.i18n("mInvNoServ") + ".");
				if (Inicio.sonido)
					Conti.audioError.play();
				// The current state is read and inverted, which restores the value from before the
				// click.
				if (chatInv.getState())
					chatInv.setState(false);
				else
					chatInv.setState(true);
			} else {
				if (!chatInv.getState()) {
					chatInv.setState(false);
					// The host broadcasts the new setting to every connection with f.enviarTodos.
					// The value is not saved to the properties.
					f.enviarTodos("INVCHT0");
					Mensajes.mostrar("-----" + " " + f.i18n("mChatInvOFF") + ".");
					if (Inicio.sonido)
						Conti.audioAviso.play();
				} else {
					chatInv.setState(true);
					f.enviarTodos("INVCHT1");
					Mensajes.mostrar("-----" + " " + f.i18n("mChatInvON") + ".");
					if (Inicio.sonido)
						Conti.audioAviso.play();
				}
			}
		}
	}

	class invitadosLista implements ActionListener {
	
		public void actionPerformed(ActionEvent e) {
		
			// This only sends the request. The guest list, if any, arrives through whatever
			// handles incoming messages.
			f.enviarContiOut("INVLST");
		}
	}

	/**
	 * Each of the three language handlers sets the code that reiniciarI18N checks and then calls
	 * it.
	 */
	class idiomaES implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			Inicio.idioma = "es";
			reiniciarI18N();
		}
	}

	class idiomaEN implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			Inicio.idioma = "en";
			reiniciarI18N();
		}
	}

	class idiomaVA implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			Inicio.idioma = "va";
			reiniciarI18N();
		}
	}

	/**
	 * Switches language at run time. It marks the chosen flag, loads the "conti" bundle for that
	 * locale into Inicio.labels, then retitles every menu and item plus the chat box texts, and
	 * redraws.
	 */
	void reiniciarI18N() {

		// All three icons are reset first, so only the newly chosen language shows as selected.
		idiomas[0].setIcon(new ImageIcon(Interfaz.ESm));
		idiomas[1].setIcon(new ImageIcon(Interfaz.ENm));
		idiomas[2].setIcon(new ImageIcon(Interfaz.VAm));

		if (Inicio.idioma.equals("es")) {
			idiomas[0].setIcon(new ImageIcon(Interfaz.ESmsel));
			// The bundle is replaced before any text below is looked up, so the confirmation
			// message and all labels come out in the new language.
			Inicio.labels = ResourceBundle.getBundle("conti", Interfaz.esLocale);
		} else if (Inicio.idioma.equals("en")) {
			idiomas[1].setIcon(new ImageIcon(Interfaz.ENmsel));
			Inicio.labels = ResourceBundle.getBundle("conti", Interfaz.enLocale);
		} else if (Inicio.idioma.equals("va")) {
			idiomas[2].setIcon(new ImageIcon(Interfaz.VAmsel));
			Inicio.labels = ResourceBundle.getBundle("conti", Interfaz.vaLocale);
		}

		// An Inicio.idioma outside "es", "en" and "va" keeps the previous bundle but still
		// relabels and shows this message.
		Mensajes.mostrar("-----" + " " + f.i18n("iCambiadoIdioma") + ".");
		pa.setText(f.i18n("nPartida"));
		ac.setText(f.i18n("nAcciones"));
		so.setText(f.i18n("nSonidos"));
		in.setText(f.i18n("nInvitados"));
		id.setText(f.i18n("nIdioma"));
		ay.setText(f.i18n("nAyuda"));
		opciones[0].setText(f.i18n("nMosMano"));
		opciones[1].setText(f.i18n("nMosRonda"));
		opciones[2].setText(f.i18n("nMosInv"));
		desconectar.setText(f.i18n("nDesconect"));
		salir.setText(f.i18n("nSalir"));
		acciones[0].setText(f.i18n("nValidar"));
		acciones[1].setText(f.i18n("nAnular"));
		acciones[2].setText(f.i18n("nBajarTodas"));
		acciones[3].setText(f.i18n("nOrdenarMay2m"));
		acciones[4].setText(f.i18n("nOrdenarMen2M"));
		sonidos[0].setText(f.i18n("nMusicaInicio"));
		sonidos[1].setText(f.i18n("nMusica"));
		sonidos[2].setText(f.i18n("nSonido"));
		sonidos[3].setText(f.i18n("nSonidoChat"));
		sonidos[4].setText(f.i18n("nSilencio"));
		chatInv.setText(f.i18n("nChatInv"));
		listInv.setText(f.i18n("nLista"));
		ayuda[0].setText(f.i18n("nMano"));
		ayuda[1].setText(f.i18n("nRonda"));
		ayuda[2].setText(f.i18n("nTurno"));
		ayuda[3].setText(f.i18n("nPuntos"));
		ayuda[4].setText(f.i18n("nTiempo"));
		ayuda[5].setText(f.i18n("nAcercaDe") + "...");

		// The bar is repainted explicitly because the menu titles have changed.
		barraDeMenu.repaint();

		// Besides the menus, the chat input tooltip and the send button are relabelled, and then
		// the whole interface is redrawn.
		Mensajes.mensaje.setToolTipText(f.i18n("pEscribeAqui"));
		Mensajes.enviar.setText(f.i18n("pEnviar"));
		Interfaz.repintar();
	}

	// OPCIONES DE AYUDA --------------------------------------------------
	class manoActual implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			// Hand numbers above 6 mean the game is over and -1 that the first has not begun.
			// Otherwise Conti.mano indexes Conti.manosL.
			if (Conti.mano == -1)
				Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
			else if (Conti.mano <= 6)
				Mensajes.mostrar("-----" + " " + f.i18n("nMano") + ": <b>" + f.i18n(Conti.manosL[Conti.mano]) + "</b>.");
			else
				Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
			if (Inicio.sonido)
				Conti.audioAviso.play();
		}
	}

	/**
	 * Reports the round number from Mesa.rondaActual while a hand is in play. Outside play it uses
	 * the same three-way message as bajarTodas: game over if mano > 6, waiting for the deal if a
	 * hand is set and no results are showing, otherwise waiting for the next hand.
	 */
	class rondaActual implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			if (!Conti.enJuego) {
				if (Conti.mano > 6)
					Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				else if (Conti.mano != -1 && !Bajadas.mostrarMano)
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaRepartir") + ".");
				else
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else {
				Mensajes.mostrar("-----" + " " + f.i18n("nRonda") + ": " + Mesa.rondaActual + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
		}
	}

	/**
	 * Says whose turn it is. On the player's own turn it adds whether to draw or discard.
	 */
	class turnoActual implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			if (!Conti.enJuego) {
				if (Conti.mano > 6)
					Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				else if (Conti.mano != -1 && !Bajadas.mostrarMano)
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaRepartir") + ".");
				else
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else if (Mesa.turnoActual == Conti.id) {
				if (Conti.tocaSoltar)
					Mensajes.mostrar("-----" + " " + f.i18n("mTeTocaATiSoltar") + ".");
				else
					Mensajes.mostrar("-----" + " " + f.i18n("mTeTocaATiCoger") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else {
				// The current player's name is looked up by using Mesa.turnoActual as an index
				// into Conti.nombre.
				Mensajes.mostrar("-----" + " " + f.i18n("mLeTocaA") + " " + Conti.nombre[Mesa.turnoActual] + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
		}
	}

	class puntuacionActual implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			// Ids 4 and above get a 'not a player' notice before any game-state check.
			if (Conti.id >= 4) { // no jug
				Mensajes.mostrar("-----" + " " + f.i18n("mNoJug") + ".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			} else if (!Conti.enJuego) {
				if (Conti.mano > 6)
					Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ".");
				else if (Conti.mano != -1 && !Bajadas.mostrarMano)
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaRepartir") + ".");
				else
					Mensajes.mostrar("-----" + " " + f.i18n("mEsperaSigMano") + ".");
				f.sonidoError();
			} else {
				// The score shown is whatever MiMano.miMano.contar() returns for the cards held at
				// this moment.
				Mensajes.mostrar("-----" + " " + f.i18n("mPuntosMano") + ": " + MiMano.miMano.contar() + " " + f.i18n("mPuntos") +".");
				if (Inicio.sonido)
					Conti.audioAviso.play();
			}
		}
	}

	class duracion implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			// temp is the elapsed whole seconds since Conti.tInicioPartida. This local variable
			// hides the temp field.
			long temp = (System.currentTimeMillis() - Conti.tInicioPartida) / 1000L;
			String aux = "";

			// DURACIÓN TOTAL PARTIDA
			if (temp / 60 == 1)
				aux = f.i18n("mUnMinY") + " ";
			else if (temp / 60 > 1)
				aux = (temp / 60) + " " + f.i18n("mMinsY") + " ";
			// Example: 125 s gives "2 " + mMinsY + " " + "5 " + mSegs. 0 s gives "0 " + mSegs. At
			// exactly 120 s, the minutes part gets its last three characters trimmed instead of
			// adding seconds.
			if (temp % 60 == 1)
				aux += f.i18n("mUnSeg");
			else if (temp % 60 > 1 || temp == 0)
				aux += (temp % 60) + " " + f.i18n("mSegs");
			else
				aux = aux.substring(0, aux.length() - 3); // quitar el " y "

			// A finished game shows the total only. Between hands it shows the total. During a
			// hand it also reports the time since Conti.tInicioMano.
			if (Conti.finPartida) {
				Mensajes.mostrar("-----" + " " + f.i18n("mPartidaTerm") + ". " + f.i18n("mDuro") + " " + aux + ".");
			} else if (!Conti.enJuego) {
				Mensajes.mostrar("-----" + " " + f.i18n("mDuradoPartida") + " " + aux + ".");
			} else {
				// No full stop is added here because the hand duration follows in a second
				// message.
				Mensajes.mostrar("-----" + " " + f.i18n("mDuradoPartida") + " " + aux);

				// DURACIÓN DE LA MANO
				temp = (System.currentTimeMillis() - Conti.tInicioMano) / 1000L;
				// The hand time is formatted the same way, with one difference. When the seconds
				// are 0 and the minutes text is five characters or fewer, the one-second text is
				// appended. Example: 0 s gives "" plus mUnSeg.
				aux = "";
				if (temp / 60 == 1)
					aux = f.i18n("mUnMinY") + " ";
				else if (temp / 60 > 1)
					aux = (temp / 60) + " " + f.i18n("mMinsY") + " ";
				// The length check matters: trimming three characters from an empty string would
				// throw, and the fallback branch avoids that.
				if (temp % 60 == 1)
					aux += f.i18n("mUnSeg");
				else if (temp % 60 > 1)
					aux += (temp % 60) + " " + f.i18n("mSegs");
				else if (aux.length() > 5)
					aux = aux.substring(0, aux.length() - 3); // quitar el " y "
				else
					aux += f.i18n("mUnSeg");

				// The hand name is looked up by using Conti.mano as an index into Conti.manos.
				Mensajes.mostrar("-----" + " " + f.i18n("mYManoActual") + ", " + f.i18n(Conti.manos[Conti.mano]) + ", " + aux + ".");
			}
			if (Inicio.sonido)
				Conti.audioAviso.play();
		}
	}

	class acercaDe implements ActionListener {

		public void actionPerformed(ActionEvent e) {

			// Prints five lines built from the version, the last-release month and year fields,
			// and fixed credit and contact text.
			Mensajes.mostrar("-----  <b>Continental " + Conti.version + "</b>");
			Mensajes.mostrar("-----  " + f.i18n("mAcercaDeImpl") + " autor_ejemplo");
			Mensajes.mostrar("-----  Málaga, " + f.i18n("nES") + ", " + f.i18n(Conti.mesUltVer) + " " + Conti.anyoUltVer);
			Mensajes.mostrar("-----  <i>" + f.i18n("mAcercaDeComs") + " contacto@juego.example</i>");
			Mensajes.mostrar("-----  <i>" + f.i18n("mAcercaDeReglas") + " www.reglas.example</i>");
			if (Inicio.sonido)
				Conti.audioAviso.play();
		}
	}
}
