import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.NoSuchElementException;

/**
 * One thread per player. It takes orders from Servidor.bufferEntrada[id] one at a time, in arrival
 * order, and applies them to the shared game state in Servidor.
 */
final class HiloJugador implements Runnable{
  // ESTE HILO PROCESA LAS ÓRDENES RECIBIDAS DEL CLIENTE (GUARDADAS EN EL BUFFER POR HiloRecibir).
  private Thread hilo=null;
  Socket socket=null;
  PrintWriter out; // Flujo salida y entrada
  BufferedReader in;
  int id,idBaj,posBaj,idPrev,posPrev;
  Carta carta;
  boolean parar=false;
  private boolean hiloServidorIniciado=false;
  private String temp=""; private int aux=0;
  boolean bajadoEnEsteTurno=false;
  private String entrada="";
  private String comando="";
  
//============================================================================================================
//Contructor:

  HiloJugador (Socket s, int i){
    socket=s; id=i; //Asigno el Socket y su número a su dueño (el Jugador).
    start();
  }
  

//============================================================================================================
//Métodos:

  void start(){ // Inicializa el Thread (hilo).
    hilo=new Thread(this);
    hilo.start(); // Llama al método run().
  }
  

  public void run() { // Al tener nueva conexión se establece el canal de comunicaciones:
    
    try{ //Abro ambos flujos de datos:
      // Both streams must exist before this object is published in hiloJug[id], because
      // HiloRecibir starts reading Servidor.hiloJug[id].in as soon as it is built.
      out=new PrintWriter(socket.getOutputStream(),true); //flujo de salida. Autoflush=true.
      in=new BufferedReader(new InputStreamReader(socket.getInputStream())); //Flujo de entrada.
      
      Servidor.hiloJug[id]=this; // HiloRecibir lee de Servidor.hiloJug[id] nada más arrancar, antes de que HiloConex lo asigne.
      Servidor.hiloRecibir[id] = new HiloRecibir(id); // Se abre la escucha de mensajes del Cliente.
      Servidor.hiloTempo[id] = new HiloTemporizador(id);
    }catch(Exception e){
      //Si se produce un error en la conexión se notifica:
      Servidor.nJugConectando--;
      f.enviarTodos("mCERRe"+Servidor.nombre[id].toUpperCase()+" "+e); //envío aviso. Esta en f.java
      System.err.println("¡¡¡ Error: "+e+" !!!");
      System.err.println("El jugador "+Servidor.nombre[id]+" ha abandonado la partida.");
      System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (HiloJugador): "+e);
      
      try{ // Si fallan los flujos, aún no se habían creado
      Servidor.hiloRecibir[id].parar=true;
      Servidor.hiloTempo[id].parar=true;
      }catch(NullPointerException ee){}
      Servidor.bufferEntrada[id]=new ConcurrentLinkedQueue<String>(); //Vacío el buffer. Esta en: Servidor.java
      parar=true;      
      // Rethrowing ends this thread before the order loop ever runs.
      throw new RuntimeException(e);
    }

    
    while (!Conti.servidorCerrado && !parar ){  // Proceso de recepción de mensajes desde los Jugadores.

      // The queue is polled every 25 ms. The loop also waits while HiloRecibir has bufferOcupado
      // set, which happens while it empties the queue for a RESET or CERRAR.
      while( Servidor.bufferOcupado[id]==true || Servidor.bufferEntrada[id].isEmpty()==true ){
        // Leaving with an empty queue makes remove() throw, which is caught below; the outer
        // condition then ends the loop.
        if (parar) break;
        f.esperar(25);
      }
      
      try{
        entrada=Servidor.bufferEntrada[id].remove(); // Obtengo el primer mensaje de la cola FIFO.
        // Every tag below is six characters long and padded with spaces, for example "BAJAR ". The
        // payload starts at index 6.
        comando=f.leerComando(entrada);
      }catch (NoSuchElementException e){ continue; } // Parado con el buffer vacío: no hay orden nueva que procesar.
      
      try{ // Un try para recoger cualquier excepción (Exception):
      
        if(comando.equals("CHAT  ")){ // Cuando se recibe un mensaje de texto:
          // The chat is relayed only if some other player, a guest or the standalone server would
          // see it.
          if(Servidor.nJugConectados>1 || Servidor.listaInv.size()>0 || Inicio.soloServ==true){

            f.enviarTodos(entrada);// Se reenvía a todos
          }else{
            f.mostrar("<i>"+f.i18n("mNadie")+"... </i>"+f.i18n("mEsperaEntre")+".");
          }
          
        }else if(comando.equals("COGERM") && Servidor.tocaSoltar[id]==false){ // Cuando el Jugador roba del mazo:
          // tocaSoltar forces a discard before the next draw, so a second COGERM falls through to
          // the empty branch further down. robableContra opens the window for the other players'
          // PIDERC.
          Servidor.tocaSoltar[id]=true; Servidor.menos10[id]=false; Servidor.robableContra=true;
          bajadoEnEsteTurno=false;
          carta=Mazo.repartir(); 
          f.enviarTodos("TOMARM"+Carta.code(carta)+""+id); // Todos se enteran de que ha robado.
          Servidor.tuMano[id].insertarIni(carta);  // Se inserta la carta al Inicio de la mano del Jugador.

          
        }else if(comando.equals("COGERP") && Servidor.tocaSoltar[id]==false){ // Cuando el Jugador roba del pozo:
          Servidor.tocaSoltar[id]=true; Servidor.menos10[id]=false; bajadoEnEsteTurno=false;
          f.enviarTodos("TOMARP"+Carta.code(Servidor.pozo1)+""+id+""+Carta.code(Servidor.pozo2)); // Todos se enteran.
          Servidor.tuMano[id].insertarIni(Servidor.pozo1); // Se inserta la carta al Inicio de la mano del Jugador.
          Servidor.pozo1=Servidor.pozo2; Servidor.pozo2=null; // Efectivamente, Elimino sólo el pozo1. Sí.
          
          
        }else if(comando.equals("SOLTAR")){ // Cuando el Jugador ha descartado y finaliza el turno.
          HiloTardon.reiniciar=true;
          // Any pending contra request is settled while pozo1 and pozo2 still hold the cards from
          // before this discard.
          if (Servidor.hiloRContraOn==true) Servidor.hiloRContra.stop();
          Servidor.comprobarRobarDeContra(); Servidor.robableContra=false;
          Servidor.pozo2=Servidor.pozo1;
          Servidor.pozo1=Carta.deCode(f.leerCodigo(entrada));
          Servidor.tuMano[id].extraer(Servidor.pozo1); // Elimina la carta particular (no el primero ni el Enésimo).
          // The turn wraps: with nJug=4, turn 3 passes to 0.
          if (++Servidor.turno==Inicio.nJug){Servidor.turno=0;} // Establecer el siguiente turno.
          if (Servidor.turno==Servidor.primero){Servidor.ronda++;} // Si vuelve a tocar al primero, incrementar ronda.
          Servidor.validan=0;
          for (int i=0; i<Inicio.nJug; i++){ Servidor.quiereContra[i]=false;Servidor.tocaSoltar[i]=false;Servidor.valida[i]=false; }
          // The round is sent as two digits: 7 becomes "07", 12 stays "12".
          if (Servidor.ronda<10){ temp="0"+Servidor.ronda; }else{ temp=""+Servidor.ronda; } // Numeración de la ronda actual:
          f.enviarTodos("DESCAR"+Carta.code(Servidor.pozo1)+""+Servidor.turno+temp+Servidor.estadoMesa()); //Aviso
            Servidor.hiloTempo[id].tEntreMensajes=0; // Reinicio el temporizador
          // This is set after DESCAR, so every client gets the last discard first.
          if (Servidor.tuMano[id].nCartas==0) Servidor.finJuego=true; // Si no quedan cartas, el jugador quedó vacío.


        }else if(comando.equals("BAJAR ")){ // Al recibir una bajada:
          
          f.enviarTodos(entrada); // Se confirma la bajada a todos los jugadores (Jugador + Invitados)
          // Payload: index 6 is the player digit, then groups of four characters, each a two-digit
          // card code and a two-digit position. Leftover characters beyond whole groups are
          // ignored.
          idBaj=entrada.charAt(6)-'0';
          temp=entrada.substring(7);
          for (int i=0; i<temp.length()/4; i++){ // A cada bajada se le asocia con la posición que ocupará en el tapete.
            carta=Carta.deCode((temp.charAt(4*i)-'0')*10+(temp.charAt(4*i+1)-'0')); // código de la carta.
            // Positions travel offset by 45: "47" means slot 2.
            posBaj=(temp.charAt(4*i+2)-'0')*10+(temp.charAt(4*i+3)-'0')-45; // Posición en el tapete.
            Servidor.bajadas[idBaj][posBaj]=carta; // Coloco la carta en el casillero (bajadas[][]) del Jugador.
            // New cards stay unvalidated until the others accept them. SUBETE, CERRAR or an error
            // takes them off the table again.
            Servidor.bajadas[idBaj][posBaj].sinValidar=true;
          }
          
          
        }else if(comando.equals("MOVER ")){ // Cada vez que se modifica una bajada.
          f.enviarTodos(entrada); // Se reenvía a todos
          carta=Carta.deCode(f.leerCodigo(entrada)); // Trabajo directamente sobre bajadas[][] y no bajadasVal[][].
          // Payload layout: target player at 8, target slot at 9-10, source player at 11, source
          // slot at 12-13, with slots offset by 45 as in BAJAR.
          idBaj=entrada.charAt(8)-'0';
          posBaj=(entrada.charAt(9)-'0')*10+(entrada.charAt(10)-'0')-45;
          idPrev=entrada.charAt(11)-'0';
          posPrev=(entrada.charAt(12)-'0')*10+(entrada.charAt(13)-'0')-45;
          Servidor.bajadas[idBaj][posBaj]=carta; // Muevo la carta a su nueva posición...
          // A null source slot means nothing on the table has to be cleared.
          if (Servidor.bajadas[idPrev][posPrev]!=null){ // La posición previa es null?
            if (Servidor.bajadas[idPrev][posPrev].sinValidar==true) Servidor.bajadas[idBaj][posBaj].sinValidar=true; // Conserva atributo sinValidar:
            Servidor.bajadas[idPrev][posPrev]=null; // Vacío la posición previa.
          }
          
          
        }else if(comando.equals("MEBAJO")){ // Procedimiento para pedir a los demás jugadores que validen toda la bajada:
          f.enviarTodos("MEBAJO"+id); // Avisar de que se ha ACABADO de modificar una bajada y está a punto de validar:
          // validan starts at 1 because the requester counts as having validated.
          Servidor.validan=1; Servidor.idValidando=id; Servidor.anularBajada=false; // variable para contar validaciones.
          for (int i=0; i<Inicio.nJug; i++) Servidor.valida[i]=false; Servidor.valida[id]=true; // inicializa los checkbox
          Servidor.validando=true;
          new HiloValidando(id);
          
          
        }else if(comando.equals("SUBETE")){ // Cuando alguien ha rechazado la bajada:
          // Every unvalidated card is pulled back, not only the requester's. Each player gets one
          // SUBIR with groups of code plus slot+45.
          boolean algunaSinValidar=false;
          for (int i=0;i<Inicio.nJug;i++){ // En la matriz bajadas[][]:
            Servidor.valida[i]=false; // Vacío la lista de checkbox que tengo en el servidor
            temp=""; // Reinicio la cadena temporal...
            for (int j=0; j<Bajadas.max; j++){
              // si la carta no ha sido validada (con sinValidar=false):
              if (Servidor.bajadas[i][j]!=null && Servidor.bajadas[i][j].sinValidar==true){
                temp=temp+Carta.code(Servidor.bajadas[i][j])+""+(j+45); // Creo cadena con las posiciones...
                Servidor.bajadas[i][j].sinValidar=false; // La reinicio a false
                Servidor.bajadas[i][j]=null; // Vacío todas las cartas sinValidar de la mesa...
                algunaSinValidar=true;
              }
            }
            if (temp.length()>0) f.enviarTodos("SUBIR "+i+temp); // Subo las cartas no-validadas de TODOS.
          }
          if (algunaSinValidar){ // Si ha cancelado la subida:
            f.enviarTodos("NO_VAL"+id); // (Permito volver a pedir creación de una bajada)
            Servidor.validan=0; Servidor.anularBajada=true;
            for (int i=0;i<Inicio.nJug;i++){ // ahora me cargo la modificación...
              for (int j=0; j<Bajadas.max; j++){ //en la matriz bajadas[][]
                // This is a reference comparison. Every slot that no longer holds its validated
                // card is restored on the clients.
                if (Servidor.bajadas[i][j]!=Servidor.bajadasVal[i][j]){ // Congruencia de matrices bajadas[][] y bajadasVal[][].
                  f.enviarTodos("MOVER "+Carta.code(Servidor.bajadasVal[i][j])+""+i+""+(j+45)+""+Inicio.nJug);
                  // Se restaura la posición validada.
                }
              }
            }
            Interfaz.repintarMesa();
          }
          
          
        }else if(comando.equals("VALIDA")){ // Detectar cuando un Jugador valida una bajada:
          // The valida[id] guard keeps a player from being counted twice.
          if (!Servidor.valida[id]){ // Si no estaba activa la variable valida:
            Servidor.valida[id]=true; // La activo: Jugador[id] validó posiciones de bajada:
            // The post-increment compares the count from before this validation with nJug.
            if (Servidor.validan++!=Inicio.nJug && Servidor.anularBajada==false){ // Si se valida una bajada:
              for (int k=0; k<Inicio.nJug; k++){ if (k!=id) f.enviar(k,"mVALID"+Servidor.nombre[id]); }
              f.enviarInvitados("mVALID"+Servidor.nombre[id]); // y avisar de ello a los invitados
            }
          }
          
          
        }else if(comando.equals("PIDERC")){ // Detectar cuando un Jugador quiere robar del muerto:
          // quiereContra is cleared on every SOLTAR, so each player may ask once per turn.
          if (Servidor.quiereContra[id]==false){ // Si no habia pedido ya el robo.
            aux=Servidor.turno;
            // aux is the player after the current turn: with nJug=4 and turn 3, aux is 0. That
            // player takes the cards at once; anyone else only files a request and starts the
            // HiloRContra timer.
            if (++aux==Inicio.nJug){aux=0;} // Contador para calcular el siguiente turno.
            if (Servidor.robableContra==false){ // Si no se puede robar:
              f.enviar(id,"mPISAD");
            }else{
              if (aux==id){ // Si es mi turno; robo...
                Servidor.robableContra=false; Servidor.robarDeContra(id);


              }else{ // Si no es mi turno, solicito un contraROBO:
                Servidor.quiereContra[id]=true;
                f.enviarTodos("PIDERC"+id); // Avisar a todos los jugadores.
                Servidor.hiloRContra = new HiloRContra(); // Inicio Thread para limitar tiempo de esperar a ROBAR.
              }
            }
          }
          
          
        }else if(comando.equals("MANOOK")){ // Cada vez que se recibe una mano comprobada:
          f.enviarTodos("MUESTR"+entrada.substring(6)); // Se muestra a todos los jugadores (Jugador + Invitados)
          
          
        }else if(comando.equals("RESET ")){ //Cuando recibo una petición de reinicio:
          // An abandonment is recorded only while everyone is connected and the game has not
          // already ended.
          if (Servidor.nJugConectados==Inicio.nJug && Conti.finPartida==false ){
              Servidor.jugAband(entrada.charAt(7)-'0',entrada.charAt(8)-'0');
          }
          // Once this is set, a later CERRAR lands in the empty branch below.
          Conti.finPartida=true;
          f.enviarTodos ("RESET "+Servidor.quienAband()+""+entrada.substring(7)); // Aviso de RESET a los jugadores

          
        }else if(comando.equals("CERRAR") && Conti.finPartida==false ){ //Cuando recibo una petición de cierre de conexión:
          
          // Index 7 holds the leaving player's digit and index 8 a reason digit. HiloRecibir uses
          // 1 for a closed window, 2 for a connection problem, 4 for an unexpected error and 5 for
          // a close before the game started.
          Servidor.jugAband(entrada.charAt(7)-'0',entrada.charAt(8)-'0');
          if ( Servidor.partidaIniciada==false ){ // Si no se ha empezado la partida:
            Servidor.hiloRecibir[entrada.charAt(7)-'0'].cierreVoluntario=true;
            if(Servidor.interfazCargado[entrada.charAt(7)-'0']){
              Servidor.interfazCargado[entrada.charAt(7)-'0']=false;
              Servidor.nInterfacesCargados--;
            }
            db.jugadorSale(Servidor.nombre[entrada.charAt(7)-'0'], entrada.charAt(7)-'0', Servidor.nJugConectados);
          }
          try{ // Reliability (Fiabilidad)
            // Conti.ventana is null until the graphical interface exists. That
            // NullPointerException is swallowed.
            if(Conti.ventana.isVisible()){ // Si se ha inicializado la interfaz gráfica:
              f.enviarTodos("JABAND"+Servidor.quienAband()+""+entrada.substring(7));
              f.enviarTodos("NO_VAL"+(entrada.charAt(7)-'0')); // (Permito volver a pedir creación de una bajada)
            }
          }catch(NullPointerException ee){} // Sino, ignoralo; es que no se ha empezado o terminado la partida.
          // This is the same removal of unvalidated cards as in SUBETE, followed by stopping the
          // leaving player's three threads.
          try {
            Servidor.validan=0; Servidor.anularBajada=true;
            for (int i=0;i<Inicio.nJug;i++){ // A sacar cartas no validadas en la mesa...
              Servidor.valida[i]=false; temp="";
              for (int j=0; j<Bajadas.max; j++){
                // si la carta no ha sido validada (con sinValidar=false):
                if (Servidor.bajadas[i][j]!=null && Servidor.bajadas[i][j].sinValidar==true){
                  temp=temp+Carta.code(Servidor.bajadas[i][j])+""+(j+45); // Creo cadena con las posiciones...
                  Servidor.bajadas[i][j].sinValidar=false; // La reinicio a false
                  Servidor.bajadas[i][j]=null; // Subo todas las cartas sinValidar de la mesa...
                }
              }
              if (temp.length()>0) f.enviarTodos("SUBIR "+i+temp); // Repinto mesas de todos.
            }
            for (int i=0;i<Inicio.nJug;i++){ // ahora me cargo la modificación...
              for (int j=0; j<Bajadas.max; j++){ //en la matriz bajadas[][]
                if (Servidor.bajadas[i][j]!=Servidor.bajadasVal[i][j]){ // Congruencia de matrices bajadas[][] y bajadasVal[][].
                  f.enviarTodos("MOVER "+Carta.code(Servidor.bajadasVal[i][j])+""+i+""+(j+45)+""+Inicio.nJug);
                  // Se restaura la posición validada.
                }
              }
            }
            // If the leaving player is this one, parar ends this loop once the branch is done.
            Servidor.hiloJug[entrada.charAt(7)-'0'].parar=true;
            Servidor.hiloRecibir[entrada.charAt(7)-'0'].parar=true;
            Servidor.hiloTempo[entrada.charAt(7)-'0'].parar=true;
            Servidor.bufferEntrada[entrada.charAt(7)-'0']=new ConcurrentLinkedQueue<String>(); //Vacío el buffer.
          } catch (NullPointerException ee){ throw new RuntimeException(ee); }
          

          try { // Reliability (Fiabilidad)
            Interfaz.repintar();
          }catch(NullPointerException ee){} // Es que no se ha empezado o terminado la partida.
          
        }else if(comando.equals("CERRAR")){ //Jugador manda Cerrar en una partida que ya ha terminado.
          
        }else if(comando.equals("INVLST")){ // Cuando algún Jugador pide la lista de invitados:
          if (Servidor.listaInv.isEmpty()){
            f.enviar(id,"mNOINV");
          }else if (Servidor.listaInv.size()==1){
            Iterator<HiloInvitado> i=Servidor.listaInv.iterator();
            f.enviar(id,"mUNINV"+i.next().nombre+".");
          }else if (Servidor.listaInv.size()==2){
            Iterator<HiloInvitado> i=Servidor.listaInv.iterator();
            f.enviar(id,"mSGINV"+i.next().nombre+", "+i.next().nombre+".");
          }else{
            Iterator<HiloInvitado> i=Servidor.listaInv.iterator();
            // Three or more names: a header, then lines of six names. A line ends in "," if more
            // names follow, and the last line ends in ".". With 8 names, that gives six names
            // ending in "," and two ending in ".".
            f.enviar(id,"mSGINV"); aux=0; temp="-----    ";
            while (i.hasNext()){ temp=temp+i.next().nombre; aux++; // Se envían en líneas de 6 nombres.
              if((aux)%6==0 && i.hasNext()){ f.enviar(id,temp+","); temp="-----    "; }
              else if((aux)%6==0){ f.enviar(id,temp+"."); }
              else if(i.hasNext()){ temp=temp+", "; }
              else{ f.enviar(id,temp+"."); }
            }
          }
          
          
        }else if (comando.equals("INT_OK")){
          // ------------------------------------------------- INTERFAZ DE JUGADOR CARGADA ------------------------------------------------
          synchronized(Servidor.class){ // Los hilos de varios jugadores pueden contar a la vez.
            Servidor.interfazCargado[id]=true;
            // The increment and the comparison run under one lock. This keeps two threads from
            // both seeing the count reach nJug and each starting HiloServidor.
            if (++Servidor.nInterfacesCargados==Inicio.nJug && hiloServidorIniciado==false){
              hiloServidorIniciado=true;
              Servidor.hiloServ = new HiloServidor();
              new HiloTardon();
            }
          }
          
        }else if (comando.equals("COGERM") || comando.equals("COGERP") || comando.equals("VALIDA")){
          //---------------------------------- dos peticiones o validaciones simultáneas -------------------------------------------
          
        }else if (comando.equals("PIDERC")){
          //---------------------------------- dos peticiones o validaciones simultáneas -------------------------------------------
        
        }else{ // Órdenes desconocidas o repetidas: se ignoran.
        }
        
        
      }catch (Exception e){ // Por si existe alguna excepción no contemplada, el Servidor continua abierto.
        Servidor.nJugConectando--;
        Servidor.nJugConectados--;
        System.err.println("¡¡¡ Error: "+e+" !!!");
        System.err.println("El jugador "+Servidor.nombre[id]+" ha abandonado la partida.");
        System.err.println("EXCEPCIÓN NO RECOGIDA EN EL CÓDIGO (HiloJugador): "+e);
        Servidor.jugAband(id,5);
        
        if (Servidor.partidaIniciada==false) {
          if(Servidor.interfazCargado[id]){ Servidor.interfazCargado[id]=false; Servidor.nInterfacesCargados--; }
          db.jugadorSale(Servidor.nombre[id], id, Servidor.nJugConectados);
        }
        
        try{ // Reliability
          if(Conti.ventana.isVisible()){ // Si se ha inicializado la interfaz gráfica:
            f.enviarTodos("JABAND"+Servidor.quienAband());
            f.enviarTodos("NO_VAL"+id); // (Permito volver a pedir creación de una bajada)
          }
        }catch(NullPointerException ee){} // Sino, ignoralo; es que no se ha empezado o terminado la partida.
        
        try { // Reliability
          Servidor.validan=0; Servidor.anularBajada=true;
          for (int i=0;i<Inicio.nJug;i++){ // A sacar cartas no validadas en la mesa...
            Servidor.valida[i]=false; temp="";
            for (int j=0; j<Bajadas.max; j++){
              // si la carta no ha sido validada (con sinValidar=false):
              if (Servidor.bajadas[i][j]!=null && Servidor.bajadas[i][j].sinValidar==true){
                temp=temp+Carta.code(Servidor.bajadas[i][j])+""+(j+45); // Creo cadena con las posiciones...
                Servidor.bajadas[i][j].sinValidar=false; // La reinicio a false
                Servidor.bajadas[i][j]=null; // Subo todas las cartas sinValidar de la mesa...
              }
            }
            if (temp.length()>0) f.enviarTodos("SUBIR "+i+temp); // Repinto mesas de todos.
          }
          for (int i=0;i<Inicio.nJug;i++){ // ahora me cargo la modificación...
            for (int j=0; j<Bajadas.max; j++){ //en la matriz bajadas[][]
              if (Servidor.bajadas[i][j]!=Servidor.bajadasVal[i][j]){ // Congruencia de matrices bajadas[][] y bajadasVal[][].
                f.enviarTodos("MOVER "+Carta.code(Servidor.bajadasVal[i][j])+""+i+""+(j+45)+""+Inicio.nJug);
                // Se restaura la posición validada.
              }
            }
          }
          // hiloRecibir is stopped before the socket is closed. The SocketException its blocked
          // readLine then gets is ignored by its !parar check.
          Servidor.hiloJug[id].parar=true;
          Servidor.hiloRecibir[id].parar=true;
          Servidor.hiloTempo[id].parar=true;
          Servidor.bufferEntrada[id]=new ConcurrentLinkedQueue<String>(); //Vacío el buffer.
        } catch (NullPointerException ee){ throw new RuntimeException(ee); }

        try { // Reliability (Fiabilidad)
          Interfaz.repintar();
        }catch(NullPointerException ee){} // Es que no se ha empezado o terminado la partida.
        
        try{ socket.close(); }catch(Exception ee){} // Ya no juega: se cierra su conexión.
        throw new RuntimeException(e);
      }
      
    } // Fin WHILE
    
    try{
      // The streams are closed only when this player was stopped, not when the whole server shuts
      // down.
      if (parar==true){ socket.close(); out.close(); in.close(); }
    
    }catch (Exception e){ System.err.println("Error cerrando hiloJugador de "+Servidor.nombre[id]); throw new RuntimeException(e); }
    
    Servidor.esperando[id]=false;
    Servidor.conectando[id]=false;
  }
}
