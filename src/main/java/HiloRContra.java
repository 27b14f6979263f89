/**
 * Counts 600 steps of 25 ms, about 15 s, and then settles the contra request. The count pauses
 * while a validation is running or a player is missing.
 */
public final class HiloRContra implements Runnable {
  // Este Thread cuenta el tiempo de espera al pedir robar todo el muerto:
  private Thread hilo=null; private boolean parar;
  public HiloRContra(){ start(); }
  public void start(){ hilo=new Thread(this); hilo.start(); }
  public void run(){ Servidor.hiloRContraOn=true; parar=false;
    for (int i=0; i<600; i++){
      f.esperar(25);
      while( (Servidor.validando==true || Servidor.nJugConectados != Inicio.nJug) && parar==false ) f.esperar(250);
      if(parar) break;
    }
    Servidor.comprobarRobarDeContra(); Servidor.hiloRContraOn=false;
  }
  
  /**
   * After a stop the thread still calls comprobarRobarDeContra on its way out.
   */
  public void stop(){ hilo=null; parar=true; }
  
}
