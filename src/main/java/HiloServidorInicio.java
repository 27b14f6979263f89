import java.net.BindException;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;

/*

	Abre el serverSocketInicio en el puerto 23176 y espera hasta 10 segundos una conexión.
	Si el puerto está ocupado o no llega ninguna conexión, marca el puerto como no válido
	 y muestra el aviso correspondiente en FormInicio.

*/


final class HiloServidorInicio implements Runnable {

	private Thread hilo;
	private ServerSocket serverSocket;


	// Constructor

	HiloServidorInicio() {
		start();
	}														// del constructor



	// Métodos

	void start() {
		hilo = new Thread(this);
		hilo.start();
	}														// de start



	/**
	 * This probes port 23176 for one incoming connection. Every handled path sets
	 * serverSocketInicioListo, so whoever waits on it is always released.
	 */
	public synchronized void run() {

		try {
			serverSocket = new ServerSocket(23176);
			// The flag is set right after the bind, before accept, so the other side can start
			// connecting.
			Inicio.serverSocketInicioListo = true;
			serverSocket.setSoTimeout(10000);
			// The accepted connection is only a test and is closed at once.
			serverSocket.accept().close();
			serverSocket.close();
			Inicio.serverSocketInicioAbierto = false;

		}																					// del bloque try
		catch (BindException e) {
			try {
				serverSocket.close();
			}
			catch(Exception ee){}

			Inicio.puertoOK = false;
			Inicio.serverSocketInicioListo = true;
			Inicio.serverSocketInicioAbierto = false;

			FormInicio.cadenaMensaje1 = "iQuizaNo";
			FormInicio.mostrar(f.i18n("iQuizaNo"),
					f.i18n("iElige"));
		}																					// del bloque catch BindException
		catch(SocketTimeoutException e) {
			try {
				serverSocket.close();
			}
			catch(Exception ee){throw new RuntimeException(ee);}

			Inicio.puertoOK = false;
			Inicio.serverSocketInicioListo = true;
			Inicio.serverSocketInicioAbierto = false;

			FormInicio.cadenaMensaje1 = "iQuizaNo";
			FormInicio.mostrar(f.i18n("iQuizaNo"),
					f.i18n("iElige"));
			
			System.err.println(" >>> SocketTimeoutException en hiloServidorInicio ");
		}																					// del bloque catch SocketTimeoutException
		catch(Exception e) {
			throw new RuntimeException(e);
		}																					// del bloque catch Exception



	}																						// de run

}																						// de la clase HiloServidorInicio
