/*
 * Drives one started program through its start-up in a fixed order. First the copy check rejects
 * and login stays disabled, then the flags switch the login language. After the check passes,
 * login stores the user and hashed key, and choosing a game checks its key. Finally the rejected
 * check ends the program. The tests share that program's static state, so @Order is required.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.FileInputStream;
import java.nio.file.Path;
import java.util.Properties;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/**
 * El arranque con su comprobación de copia, el idioma, el login y la elección de partida, en un
 * solo programa arrancado como dice el README.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InicioTest {

	/**
	 * Home folder from Detras.casa, where the program writes continental.config.
	 */
	static Path casa;

	@BeforeAll
	static void arrancar() throws Exception {
		casa = Detras.casa();
		Detras.usuario("ana", "buena", "/1.gif");
		// Exits requested by the copy check are denied, so the rejection can be watched without
		// the JVM ending.
		Detras.negarSalidasDeLaComprobacion();
		Detras.arrancar();
	}

	@Test @Order(1)
	void laComprobacionDeCopiaRechazaSinAbrirElLogin() {
		assertTrue(Conti.ventanaInicio.isVisible());
		// The check may take up to 30 seconds before its e0c message shows.
		Detras.esperar(() -> Detras.texto(MensajesInicio.linea).contains(f.i18n("e0c")), 30000);
		assertTrue(Detras.texto(MensajesInicio.linea).contains(f.i18n("e0a")));
		assertFalse(Inicio.claveVerOK);
		assertFalse(FormLogin.boton.isEnabled());
	}

	@Test @Order(2)
	void lasBanderasCambianLosTextosDelLogin() throws Exception {
		// Each flag sets Inicio.idioma and relabels the login at once. Only the pressed flag stays
		// selected.
		Detras.enEDT(FormLogin.botonEN::doClick);
		assertEquals("User:", FormLogin.etiquetaUsuario.getText());
		assertEquals("en", Inicio.idioma);
		Detras.enEDT(FormLogin.botonVA::doClick);
		assertEquals("Usuari:", FormLogin.etiquetaUsuario.getText());
		assertTrue(FormLogin.botonVA.isSelected() && !FormLogin.botonEN.isSelected());
		Detras.enEDT(FormLogin.botonES::doClick);
		assertEquals("Usuario:", FormLogin.etiquetaUsuario.getText());

		// El botón (85 píxeles, con el mismo texto que el de FormInicio) cabe entero en cada idioma
		for(javax.swing.JToggleButton bandera : new javax.swing.JToggleButton[]{FormLogin.botonEN, FormLogin.botonVA, FormLogin.botonES}) {
			Detras.enEDT(bandera::doClick);
			// In every language, the button text's preferred width must fit within the button's
			// actual width.
			assertTrue(FormLogin.boton.getPreferredSize().width <= FormLogin.boton.getWidth(), FormLogin.boton.getText());
		}
	}

	@Test @Order(3)
	void elLoginPideLosDosCamposYLaClaveBuena() throws Exception {
		Detras.pasarComprobacion();
		// With the check passed, an empty key is refused before the key is ever compared.
		Detras.enEDT(() -> { FormLogin.textoUsuario.setText("ana"); FormLogin.textoClave.setText(""); FormLogin.boton.doClick(); });
		assertEquals(f.i18n("iIntroduceUP"), FormLogin.mensaje1.getText());

		Detras.enEDT(() -> { FormLogin.textoClave.setText("mala"); FormLogin.boton.doClick(); });
		assertEquals(f.i18n("iFalloReg") + " ana", FormLogin.mensaje1.getText());
		assertFalse(Inicio.login);

		// The saved key is the MD5 of the typed key, not the key itself.
		Detras.enEDT(() -> { FormLogin.textoClave.setText("buena"); FormLogin.boton.doClick(); });
		assertTrue(Inicio.login);
		assertEquals("/1.gif", Inicio.avatar);
		Properties guardadas = new Properties();
		try(FileInputStream in = new FileInputStream(casa.resolve("continental.config").toFile())) { guardadas.load(in); }
		assertEquals("ana", guardadas.getProperty("usuario"));
		assertEquals(f.toMD5("buena"), guardadas.getProperty("clave"));
		Detras.esperar(() -> Inicio.formInicio.isVisible() && !FormInicio.partidas.isEmpty(), 10000);	// como en Jugador.entrar

		// Con la clave guardada puesta (ya es un MD5, como la deja HiloInicio) se guarda la misma
		Detras.enEDT(() -> { FormLogin.textoClave.setText(f.toMD5("buena")); FormLogin.boton.doClick(); });
		try(FileInputStream in = new FileInputStream(casa.resolve("continental.config").toFile())) { guardadas.load(in); }
		assertEquals(f.toMD5("buena"), guardadas.getProperty("clave"));
	}

	@Test @Order(4)
	void laEleccionDePartidaPideLaClaveSoloSiHaySitio() throws Exception {
		db.nuevaPartida("berta", "127.0.0.1", "llave", 2);
		int id = db.idPartida;
		// idPartida is reset so the final assertion shows that joining sets it to the chosen
		// game's id.
		db.idPartida = -1;
		Detras.enEDT(FormInicio.botonActualizar::doClick);
		Partida p = null;
		for(int i = 0; i < FormInicio.partidas.size(); i++)
			if(FormInicio.partidas.get(i).id == id) p = FormInicio.partidas.get(i);
		// berta's two-seat game is listed with both seats free.
		assertEquals("berta (de 2, 2 libres)*", p.toString());

		// Joining with nothing selected asks for a game first.
		Detras.enEDT(() -> { FormInicio.botonUnirse.setSelected(true); FormInicio.listaPartidas.clearSelection(); FormInicio.boton.doClick(); });
		assertEquals(f.i18n("iEligePartida"), FormInicio.mensaje1.getText());

		Partida elegida = p;
		Detras.enEDT(() -> { FormInicio.listaPartidas.setSelectedValue(elegida, false); FormInicio.textoClaveUnirse.setText("otra"); FormInicio.boton.doClick(); });
		assertEquals(f.i18n("iClaveMal"), FormInicio.mensaje1.getText());
		// A wrong key loads no game data.
		assertFalse(Inicio.datosCargados);

		Detras.enEDT(() -> { FormInicio.textoClaveUnirse.setText("llave"); FormInicio.boton.doClick(); });
		// The right key makes this program a client of the listed host and records that game's id.
		assertTrue(Inicio.datosCargados);
		assertTrue(Inicio.cliente);
		assertEquals("127.0.0.1", Inicio.IPServidor);
		assertEquals("berta", Inicio.nombreServ);
		assertEquals(id, db.idPartida);
		db.finPartida("prueba");
	}

	@Test @Order(5)
	void laComprobacionTerminaElProgramaAlRechazar() {
		// The rejected check later asks for exit code -8997, which shows up in Detras.salidas.
		// This waits up to 45 seconds for it.
		Detras.esperar(() -> Detras.salidas.contains(-8997), 45000);
	}
}
