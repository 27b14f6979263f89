/*
 * Runs a background thread that takes the server's text messages one at a time from
 * Conti.bufferEntrada and applies each one to the client's shared static state: the hand in
 * MiMano, the melds and fixed flags in Bajadas, the pile, turn and card counts in Mesa, and the
 * many flags in Conti. Each message is dispatched on the six-character tag that f.leerComando
 * returns. The rest of the message is read at fixed character positions, mostly single digits for
 * seats and two-digit decimals for card codes, counts and minutes. The loop ends once
 * servidorCerrado is set, and any exception closes the game, notifies the server and is rethrown.
 */
import java.util.NoSuchElementException;

public final class HiloConti implements Runnable {
    
    /**
     * The thread that executes run; it is created in start.
     */
    private Thread hilo;
    
    /**
     * Scratch card decoded from the current message and reused by every branch, so its value only
     * means something inside the branch that just set it.
     */
    private Carta carta;
    /**
     * idBaj and posBaj are the seat and meld slot a message targets. idPrevio and posPrevia are
     * the source slot of a MOVER message.
     */
    private int idBaj, posBaj, idPrevio, posPrevia;
    /**
     * Inicio.nJug is used as a "nobody" sentinel here, since seats run from 0 to nJug-1. The
     * static initializer reads nJug when the class is loaded, and DESCAR resets the field to the
     * current nJug after every discard.
     */
    static int idRobarContra = Inicio.nJug;
    /**
     * Shared scratch integer: it serves as a parse index in CHAT, PUNTOS, NOMBRE and mCERRe, as a
     * counter in MEBAJO, and holds a card code in VALIDA.
     */
    private int aux;
    /**
     * Raw text of the message being handled. NOMBRE cuts it down in place while parsing.
     */
    private String entrada = "";
    /**
     * Tag of the current message. It is still read after the loop ends, where a final RESET keeps
     * a client alive.
     */
    private String comando = "";
    private String temp = "";
    /**
     * yaEnJuego lets the first SIGMNO outside a hand reveal only arm play, so play starts on the
     * next one; iniciando is true between a JREINC with seat 9 and the JREINC carrying this
     * client's own seat, and while it is set most announcements are suppressed.
     */
    private static boolean yaEnJuego = false, iniciando = false;
    /**
     * Set by INVTDO with code 9. Until then a guest (id 5) gets no turn or discard announcements
     * and does not track card counts from BAJAR.
     */
    static boolean invIniciado = false;
    
    
    // CONSTRUCTORES
    HiloConti() {
        
        // Building the object starts the reader thread at once, so the buffers and Conti state
        // must be ready before construction.
        start();
    }
    
    /**
     * Wraps this Runnable in a new Thread and starts it, so run executes off the caller's thread.
     */
    void start() {
        
        hilo = new Thread(this);
        hilo.start();
    }
    
