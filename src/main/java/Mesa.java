import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JApplet;

/**
 * Clase que dibuja el interior de la mesa de juego (cartas, nombres, etc.)
 */
class Mesa extends JApplet implements MouseListener, Runnable {

  static Carta primera = null, // Última carta lanzada por el que tiene el turno
      aux; // Carta auxiliar

  final static int lado = 350, // Dimensiones del panel de la mesa
      sep = 10, // Separación del recuadro interior al borde
      altoC = 96, anchoC = 71, // Dimensiones de las cartas
      xCarta = 185, yCarta = 127; // Posición de la carta descartada y del botón de anular

  boolean iniciado = false; // Indica si la mesa ya se ha iniciado

  static int turnoActual = 0, // ID del jugador con el turno. Se usa para dibujar el nombre destacado
      rondaActual = 0; // Número de la ronda actual (para mostrarlo por pantalla)

  int turnoAux; // Turno que había al pedir robar la carta de arriba

  String cadena; // Auxiliar para cadenas (estadísticas, información de la ronda...)

  static int[] nActual; // Número de partidas ganadas de cada jugador en esta mesa

  /**
   * These flags are volatile because paint and the mouse handler read them while other threads
   * change them.
   */
  static volatile boolean
      mostrarLogo, // Indica que se ha de mostrar el logo de la aplicación en la mesa
      validarVisible; // Indica que el botón de validar/anular está visible (para poder pulsar rápido)

  Dimension size = new Dimension(0, 0);

