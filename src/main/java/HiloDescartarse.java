/**
 * Discards a card on its own thread, which the constructor starts. It takes the card at the hand's
 * first temp index out of the hand and repaints. If the turn is young, it waits before it sends
 * SOLTAR with the card's code and resets the message timer.
 */
public class HiloDescartarse implements Runnable {
    private Thread                  hilo      = null;
    private Carta                   auxCarta;
    private int                     auxInt;
    
    public HiloDescartarse() {      
        start();
    }
    
    public void start() {
        hilo = new Thread(this);
        hilo.start();
    }
    
    public void run() {
        Conti.hiloDescartarseOn = true;
        
        auxCarta = MiMano.miMano.extraer(MiMano.tempI[0]);
        MiMano.indice = 0;
        Interfaz.repintarMano();
        
        auxInt = (int) (System.currentTimeMillis() - Conti.tInicioTurno);
        if(!Conti.pisada && auxInt < Inicio.nJug * 1000){
            Mensajes.mostrar("<b>" + f.i18n("mEsperaSegs") + ".</b> " + f.i18n("mDaleTiempo") + ".");
            if(Inicio.sonido) Conti.audioTomar.play();
            
            // The wait counts up from the elapsed time. For example, with nJug 4 and 2500 ms
            // elapsed, it sleeps twenty 100 ms steps to reach 4500.
            while(auxInt < (Inicio.nJug + 1) * 900){
                f.esperar(100);
                auxInt += 100;
            }
        }
        
        f.enviarContiOut("SOLTAR" + Carta.code(auxCarta));
          
        Conti.temporizador.tEntreMensajes = 0;
    }
    
    public void stop() {
        hilo = null;
    }
}
