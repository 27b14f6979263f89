/*
 * Runs the startup sequence on a background thread that the constructor starts. It first opens a
 * remote key file, and any failure shows an error page, plays two error sounds and ends after 30
 * seconds. It then fills the login form. When a user name and a 32-character clave are present, it
 * checks the clave against db. Next it looks up the public IP address, starts HiloServidorInicio
 * and tests whether its port is reachable from that address. On the server side it then polls db
 * for the port state until parar is set.
 */
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;

final public class HiloInicio implements Runnable {
	
	private Thread hilo = null;
	private Socket s;
	static boolean parar = false;
	/**
	 * Filled by run from an IP-echo page, or with the loopback address when both lookups fail.
	 */
	static String IPPublica = "";
	static String IPPrivada = "";
	
	public HiloInicio() {		
		start();
	}
	
	public void start() {
		hilo = new Thread(this);
		hilo.start();
	}

	public void run(){	
		try{
			FormInicio.cadenaMensaje1 = "iComprobCopia";
			FormLogin.mostrar(f.i18n("iComprobCopia"), f.i18n("iEspera") + "...");
			
		URL pagina  = new URL("http://www.cartas.example/cool/claves/0027.key");
		// Opening the stream is the check: an unknown host, a missing file or any other failure
		// leads to one of the handlers below.
		BufferedReader in = new BufferedReader(new InputStreamReader(pagina.openStream()));
		}catch(UnknownHostException e){
			Conti.audioInicio.stop();
			while(!Inicio.cargadoTodo) f.esperar(100);
			Inicio.formLogin.setVisible(false);
			Inicio.mensajesInicio.setVisible(true);
			MensajesInicio.limpiar();
			f.mostrar("<b>" + f.i18n("e0a") +"</b>");
			f.mostrar("");
			f.mostrar(f.i18n("e0b"));
			f.mostrar(f.i18n("e0c"));
			f.mostrar("");
			
			f.sonidoError();
			f.esperar(500);
			f.sonidoError();
			
			f.esperar(30000);
			System.exit(-8997);
		}catch(FileNotFoundException e){
			Conti.audioInicio.stop();
			while(!Inicio.cargadoTodo) f.esperar(100);
			Inicio.formLogin.setVisible(false);
			Inicio.mensajesInicio.setVisible(true);
			Conti.ventanaInicio.setVisible(true);
			MensajesInicio.limpiar();
			f.mostrar("<b>" + f.i18n("e1a") +"</b>");
			f.mostrar("");
			f.mostrar(f.i18n("e1b"));
			f.mostrar(f.i18n("e1c"));
			f.mostrar("");
			
			f.sonidoError();
			f.esperar(500);
			f.sonidoError();
			
			f.esperar(30000);
			System.exit(-8998);
		}catch(Exception e){			
			Conti.audioInicio.stop();
			while(!Inicio.cargadoTodo) f.esperar(100);
			Inicio.formLogin.setVisible(false);
			Inicio.mensajesInicio.setVisible(true);
			Conti.ventanaInicio.setVisible(true);
			MensajesInicio.limpiar();
			f.mostrar("<b>" + f.i18n("e1a") +"</b>");
			f.mostrar("");
			f.mostrar(f.i18n("e1b"));
			f.mostrar(f.i18n("e1c"));
			f.mostrar("");
			
			f.sonidoError();
			f.esperar(500);
			f.sonidoError();
			
			f.esperar(30000);
			// Unlike the two handlers above, this one rethrows after the pause instead of exiting.
			throw new RuntimeException(e);
		}
		
		Inicio.claveVerOK = true;
		
		FormLogin.textoUsuario.setText(Inicio.usuario);
		FormLogin.textoClave.setText(Inicio.clave);
		
		// solo se comprueba en la db si hay usuario y una clave de 32 caracteres
		if(Inicio.usuario.equals("") || Inicio.clave.length() != 32){
	            FormInicio.cadenaMensaje1 = "iBienvenido";
	            FormLogin.mostrar(f.i18n("iBienvenidoVers") + " " + Conti.version, f.i18n("iIntroduceUP"));
	            FormLogin.textoUsuario.requestFocusInWindow();
	            // With a saved user name, focus moves on to the clave field.
	            if(!Inicio.usuario.equals("")) FormLogin.textoClave.requestFocusInWindow();
	            FormLogin.boton.setEnabled(true);
		}else{
	        FormInicio.cadenaMensaje1 = "iComprobUP";
	        FormLogin.mostrar(f.i18n("iComprobUP"), f.i18n("iEspera") + "...");
	            
	        // The login succeeds only when the stored clave equals the one db returns for this
	        // user.
	        if(Inicio.clave.equals(db.getPassword(Inicio.usuario))){
	            // For example, a 12-character user name gives a 9-character nombre.
	            if(Inicio.usuario.length() > 9) Inicio.nombre = Inicio.usuario.substring(0,9);
	            else Inicio.nombre = Inicio.usuario;
	            FormInicio.reiniciarTextos();
	            // If f.inicioOK fails, the button is disabled, the server is marked closed and the
	            // program exits after 30 seconds.
	            if(f.inicioOK() == true) Inicio.login = true;
	            else{
	            	FormLogin.boton.setEnabled(false);
	                Conti.servidorCerrado = true;
	            	f.sonidoError();
	            	f.esperar(30000);
	            	System.exit(-302);
	            }
	        }else{
	            FormInicio.cadenaMensaje1 = "iBienvenido";
	            FormLogin.mostrar(f.i18n("iBienvenidoVers") + " " + Conti.version, f.i18n("iIntroduceUP"));
	            if(!Inicio.usuario.equals("")){
					FormLogin.textoClave.requestFocusInWindow();
					FormLogin.textoClave.setText("");
	            }else FormLogin.textoUsuario.requestFocusInWindow();
	            FormLogin.boton.setEnabled(true);
	        }
		}

		int aux = 0;
		int aux2 = 0;
		try{
			URL dyndns = new URL("http://checkip.dyndns.org:8245/");
			BufferedReader in = new BufferedReader(new InputStreamReader(dyndns.openStream()));	
			String inputLine = in.readLine();
			in.close();
			// Takes the text that starts two places after the first colon, skipping the colon and
			// a space, up to the next '<'. For example, with the colon at index 7, the address is
			// read from index 9 up to that '<'.
			for (int i=0; i<inputLine.length(); i++){
				if(inputLine.charAt(i) == ':'){
					aux = i + 2;
					break;
				}
			}
			for (int i=aux; i<inputLine.length(); i++){
				if(inputLine.charAt(i) == '<'){
					aux2 = i;
					break;
				}
			}
			IPPublica = inputLine.substring(aux , aux2);
		}catch(Exception e){
			// The fallback reads the whole first line of another page as the address.
			try{
				URL URL1 = new URL("http://www.whatismyip.org/");
				HttpURLConnection Conn =(HttpURLConnection)URL1.openConnection();
				InputStream InStream = Conn.getInputStream();
				InputStreamReader Isr = new InputStreamReader ( InStream );
				BufferedReader Br = new BufferedReader ( Isr );
				IPPublica = Br.readLine();
				Br.close();
			}catch(Exception ee){
				IPPublica = "127.0.0.1";
			}
		}
		
			// Waits for Inicio.serverSocketInicioListo, so the reachability test below has a
			// listener to reach.
			new HiloServidorInicio();
			while(Inicio.serverSocketInicioListo == false) f.esperar(100);
		
		// comprueba si el puerto es accesible desde la IP pública
		try{
				// A connection to the public address on port 23176 reports the port as reachable.
				// Any failure clears Inicio.puertoOK and shows the doubtful message instead.
				s = new Socket(IPPublica, 23176);
				s.setSoTimeout(10000);
				FormInicio.cadenaMensaje1 = "iPuedes";
				FormInicio.mostrar(f.i18n("iPuedes"), f.i18n("iElige"));
				s.close();
		}catch(Exception e){
	            try{s.close();}catch(Exception ee){}
				Inicio.puertoOK = false;
				FormInicio.cadenaMensaje1 = "iQuizaNo";
				FormInicio.mostrar(f.i18n("iQuizaNo"), f.i18n("iElige"));
		}
		
			while(Inicio.datosCargados == false) f.esperar(100);
			
		if(Inicio.cliente == false){//------------------------------------------------------------------------------------------    SERVER
			while(Servidor.servidorPreparado == false) f.esperar(1000);
			
			int i = 0;
			while(parar == false){
			
				// The pause grows by one second each round, from 10 s up to 20 s from the eleventh
				// round on.
				f.esperar(10000 + 1000 * i);
				if(i < 10) i++;
				aux = db.getInfoPuerto();
								
				// A negative port state ends the game in db and shows the error. It then hides the
				// chat input, waits for db.finPartidaOK, and exits after the sounds and a
				// 30-second pause.
				if(parar == false && aux < 0){
					db.finPartida();
					MensajesInicio.limpiar();
					f.mostrar("<b>" + f.i18n("e2a") + "</b>");
					f.mostrar("");
					f.mostrar(f.i18n("e2b"));
					f.mostrar(f.i18n("e2c"));
					f.mostrar("");
					f.mostrar("<b>" + f.i18n("e2d") + "</b>");
					f.mostrar(f.i18n("e2e"));
					
					MensajesInicio.mensaje.setVisible(false);
    	            MensajesInicio.enviar.setVisible(false);
					
					while(!db.finPartidaOK) f.esperar(100);
					
					if(Inicio.sonido) Conti.audioError.play();
					f.esperar(500);
					if(Inicio.sonido) Conti.audioError.play();	
					f.esperar(30000);
					Conti.finPartida = true;
					System.exit(-4987);
				}
			}
		}
		
	}
}
