/*
 * Exercises the shared helper class f: splitting protocol messages, MD5, routing text to the start
 * or game window, and sending to players, guests and the host itself. The last test runs a real
 * Servidor with socket clients and changes static flags such as Inicio.soloServ between steps, so
 * those steps must keep their order.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/** Las funciones comunes de f: lectura de mensajes, MD5, a qué ventana va un mensaje y a quién se envía. */
class FTest {

	@Test
	void leeComandoYCartaDeLosMensajesYHaceElMD5() {
		Carta reina = new Carta(Carta.REINA, Carta.PICAS);
		String repart = "REPART" + Carta.code(reina);
		// The command is the first six characters, padded with spaces for short words such as CHAT
		// and RESET. A six-letter message is its own command.
		assertEquals("REPART", f.leerComando(repart));
		assertEquals(reina, Carta.deCode(f.leerCodigo(repart)));
		String contra = "CONTRA" + Carta.code(new Carta(Carta.AS, Carta.CORAZONES)) + "1" + Carta.code(null);
		assertEquals(11, f.leerCodigo(contra));
		assertEquals("CHAT  ", f.leerComando("CHAT  0ana hola a todos"));
		assertEquals("RESET ", f.leerComando("RESET -41"));
		assertEquals("ECOECO", f.leerComando("ECOECO"));
		// These are the standard MD5 test vectors for the empty string and "abc", compared as
		// lowercase hex.
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", f.toMD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", f.toMD5("abc"));
		assertEquals("anamaria", f.eliminarEspacios("ana maria "));
	}

	@Test
	void mostrarVaALaVentanaDeInicioYLuegoALaDeJuego() {
		new MensajesInicio();
		// With no game window yet, the one-argument mostrar writes to the start window built just
		// above.
		f.mostrar("hola desde el inicio");
		assertTrue(Detras.texto(MensajesInicio.linea).contains("hola desde el inicio"));

		Inicio.nJug = 2;
		Conti.nombre = new String[]{"ana", "berta"};
		Conti.avatar = new String[]{"/1.gif", "/2.gif"};
		Conti.ventana = new Interfaz();
		// The two-argument form, with a colour, writes to the game window and no longer to the
		// start window.
		f.mostrar("7F0000", "hola en la partida");
		assertTrue(Detras.texto(Mensajes.linea).contains("hola en la partida"));
		assertFalse(Detras.texto(MensajesInicio.linea).contains("hola en la partida"));
		// Conti.ventana is static, so it is cleared to keep this window out of later tests.
		Conti.ventana = null;
	}

	@Test
	void enviarTodosLlegaAJugadoresEInvitadosYEnSoloServidorTambienALaVentanaPropia() throws Exception {
		Inicio.nJug = 2;
		Inicio.cliente = false;
		Inicio.usuario = "ana";
		Inicio.serverSocketInicioAbierto = false;
		HiloInicio.IPPublica = "127.0.0.1";
		new Servidor();
		// Clients connect only after the server reports it is ready. Each then goes through
		// NOMBRE, VERSIO and VER_OK, and a player also gets INICIO.
		Detras.esperar(() -> Servidor.servidorPreparado, 20000);

		Detras.Cliente a = new Detras.Cliente(), b = new Detras.Cliente();
		for(Detras.Cliente c : new Detras.Cliente[]{a, b}) {
			c.enviar("NOMBRE" + (c == a ? "ana" : "berta") + " /1.gif");
			c.esperar("VERSIO");
			c.enviar("VER_OK");
			c.esperar("INICIO");
		}
		// Un invitado entra en la partida completa, con la mesa del anfitrión ya abierta (INVTDO9 le da sus cartas)
		Mesa.nActual = new int[Inicio.nJug];
		Detras.Cliente invitado = new Detras.Cliente();
		invitado.enviar("NOMBREcris /3.gif");
		invitado.esperar("VERSIO");
		invitado.enviar("VER_OK");
		Detras.esperar(() -> Servidor.listaInv.size() == 1, 10000);

		// Un chat de un jugador llega, por el servidor, a todos
		a.enviar("CHAT  0ana hola a todos");
		for(Detras.Cliente c : new Detras.Cliente[]{a, b, invitado}) c.esperar("CHAT  0ana hola a todos");
		// Outside solo-server mode, the host's own window is not fed through Conti.bufferEntrada.
		assertTrue(Conti.bufferEntrada.isEmpty());

		StringWriter salida = new StringWriter();
		Conti.out = new PrintWriter(salida, true);
		f.enviarContiOut("CHAT  0ana desde mi ventana");
		// enviarContiOut puts Conti.segCode in front of what it writes to Conti.out.
		assertEquals(Conti.segCode + "CHAT  0ana desde mi ventana", salida.toString().trim());

		Inicio.soloServ = true;
		// In solo-server mode, enviarTodos and enviarInvitados also queue each message in
		// Conti.bufferEntrada. REPART00 reaches the guest but never player b.
		f.enviarTodos("CHAT  4ana soy el servidor");
		invitado.esperar("CHAT  4ana soy el servidor");
		b.esperar("CHAT  4ana soy el servidor");
		assertEquals("CHAT  4ana soy el servidor", Conti.bufferEntrada.remove());
		f.enviarInvitados("REPART00");
		invitado.esperar("REPART00");
		assertEquals("REPART00", Conti.bufferEntrada.remove());
		assertNull(b.recibidos.stream().filter(m -> m.equals("REPART00")).findAny().orElse(null));

		HiloSoloServ.bufferEntrada = new LinkedList<String>();
		// In solo-server mode, enviarContiOut feeds HiloSoloServ.bufferEntrada instead, so
		// Conti.out still holds only the earlier line.
		f.enviarContiOut("INVLST");
		assertEquals("INVLST", HiloSoloServ.bufferEntrada.remove());
		assertEquals(Conti.segCode + "CHAT  0ana desde mi ventana", salida.toString().trim());

		// Una orden mal formada del invitado (NOMBRE sin espacio) lo saca: se avisa una vez y se cierra su conexión
		invitado.enviar("NOMBREcris");
		Detras.esperar(() -> invitado.cerrado, 10000);
		// The extra second gives a duplicate INVTDO=1 notice time to arrive before a's messages
		// are counted.
		f.esperar(1000);
		assertEquals(1, a.recibidos.stream().filter(m -> m.equals("INVTDO=1cris")).count());
		assertTrue(Servidor.listaInv.isEmpty());
		db.finPartida("prueba");
	}
}