    /**
     * The whole loop sits inside one try, so an uncaught exception in any branch ends the thread
     * through one of the three handlers at the bottom.
     */
    @Override
    public void run() {
        
        try {
            // The player's own name and avatar go out, separated by a space, before any message is
            // read. The NOMBRE branch below handles the server's list of every player's name and
            // avatar.
            f.enviarContiOut("NOMBRE" + Inicio.nombre + " " + Inicio.avatar);
            // Only RESET and a version mismatch set servidorCerrado inside this loop. The error
            // handlers set it too, but they leave by rethrowing.
            while (!Conti.servidorCerrado) {
                
                while (Conti.bufferOcupado || Conti.bufferEntrada.isEmpty()) f.esperar(50);
                
                // The wait above polls every 50 ms while the buffer is busy or empty. If remove
                // still throws NoSuchElementException, the exception is swallowed and entrada and
                // comando keep the previous message's values.
                try {
                    entrada = Conti.bufferEntrada.remove();
                    comando = f.leerComando(entrada);
                } catch (NoSuchElementException e) {}

                if (comando.equals("CHAT  ")) {
                    
                    // Skips a 7-character header, leaving the sender's name, a space, then the
                    // text.
                    temp = entrada.substring(7);

                    // The scan starts at index 1, so a name has at least one character. For "Ana
                    // hola", aux stops at 3, giving name "Ana" and text " hola". Text with no
                    // space makes charAt run past the end, and the generic handler catches that.
                    for (aux = 1; temp.charAt(aux) != ' '; aux++);

                    // Parte en color distinto
                    if (temp.substring(0, aux).equals(Inicio.nombre)) f.mostrar(Interfaz.colorMensaje, "<i>" + escapar(temp.substring(0, aux)) + " " + f.i18n("mDice") + ": </i>" + escapar(temp.substring(aux)));
                    else {
                        // Both the name and the text go through escapar because the line carries
                        // <i> markup, so a name or message containing < or & shows literally. Only
                        // other players' lines make a sound: the chat sound if enabled, otherwise
                        // the general alert.
                        f.mostrar(Interfaz.colorChat, "<i>" + escapar(temp.substring(0, aux)) + " " + f.i18n("mDice") + ": </i>" + escapar(temp.substring(aux)));
                        if (Inicio.sonidoChat) Conti.audioChat.play();
                        else if (Inicio.sonido) Conti.audioAviso.play();
                    }

                } // Entrada del servidor de chat
                else if (comando.equals("REPART")) {

                    // Clears the revealed-hands mode that MUESTR turns on, because dealing means a
                    // new hand is under way.
                    Bajadas.mostrarMano = false;

                    carta = Carta.deCode(f.leerCodigo(entrada));

                    while (Menu.ordenando) f.esperar(10);
                    // The wait above sleeps in 10 ms steps while Menu.ordenando is true, so the
                    // dealt card is not inserted while the hand is being sorted. SUBIR and CONTRA
                    // wait the same way.
                    MiMano.miMano.insertarIni(carta);

                    if (Inicio.sonido) Conti.audioAviso.play();

                    // A deal message reaches this client only for its own card, yet every player's
                    // count goes up by one, so the counters advance in step with the deal.
                    for (int i = 0; i < Inicio.nJug; i++) Mesa.nActual[i]++;
                    Interfaz.repintarMano();
                    Interfaz.repintarMesaNombres();

                } // Me reparte una carta al principio
                else if (comando.equals("TOMARM")) {

                    if (Inicio.sonido) Conti.audioTomar.play();

                    // The drawn card's code is in the message only for the player whose turn it
                    // is. Everyone else just sees that the current player drew from the deck.
                    if (Conti.id == Mesa.turnoActual) {

                        // The drawing player now owes a discard. DESCAR clears this flag again.
                        Conti.tocaSoltar = true;

                        carta = Carta.deCode(f.leerCodigo(entrada));

                        MiMano.miMano.insertarIni(carta);

                        Mensajes.mostrar(">>> " + f.i18n("mCogidoMazo") + ": \"" + carta.toString() + "\".");

                        Interfaz.repintarMano();

                        // Restarts the turn clock at the moment the card arrives.
                        Conti.tInicioTurno = System.currentTimeMillis();

                    } // ES MI TURNO
                    else Mensajes.mostrar(Interfaz.colorMensaje, ">>> " + escapar(Conti.nombre[Mesa.turnoActual]) + " " + f.i18n("mCogioMazo") + ".");

                    // Set after every deck draw, whoever drew. DESCAR clears it, and a
                    // reincorporation restores it from the message.
                    Conti.cartaRobable = true;
                    Mesa.nActual[Mesa.turnoActual]++;

                    Interfaz.repintarMesaNombres();

                } // El servidor me confirma que he cogido del mazo
                else if (comando.equals("TOMARP")) {

                    if (Inicio.sonido) Conti.audioTomar.play();

                    // Unlike TOMARM, every client decodes the taken pile card, because other
                    // players are told which card it was.
                    carta = Carta.deCode(f.leerCodigo(entrada));

                    if (Conti.id == Mesa.turnoActual) {

                        Conti.tocaSoltar = true;

                        MiMano.miMano.insertarIni(carta);

                        Mensajes.mostrar(">>> " + f.i18n("mCogidoPozo") + ": \"" + carta.toString() + "\".");

                        Interfaz.repintarMano();

                    } // ES MI TURNO
                    else Mensajes.mostrar(Interfaz.colorMensaje, ">>> " + escapar(Conti.nombre[Mesa.turnoActual]) + " " + f.i18n("mCogioPozo") + ": \"" + carta.toString() + "\".");

                    // The current player gains one card whichever client this is.
                    Mesa.nActual[Mesa.turnoActual]++;
                    Conti.pisada = true;
                    // Characters 9 and 10 hold the new top of the pile as a two-digit decimal
                    // code. For example, "07" gives 10*0 + 7 = 7, which is then shown through
                    // Mesa.primera.
                    carta = Carta.deCode(10*(entrada.charAt(9) - '0') + entrada.charAt(10) - '0');

                    Mesa.primera = carta;

                    Interfaz.repintarMesaPozo();
                    Interfaz.repintarMesaNombres();

                } // Alguien ha tomado la carta del pozo
                else if (comando.equals("DESCAR")) {

                    // A discard ends the turn, so every per-turn flag is reset here before the
                    // message is parsed.
                    Conti.pisada = false;
                    Conti.cartaRobable = false;
                    Conti.hasPedidoRobarContra = false;
                    Conti.tocaSoltar = false;
                    Conti.hiloDescartarseOn = false;

                    idRobarContra = Inicio.nJug;

                    // The host reads the live connection count from Servidor. Clients keep nCon
                    // through INICIO, mACCON, mYACON, JABAND, JREINC and mCERRs.
                    if (!Inicio.cliente) Conti.nCon = Servidor.nJugConectados;

                    for (int i = 0; i < Inicio.nJug; i++) {

                        // Card counts follow as two digits per seat from index 11, so seat i uses
                        // characters 11+2i and 12+2i; seat 2 reads 15 and 16. A count of zero ends
                        // the round, because that player has emptied the hand.
                        Mesa.nActual[i] = 10*(entrada.charAt(11 + 2*i) - '0') + entrada.charAt(12 + 2*i) - '0';
                        if (Mesa.nActual[i] == 0) Conti.enJuego = false; // FIN DE RONDA
                    }

                    carta = Carta.deCode(f.leerCodigo(entrada));
                    Mesa.primera = carta;
                    // Round number from characters 9 and 10. Zero marks the pile's first card
                    // after the deal; it is shown as the starting card, and the round becomes 1.
                    Mesa.rondaActual = 10*(entrada.charAt(9) - '0') + entrada.charAt(10) - '0';
                    if (Mesa.rondaActual == 0) {

                        Mesa.rondaActual = 1;

                        // The same three-part guard recurs throughout: announce only when this
                        // client is not an uninitialised guest, is not mid-reincorporation, and
                        // sees every seat connected.
                        if ((Conti.id != 5 || invIniciado) && !iniciando && Conti.nCon == Inicio.nJug) {
                            
                            Mensajes.mostrar(Interfaz.colorMensaje, ">>> " + f.i18n("mPrimera") + ": \"" + carta.toString() + "\".");
                            Mensajes.mostrar("");
                            if (Inicio.sonido) Conti.audioAviso.play();
                        }

                    } else {

                        // The discarding player gets an end-of-turn notice, with sound only while
                        // cards remain in hand.
                        if (Conti.id == Mesa.turnoActual) {
                            
                            if ((Conti.id != 5 || invIniciado) && !iniciando && Conti.nCon == Inicio.nJug) {

                                Mensajes.mostrar(">>> " + f.i18n("mDescartado") + ": \"" + carta.toString() + "\". <b>" + f.i18n("mFinTurno") + ".</b>");
                                Mensajes.mostrar("");

                                if (Inicio.sonido && !MiMano.miMano.esVacio()) Conti.audioAviso.play();
                            }

                        } else {

                            if ((Conti.id != 5 || invIniciado) && !iniciando && Conti.nCon == Inicio.nJug) {

                                Mensajes.mostrar(Interfaz.colorMensaje, ">>> " + escapar(Conti.nombre[Mesa.turnoActual]) + " " + f.i18n("mSeDescarta") + ": \"" + carta.toString() + "\".");
                                Mensajes.mostrar("");

                                // Sound plays only if the discarding player still holds cards, so
                                // the closing discard of a round is silent here.
                                if (Inicio.sonido && Mesa.nActual[Mesa.turnoActual] > 0) Conti.audioAviso.play();
                            }
                        }
                    }

                    // The next turn comes from character 8 only while play continues or during
                    // reincorporation. When a count has just reached zero the turn stays as it
                    // was.
                    if (Conti.enJuego || iniciando) Mesa.turnoActual = entrada.charAt(8) - '0'; // Si no es una repartición
                    if (Mesa.turnoActual == Conti.id) { // Me toca a mí

                        Conti.tocaSoltar = false;
                        // Nothing is selected at the start of the turn, shown by -1; VALIDA and
                        // NO_VAL reset it the same way.
                        Bajadas.idPrevio = -1;

                        if (!Inicio.cliente) Conti.nCon = Servidor.nJugConectados;

                        // aux becomes the previous seat, wrapping from 0 to nJug-1. For example,
                        // seat 0 with 4 players gives 3.
                        aux = Conti.id - 1;
                        if (aux == -1) aux = Inicio.nJug - 1;
                        // The prompt to draw appears only during play with everyone connected.
                        if (Conti.enJuego && Conti.nCon == Inicio.nJug) {
                            
                            Mensajes.mostrar("<b>" + f.i18n("mTuTurno") + ".</b> " + f.i18n("mCogeCarta") + ".");

                            if (Inicio.sonido) Conti.audioTeToca.play();
                        }
                    }

                    // Repaints only when the game window is visible. idAbandona goes back to 5
                    // here, as in SIGMNO and in JREINC when all players are back.
                    if (Conti.ventana.isVisible()) Interfaz.repintarMesa();
                    Conti.idAbandona = 5;

                } // Alguien ha soltado una carta, ha pasado el turno a otro
                else if (comando.equals("BAJAR ")) {

                    // Meld layout: seat digit at 6, then 4-character groups from 7, each a
                    // two-digit card code and a two-digit slot plus 45. Group "1247" gives card 12
                    // in slot 47-45 = 2, and a trailing partial group is ignored by the integer
                    // division.
                    idBaj = entrada.charAt(6) - '0';
                    temp = (entrada.substring(7)); // Sin la cabecera de 7 caracteres

                    for (int i = 0; i < temp.length()/4; i++) {

                        if (Inicio.sonido) Conti.audioAviso.play(); // Bajada

                        carta = Carta.deCode(10*(temp.charAt(4*i) - '0') + temp.charAt(4*i + 1) - '0');
                        posBaj = (10*(temp.charAt(4*i + 2) - '0') + temp.charAt(4*i + 3) - '0' - 45);

                        // Each laid-down card stays marked unvalidated until VALIDA or NO_VAL
                        // clears the flag.
                        Bajadas.bajadas[idBaj][posBaj] = carta;
                        Bajadas.bajadas[idBaj][posBaj].sinValidar = true;

                        // The count taken is the current turn player's, not idBaj's. An
                        // uninitialised guest skips it because its counts are not yet synced.
                        if (Conti.id != 5 || invIniciado) Mesa.nActual[Mesa.turnoActual]--;

                        Interfaz.repintarBajadas();
                        Interfaz.repintarMesaNombres();

                        // The 100 ms pause between cards lets each one be drawn separately.
                        f.esperar(100);
                    }

                    if (Conti.id == Mesa.turnoActual) {

                        // Only the player laying down sees the validate control.
                        Mesa.validarVisible = true;
                        
                        Interfaz.repintarMesa();
                    }
                    
                    Conti.bajando = true; // Empiezo a bajar

                } // Llega una secuencia de cartas que alguien ha bajado
                else if (comando.equals("MOVER ")) {

                    if (Inicio.sonido) Conti.audioAviso.play();

                    // Target seat at 8 and slot at 9-10 minus 45. Source seat at 11, where nJug
                    // means the card did not come from another meld, and then the source slot at
                    // 12-13 minus 45.
                    carta = Carta.deCode(f.leerCodigo(entrada));
                    idBaj = entrada.charAt(8) - '0';
                    posBaj = 10*(entrada.charAt(9) - '0') + entrada.charAt(10) - '0' - 45;

                    Bajadas.bajadas[idBaj][posBaj] = carta;

                    idPrevio = entrada.charAt(11) - '0';

                    if (idPrevio != Inicio.nJug) { // Viene de otra bajada

                        posPrevia = 10*(entrada.charAt(12) - '0') + entrada.charAt(13) - '0' - 45;

                        // The fixed flag moves with the card, so a card that was already validated
                        // stays fixed in its new slot and the old slot loses the flag.
                        if (Bajadas.fijas[idPrevio][posPrevia]) { // Me han movido una fija, hay que recordarlo

                            Bajadas.fijas[idBaj][posBaj] = true;
                            Bajadas.fijas[idPrevio][posPrevia] = false;
                        }

                        Bajadas.bajadas[idPrevio][posPrevia] = null;
                        // The null check matters when source and target are the same slot, since
                        // the line before has just cleared it.
                        if (Bajadas.bajadas[idBaj][posBaj] != null) Bajadas.bajadas[idBaj][posBaj].sinValidar = true;

                        Conti.bajando = true;

                        if (Conti.id == Mesa.turnoActual) {

                            Mesa.validarVisible = true;

                            Interfaz.repintarMesa();
                        }

                    } else Bajadas.fijas[idBaj][posBaj] = true;

                    Interfaz.repintarBajadas();

                } // Llega una carta que alguien ha movido
                else if (comando.equals("MEBAJO")) {

                    // Only seats below 4 play the validation sound. The same split below chooses
                    // between the "validate" prompt and the "being validated" notice.
                    if (Inicio.sonido && Conti.id < 4) Conti.audioValida.play();

                    if (Conti.id != Mesa.turnoActual) {

                        // Counts the unvalidated cards in every meld. An empty slot throws
                        // NullPointerException on the field read, and the per-slot catch skips it,
                        // so only occupied, unvalidated slots add to aux.
                        idBaj = entrada.charAt(6) - '0';
                        aux = 0;
                        for (int i = 0; i < Inicio.nJug; i++) {
                            
                            for (int j = 0; j < Bajadas.max; j++) {
                                
                                try {
                                    if (Bajadas.bajadas[i][j].sinValidar) aux++;
                                } catch (NullPointerException e) {}
                            }
                        }

                        if (Conti.id < 4) {

                            // More than one card shows the number, otherwise the single-card
                            // wording.
                            if (aux > 1) Mensajes.mostrar("<b>**** " + f.i18n("mValida") + " " + escapar(Conti.nombre[idBaj]) + "</b> (" + aux + " " + f.i18n("mCartas") + ").");
                            else Mensajes.mostrar("<b>**** " + f.i18n("mValida") + " " + escapar(Conti.nombre[idBaj]) + "</b> (" + f.i18n("mUnaCarta") + ").");

                        }
                        else {
                            
                            if (aux > 1) Mensajes.mostrar("<b>**** " + f.i18n("mValidandose") + " " + escapar(Conti.nombre[idBaj]) + "</b> (" + aux + " " + f.i18n("mCartas") + ").");
                            else Mensajes.mostrar("<b>**** " + f.i18n("mValidandose") + " " + escapar(Conti.nombre[idBaj]) + "</b> (" + f.i18n("mUnaCarta") + ").");
                        }

                        // Other clients enter validation mode with a fresh, unsent validation. The
                        // player laying down has the control hidden instead.
                        Conti.validando = true;
                        Mesa.validarVisible = true;
                        Conti.validacionEnviada = false;

                    } else Mesa.validarVisible = false;

                    Interfaz.repintarMesa();

                    // A pending robar-contra request from this client is reported stopped unless a
                    // pisada has already happened.
                    if (Conti.hasPedidoRobarContra && !Conti.pisada) Mensajes.mostrar("### \"" + f.i18n("mRobarContra") + "\" " + f.i18n("mDetenido") + ".");

                } // Alguien indica que se va a formalizar una bajada (mientras su turno continua)
                else if (comando.equals("VALIDA")) { //Confirma la bajada cuando ya se ha formalizado la secuencia de cartas

                    if (!Inicio.cliente) Conti.nCon = Servidor.nJugConectados;

                    if ((Conti.id != 5 || invIniciado) && !iniciando && Conti.nCon == Inicio.nJug) {

                        Mensajes.mostrar(Interfaz.colorMensaje, "<b>**** " + f.i18n("mValidada") + ".</b>");

                        // Music takes priority. With music off, the turn player gets the "your
                        // turn" sound and everyone else the general alert.
                        if (Inicio.musica) Conti.audioBajadaValida.play();
                        else if (Inicio.sonido && Conti.id == Mesa.turnoActual) Conti.audioTeToca.play();
                        else if (Inicio.sonido) Conti.audioAviso.play();
                    }

                    Mesa.validarVisible = false;
                    Interfaz.repintarMesa();

                    Conti.bajando = false;
                    Conti.sinValidar = false;
                    Conti.validacionEnviada = false;
                    Conti.validando = false;

                    idBaj = entrada.charAt(6) - '0';
                    // Seat at 6 is recorded as having laid down.
                    Bajadas.bajado[idBaj] = true;
                    
                    // With one card left after a validated meld, the client waits 1.5 s and, only
                    // when MiMano.indice is 0, discards that card itself. The code is sent as a
                    // plain decimal, so code 7 goes out as "SOLTAR7".
                    if (Conti.id == Mesa.turnoActual && MiMano.miMano.nCartas == 1) {
                        
                        f.esperar(1500);
                        
                        if (MiMano.indice == 0) {
                            
                            Mesa.primera = MiMano.miMano.extraer(0);
                            aux = Carta.code(Mesa.primera);
                            f.enviarContiOut("SOLTAR" + aux);
                            Interfaz.repintarMano();
                        } else Mensajes.mostrar("<b>" + f.i18n("mContinua") + ".</b> " + f.i18n("mTeTocaSoltar") + ".");
                        
                    } else if (Conti.id == Mesa.turnoActual && MiMano.miMano.nCartas != 0) Mensajes.mostrar("<b>" + f.i18n("mContinua") + ".</b> " + f.i18n("mTeTocaSoltar") + ".");

                    // Every occupied slot becomes validated and fixed, so later MOVER messages
                    // carry the fixed flag with these cards.
                    for (int i = 0; i < Inicio.nJug; i++) {
                        
                        for (int j = 0; j < Bajadas.max; j++) {
                            
                            if (Bajadas.bajadas[i][j] != null) {
                                
                                Bajadas.bajadas[i][j].sinValidar = false;
                                Bajadas.fijas[i][j] = true;
                            }
                        }
                    }

                    Bajadas.seleccionada = false;
                    Bajadas.idPrevio = -1;
                    
                    Interfaz.repintarBajadas();
                    Interfaz.repintarMesa();

                } // Alguien ha indicado que ha validado una bajada
                else if (comando.equals("NO_VAL")) {

                    // Clears the same flags as VALIDA, but the seat is not marked as laid down and
                    // no slot is marked fixed.
                    Conti.bajando = false;
                    Conti.sinValidar = false;
                    Conti.validacionEnviada = false;
                    Conti.validando = false;

                    Mesa.validarVisible = false;

                    idBaj = entrada.charAt(6) - '0';

                    if (!Inicio.cliente) Conti.nCon = Servidor.nJugConectados;

                    if (Conti.nCon == Inicio.nJug) {
                        
                        // Other players' names are shown in upper case, while the validating
                        // player gets a personal message.
                        if (idBaj != Conti.id) Mensajes.mostrar("**** " + f.i18n("mInvalidada") + " " + escapar(Conti.nombre[idBaj].toUpperCase()) + ".");
                        else Mensajes.mostrar("**** " + f.i18n("mHasInvalidado") + ".");
                        
                        if (Inicio.musica) Conti.audioSubete.play();
                        else if (Inicio.sonido && Conti.id == Mesa.turnoActual) Conti.audioTeToca.play();

                        if (Conti.id == Mesa.turnoActual) Mensajes.mostrar("<b>" + f.i18n("mContinua") + ".</b> " + f.i18n("mTeTocaSoltar") + ".");
                    }

                    for (int i = 0; i < Inicio.nJug; i++) {
                        
                        for (int j = 0; j < Bajadas.max; j++) {
                            
                                // Only the unvalidated mark is removed here. The cards stay in
                                // their slots until SUBIR takes them back.
                                if (Bajadas.bajadas[i][j] != null) Bajadas.bajadas[i][j].sinValidar = false;
                        }
                    }

                    Bajadas.seleccionada = false;
                    Bajadas.idPrevio = -1;

                    Interfaz.repintarBajadas();
                    Interfaz.repintarMesa();

                } // La bajada ha sido invalidada
                else if (comando.equals("SUBIR ")) {

                    Conti.bajando = false;
                    Conti.sinValidar = false;
                    Conti.validacionEnviada = false;
                    Conti.validando = false;

                    Mesa.validarVisible = false;

                    // Uses the BAJAR layout: seat at 6, then 4-character groups of card code and
                    // slot plus 45.
                    idBaj = entrada.charAt(6) - '0';

                    temp = (entrada.substring(7)); // Sin la cabecera de 7 caracteres

                    while (Menu.ordenando) f.esperar(10);

                    for (int i = 0; i < temp.length()/4; i++) {

                        if (Inicio.sonido) Conti.audioTomar.play();

                        carta = Carta.deCode(10*(temp.charAt(4*i)-'0') + temp.charAt(4*i + 1) - '0');

                        posBaj = (10*(temp.charAt(4*i + 2)-'0') + temp.charAt(4*i + 3) - '0' - 45);

                        // The turn player's hand gets back the card held in the named slot, and
                        // then the slot is emptied. Every client credits the card to the current
                        // turn player's count.
                        if (Conti.id == Mesa.turnoActual) MiMano.miMano.insertarIni(Bajadas.bajadas[idBaj][posBaj]);

                        Bajadas.bajadas[idBaj][posBaj] = null;
                        Mesa.nActual[Mesa.turnoActual]++;

                        Interfaz.repintarBajadas();
                        Interfaz.repintarMano();
                        Interfaz.repintarMesa();

                    }

                } // Devuelve a la mano las cartas bajadas indicadas
                else if (comando.equals("PIDERC")) {

                    // Seat at 6 asked to rob out of turn. Only this client's own request sets the
                    // pending flag that MEBAJO may later report as stopped.
                    idBaj = entrada.charAt(6) - '0';
                    if (idBaj == Conti.id) {
                        
                        Conti.hasPedidoRobarContra = true;
                        Mensajes.mostrar("### " + f.i18n("mHasSolicitado") + " " + f.i18n("mRobarContra").toUpperCase() + ".");
                    }
                    else Mensajes.mostrar(Interfaz.colorMensaje, "### " + escapar(Conti.nombre[idBaj]) + " " + f.i18n("mHaSolicitado") + " " + f.i18n("mRobarContra").toUpperCase() + ".");

                    if (Inicio.sonido) Conti.audioContra.play(); // Sonido de cualquier "contra".

                } // Alguien ha solicitado robar contra
                else if (comando.equals("CONTRA")) {

                    // Robbing seat at 8. Its count rises by 2: the pile card plus the penalty card
                    // whose code leerCodigo returns.
                    Conti.pisada = true;
                    idRobarContra = entrada.charAt(8) - '0';
                    Mesa.nActual[idRobarContra] += 2;

                    if (idRobarContra != Conti.id) Mensajes.mostrar(Interfaz.colorMensaje, "### " + escapar(Conti.nombre[idRobarContra]) + " " + f.i18n("mHaRobado") + ": \"" + Mesa.primera.toString() + "\".");
                    else {

                        while (Menu.ordenando) f.esperar(10);

                        // Mesa.primera still holds the pile card robbed here. It must go into the
                        // hand before the line below overwrites it with the new top from
                        // characters 9 and 10.
                        Mensajes.mostrar("### " + f.i18n("mHasRobado") + ": \"" + Mesa.primera.toString() + "\"");
                        MiMano.miMano.insertarIni(Mesa.primera);

                        carta = Carta.deCode(f.leerCodigo(entrada));
                        Mensajes.mostrar("### " + f.i18n("mCastigo") + ": \"" + carta.toString() + "\".");
                        
                        MiMano.miMano.insertarIni(carta);

                        Interfaz.repintarMano();
                    }

                    if (Inicio.sonido) Conti.audioContra.play(); // Sonido de cualquier "contra".

                    carta = Carta.deCode(10*(entrada.charAt(9) - '0') + entrada.charAt(10) - '0');
                    Mesa.primera = carta;

                    Interfaz.repintarMesaNombres();
                    Interfaz.repintarMesaPozo();

                } // Alguien ha robado contra
                else if (comando.equals("PUNTOS")) {

                    // Stores the whole score text, header removed, for the hand just finished,
                    // indexed by Conti.mano.
                    Conti.enJuego = false;
                    Puntos.puntos[Conti.mano] = entrada.substring(8);
                    Interfaz.repintarPuntos();

                    // A client still holding cards sends MANOOK, its seat and the codes of those
                    // cards, joined as decimal numbers with no separator.
                    if (MiMano.miMano.nCartas > 0) {
                        
                        temp = "";
                        for (int i = 0; i < MiMano.miMano.nCartas; i++) {
                            
                            temp+= Carta.code(MiMano.miMano.cartas[i]);
                        }

                        f.enviarContiOut("MANOOK" + Conti.id + temp);
                    }
                    // Reads 2+2*nJug space-ended tokens: time, winners, then a pair per seat whose
                    // first token is the amount. With 2 players, "T W 35 a -5 b 12" gives
                    // puntos[0] = 35 and puntos[1] = -10 (any leading minus gives -10), leaving
                    // "12" as the minutes.
                    temp = entrada.substring(8); // Quita la cabecera, ahora sólo queda la lista separada por espacios
                    for (int i = 0; i < (2 + 2*Inicio.nJug); i ++) {
                        
                        for (aux = 0; temp.charAt(aux) != ' '; aux++);
                        switch (i) {
                            
                            case 0:
                                Conti.tJuego = temp.substring(0, aux); // Fecha y hora
                                break;
                            case 1: // Lista de ganadores
                                break;
                            default:
                                if (i%2 == 0) {

                                    if (temp.charAt(0) == '-') Bajadas.puntos[i/2 - 1] = -10;
                                    else {

                                        Bajadas.puntos[i/2 - 1] = 0;
                                        for (int j = 0; j < aux; j++) Bajadas.puntos[i/2 - 1] = 10*Bajadas.puntos[i/2 - 1] + (temp.charAt(j) - '0');
                                    }
                                } // Importe
                        }

                        temp = temp.substring(aux + 1);
                    }

                    // Seat at 7 closed the hand and seat at 6 won it. Hand 6 is the last: mano is
                    // pushed past 6, which makes the next SIGMNO show the logo, and properties are
                    // saved.
                    idBaj = entrada.charAt(7) - '0';
                    if (Conti.mano == 6) {
                        
                        Conti.mano++;
                        Conti.finPartida = true;

                        if (Inicio.musicaInicio) Conti.audioFinal.play();

                        if (idBaj == Conti.id) f.mostrar(f.i18n("mHasCerradoUltimo") + ".");
                        else f.mostrar(escapar(Conti.nombre[idBaj]) + " " + f.i18n("mHaCerradoUltimo") + ".");

                        Mensajes.mostrar("<b>" + f.i18n("mFinPartida") + ". " + escapar(Conti.nombre[entrada.charAt(6) - '0'].toUpperCase()) + " " + f.i18n("mHaGanado") + ".</b>");
                        // temp now holds only what followed the last parsed token, shown as the
                        // game length in minutes.
                        Mensajes.mostrar(f.i18n("mPartidaDuro") + " " + temp + " " + f.i18n("mMins") + ".");
                        Mensajes.mostrar("");

                        Inicio.escribirPropiedades();
                        
                    } else {
                            
                        if (!Inicio.cliente) Conti.nCon = Servidor.nJugConectados;

                        if (Conti.id < 4 && Conti.nCon == Inicio.nJug) {

                            if (Inicio.musica) {

                                // Stops the meld music before the winner or loser clip.
                                Conti.audioBajadaValida.stop();
                                if (Conti.id == idBaj) Conti.audioGanador.play();
                                else Conti.audioPerdedor.play();
                                
                            } else if (Inicio.sonido) {

                                if (Conti.id == Mesa.turnoActual) Conti.audioValida.play();
                                else Conti.audioContra.play();
                            }
                        }

                        if ((Conti.id != 5 || invIniciado) && !iniciando && Conti.nCon == Inicio.nJug) {

                            // The message is chosen from whether this client closed, won, or
                            // neither, and whether the closer and the winner are the same seat.
                            if (idBaj == Conti.id) { // Cerré yo
                                
                                if (idBaj == entrada.charAt(6) - '0') f.mostrar(f.i18n("mHasCerrYVasGan") + ".");
                                else f.mostrar(f.i18n("mHasCerrVaGan") + " " + escapar(Conti.nombre[entrada.charAt(6) - '0']) + ".");
                            }
                            else if (Conti.id == entrada.charAt(6) - '0') f.mostrar(escapar(Conti.nombre[idBaj]) + " " + f.i18n("mHaCerrVasGan") + ".");
                            else if (idBaj == entrada.charAt(6) - '0') f.mostrar(escapar(Conti.nombre[idBaj]) + " " + f.i18n("mHaCerrYVaGan") + ".");
                            else f.mostrar(escapar(Conti.nombre[idBaj]) + " " + f.i18n("mHaCerrVaGan") + " " + escapar(Conti.nombre[entrada.charAt(6) - '0']) + ".");

                            // "0" and "1" minutes have their own wording, and any other value is
                            // printed as a number.
                            if (temp.equals("0")) Mensajes.mostrar("<b>" + f.i18n("mFinMano") + " \"" + f.i18n(Conti.manos[Conti.mano]) + "\".</b> " + f.i18n("mDuroMenos") + ".");
                            else if (temp.equals("1")) Mensajes.mostrar("<b>" + f.i18n("mFinMano") + " \"" + f.i18n(Conti.manos[Conti.mano]) + "\".</b> " + f.i18n("mDuroUn") + ".");
                            else Mensajes.mostrar("<b>" + f.i18n("mFinMano") + " \"" + f.i18n(Conti.manos[Conti.mano]) + "\".</b> " + f.i18n("mDuro") + " " + temp + " " + f.i18n("mMins") + ".");
                            Mensajes.mostrar(Interfaz.colorMensaje, f.i18n("mEnUnosSegsMano") + "...");
                        }
                    }

                    // The hand and melds are cleared whether or not the game ended.
                    MiMano.inicializar();
                    Bajadas.inicializar();
                    
                    Interfaz.repintar();

                } // Acabo la ronda y ordenar las puntuaciones
                else if (comando.equals("MUESTR")) {

                    // Hands are revealed only once play has stopped. Two-digit codes from 7 fill
                    // the player's slots from 0 upward, each marked unvalidated.
                    if (!Conti.enJuego) {

                        Bajadas.mostrarMano = true;
                        idBaj = entrada.charAt(6) - '0';

                        temp = entrada.substring(7); // Sin la cabecera de 7 caracteres

                        for (int i = 0; i < temp.length()/2; i++) {
                            
                            carta = Carta.deCode(10*(temp.charAt(2*i)-'0') + temp.charAt(2*i + 1) - '0');
                            Bajadas.bajadas[idBaj][i] = carta;
                            Bajadas.bajadas[idBaj][i].sinValidar = true;

                            Interfaz.repintarBajadas();
                        }
                    }

                } // Me informan de las cartas que quedaban en la mano de un jugador
                else if (comando.equals("SIGMNO")) {
                    
                    // The hand number advances on the first message (mano -1), after hands were
                    // revealed, during reincorporation, or for an uninitialised guest. It never
                    // passes 6 here; only PUNTOS moves it to 7.
                    if (Conti.mano == -1 || Bajadas.mostrarMano || iniciando || (Conti.id == 5 && !invIniciado)) {
                        
                        if (Conti.mano < 6) Conti.mano++;

                        if (Conti.mano == 0 && Conti.id != 5 && !iniciando) {
                            
                            // For the opening hand, the starting seat is at 6 and the dealer is
                            // the seat before it. Seat 0 wraps, so with 4 players nombre[3] deals.
                            Mesa.turnoActual = entrada.charAt(6) - '0';

                            f.mostrar("");
                            f.mostrar("<b>" + f.i18n("mComienza") + ":</b> " + f.i18n(Conti.manosL[Conti.mano]) + ".");
                            
                            if (Mesa.turnoActual > 0) f.mostrar(escapar(Conti.nombre[Mesa.turnoActual - 1]) + " " + f.i18n("mReparte") + " " + escapar(Conti.nombre[Mesa.turnoActual]) + " " + f.i18n("mEmpieza") + ".");
                            else f.mostrar(escapar(Conti.nombre[Inicio.nJug - 1]) + " " + f.i18n("mReparte") + " " + escapar(Conti.nombre[Mesa.turnoActual]) + " " + f.i18n("mEmpieza") + ".");
                        }

                        Mesa.rondaActual = 0;

                        MiMano.inicializar();
                    }
                    
                    if (!Inicio.cliente) Conti.nCon = Servidor.nJugConectados;
                    
                    // The logo is hidden at the first hand only when every seat is connected.
                    if (Mesa.mostrarLogo && Conti.mano == 0 && Conti.nCon == Inicio.nJug) Mesa.mostrarLogo = false;
                    
                    if (Conti.mano > 6) Mesa.mostrarLogo = true;
                    else {
                        
                        // After a reveal this starts a new hand: no pile card, new starting seat,
                        // empty melds and zero counts, then the announcement.
                        if (Bajadas.mostrarMano) {
                        
                            Mesa.primera = null;
                            Mesa.turnoActual = entrada.charAt(6) - '0';
                            Bajadas.inicializar();

                            for (int i = 0; i < Inicio.nJug; i++) Mesa.nActual[i] = 0;

                            if ((Conti.id != 5 || invIniciado) && !iniciando && Conti.nCon == Inicio.nJug) {

                                f.mostrar("");
                                f.mostrar("====================================================================================================");
                                f.mostrar("");
                                f.mostrar("<b>" + f.i18n("mNuevaMano") + ":</b> " + f.i18n(Conti.manosL[Conti.mano]) + ".");
                                if (Mesa.turnoActual > 0) f.mostrar(escapar(Conti.nombre[Mesa.turnoActual - 1]) + " " + f.i18n("mReparte") + " " + escapar(Conti.nombre[Mesa.turnoActual]) + " " + f.i18n("mEmpieza") + ".");
                                else f.mostrar(escapar(Conti.nombre[Inicio.nJug - 1]) + " " + f.i18n("mReparte") + " " + escapar(Conti.nombre[Mesa.turnoActual]) + " " + f.i18n("mEmpieza") + ".");
                            }
                            
                        } else {
                            
                            // yaEnJuego is static, so only the first such message across the class
                            // is swallowed. Each later one starts play with clean per-turn flags.
                            if (!yaEnJuego) yaEnJuego = true;
                            else {
                                
                                Conti.enJuego = true;
                                Conti.cartaRobable = false;
                                Conti.tocaSoltar = false;
                                Conti.bajando = false;
                                Conti.sinValidar = false;
                                Conti.validacionEnviada = false;
                                Conti.validando = false;

                                if (Conti.id == 5 && !invIniciado) for (int j = 0; j < Inicio.nJug; j++) Mesa.nActual[j] = 0;
                            }
                        }
                    }
                    
                    Conti.tInicioMano = System.currentTimeMillis();
                    Conti.idAbandona = 5;
                    
                    Interfaz.repintar();

                } // Nueva mano comenzada
                else if (comando.equals("INVCHT")) {
                    
                    // Only clients react. Character 6 equal to 1 enables guest chat, and a guest's
                    // input is enabled only while the game is not over.
                    if (entrada.charAt(6) - '0' == 1 && Inicio.cliente) {
                        
                        Menu.chatInv.setState(true);

                        if (Conti.id == 5 && !Conti.finPartida) {
                            
                            Mensajes.mensaje.setEnabled(true);
                            Mensajes.enviar.setEnabled(true);
                        }
                        
                        Mensajes.mostrar("----- " + f.i18n("mChatInvON") + ".");
                        
                        if (Inicio.sonido) Conti.audioAviso.play();
                        
                    } else if (Inicio.cliente) {
                        
                        Menu.chatInv.setState(false);
                        
                        if (Conti.id == 5) {
                            
                            Mensajes.mensaje.setEnabled(false);
                            Mensajes.enviar.setEnabled(false);
                        }
                        
                        Mensajes.mostrar("----- " + f.i18n("mChatInvOFF") + ".");
                        
                        if (Inicio.sonido) Conti.audioAviso.play();
                    }

                } // Chat de invitados activado o desactivado
                else if (comando.equals("CERRAR")) continue;
                else if (comando.equals("RESET ")) {
                    
                    // Ends the loop after this message. Any exception from disabling the chat
                    // controls is ignored.
                    Conti.servidorCerrado = true;
                    try {
                        Mensajes.mensaje.setEnabled(false);
                        Mensajes.enviar.setEnabled(false);
                    } catch (Exception e) { }
                    
                    if (Conti.finPartida) {
                        
                        f.mostrar("");
                        f.mostrar("<b>" + f.i18n("mCerroServ").toUpperCase() + ".</b>");
                        f.mostrar(f.i18n("mFinPartida"));
                        
                    } else {
                        
                        Conti.finPartida = true;
                        
                        if (Conti.ventana.isVisible()) {
                            
                            Mesa.mostrarLogo = true;
                            
                            Interfaz.repintarMesa();
                        }
                        
                        f.mostrar("");
                        
                        // Only the exact text "RESET 541" is reported as the server closing.
                        // Anything else is reported as a communications error.
                        if (entrada.equals("RESET 541")) f.mostrar("<b>" + f.i18n("mFinPartida") + ": " + f.i18n("mCerroServ") + ".</b>");
                        else f.mostrar("<b>" + f.i18n("mFinPartida") + ": " + f.i18n("mErrorComs") + ".</b>");
                            
                        f.mostrar("<b>" + f.i18n("mRecomenzar") + "...</b>");
                        
                        if (Inicio.soloServ) Servidor.idAband = 4;
                        
                        if (Inicio.musicaInicio) Conti.audioFinal.play();
                    }
                    
                    // On the host, the game is closed in db and the loop does not finish until
                    // finPartidaOK turns true, polling every 100 ms.
                    if (!Inicio.cliente && !db.finPartidaOK) db.finPartida();
                    
                    Conti.audioInicio.stop();
                    
                    if (Conti.ventana.isVisible()) Interfaz.repintar();
                    
                    if (!Inicio.cliente) while (!db.finPartidaOK) f.esperar(100);
                    
                } // Fin de la partida
                else if (comando.equals("JLENTO")) {

                    // Seat at 6 is recorded as slow. That player gets a direct warning, and others
                    // get a notice unless they are a guest or reincorporating.
                    Conti.idAbandona = entrada.charAt(6) - '0';

                    if (Conti.id == Conti.idAbandona) {

                        Mensajes.mostrar("----- " + f.i18n("mEstasTardando") + ".");
                        if (Conti.mano > 1) Mensajes.mostrar("----- " + f.i18n("mSiAlguienCierra") + ".");

                        if (Inicio.sonido) Conti.audioValida.play();

                    } else if (Conti.id != 5 && !iniciando) {

                        Mensajes.mostrar("----- " + escapar(Conti.nombre[Conti.idAbandona]) + " " + f.i18n("mEstaTardando") + ".");
                        if (Conti.mano > 1) Mensajes.mostrar("----- " + f.i18n("mSiCierras") + ".");

                        if (Inicio.sonido) Conti.audioAviso.play();
                    }

                } // Aviso de que un jugador está tardando
                else if (comando.equals("JABAND")) {
                    // Shows the logo over the table because play stops. The wording depends on
                    // nCon before the decrement below.
                    if (Conti.ventana.isVisible()) {
                        
                        Mesa.mostrarLogo = true;
                        Interfaz.repintarMesa();
                    }
                    f.mostrar(" ");
                    Conti.idAbandona = entrada.charAt(6) - '0';
                    if (Conti.nCon == Inicio.nJug) f.mostrar("<b>" + f.i18n("mJuegoDet") + ".</b>");
                    else f.mostrar("<b>" + f.i18n("mAbandonoOtro") + ":</b>");
                    
                    // Reason code at 8 (1, 2 or 5) selects the message, with the leaving seat at
                    // 7. Code 5 carries error text from index 9.
                    if (entrada.charAt(8) - '0' == 1) f.mostrar("<b>" + escapar(Conti.nombre[entrada.charAt(7) - '0'].toUpperCase()) + " " + f.i18n("mAbandonoCierre") + ".</b>");
                    else if (entrada.charAt(8) - '0' == 2) f.mostrar("<b>" + escapar(Conti.nombre[entrada.charAt(7) - '0'].toUpperCase()) + " " + f.i18n("mFalloConexion") + ".</b>");
                    else if (entrada.charAt(8) - '0' == 5) {
                        
                        f.mostrar("<b>" + f.i18n("mError") + ": " + escapar(entrada.substring(9)) + ".</b>");
                        f.mostrar("<b>" + escapar(Conti.nombre[entrada.charAt(7) - '0']) + " " + f.i18n("mHaAbandonado") + ".</b>");
                    }
                    
                    Conti.nCon--;
                    f.mostrar(f.i18n("mEsperaMins") + "...");
                    
                    // Two error sounds 200 ms apart.
                    f.sonidoError();
                    f.esperar(200);
                    f.sonidoError();

                } // Un jugador ha abandonado la partida
                else if (comando.equals("JREINC")) {
                    
                    // Seat 9 starts the reincorporation phase. This client's own seat carries the
                    // saved state at fixed positions, and any other seat means that player has
                    // returned.
                    if (entrada.charAt(6) - '0' == 9) iniciando = true;
                    else if (entrada.charAt(6) - '0' == Conti.id) {
                        
                        iniciando = false;
                        
                        // Position 9 is the robar-contra request flag, 10-11 the guest count, 12
                        // guest chat, 13 nCon, 14 the hand number and 19 pisada.
                        Conti.hasPedidoRobarContra = entrada.charAt(9) - '0' == 1;
                        
                        Conti.nCon = entrada.charAt(13) - '0';
                        Conti.mano = entrada.charAt(14) - '0';
                        Conti.nInv = 10*(entrada.charAt(10) - '0') + (entrada.charAt(11) - '0');
                        
                        Menu.chatInv.setState(entrada.charAt(12) - '0' == 1);
                        // Minutes since the game started (15-16) and since the hand started
                        // (17-18) are turned back into start times. For example, "07" gives now
                        // minus 7*60000 ms.
                        Conti.tInicioPartida = System.currentTimeMillis() - (10*(entrada.charAt(15) - '0') + entrada.charAt(16) - '0')*(60*1000);
                        Conti.tInicioMano = System.currentTimeMillis() - (10*(entrada.charAt(17) - '0') + entrada.charAt(18) - '0')*(60*1000);
                        Conti.pisada = entrada.charAt(19) - '0' == 1;
                        
                        // Blank lines fill the message pane before the notice.
                        for (int i = 0; i < Mensajes.numLineas; i++) f.mostrar(" ");
                        f.mostrar("<b>" + f.i18n("mAcabasReincorp") + ".</b>");
                        
                        Conti.tUltRecepcion = System.currentTimeMillis();
                        
                        try {
                            
                            // Stops the client's timer through its flag, and any exception while
                            // reaching it is ignored.
                            Conti.temporizador.detenerTempConti = true;
                        } catch (Exception eee) {}
                        
                    } else {

                        Conti.nCon++;

                        try {
                            
                            f.mostrar(" ");
                            f.mostrar("<b>" + escapar(Conti.nombre[entrada.charAt(6) - '0']) + " " + f.i18n("mAcabaReincorp") + ".</b>");
                            f.esperar(250);
                            
                            if (Inicio.sonido) {
                                
                                Conti.audioChat.play();
                                f.esperar(250);
                                Conti.audioChat.play();
                                f.esperar(250);
                                Conti.audioChat.play();
                                f.esperar(250);
                            }
                            
                        } catch (NullPointerException e) {}

                        
                    } // Otro jugador se ha reincorporado
                        
                    // The host again overrides nCon with the real connection count.
                    if (!Inicio.cliente) Conti.nCon = Servidor.nJugConectados;
                    
                    // With everyone back, play resumes: character 8 restores cartaRobable and
                    // character 7 says whether the turn player still owes a discard. Otherwise the
                    // missing players' text from 20 is listed.
                    if (entrada.charAt(6) - '0' != 9) {
                        
                        if (Conti.nCon == Inicio.nJug) {

                            Conti.cartaRobable = entrada.charAt(8) - '0' == 1;
                            Conti.idAbandona = 5;
                            Conti.enJuego = true;
                            if (Conti.ventana.isVisible()) {

                                Mesa.mostrarLogo = false;

                                Interfaz.repintarMesa();
                            }
                            
                            f.mostrar(f.i18n("mContinuaPartida") + "...");
                            f.mostrar(" ");
                            
                            if (Mesa.turnoActual == Conti.id && entrada.charAt(7) - '0' == 1) {
                                
                                Conti.tocaSoltar = true;

                                Mensajes.mostrar("<b>" + f.i18n("mContinua") + ".</b> " + f.i18n("mTeTocaSoltar") + ".");
                                
                                if (Inicio.sonido) Conti.audioTeToca.play();

                            } else if (Mesa.turnoActual == Conti.id) {
                                
                                Mensajes.mostrar("<b>" + f.i18n("mTuTurno") + ".</b> " + f.i18n("mCogeCarta") + ".");
                                
                                if (Inicio.sonido) Conti.audioTeToca.play();
                                
                            } else if (entrada.charAt(7) - '0' == 1) Mensajes.mostrar(f.i18n("mTurnoDe") + " " + escapar(Conti.nombre[Mesa.turnoActual]) + ". " + f.i18n("mLeTocaSoltar") + ".");
                            else Mensajes.mostrar(f.i18n("mTurnoDe") + " " + escapar(Conti.nombre[Mesa.turnoActual]) + ". " + f.i18n("mLeTocaRobar") + ".");

                        } else {
                            
                            Mensajes.mostrar(f.i18n("mAunFaltan") + " (" + escapar(entrada.substring(20)) + ").");
                            Mensajes.mostrar(f.i18n("iEspera") + ".");
                        }
                    }
                    
                } else if (comando.equals("VERSIO")) {
                    
                    // The server's version follows the 6-character tag directly. On a match the
                    // client answers VER_OK and continues.
                    if (!Conti.version.equals(entrada.substring(6))) {
                        
                        Conti.audioInicio.stop();
                        MensajesInicio.limpiar();
                        
                        f.mostrar("<b>" + f.i18n("e7a") + "</b>");
                        f.mostrar("");
                        f.mostrar(f.i18n("e7b") + " (" + Conti.version + ")");
                        f.mostrar(f.i18n("e7c") + " (" + entrada.substring(6) + ")");
                        f.mostrar("");
                        f.mostrar(f.i18n("e7d"));
                        
                        // On a mismatch the client replies VER_NO, stops the loop, beeps twice,
                        // and waits 180000 ms before exiting the JVM.
                        f.enviarContiOut("VER_NO");
                        
                        Conti.servidorCerrado = true;
                        Conti.finPartida = true;
                        
                        f.sonidoError();
                        f.esperar(500);
                        f.sonidoError();
                        f.esperar(180000);
                        System.exit(-193);
                        
                    } else f.enviarContiOut("VER_OK");
                    
                } // Comprobación de la versión del servidor
                else if (comando.equals("INICIO")) {

                    // Player count at 6 and own seat at 7. The seat is shown counting from 1.
                    Inicio.nJug = entrada.charAt(6) - '0';
                    Conti.id = entrada.charAt(7) - '0';
                    
                    f.mostrar(Inicio.nombre + ", " + f.i18n("mPuesto") + " " + (Conti.id + 1) + " (" + f.i18n("mPartidaDe") + " " + Inicio.nJug + " " + f.i18n("iJug") + "). " + f.i18n("mEsperaOtros") + "...");
                    
                    Inicio.mensajesInicio.mensaje.setVisible(true);
                    Inicio.mensajesInicio.enviar.setVisible(true);
                    
                    if (Inicio.sonido) Conti.audioTomar.play();
                    
                    Conti.nCon++;
                    
                } // Recibo el ID que mi host me ha asignado
                else if (comando.equals("INVTDO")) {
                    
                    // Code 9 syncs a guest with elapsed minutes and card counts in the same
                    // layouts as JREINC and DESCAR. Codes below 5 set up a guest client, and
                    // higher codes report guests joining (5) or leaving.
                    if (entrada.charAt(6) - '0' == 9) {
                        
                        Conti.tInicioPartida = System.currentTimeMillis() - (10*(entrada.charAt(7) - '0') + entrada.charAt(8) - '0')*(60*1000);
                        Conti.tInicioMano = System.currentTimeMillis() - (10*(entrada.charAt(9) - '0') + entrada.charAt(10) - '0')*(60*1000);
                        
                        for (int i = 0; i < Inicio.nJug; i++) Mesa.nActual[i] = 10*(entrada.charAt(11 + 2*i) - '0') + entrada.charAt(12 + 2*i) - '0';

                        invIniciado = true;
                        
                        Interfaz.repintarBajadas();

                    } else if (entrada.charAt(6) - '0' < 5) {

                        Inicio.nJug = entrada.charAt(6) - '0';
                        // The guest count in the message is incremented by one before it is
                        // stored.
                        Conti.nInv = 10*(entrada.charAt(7) - '0') + (entrada.charAt(8) - '0') + 1;
                        Conti.id = 5;
                        Conti.nCon = entrada.charAt(9) - '0';
                        Menu.chatInv.setState(entrada.charAt(10) - '0' == 1);
                        Conti.validando = entrada.charAt(11) - '0' == 1;

                        try {
                            
                            // Stops the client's timer through its flag, ignoring any exception.
                            Conti.temporizador.parar = true;
                        } catch (Exception eee) {}

                    } else {

                        if (Menu.chatInv.getState()) {

                            // Subtype at 7 chooses the message, and a name follows from 8. Each
                            // change is announced only when guest chat is on, but the count
                            // changes either way.
                            if (entrada.charAt(7) - '0' == 0) f.mostrar(f.i18n("mNuevoInvAband") + ".");
                            else if (entrada.charAt(7) - '0' == 1) f.mostrar(f.i18n("mElInvitado") + " " + escapar(entrada.substring(8)) + " " + f.i18n("mHaAbandonado") + ".");
                            else if (entrada.charAt(7) - '0' == 2) f.mostrar("<b>" + escapar(entrada.substring(8)) + " " + f.i18n("mNuevoInvError") + ".</b>");
                            else if (entrada.charAt(7) - '0' == 3) f.mostrar("<b>" + escapar(entrada.substring(8)) + " " + f.i18n("mNuevoInv") + ".</b>");

                            if (entrada.charAt(6) - '0' == 5) Conti.nInv++;
                            else Conti.nInv--;

                            if (!Mesa.mostrarLogo) Interfaz.repintarMesaNombres();
                            
                                if (Inicio.sonido) {
                                    
                                    f.esperar(250);
                                    Conti.audioChat.play();
                                    f.esperar(250);
                                    Conti.audioChat.play();
                                    f.esperar(250);
                                }

                        } else {

                            if (entrada.charAt(6) - '0' == 5) Conti.nInv++;
                            else Conti.nInv--;
                            if (!Mesa.mostrarLogo) Interfaz.repintarMesaNombres();
                        }

                    }

                } // Información sobre invitados
                else if (comando.equals("NOMBRE")) {

                    // The arrays are sized from Inicio.nJug, so INICIO or INVTDO must have set it
                    // before this message.
                    Conti.nombre = new String[Inicio.nJug];
                    Conti.avatar = new String[Inicio.nJug];

                    entrada = entrada.substring(7); // Quito la cabecera

                    for (int i = 0; i < Inicio.nJug; i++) {

                        // Each name and avatar must end with a space, the last avatar included.
                        // "Ana a1 Bea a2 " fills nombre with Ana and Bea and avatar with a1 and
                        // a2.
                        for (aux = 0; entrada.charAt(aux) != ' '; aux++);
                        Conti.nombre[i] = entrada.substring(0, aux);
                        entrada = entrada.substring(aux + 1);
                        
                        for (aux = 0; entrada.charAt(aux) != ' '; aux++);
                        Conti.avatar[i] = entrada.substring(0, aux);
                        entrada = entrada.substring(aux + 1);
                    }

                    try {
                        
                        // A window that is missing (NullPointerException) or hidden is replaced
                        // with a new Interfaz.
                        if (!Conti.ventana.isVisible()) Conti.ventana = new Interfaz();
                    } catch (NullPointerException e) { Conti.ventana = new Interfaz(); }

                    while (!Inicio.cargadoTodo) f.esperar(100);

                    // The wait above blocks every 100 ms until Inicio.cargadoTodo, so the game
                    // clock starts only after loading and INT_OK is sent afterwards.
                    Conti.tInicioPartida = System.currentTimeMillis();

                    f.enviarContiOut("INT_OK");
                    Conti.ventanaInicio.setVisible(false);
                    Inicio.mensajesInicio.setVisible(false);
                    
                    if (Conti.id != 5 && !iniciando) Mensajes.mostrar(Interfaz.colorMensaje, f.i18n("mEnUnosSegsPartida") + "...");
                    else if (Conti.id == 5) {

                        Mensajes.mostrar(Interfaz.colorMensaje, f.i18n("mPartidaInv") + ".");
                        
                        if (!Menu.chatInv.getState()) f.mostrar(f.i18n("mInvNoChat") + "...");
                    }

                    Conti.ventana.setVisible(true);
                    Conti.ventana.toFront();
                    Interfaz.repintar();
                    
                    Conti.audioInicio.stop();

                    if (Conti.id == 5) {
                        
                        // A guest enters play straight away, with the logo hidden only if every
                        // seat is connected.
                        if (Conti.nCon == Inicio.nJug) Mesa.mostrarLogo = false;
                        Conti.enJuego = true;
                        Interfaz.repintar();
                    }

                } // Inicializar todos los parámetros de la partida
                else if (comando.equals("mVALID")) {
                    
                    // The player's name starts at index 6.
                    f.mostrar(Interfaz.colorMensaje, "**** " + f.i18n("mElJugador") + " " + escapar(entrada.substring(6)) + " " + f.i18n("mDeclara") + ".");
                    if (Inicio.sonido) Conti.audioAviso.play();

                } // El nombre va a partir del índice 6
                else if (comando.equals("mPISAD")) {

                    f.mostrar(Interfaz.colorMensaje, "### " + f.i18n("mPisada") + ".");

                } // Alguien ha hecho efectiva una pisada
                else if (comando.equals("mNOINV")) {

                    f.mostrar("----- " + f.i18n("mNoInv") + ".");
                    f.mostrar("----- (" + f.i18n("mPartidaIniciadaPor") + " " + Inicio.nombreServ + ").");

                } // Atención, se ha iniciado una partida sin invitado
                else if (comando.equals("mUNINV")) {

                    f.mostrar("----- " + f.i18n("mSoloUnInv") + ": " + escapar(entrada.substring(6)));
                    f.mostrar("----- (" + f.i18n("mPartidaIniciadaPor") + " " + Inicio.nombreServ + ").");

                } // Atención, se ha iniciado una partida con un invitado
                else if (comando.equals("mINVUN")) {

                    f.mostrar("----- " + f.i18n("mInvUnico") + ".");
                    f.mostrar("----- (" + f.i18n("mPartidaIniciadaPor") + " " + Inicio.nombreServ + ").");

                } // Atención, el invitado es el único
                else if (comando.equals("mSGINV")) {

                    f.mostrar("----- (" + f.i18n("mPartidaIniciadaPor") + " " + Inicio.nombreServ + ").");
                    f.mostrar("----- " + f.i18n("mInvSig") + ": " + escapar(entrada.substring(6)));

                } // Invitados de la partida
                else if (comando.equals("mSSERV")) {

                    f.mostrar("----- " + f.i18n("mSoloServ") + ": " + escapar(entrada.substring(6)) + ".");

                } // El servidor mira la partida sin jugar
                else if (comando.equals("mVERNO")) {

                    f.mostrar(escapar(entrada.substring(6)) + " " + f.i18n("mNuevoJugError") + ".");
                    if (Inicio.sonido) Conti.audioError.play();

                } // Un nuevo jugador no ha podido entrar
                else if (comando.equals("mYACON")) {

                    // Seat digit at 6 and name from 7. Each confirmed connection adds one to nCon.
                    Conti.nCon++;
                    f.mostrar("<i>" + escapar(entrada.substring(7)) + " " + f.i18n("mYaConectado") + " " + (entrada.charAt(6) - '0') + ".</i>");
                    if (Inicio.sonido) Conti.audioAviso.play();

                } // Lo envía el host cuando ha confirmado la conexión de un cliente
                else if (comando.equals("mACCON")) {

                    Conti.nCon++;
                    f.mostrar(escapar(entrada.substring(7)) + " " + f.i18n("mAcabaConectar") + " " + (entrada.charAt(6) - '0') + ".");
                    if (Inicio.sonido) Conti.audioAviso.play();

                } // Un cliente acaba de conectarse
                else if (comando.equals("mJUEDT")) {

                    f.mostrar(f.i18n("mJuegoDetEsperando") + " " + escapar(entrada.substring(6)) + " " + f.i18n("mVuelva") + ".");
                    if (Inicio.sonido) Conti.audioAviso.play();

                } // Juego detenido a la espera de que vuelva un jugador
                else if (comando.equals("mLENT1")) {

                    // Seat 9 means the server and this client's own seat means itself. Otherwise
                    // the name from 7 is shown.
                    if (entrada.charAt(6) - '0' == 9) f.mostrar("<b>" + f.i18n("tServLento") + ".</b>");
                    else if (entrada.charAt(6) - '0' == Conti.id) f.mostrar("<b>" + f.i18n("tTuLento") + ".</b>");
                    else f.mostrar("<b>" + f.i18n("tConDe").toUpperCase() + " " + escapar(entrada.substring(7)) + " " + f.i18n("tLento") + ".</b>");
                    if (Inicio.sonido) Conti.audioAviso.play();

                } // El cliente indicado va lento
                else if (comando.equals("mLENT2")) {

                    if (entrada.charAt(6) - '0' == 9) f.mostrar("<b>" + f.i18n("tServTarda") + ".</b>");
                    else if (entrada.charAt(6) - '0' == Conti.id) f.mostrar("<b>" + f.i18n("tTuTarda") + ".</b>");
                    else f.mostrar("<b>" + f.i18n("tConDe").toUpperCase() + " " + escapar(entrada.substring(7)) + " " + f.i18n("tTarda") + ".</b>");
                    if (Inicio.sonido) Conti.audioAviso.play();

                } // La conexión indicada tarda
                else if (comando.equals("mVUELT")) {

                    if (entrada.charAt(6) - '0' == 9) f.mostrar("<b>" + f.i18n("tServRecup") + ".</b>");
                    else if (entrada.charAt(6) - '0' == Conti.id) f.mostrar("<b>" + f.i18n("tTuRecup") + ".</b>");
                    else f.mostrar("<b>" + f.i18n("tConDe") + " " + escapar(entrada.substring(7)) + " " + f.i18n("tRecup") + ".</b>");
                    if (Inicio.sonido) Conti.audioAviso.play();

                } // La conexión indicada se ha recuperado
                else if (comando.equals("mCERRc")) {

                    f.mostrar(escapar(entrada.substring(6).toUpperCase()) + " " + f.i18n("mCerradoVentana") + ".");

                    if (Inicio.sonido) Conti.audioAviso.play();

                } // AVISO de lo que ha ocurrido ###, el cliente indicado ha cerrado la ventana
                else if (comando.equals("mCERRe")) {

                    // The name runs from 6 up to the first space after index 7, and the error text
                    // follows that space.
                    for (aux = 7; entrada.charAt(aux) != ' ' && aux < entrada.length(); aux++);
                    f.mostrar(f.i18n("mError") + ": " + escapar(entrada.substring(aux + 1)) + ".");
                    f.mostrar(escapar(entrada.substring(6, aux)) + " " + f.i18n("mHaAbandonado") + ".");

                    if (Inicio.sonido) Conti.audioAviso.play();

                } // AVISO de lo que ha ocurrido ###, error del cliente indicado
                else if (comando.equals("mCERRs")) {

                    f.mostrar(escapar(entrada.substring(6).toUpperCase()) + " " + f.i18n("mAbandonoSeEspera") + ".");

                    // A dropped client is removed from the connected count.
                    Conti.nCon--;

                    if (Inicio.sonido) Conti.audioAviso.play();

                } // AVISO de lo que ha ocurrido ###, el cliente indicado se ha caido (y puede volver a entrar)
                else f.mostrar(entrada); // Mensaje del servidor
            }
            
        } catch (IllegalMonitorStateException e) {
            
            // The three handlers share one pattern with codes 21, 22 and 23. Java requires the two
            // specific exception types to be caught before the general Exception.
            Conti.finPartida = true;
            System.err.println("EXCEPCIÓN EN WAIT (HiloConti): " + e);
            f.mostrar("");
            f.mostrar("EXCEPCIÓN EN WAIT (21, HiloConti): " + e);
            
            // A host player is told to restart. A client or a guest is told to join again.
            if (!Inicio.cliente && Conti.id != 5) f.mostrar(f.i18n("mRecomenzar") + "...");
            else f.mostrar(f.i18n("mEntraDeNuevo") + "...");
            
            // Tells the server which seat failed, and why, through Conti.out.
            f.enviar(Conti.out, "CERRAR-" + Conti.id + "6Error21 en el jugador " + Inicio.nombre + ": " + e);
            
            try {
                
                Mensajes.mensaje.setEnabled(false);
                Mensajes.enviar.setEnabled(false);
            } catch (Exception ee) {}
            
            Conti.servidorCerrado = true;
            
            // The host closes the game in db and waits in 100 ms steps for confirmation before
            // rethrowing.
            if (!Inicio.cliente && !db.finPartidaOK) {
                
                db.finPartida("Error en el jugador " + Inicio.nombre + ": " + e);
                while (!db.finPartidaOK) f.esperar(100);
            }
            
            // Rethrowing ends the thread here, so the System.exit after the loop is never reached
            // on this path.
            throw new RuntimeException(e);
            
        } catch (NullPointerException e) {
            
            Conti.finPartida = true;
            System.err.println("EXCEPCIÓN NPE NO RECOGIDA EN EL CÓDIGO (HiloConti): " + e);
            System.err.println(e.toString());
            f.mostrar(f.i18n("mErrorInesp") + " (22): " + e);

            if (!Inicio.cliente && Conti.id != 5) f.mostrar(f.i18n("mRecomenzar") + "...");
            else f.mostrar(f.i18n("mEntraDeNuevo") + "...");
            
            // Same CERRAR notice as above, with error code 22.
            f.enviar(Conti.out, "CERRAR-" + Conti.id + "6Error22 en el jugador " + Inicio.nombre + ": " + e);

            f.sonidoError();
            
            try {
                
                Mensajes.mensaje.setEnabled(false);
                Mensajes.enviar.setEnabled(false);
                
            } catch (Exception ee) {}
            
            Conti.servidorCerrado = true;

            if (!Inicio.cliente && !db.finPartidaOK) {
                
                db.finPartida("Error en el jugador " + Inicio.nombre + ": " + e);
                while (!db.finPartidaOK) f.esperar(100);
            }
            
            throw new RuntimeException(e);
        } catch (Exception e) { // Otros errores
            
            Conti.finPartida = true;
            System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (HiloConti): " + e);
            f.mostrar("");
            f.mostrar(f.i18n("mErrorInesp") + " (23): " + e);
            
            if (!Inicio.cliente && Conti.id != 5) f.mostrar(f.i18n("mRecomenzar") + "...");
            else f.mostrar(f.i18n("mEntraDeNuevo") + "...");
            
            // Same CERRAR notice, with error code 23 for any other exception.
            f.enviar(Conti.out, "CERRAR-" + Conti.id + "6Error23 en el jugador " + Inicio.nombre + ": " + e);
            
            try {
                
                Mensajes.mensaje.setEnabled(false);
                Mensajes.enviar.setEnabled(false);
            } catch (Exception ee) {}
            
            Conti.servidorCerrado = true;
            
            if (!Inicio.cliente && !db.finPartidaOK) {
                
                db.finPartida("Error en el jugador " + Inicio.nombre + ": " + e);
                while (!db.finPartidaOK) f.esperar(100);
            }
            
            throw new RuntimeException(e);
        }
        
        // Reached only when servidorCerrado ends the loop. A client whose last message was RESET
        // sleeps in 15 s steps forever, and any other case exits the JVM.
        if (Inicio.cliente) if (comando.equals("RESET ")) while (true) f.esperar(15000); // El cliente se queda esperando tras el cierre del servidor
        System.exit(1000);
    }
    
    /**
     * Replaces & first so the entities added afterwards are not escaped twice. "a<b" becomes
     * "a&lt;b", whereas doing & last would turn it into "a&amp;lt;b".
     */
    private static String escapar(String s) {
        
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
