import java.net.SocketException;
import java.net.SocketTimeoutException;

// ESTE HILO RECIBE MENSAJES DEL CLIENTE Y LOS GUARDA EN EL BUFFER PERMITIENDO EL ACCESO A ESTOS POR ORDEN DE LLEGADA
public final class HiloRecibir implements Runnable {
  int id;
  private String temporal="";
  Thread hilo; boolean parar=false,cierreVoluntario=false; int nuevoId=4;
  
  public HiloRecibir(int i){ id=i; start(); }
  public void start(){ hilo=new Thread(this); hilo.start(); }
  
  public synchronized void run (){
    while( !Conti.servidorCerrado && !parar ){
      try{
        temporal=Servidor.hiloJug[id].in.readLine(); //OJO: Este mensaje (String) debe terminar en "\n".
        // End of stream is turned into a SocketException so that the disconnect handling below
        // runs.
        if(temporal==null) throw new SocketException("Conexión cerrada"); // El cliente ha cerrado su conexión.
        if(temporal!=null){
          // Game orders carry a five-character prefix. A line that is too short for this check, or
          // for the six-character checks below, throws and reaches the last catch.
          if( temporal.substring(0,5).equals(Conti.segCode) ) { // Para evitar las colisiones con otras comunicaciones...
            temporal=temporal.substring(5); // elimino el filtro de seguridad para comunicaciones.
            // el SERVIDOR ejecutará los comandos recibidos POR ORDEN de aparición.
            if(temporal.substring(0,6).equals("RESET ") || temporal.substring(0,6).equals("CERRAR")){
              // RESET and CERRAR discard pending orders. bufferOcupado keeps HiloJugador waiting
              // while the queue is replaced.
              Servidor.bufferOcupado[id]=true; Servidor.bufferEntrada[id].clear(); // Borro el listado de ordenes pendientes.
              Servidor.bufferEntrada[id].add(temporal);
              Servidor.bufferOcupado[id]=false;
            }else{
              if(temporal.equals("ECOECO")){ f.enviar(id,"ECOREC"); } // Enviamos ECO y esperamos ECOREC.
              else if (temporal.equals("ECOREC")){ // Respuesta de eco: no se guarda.
              }else if (nuevoId!=4) Servidor.bufferEntrada[nuevoId].add(temporal); // Guardo este String o comando.
              else Servidor.bufferEntrada[id].add(temporal);
            }
            // Any prefixed line counts as a sign of life for the timer, including echoes.
            Servidor.hiloTempo[id].detenerTemp=true; // La conexión está ok.
            Servidor.jugLento[id]=false;
            Servidor.hiloTempo[id].tUltRecepcion=System.currentTimeMillis();
            
          }else if( temporal.substring(0,6).equals("NOMBRE") ){ // Como es nuevo jugador, obtener su nombre
            Servidor.nombre[id]=temporal.substring(6);
            Servidor.hiloJug[id].out.println("VERSIO"+Conti.version); // indicamos la versión del Servidor al Cliente,
            
          }else if( temporal.substring(0,6).equals("VER_NO") ){ // versión no válida
            Servidor.bufferEntrada[id].add(temporal);
          }else{
            f.mostrar("RECIBIDO EN EL SERVIDOR (Hilo "+id+") UN MENSAJE AJENO AL JUEGO.");
          }
        }
      }catch(SocketTimeoutException e){
        System.err.println(" >>> SocketTimeoutException en hiloRecibir["+id+"]");
      }catch(SocketException e){
        // If parar was already set, the close was expected and is ignored.
        if (!parar){
          System.err.println(" >>> SocketException en hiloRecibir["+id+"]");
          parar=true;
          if ( Servidor.partidaIniciada==false ){
            f.enviarTodos("mCERRs"+Servidor.nombre[id].toUpperCase());
            Servidor.bufferEntrada[id].add("CERRAR-"+id+"5"+e); // El mensaje de error es meramente informativo. No terminar partida.
          }else if (cierreVoluntario==true && Conti.finPartida==false && Conti.mano<7) {
            Servidor.bufferEntrada[id].add("CERRAR-"+id+"1"+Servidor.nombre[id].toUpperCase()); // mensaje virtual para el HiloJugador
            System.err.println("\nEl jugador "+Servidor.nombre[id]+" ha abandonado la partida. Ha cerrado su ventana.");
            System.err.println("Su conexion ha sido cerrada.");
          } else if ( Conti.finPartida==false && Conti.mano<7 ){
            Servidor.bufferEntrada[id].add("CERRAR-"+id+"2"+Servidor.nombre[id].toUpperCase()); // mensaje virtual para el HiloJugador
            System.err.println("\nEl jugador "+Servidor.nombre[id]+" ha tenido un problema en su ordenador.");
            System.err.println("Su conexion ha sido cerrada.");
          }else{ f.enviarTodos("mCERRc"+Servidor.nombre[id].toUpperCase()); }
        }
      }catch (Exception e){ // Por si existe alguna excepción no contemplada.
        // Reason 4 is queued, and the rethrow then ends this thread.
        Servidor.bufferEntrada[id].add("CERRAR-"+id+"4"+e); // mensaje virtual para el HiloJugador
        parar=true;
        throw new RuntimeException(e);
      }
    }
  }
}
