import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

// hilo de un invitado conectado al servidor
final class HiloInvitado implements Runnable{
    
	PrintWriter out;
	BufferedReader in;
	    
    private Thread          hilo = null;
    
    Queue<String>           bufferEntrada;
    HiloRecibirInv          hiloRecibirInv;
    
    Socket                  socket = null;
    int                     idBaj;
    int                     posBaj;
    int                     idPrev;
    int                     posPrev;
    Carta                   carta;
    boolean                 parar = false;
    String                  nombre = "";
    private String          temp = "";
    boolean                 bajadoEnEsteTurno = false;
    
    private String          entrada = "";            
    private String          comando = "";
    private boolean         desdeHiloConex = false;
    
    
    HiloInvitado(Socket s){
        socket = s;
        start(); 
    }
    
    /**
     * Built from HiloConex, VER_OK is queued before any input. The guest is therefore admitted at
     * once, and NOMBRE is not answered with VERSIO.
     */
    HiloInvitado(Socket s, String n){
        socket = s;
        nombre = n;
        desdeHiloConex = true;
        start(); 
    }
    
    void start(){
        hilo = new Thread(this);
        hilo.start();
    }
    
    @SuppressWarnings("deprecation") 
    public void run(){
        try{
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));	
            bufferEntrada = new ConcurrentLinkedQueue<String>(); // la llena HiloRecibirInv y la vacía este hilo
            if(desdeHiloConex){
                bufferEntrada.add("VER_OK");
                hiloRecibirInv = new HiloRecibirInv(this, in, bufferEntrada, nombre);
            }
            else{
                hiloRecibirInv = new HiloRecibirInv(this, in, bufferEntrada);
            }
        }catch(Exception e){
            // Setting parar here skips the command loop entirely.
            Servidor.listaInv.remove(this);
            f.enviarTodos("INVTDO=0");                    
            parar = true;
        }
                
        while(Conti.servidorCerrado == false && parar == false){
            while(bufferEntrada.isEmpty())
                f.esperar(100);
            
            try{
                entrada = bufferEntrada.remove();
                comando = f.leerComando(entrada);
            }catch(NoSuchElementException e){}
                        
            try{	
                // Commands are six-character fields, so CHAT is padded with two spaces.
                if(comando.equals("CHAT  ")){
                    f.enviarTodos(entrada);
                }
                
                // para enviar a cada invitado la lista de invitados
                else if(comando.equals("INVLST")){				
                    // One guest gets mINVUN, and two guests get a single line. Larger lists follow
                    // mSGINV in lines of up to six names, each line prefixed "-----    ", ending
                    // with ',' while more follow and with '.' after the last. Eight guests give a
                    // line of six ending ',' and a line of two ending '.'.
                    if(Servidor.listaInv.size() == 1){
                        f.enviar(out, "mINVUN");
                    }else if(Servidor.listaInv.size() == 2){
                        Iterator<HiloInvitado> i = Servidor.listaInv.iterator();
                        f.enviar(out, "mSGINV" + i.next().nombre + ", " + i.next().nombre + ".");
                    }else{
                        Iterator<HiloInvitado> i = Servidor.listaInv.iterator();
                        int aux = 0;
                        f.enviar(out, "mSGINV");
                        temp = "-----    ";
                        for(; i.hasNext(); ){
                                temp = temp + i.next().nombre;
                                aux++;
                                if(aux%6 == 0 && i.hasNext() == true){
                                    f.enviar(out, temp + ",");
                                    temp = "-----    ";
                                }else if(aux%6 == 0 && i.hasNext() == false) f.enviar(out, temp + ".");
                                else if(i.hasNext() == true)
                                    temp = temp + ", ";
                                else
                                    f.enviar(out, temp + ".");
                        }
                    }
                    if(Inicio.soloServ)f.enviar(out, "mSSERV" + Inicio.usuario);
                }
                else if(comando.equals("NOMBRE")){
                    // The name runs from index 6 to the first space. With no space, charAt throws
                    // and the catch below drops the guest.
                    int aux = 6;
                    for(; entrada.charAt(aux) != ' '; aux++){}
                    nombre = entrada.substring(6,aux);
                    
                    if(desdeHiloConex == false) f.enviar(out, "VERSIO" + Conti.version);
                }
                    
                else if(comando.equals("VER_NO")){
                    f.enviarTodos("INVTDO52" + nombre);
                    hiloRecibirInv.parar = true;
                    parar = true;
                }
                
                else if(comando.equals("VER_OK")){
                    // This guest is not yet in listaInv, so the count excludes it. With nJug 4, 3
                    // guests, 4 connected, chat on and no validation, the reply is INVTDO403410.
                    // The guest count gets a leading 0 when it is below 10.
                    temp = Servidor.listaInv.size() + "" + Servidor.nJugConectados;
                    if(Menu.chatInv.getState()) temp = temp + "1";
                    else temp = temp + "0";
    
                    if(Conti.validando) temp = temp + "1";
                    else temp = temp + "0";
                    
                    if(Servidor.listaInv.size() < 10) f.enviar(out, "INVTDO" + Inicio.nJug + "0" + temp);
                    else f.enviar(out, "INVTDO" + Inicio.nJug + "" + temp);
                        
                    f.enviarTodos("INVTDO53" + nombre);

                    // enviar todos los nombres (de los que han entrado) al nuevo jugador
                    temp = "";
                    // Each player contributes " name avatar", and a trailing space closes the
                    // list.
                    for(int i=0; i<Inicio.nJug; i++)
                        temp = temp + " " + Servidor.nombre[i] + " " + Servidor.avatar[i];								
                    f.enviar(out, "NOMBRE" + temp + " ");		
                    // fin enviar todos los nombres (de los que han entrado) al nuevo jugador
                    
                    // enviar todos los "ha desconectado x" al nuevo jugador
                    if(Servidor.nJugConectados != Inicio.nJug)
                        for(int i=0; i<Inicio.nJug; i++)
                            if(Servidor.conectando[i] == false) f.enviar(out, "mJUEDT" + Servidor.nombre[i]);
                    // fin enviar todos los "ha desconectado x" al nuevo jugador
                                                    
                    Servidor.listaInv.add(this);
                    
                    // enviar el primero y los puntos de cada mano ya jugada
                    for(int i=0; i<Servidor.mano; i++){
                        // Each finished hand is replayed with the current primero and that hand's
                        // stored points.
                        f.enviar(out, "SIGMNO" + Servidor.primero);
                        f.enviar(out, "PUNTOS" + HiloServidor.puntosEnviados[i]);
                    }
                    // entre dos manos la siguiente aún no ha empezado: las cartas que les quedaron, como a los jugadores
                    // (también vacías, si ya se quitaron para repartir: así la siguiente mano se cuenta)
                    if(Conti.mano < Servidor.mano)
                        for(int i=0; i<Inicio.nJug; i++){
                            temp = "MUESTR" + i;
                            for(int j=0; j<Servidor.tuMano[i].nCartas; j++) temp = temp + Carta.code(Servidor.tuMano[i].cartas[j]);
                            f.enviar(out, temp);
                        }
                    else f.enviar(out, "SIGMNO" + Servidor.primero);
                    // fin enviar el primero y los puntos de cada mano ya jugada
                    
                
                    // el server envía al nuevo jugador el estado de la mesa
                    if(Servidor.ronda == 1 && Servidor.primero == Servidor.turno) temp = "00";
                    else if(Servidor.ronda < 10) temp = "0" + Servidor.ronda;
                    else temp = "" + Servidor.ronda;
                    f.enviar(out, "DESCAR" + Carta.code(Servidor.pozo1) + "" + Servidor.turno + temp	+ Servidor.estadoMesa());
                    // fin el server envía al nuevo jugador el estado de la mesa
                        
                    // enviar al nuevo invitado las cartas bajadas
                    for(int i=0; i<Inicio.nJug && Conti.enJuego; i++){
                        if(Servidor.bajado[i] == true){
                            temp = "" + i;
                            for(int j=0; j<Bajadas.max; j++){
                                if(Servidor.bajadas[i][j] != null && Servidor.bajadas[i][j].sinValidar == false){
                                    // Each card is followed by its slot as j + 45, so slot 0 is
                                    // sent as 45.
                                    temp = temp + Carta.code(Servidor.bajadas[i][j]) + "" + (j + 45);
                                }
                            }
                            f.enviar(out, "BAJAR " + temp);
                            // Only validated cards are sent here, with each player's batch
                            // followed by VALIDA. Unvalidated ones are sent after the card counts.
                            f.enviar(out, "VALIDA" + i);
                        }
                    }
                    // fin enviar al nuevo invitado las cartas bajadas
                    
                    // enviar tiempos (en minutos) de la partida y de la mano
                    int auxTime = Math.round((int)(System.currentTimeMillis()-Conti.tInicioPartida)/1000/60);
                    if(auxTime<10)temp="0"+auxTime;
                    else if(auxTime<100)temp=""+auxTime;
                    else temp="99";
                    auxTime = Math.round((int)(System.currentTimeMillis()-Conti.tInicioMano)/1000/60);
                    if(auxTime<10)temp=temp+"0"+auxTime;
                    else if(auxTime<100)temp=temp+""+auxTime;
                    else temp=temp+"99";
                    // fin enviar tiempos (en minutos) de la partida y de la mano
                    
                    // enviar número de cartas de cada jugador
                    for(int i=0; i<Inicio.nJug; i++)
                        if(Mesa.nActual[i] < 10) temp = temp + "0" + Mesa.nActual[i];
                        else temp = temp + "" + Mesa.nActual[i];
                    f.enviar(out, "INVTDO9" + temp);
                    // fin enviar número de cartas de cada jugador
                    
                
                    // enviar al nuevo invitado las cartas sin validar
                    for(int i=0; i<Inicio.nJug && Conti.enJuego; i++){
                        temp = "" + i;
                        for(int j=0; j<Bajadas.max; j++)
                            if(Servidor.bajadas[i][j] != null && Servidor.bajadas[i][j].sinValidar == true)
                                temp = temp + Carta.code(Servidor.bajadas[i][j]) + "" + (j + 45);
                        // A length over 1 means at least one card followed the player index, as
                        // long as the index is below 10.
                        if(temp.length() > 1) f.enviar(out, "BAJAR " + temp);
                    }
                    // fin enviar al nuevo invitado las cartas sin validar
                
                if(Servidor.validando)f.enviar(out, "MEBAJO" + Servidor.idValidando);
                
                }
            
            }catch(Exception e){
                // Any failure while handling a command removes the guest, tells everyone and ends
                // the loop.
                Servidor.listaInv.remove(this);
                f.enviarTodos("INVTDO=1" + nombre);
                parar = true; // ya no es invitado: se cierra su conexión
            }
        }
        // parar
        try{
            out.close();
            in.close();
            socket.close();
        }catch(IOException e){}
    }
}
