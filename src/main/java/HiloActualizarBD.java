public class HiloActualizarBD implements Runnable {
	private Thread hilo = null;
	boolean parar = false;

	int ciclos;
	private final int totalCiclos = 36;
	//10 segundos * 6 * 6 = 360 segundos (6 minutos) es el intevalo entre actualizaciones de puntos, fase y mes.

	public HiloActualizarBD() {
		start();
	} //Fin del constructor HiloActualizarBD().

	public void start() {
		hilo = new Thread(this);
		reiniciar();
		hilo.start();
	} //Fin de start.

	public void reiniciar() {
		ciclos = totalCiclos;
	} //Fin de reiniciar.

	/**
	 * The first update comes only after a full 36 × 10 s countdown. Stop flags are checked only
	 * between countdowns. Calling reiniciar postpones the next update.
	 */
	public void run() {
		while(ciclos-- > 0)
			f.esperar(10000);

		while(!Conti.finPartida && !Conti.servidorCerrado && !parar) {
			db.actualizar();
			reiniciar();

			while(ciclos-- > 0)
				f.esperar(10000);
		} //while(!finPartida && !servidorCerrado && !parar){
	} //Fin de run.

} //Fin de la clase HiloActualizarBD.
