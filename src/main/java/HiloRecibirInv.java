import java.io.BufferedReader;
import java.net.SocketTimeoutException;
import java.util.Queue;

public final class HiloRecibirInv implements Runnable{

	private String	temporal	= "";
	Thread				hilo;
	boolean				parar		= false;
	private BufferedReader	in;
	private Queue<String>bufferEntrada;

	
	private String			nombre		= "";
	private HiloInvitado	hiloInvitado;

	

	// Constructor
	
	public HiloRecibirInv(HiloInvitado hi, BufferedReader br, Queue<String> q) {
		in = br;
		bufferEntrada = q;
		hiloInvitado = hi;
		start();
	}																				// del constructor
	
	public HiloRecibirInv(HiloInvitado hi, BufferedReader br, Queue<String> q, String n) {
		in = br;
		bufferEntrada = q;
		hiloInvitado = hi;
		nombre = n;
		start();
	}																				// del constructor


	// Métodos
	
	public void start() {
		hilo = new Thread(this);
		hilo.start();
	}																				// de start


	/**
	 * The first line is read apart from the loop so that a NOMBRE command can set the guest's
	 * name. Any exception in this first read is ignored, and the loop starts anyway.
	 */
	public synchronized void run() {

		// Primera línea recibida
	
		try {
			temporal = in.readLine();
			if (temporal != null) {
				
				// Only lines that begin with the five-character Conti.segCode are queued, with
				// that prefix removed. A line shorter than five characters throws here.
				if (temporal.substring(0, 5).equals(Conti.segCode)) {
										
					temporal = temporal.substring(5);
					bufferEntrada.add(temporal);

					// Obtener nombre
					if (f.leerComando(temporal).equals("NOMBRE")) {
						// The name starts at index 6 and ends at the next space. If there is no
						// space, charAt throws, that exception is swallowed, and nombre stays
						// empty.
						int aux = 6;
						while(temporal.charAt(aux) != ' ')
							aux++;
						nombre = temporal.substring(6, aux);	// nombre truncado si tiene espacios
					}
				}
			}
		}
		catch (Exception e) {}
		
		
		while (	!Conti.servidorCerrado && !parar) {
			try {
				
				temporal = in.readLine();
				// A null from readLine means the stream has ended. Throwing here sends it to the
				// generic catch, which removes the guest and breaks the loop.
				if (temporal == null)
					throw new java.io.EOFException("conexión cerrada");	// el invitado se ha ido
				if (temporal != null) {
					
					if (temporal.substring(0, 5).equals(Conti.segCode)) {
											
						temporal = temporal.substring(5);					
						bufferEntrada.add(temporal);
					}
				}
			}																		// try
			catch (SocketTimeoutException e) {
				
// A read timeout is not a disconnect, so the loop keeps reading.
System.err.println(" >>> SocketTimeoutException en hiloRecibirInv "
		+ "("	+ nombre +")");
			}																		// catch SocketTimeoutException
			catch (Exception e) {
				
System.err.println(" >>> " + e.toString()
		+ " en hiloRecibirInv ("	+ nombre +")");

				// Eliminar invitado y aviso, salvo si su hilo ya lo hizo al pararse por un error
				
				if(parar || !hiloInvitado.parar) {
					Servidor.listaInv.remove(hiloInvitado);
					
					// Aviso
					
					f.enviarTodos("INVTDO=1" + nombre);
				}
				break;
			}																		// catch
		}																			// while

	}																				// de run


}																					// de la clase hiloRecibirInv
