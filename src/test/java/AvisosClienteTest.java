import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

/**
 * berta se une en este proceso a una partida cuyo servidor, al otro lado del socket, deja de
 * contestar: el temporizador propio del cliente avisa de que el juego va lento, de que tarda, y de
 * que se ha recuperado cuando vuelve a recibir.
 */
class AvisosClienteTest {

	static String mensajes() {
		return Detras.texto(Mensajes.linea);
	}

	@Test
	void elClienteAvisaSiElServidorNoContestaYCuandoVuelve() throws Exception {
		Detras.casa();
		Detras.usuario("berta", "clave", "/2.gif");
		// The test takes the server's place on the game port.
		try(ServerSocket servidor = new ServerSocket(23176)) {
			db.nuevaPartida("ana", "127.0.0.1", "", 2);
			int partida = db.idPartida;
			// The copy check still rejects and would end the process; only its exits are denied.
			Detras.negarSalidasDeLaComprobacion();
			Detras.arrancar();
			Detras.pasarComprobacion();
			Detras.enEDT(() -> { FormLogin.textoUsuario.setText("berta"); FormLogin.textoClave.setText("clave"); FormLogin.boton.doClick(); });
			// The form shows the id -1 row when there are no games, so this only means the list
			// has been loaded once.
			Detras.esperar(() -> !FormInicio.partidas.isEmpty(), 20000);
			Detras.enEDT(FormInicio.botonActualizar::doClick);
			Detras.enEDT(() -> {
				for(int i = 0; i < FormInicio.partidas.size(); i++)
					if(FormInicio.partidas.get(i).id == partida) FormInicio.listaPartidas.setSelectedIndex(i);
				FormInicio.botonUnirse.setSelected(true);
				FormInicio.boton.doClick();
			});

			// Only accepts once the join click has made the client connect.
			Socket s = servidor.accept();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			assertEquals("C0N71NOMBREberta /2.gif", in.readLine());
			out.println("C0N71VERSIO3.0 beta");
			assertEquals("C0N71VER_OK", in.readLine());
			out.println("C0N71INICIO21    ");
			out.println("C0N71mYACON1ana");
			out.println("C0N71NOMBRE ana /1.gif berta /2.gif ");
			// From here the server writes nothing more and does not answer ECOECO, so only the
			// client's own timer can raise the warnings.
			assertEquals("C0N71INT_OK", in.readLine());

			// El servidor ya no contesta, ni a los ECOECO del cliente
			Detras.esperar(() -> mensajes().contains(f.i18n("tJuegoLento")), 20000);
			Detras.esperar(() -> mensajes().contains(f.i18n("tJuegoTarda")), 20000);
			// The recovery warning must not appear before something arrives.
			assertFalse(mensajes().contains(f.i18n("tTuRecup")));
			out.println("C0N71ECOREC");
			Detras.esperar(() -> mensajes().contains(f.i18n("tTuRecup")), 10000);
			// Closes the row so it no longer shows up as an open game.
			db.finPartida("prueba");
		}
	}
}