  Mesa() {

    // A 120+40 vertical gap pushes any added components down past the drawn table area.
    getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER, 40, 120 + 40));
    setFont(new Font("Arial", Font.BOLD, 20)); // Fuente base
    getContentPane().setBackground(Interfaz.CLARO); // Fondo del marco de la mesa
    addMouseListener(this); // Para capturar pulsaciones de ratón
    // nActual is static and is reset here. Building a new Mesa clears the win counts for every
    // player.
    nActual = new int[Inicio.nJug]; // Número de partidas ganadas de cada jugador en esta mesa

    for (int i = 0; i < Inicio.nJug; i++) { // Inicializa a 0 las partidas ganadas (al principio de la mesa todos tienen 0)
      nActual[i] = 0;
    }
    primera = null; // Pila de cartas vacía
    // Se muestra el logotipo de presentación (el juego no ha comenzado)
    mostrarLogo = true;
    validarVisible = false; // Botón de validar/anular escondido
  }


  /**
   * run() lets a repaint be queued as a Runnable, for example from a thread other than the event
   * thread.
   */
  @Override
  public void run() {  // Repinta la mesa
    repaint();
  }


  /**
   * Pinta el tapete de juego (el recuadro interior) con varias posibilidades.<br>
   * - Si mostrarLogo está encendido, se pinta el logotipo del juego.<br>
   * - Si el botón de validar está encendido, se muestran los botones de validar y anular (validarVisible).<br>
   * - Si se está validando y es tu turno, se muestra solo el botón de anular.<br>
   * - En otro caso, se muestran los avatares, el mazo, la carta descartada y los nombres con sus puntuaciones.
   */
  public void paint(Graphics g) {

    if (mostrarLogo) {
      g.setColor(Interfaz.VERDE);
      g.fillRect(0, 0, lado, lado); // Se dibuja el fondo del logotipo
      g.setColor(Interfaz.BURDEOS);
      g.drawRect(sep, sep, lado - 20, lado - 20);
      g.drawRect(sep + 1, sep + 1, lado - 22, lado - 22); // Recuadro grueso interior
      g.drawImage(Interfaz.logoInicio, 145, 30, null); // Dibuja el logo de inicio
      g.drawImage(Interfaz.logo, 0, 100, null);

      // Texto con el número de versión:
      g.setColor(Interfaz.CLARO);
      g.setFont(new Font("Arial", Font.BOLD, 14));
      // The version text is painted only on the logo screen.
      g.drawString(f.i18n("pVersion") + " " + Conti.version, 20, 170); // Versión actual
      g.drawImage(Interfaz.cartas, 55, 269, null);
    } else if (validarVisible) {
      g.setColor(Interfaz.CLARO); // Dibuja el fondo del interior
      g.fillRect(0, 0, lado, lado);
      g.setColor(Interfaz.BURDEOS);
      g.drawRect(sep, sep, lado - (sep * 2), lado - (sep * 2)); // Para el borde de la mesa
      g.drawRect(sep + 1, sep + 1, lado - (sep * 2) - 2, lado - (sep * 2) - 2); // Para el borde de la mesa
      mostrarNombres(g, Interfaz.VERDE, Interfaz.BURDEOS);

      g.drawImage(Interfaz.validar, xCarta - 91, yCarta, null); // Dibuja validar

      escribirValidar(g); // Lo escribe encima
      g.drawImage(Interfaz.anular, xCarta, yCarta, null);  // Dibuja anular
      escribirAnular(g); // Lo escribe encima
      // Spectators get the same buttons with an overlay drawn on top. Their clicks are ignored in
      // mouseReleased through the Conti.id < 4 check.
      if (Conti.id > 3) {           // Si eres un espectador, los botones aparecen sombreados y marcados como desactivados
        g.drawImage(Interfaz.seleccionada, xCarta - 91, yCarta, null);
        g.drawImage(Interfaz.seleccionada, xCarta, yCarta, null);
      }
    } else if (Conti.validando && Conti.id == turnoActual) {
      g.setColor(Interfaz.CLARO); // Dibuja el fondo del interior
      g.fillRect(0, 0, lado, lado);
      g.setColor(Interfaz.BURDEOS);
      g.drawRect(sep, sep, lado - (sep * 2), lado - (sep * 2)); // Para el borde de la mesa
      g.drawRect(sep + 1, sep + 1, lado - (sep * 2) - 2, lado - (sep * 2) - 2); // Para el borde de la mesa
      mostrarNombres(g, Interfaz.VERDE, Interfaz.BURDEOS);

      g.drawImage(Interfaz.anular, xCarta, yCarta, null);  // Dibuja anular
      escribirAnular(g); // Lo escribe encima
    } else {
      g.setColor(Interfaz.VERDE); // Dibuja el fondo del interior
      g.fillRect(0, 0, lado, lado);
      g.setColor(Interfaz.BURDEOS);
      g.drawRect(sep, sep, lado - (sep * 2), lado - (sep * 2)); // Para el borde de la mesa
      g.drawRect(sep + 1, sep + 1, lado - (sep * 2) - 2, lado - (sep * 2) - 2); // Para el borde de la mesa
      Graphics2D g2D = (Graphics2D) g;
      g2D.setFont(new Font("Arial", Font.BOLD, 14));
      FontMetrics medidas = g2D.getFontMetrics(); // Obtiene el tamaño de la fuente de la aplicación (depende cada máquina)
      int anchoCadena = 0, // Ancho de la cadena
          altoCadena = 0, // Altura máxima del nombre (por las "j", "p" que bajan de la línea)
          auxID = Conti.id; // Id desde el que se empieza (el propio jugador se dibuja abajo)

      // Ids above 3 are spectators. They see the table from seat 0, and every id-based index below
      // assumes auxID is within 0..3.
      if (auxID > 3) { // Si el id es el de un espectador, se empieza por el 0
        auxID = 0;
      }

      // Walks every seat once starting at the viewer's own id, so the viewer is always drawn at
      // the bottom. Index i runs past nJug and is wrapped, e.g. with 4 players and id 2 it visits
      // 2, 3, 0, 1.
      for (int i = auxID; i < auxID + Inicio.nJug; i++) {
        if (i < Inicio.nJug) { // Índice dentro del rango de jugadores
          cadena = " " + Conti.nombre[i] + " (" + nActual[i] + ") ";
          // Width is measured with a fixed two-digit score "(10)" rather than the real count, so
          // the avatar offset does not shift as a player's wins go from 9 to 10.
          anchoCadena = medidas.stringWidth(" " + Conti.nombre[i] + " (" + 10 + ") ");
        } else { // Si se sale del rango, se vuelve a empezar desde el primero
          cadena = " " + Conti.nombre[i - Inicio.nJug] + " (" + nActual[i - Inicio.nJug] + ") ";
          anchoCadena = medidas.stringWidth(" " + Conti.nombre[i - Inicio.nJug] + " (" + 10 + ") ");
        }
        altoCadena = medidas.getHeight();

        // Seat placement is relative to auxID: +0 bottom, +1 right, +2 top, +3 left. With two
        // players only bottom and top are used, so the right and left branches are gated on nJug
        // != 2.
        if (i == auxID) { // Avatar de la parte inferior
          if (!Conti.avatar[i].equals("-")) {
            g.drawImage(Interfaz.avatar[i], 175 - (anchoCadena / 2) - 7 - 50, 325 + (altoCadena / 2) + 3 - 50, null);
          }

        } else if (i == auxID + 1 && Inicio.nJug != 2) { // Avatar de la parte derecha
          if (!Conti.avatar[i % Inicio.nJug].equals("-")) {
            g.drawImage(Interfaz.avatar[i % Inicio.nJug], 325 + (altoCadena / 2) + 3 - 50, 175 + (anchoCadena / 2) + 7, null);
          }

        } else if (i != auxID + 2 && Inicio.nJug != 2) {  // Avatar de la parte izquierda
          if (!Conti.avatar[i % Inicio.nJug].equals("-")) {
            g.drawImage(Interfaz.avatar[i % Inicio.nJug], 25 - (altoCadena / 2), 175 - (anchoCadena / 2) - 7 - 50, null);
          }

        } else { // Avatar de la parte superior
          if (!Conti.avatar[i % Inicio.nJug].equals("-")) {
            g.drawImage(Interfaz.avatar[i % Inicio.nJug], 175 + (anchoCadena / 2) + 7, 24 - (altoCadena / 2), null);
          }
        }

      } // for

      Interfaz.dibujarReverso(g, xCarta - 91, yCarta); // Dibuja la pila de cartas boca abajo
      // Muestra la última carta jugada (primera):
      if (primera != null) {
        g.setColor(Interfaz.VERDE);
        // The border is drawn one pixel inside anchoC by altoC, so the card image covers exactly
        // the clickable area.
        g.drawRect(xCarta, yCarta, anchoC - 1, altoC - 1);    // Pinta la primera carta
        Interfaz.dibujar(g, xCarta, yCarta, primera);
        if (Conti.pisada) {           // Si la primera carta se ha pisado, se marca
          Interfaz.dibujarPisada(g, xCarta, yCarta);
        }
      } else {
        // Pinta una carta vacía:
        g.setColor(Interfaz.GRIS);
        g.drawRect(xCarta, yCarta, anchoC - 1, altoC - 1);
        g.setColor(Interfaz.VERDE);
        g.fillRect(xCarta + 1, yCarta + 1, anchoC - 2, altoC - 2);
      }

      mostrarNombres(g, Color.white, Interfaz.CLARO);
    }
  }


  @Override
  public void update(Graphics g) { // Sobrecarga de paint() con la finalidad de evitar imágenes intermedias
    this.paint(g);
  }


  /**
   * Captura las pulsaciones de ratón que se realicen en la mesa.<br>
   * Dependiendo de si se pulsa sobre el mazo, sobre la carta de arriba o sobre validar/anular,<br>
   * llama a sus respectivas solicitudes.
   * 
   * @param evento
   *            Contiene las coordenadas donde se produce el clic,<br>
   *            para saber si se han pulsado sobre el mazo, la carta o el botón de validar/anular.
   * @see #validar()
   * @see #anular()
   */
  @Override
  public void mouseReleased(MouseEvent evento) {

    int xx = evento.getX(), // Captura las dimensiones donde se produce el clic
        yy = evento.getY();
    // Se comprueba si se ha pulsado sobre el mazo:
    if (!mostrarLogo && Conti.id < 4) { // La segunda comprobación hace que el espectador no pueda robar en las mesas
      // The deck rectangle 94..165 by 127..223 is xCarta-91 plus anchoC by yCarta plus altoC. The
      // validate button is drawn in the same place, so this one region serves both. Keep it in
      // step with the drawing coordinates.
      if (xx <= xCarta - 91 + anchoC && xx >= xCarta - 91 && yy <= yCarta + altoC && yy >= yCarta) { // Si se ha pulsado sobre el mazo (o el botón de validar)
        // validarVisible is cleared before validar() runs, so a second quick click cannot validate
        // twice while the repaint is pending.
        if (validarVisible) { // Si el botón de validar/anular están visibles, lo oculta y valida
          validarVisible = false;
          validar();
        } else if (Conti.validando && Conti.id == turnoActual) { // Si validas y eres el que tiene el turno, no hace nada
        } else if (Conti.id == turnoActual) { // Si eres el que tiene el turno...
          if (!Conti.enJuego) { // Si no hay partida en juego...
            Mensajes.mostrar(f.i18n("mEsperaRepartir") + ".");
            f.sonidoError();
          } else if (!Conti.tocaSoltar) { // Si el turno no está en "toca soltar"...
            f.enviarContiOut("COGERM"); // ...pide la carta del mazo
            // tocaSoltar is set right after the request is sent, so a repeated click reaches the
            // "already drew" branches instead of sending COGERM again.
            Conti.tocaSoltar = true;
          } else if (Conti.sinValidar) {  // Si aún tiene bajadas pendientes de validar...
            Mensajes.mostrar("");
            Mensajes.mostrar(f.i18n("mYaRobadoPendientes") + ".");
            if (Conti.validando) {
              Mensajes.mostrar(f.i18n("mEsperaTodosAnula") + ".");
            } else {
              Mensajes.mostrar(f.i18n("mPide") + ".");
            }
            Mensajes.mostrar("");
            f.sonidoError();
          } else { // Ya has robado y toca soltar...
            Mensajes.mostrar(f.i18n("mTeTocaSoltarYaRobado") + ".");
            f.sonidoError();
          }
        } else { // No es tu turno...
          if (Conti.enJuego) { // ... y ya hay partida en juego
            if (Conti.validando) {  // ... y hay validaciones pendientes
              Mensajes.mostrar(f.i18n("mEsperaTodosAnule") + ".");
            } else {  // ... y no valida
              Mensajes.mostrar(f.i18n("mNoTurno") + ".");
            }
            f.sonidoError();
          } else {  // ... pero no hay partida en juego ahora mismo
            if (Conti.mano > 6) {
              Mensajes.mostrar(f.i18n("mPartidaTerm") + ".");
            } else if (Bajadas.mostrarMano) {  // ... está a la espera de que se resuelvan las bajadas
              Mensajes.mostrar(f.i18n("mEsperaSigMano") + ".");
            } else {  // ... está a la espera de que se pulse repartir
              Mensajes.mostrar(f.i18n("mEsperaRepartir") + ".");
            }
            f.sonidoError();
          }
        } // else no es su turno

      } // if mazo
      // Se comprueba si se ha pulsado sobre la primera carta de la pila:
      if (xx <= xCarta + anchoC && xx >= xCarta && yy <= yCarta + altoC && yy >= yCarta) { // Si se ha pulsado sobre la carta de arriba (o el botón de anular)
        if (!validarVisible && !Conti.validando) {
          if (Conti.id == turnoActual) { // Si eres el que tiene el turno...
            if (!Conti.enJuego) { // Si no hay partida en juego...
              Mensajes.mostrar(f.i18n("mEsperaRepartir") + ".");
              f.sonidoError();
            } else if (!Conti.tocaSoltar) { // Si no estaba en "toca soltar"...
              // Here the flag is set before COGERP is sent, which has the same effect: only one
              // pile request goes out per turn.
              Conti.tocaSoltar = true;
              f.enviarContiOut("COGERP"); // ...pide la carta de la pila
            } else if (Conti.sinValidar) {  // Si aún tiene bajadas pendientes de validar...
              Mensajes.mostrar("");
              Mensajes.mostrar(f.i18n("mAtencionPendientes") + ".");
              if (Conti.validando) {
                Mensajes.mostrar(f.i18n("mEsperaTodosAnulaAntes") + ".");
              } else {
                Mensajes.mostrar(f.i18n("mPideAntes") + ".");
              }
              Mensajes.mostrar("");
              f.sonidoError();
            } else if (Conti.hiloDescartarseOn) { // Si el descarte ya está en marcha...
              Mensajes.mostrar("<b>" + f.i18n("mEsperaSegs") + ".</b> " + f.i18n("mDaleTiempo") + ".");
              f.sonidoError();
            } else if (MiMano.indice == 0) {
              Mensajes.mostrar(f.i18n("mYaRobado") + ".");
              f.sonidoError();
            } else if (MiMano.indice == 1) {
              new HiloDescartarse(); // ...inicia el descarte
            } else {
              Mensajes.mostrar(f.i18n("mElige") + ".");
              f.sonidoError();
            }
          } else { // No es tu turno...
            if (rondaActual == 0) { // ... y aún no ha empezado la ronda
              if (Bajadas.mostrarMano) {
                Mensajes.mostrar(f.i18n("mEsperaSigMano") + ".");
              } else {
                Mensajes.mostrar(f.i18n("mEsperaRepartir") + ".");
              }
              f.sonidoError();
            } else if (Conti.pisada && Conti.enJuego) { // Si alguien ha pisado la carta de arriba...
              // idRobarContra equal to nJug, which is one past the last valid id, means no one
              // took the card because the pile ran out.
              if (HiloConti.idRobarContra == Conti.id) {  // ...y fuiste tú
                Mensajes.mostrar(f.i18n("mYaRobaste") + ".");
              } else if (primera != null) { // ... y no fuiste tú
                Mensajes.mostrar(f.i18n("mCartaPisada") + ".");
              } else if (HiloConti.idRobarContra == Inicio.nJug) { // ... y no quedan cartas en el pozo
                Mensajes.mostrar(f.i18n("mNoCartasPozo") + ".");
              } else {
                Mensajes.mostrar(f.i18n("mYaSeHaRobado") + ".");
              }
              f.sonidoError();
            } else if (turnoActual == Inicio.nJug && Conti.enJuego) { // ... y no hay turno ni nadie para cogerla
              Mensajes.mostrar(f.i18n("mNoRobar") + ".");
              f.sonidoError();
            } else if (!Conti.cartaRobable && !Conti.hasPedidoRobarContra && Conti.enJuego) { // ... y no hay carta para robar
              Mensajes.mostrar(f.i18n("mEspera") + " " + Conti.nombre[turnoActual] + " " + f.i18n("mTome") + ".");
              f.sonidoError();
            } else if (Conti.validando && Conti.enJuego) {  // ... y hay validaciones pendientes
              Mensajes.mostrar(f.i18n("mEsperaTodosRobar") + ".");
              f.sonidoError();
            } else if (Conti.cartaRobable && !Conti.hasPedidoRobarContra && Conti.enJuego) {  // ... y sí que hay carta para robar... y juego activo
              // cartaRobable is cleared before PIDERC is sent, so only one steal request can leave
              // this client. turnoAux records whose turn it was at that moment.
              Conti.cartaRobable = false;
              f.enviarContiOut("PIDERC"); // Pide robar la carta de arriba
              turnoAux = turnoActual; // Guarda el id del jugador con el turno cuando se produce el clic sobre la carta de la pila de arriba
            } else if (Conti.enJuego) { // ... y ya se ha pedido la carta.
              Mensajes.mostrar(f.i18n("mYaSolicitado") + "...");
              f.sonidoError();
            } else {  // ... y no hay partida en juego ahora mismo
              if (Conti.mano > 6) {
                Mensajes.mostrar(f.i18n("mPartidaTerm") + ".");
              } else if (Bajadas.mostrarMano) {
                Mensajes.mostrar(f.i18n("mEsperaSigMano") + ".");
              } else {
                Mensajes.mostrar(f.i18n("mEsperaRepartir") + ".");
              }
              f.sonidoError();
            }
          } // Si no es tu turno
        } else { // Si los botones están visibles o se está validando
          // Cancel is also the action whenever the buttons are showing or a validation is in
          // progress. This branch never requests the pile.
          validarVisible = false;
          anular();
        }
      } // if pila
    } // if !mostrarLogo
  } // mouseReleased


  /**
   * Envía la solicitud de que quieres validar y cambia la apariencia del botón.
   * @see #anular()
   */
  public static void validar() {

    // The turn holder who is not laying down cannot request validation.
    if (Conti.id == turnoActual && !Conti.bajando) {
      Mensajes.mostrar("----- " + f.i18n("mBaja") + ".");
      f.sonidoError();
    } else if (Conti.id == turnoActual) {
      // validando marks a pending request. It is set before sending MEBAJO so that repeated
      // presses only show the wait message.
      if (!Conti.validando) { // Si todavía no se ha pedido validar, pide para validar...
        Conti.validando = true;
        Mensajes.mostrar("----- " + f.i18n("mPedidoVB") + ".");
        Mensajes.mostrar("----- " + f.i18n("mEsperaValidenAntes") + ".");
        f.enviarContiOut("MEBAJO");
        if (Inicio.sonido) {
          Conti.audioAviso.play(); // Suena un aviso
        }
      } else { // Si ya ha pedido validar...
        Mensajes.mostrar("----- " + f.i18n("mEsperaValiden") + ".");
        f.sonidoError();
      }

    } else { // Si no es tu turno
      // Other players validate only once. validacionEnviada blocks a second VALIDA, and clearing
      // validando and validarVisible hides the buttons on the next repaint.
      if (Conti.validacionEnviada) {
        Mensajes.mostrar("****  " + f.i18n("mYaValidaste") + ".");
        f.sonidoError();
      } else if (Conti.validando) {
        Mensajes.mostrar("**** " + f.i18n("mHasValidado") + ".");
        f.enviarContiOut("VALIDA");
        Conti.validacionEnviada = true;
        Conti.validando = false;
        validarVisible = false;
        Interfaz.repintarMesa();
        if (Inicio.sonido) {
          Conti.audioAviso.play(); // Suena un aviso
        }
      } else if (Conti.enJuego) {
        Mensajes.mostrar("----- " + f.i18n("mNoTeTocaValidar") + ".");
        f.sonidoError();
      } else if (Conti.mano > 6) {  // La partida ha terminado...
        Mensajes.mostrar(f.i18n("mPartidaTerm") + ".");
        f.sonidoError();
      } else if (Bajadas.mostrarMano) {  // Está a la espera de la siguiente mano...
        Mensajes.mostrar(f.i18n("mEsperaSigMano") + ".");
        f.sonidoError();
      } else {
        Mensajes.mostrar(f.i18n("mEsperaRepartir") + ".");
        f.sonidoError();
      }
    } // else si no es tu turno
  } // validar


  /**
   * Envía la solicitud de que quieres anular y cambia la apariencia del botón.
   * @see #validar()
   */
  public static void anular() {

    // Only the turn holder with a pending validation, or a player while validation is open, or the
    // turn holder while laying down may send SUBETE. All other cases only show a message.
    if (Conti.id == turnoActual && Conti.validando) { // Si ya ha pedido validar...
      f.enviarContiOut("SUBETE");
      if (Inicio.sonido) {
        Conti.audioAviso.play(); // Suena un aviso
      }
    } else if (Conti.validacionEnviada) {
      Mensajes.mostrar("**** " + f.i18n("mYaValidaste") + ". ");
      f.sonidoError();
    } else if (Conti.validando || (Conti.id == turnoActual && Conti.bajando)) {
      f.enviarContiOut("SUBETE");
      if (Inicio.sonido) {
        Conti.audioAviso.play(); // Suena un aviso
      }
    } else if (Conti.id == turnoActual) {
      Mensajes.mostrar("----- " + f.i18n("mNoAnular") + ".");
      f.sonidoError();
    } else if (Conti.enJuego) {
      Mensajes.mostrar("----- " + f.i18n("mNoTeTocaAnular") + ".");
      f.sonidoError();
    } else if (Conti.mano > 6) {    // La partida ha terminado...
      Mensajes.mostrar(f.i18n("mPartidaTerm") + ".");
      f.sonidoError();
    } else if (Bajadas.mostrarMano) {  // Está a la espera de la siguiente mano...
      Mensajes.mostrar(f.i18n("mEsperaSigMano") + ".");
      f.sonidoError();
    } else {
      Mensajes.mostrar(f.i18n("mEsperaRepartir") + ".");
      f.sonidoError();
    }

  } // anular


  /**
   * Este método se encarga de listar los nombres de los jugadores/equipos con sus puntuaciones respectivas.<br>
   * Se pinta un rectángulo alrededor del jugador o equipo con el turno, si procede.
   * Si la opción estaba activa, muestra el número de la ronda actual, la mano de la partida y/o el número de invitados.
   * 
   * @param g
   *          Graphics a pintar.
   * @param colorNombres
   *          Color con el que se pintan los nombres de los jugadores/equipos.
   * @param colorInfo
   *          Color con el que se pinta la información sobre la ronda y/o la mano.
   */
  public void mostrarNombres(Graphics g, Color colorNombres, Color colorInfo) {

    Graphics2D g2D = (Graphics2D) g;
    g2D.setColor(colorNombres);
    // Pinta los nombres de los jugadores/equipos y sus puntuaciones:
    g2D.setFont(new Font("Arial", Font.BOLD, 14));
    FontMetrics medidas = g2D.getFontMetrics(); // Obtiene el tamaño de la fuente de la aplicación (depende de cada máquina)
    int anchoCadena = 0, // Ancho de la cadena
        altoCadena = 0, // Altura máxima del nombre (por las "j", "p" que bajan de la línea)
        auxID = Conti.id; // Id desde el que se empieza (el propio jugador se dibuja abajo)
    String cadenaAux = "";

    if (auxID > 3) { // Si el id es el de un espectador, se empieza por el 0
      auxID = 0;
    }

    for (int i = auxID; i < auxID + Inicio.nJug; i++) {
      if (i < Inicio.nJug) { // Índice dentro del rango de jugadores
        cadenaAux = " " + Conti.nombre[i] + " (" + nActual[i] + ") ";
      } else { // Si se sale del rango, se vuelve a empezar desde el primero
        cadenaAux = " " + Conti.nombre[i - Inicio.nJug] + " (" + nActual[i - Inicio.nJug] + ") ";
      }
      anchoCadena = medidas.stringWidth(cadenaAux);
      altoCadena = medidas.getHeight();

      if (i == auxID) { // Nombre y puntos de la parte inferior
        g2D.drawString(cadenaAux, 175 - (anchoCadena / 2), 320);

        // For team play turnoActual can be i+nJug, so the whole team gets the box. Bottom compares
        // turnoActual with i+nJug, and the other seats compare with i-nJug because their i may
        // already be wrapped.
        if (i == turnoActual || turnoActual == i + Inicio.nJug) { // Si es el turno de este jugador o equipo, dibuja un rectángulo a su alrededor.
          g2D.drawRect(175 - (anchoCadena / 2) - 5, 320 - altoCadena + 3, anchoCadena + 10, altoCadena + 2);
          g2D.drawRect(175 - (anchoCadena / 2) - 4, 320 - altoCadena + 2, anchoCadena + 8, altoCadena + 4);
        }

      } else if (i == auxID + 1 && Inicio.nJug != 2) { // Nombre y puntos de la parte derecha
        // The rotation is about the label's centre (320,175) and is undone at 494. The two rotate
        // calls must stay paired, otherwise every later drawing on this Graphics stays rotated.
        g2D.rotate(-Math.PI / 2, 320, 175); // Para pintar el texto girado 90 grados
        g2D.drawString(cadenaAux, 320 - (anchoCadena / 2), 175 - 4);

        if (i == turnoActual || (i - Inicio.nJug) == turnoActual) {
          g2D.drawRect(320 - (anchoCadena / 2) - 5, 175 - altoCadena - 1, anchoCadena + 10, altoCadena + 2);
          g2D.drawRect(320 - (anchoCadena / 2) - 4, 175 - altoCadena - 2, anchoCadena + 8, altoCadena + 4);
        }
        g2D.rotate(Math.PI / 2, 320, 175);    // Restituye la dirección normal del texto

      } else if (i != auxID + 2 && Inicio.nJug != 2) {  // Nombre y puntos de la parte izquierda
        // The left label turns the other way about (30,175) and is undone at 504.
        g2D.rotate(Math.PI / 2, 30, 175);
        g2D.drawString(cadenaAux, 30 - (anchoCadena / 2), 175 - 5);

        if (i == turnoActual || (i - Inicio.nJug) == turnoActual) {
          g2D.drawRect(30 - (anchoCadena / 2) - 5, 175 - altoCadena - 1, anchoCadena + 10, altoCadena + 2);
          g2D.drawRect(30 - (anchoCadena / 2) - 4, 175 - altoCadena - 2, anchoCadena + 8, altoCadena + 4);
        }
        g2D.rotate(-Math.PI / 2, 30, 175);
      } else { // Nombre y puntos de la parte superior
        g2D.drawString(cadenaAux, 175 - (anchoCadena / 2), 30 + altoCadena - 4);

        // The top box applies to seat auxID+2 or to the only opponent when nJug is 2, because the
        // top branch also catches other leftover seats.
        if ((i == auxID + 2 && (i == turnoActual || (i - Inicio.nJug) == turnoActual))
            || (Inicio.nJug == 2 && (i == turnoActual || (i - Inicio.nJug) == turnoActual))) {
          g2D.drawRect(175 - (anchoCadena / 2) - 5, 30 - 1, anchoCadena + 10, altoCadena + 2);
          g2D.drawRect(175 - (anchoCadena / 2) - 4, 30 - 2, anchoCadena + 8, altoCadena + 4);
        }
      } // parte superior
    } // for para nombres y puntos

    // Muestra el número de invitados de esta partida, si los hay:
    g2D.setFont(new Font("Arial", Font.PLAIN, 12));
    g2D.setColor(colorInfo);
    medidas = g2D.getFontMetrics();

    if (Inicio.mostrarNInv && Conti.nInv > 0) {
      if (Conti.nInv == 1) {
        cadenaAux = f.i18n("pHayUnInv");
      } else {
        cadenaAux = f.i18n("pHay") + " " + Conti.nInv + " " + f.i18n("pInvitados");
      }
      anchoCadena = medidas.stringWidth(cadenaAux);
      g2D.drawString(cadenaAux, 336 - anchoCadena, 336);
    }

    // Muestra la ronda y la mano de esta partida:
    if (Inicio.mostrarRonda) {
      int rondaAux = rondaActual;
      // Round 0 means the cards have just been dealt, so "Round 1" is shown instead.
      if (rondaAux == 0) { // Justo al repartir las cartas (no ha habido rondas todavía)
        rondaAux = 1;
      }
      // Con invitados, la ronda y la mano van encima de la línea de invitados:
      if (Inicio.mostrarNInv && Conti.nInv > 0) {
        anchoCadena = medidas.stringWidth(f.i18n("pRonda") + " " + rondaAux);
        g2D.drawString(f.i18n("pRonda") + " " + rondaAux, 336 - anchoCadena, 322);
        // Only values of mano up to 6 index Conti.manos. A larger value means the match is over,
        // and no hand label is drawn.
        if (Inicio.mostrarMano && Conti.mano <= 6) {
          // La mano se muestra en negrita y más grande:
          g2D.setFont(new Font("Arial", Font.BOLD, 14));
          medidas = g2D.getFontMetrics();
          anchoCadena = medidas.stringWidth(f.i18n(Conti.manos[Conti.mano]));
          g2D.drawString(f.i18n(Conti.manos[Conti.mano]), 336 - anchoCadena, 308);
        }
      } else { // si no hay invitados justo debajo
        anchoCadena = medidas.stringWidth(f.i18n("pRonda") + " " + rondaAux);
        g2D.drawString(f.i18n("pRonda") + " " + rondaAux, 336 - anchoCadena, 336);
        if (Inicio.mostrarMano && Conti.mano <= 6) {
          // La mano se muestra en negrita y más grande:
          g2D.setFont(new Font("Arial", Font.BOLD, 14));
          medidas = g2D.getFontMetrics();
          anchoCadena = medidas.stringWidth(f.i18n(Conti.manos[Conti.mano]));
          g2D.drawString(f.i18n(Conti.manos[Conti.mano]), 336 - anchoCadena, 322);
        }
      }

    } else { // Muestra solo la mano:
      if (Inicio.mostrarMano && Conti.mano <= 6) {
        // La mano se muestra en negrita y más grande:
        g2D.setFont(new Font("Arial", Font.BOLD, 14));
        medidas = g2D.getFontMetrics();
        anchoCadena = medidas.stringWidth(f.i18n(Conti.manos[Conti.mano]));
        if (Inicio.mostrarNInv && Conti.nInv > 0) {
          g2D.drawString(f.i18n(Conti.manos[Conti.mano]), 336 - anchoCadena, 322);
        } else {  // justo debajo si no hay invitados
          g2D.drawString(f.i18n(Conti.manos[Conti.mano]), 336 - anchoCadena, 336);
        }
      }
    }
  } // mostrarNombres


  /**
   * Escribe el texto sobre el botón Validar.
   * 
   * @param g
   *          Objeto de tipo Graphics.
   */
  private void escribirValidar(Graphics g) {

    g.setColor(Color.BLACK);
    g.setFont(new Font("Arial", Font.BOLD, 11)); // Fuente base
    cadena = f.i18n("pValidar");
    Graphics2D g2D = (Graphics2D) g;
    g2D.setFont(new Font("Arial", Font.BOLD, 11));
    FontMetrics medidas = g2D.getFontMetrics(); // Obtiene el tamaño de la fuente de la aplicación (depende de cada máquina)
    int anchoCadena = medidas.stringWidth(cadena); // Ancho de la cadena
    // The label is centred at x 130, the middle of the validate button (94+71/2). Anular uses 220,
    // the middle of 185+71/2.
    g.drawString(cadena, 130 - (anchoCadena / 2), 212);
  } // escribirValidar


  /**
   * Escribe el texto sobre el botón Anular.
   * 
   * @param g
   *          Objeto de tipo Graphics.
   */
  private void escribirAnular(Graphics g) {

    g.setColor(Color.BLACK);
    g.setFont(new Font("Arial", Font.BOLD, 11)); // Fuente base
    cadena = f.i18n("pAnular");
    Graphics2D g2D = (Graphics2D) g;
    g2D.setFont(new Font("Arial", Font.BOLD, 11));
    FontMetrics medidas = g2D.getFontMetrics(); // Obtiene el tamaño de la fuente de la aplicación (depende de cada máquina)
    int anchoCadena = medidas.stringWidth(cadena); // Ancho de la cadena
    g.drawString(cadena, 220 - (anchoCadena / 2), 212);
  } // escribirAnular


  @Override
  public void destroy() { // Al destruir el applet deja de escuchar el ratón
    // The listener is removed so that a destroyed applet no longer handles clicks.
    removeMouseListener(this);
  }


  @Override
  public void mousePressed(MouseEvent evento) {
  }


  @Override
  public void mouseClicked(MouseEvent evento) {
  }


  @Override
  public void mouseEntered(MouseEvent evento) {
  }


  @Override
  public void mouseExited(MouseEvent evento) {
  }


  /**
   * All three size getters return the same shared, mutable Dimension set to lado by lado, so the
   * table stays a fixed 350x350.
   */
  @Override
  public Dimension getMaximumSize() {
    size.width = lado;
    size.height = lado;
    return size;
  }


  @Override
  public Dimension getPreferredSize() {
    size.width = lado;
    size.height = lado;
    return size;
  }


  @Override
  public Dimension getMinimumSize() {
    size.width = lado;
    size.height = lado;
    return size;
  }

} // class Mesa
