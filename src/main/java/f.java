import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Funciones comunes: esperas, textos, mensajes, sonidos y envíos entre el servidor y los jugadores.
 * Sólo tiene miembros estáticos.
 */
final class f {

	private f() {}

	// Esperar ms milisegundos
	static void esperar(long ms) {
		try {
			Thread.sleep(ms);
		} catch(InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * El texto de la clave en el idioma actual. FormInicio y Menu lo piden antes de que FormLogin
	 * cargue el paquete de textos, así que se carga aquí si aún no lo está.
	 */
	static String i18n(String clave) {
		// Loaded once; the locale uses only the language, with no country.
		if(Inicio.labels == null)
			Inicio.labels = ResourceBundle.getBundle("conti", new Locale(Inicio.idioma, ""));
		return Inicio.labels.getString(clave);
	}

	// Una línea de mensaje en la ventana de juego, o en la de inicio si aún no existe
	static void mostrar(String s) {
		if(Conti.ventana != null) Mensajes.mostrar(s);
		else MensajesInicio.mostrar(s);
	}

	static void mostrar(String color, String s) {
		if(Conti.ventana != null) Mensajes.mostrar(color, s);
		else MensajesInicio.mostrar(color, s);
	}

	static void sonidoError() {
		if(Inicio.sonido && Conti.audioError != null) Conti.audioError.play();
	}

	// Envía una línea con el código de seguridad delante
	static void enviar(PrintWriter out, String s) {
		// A null writer is skipped without error.
		if(out != null) out.println(Conti.segCode + s);
	}

	// Envía al jugador id
	static void enviar(int id, String s) {
		// Seat id must already have a thread.
		enviar(Servidor.hiloJug[id].out, s);
	}

	// Envía a todos los jugadores y a todos los invitados
	static void enviarTodos(String s) {
		for(int i = 0; i < Servidor.hiloJug.length; i++)
			if(Servidor.hiloJug[i] != null) enviar(Servidor.hiloJug[i].out, s);
		enviarInvitados(s);
	}

	// Envía a todos los invitados; en modo sólo servidor, también a la ventana del propio servidor
	static void enviarInvitados(String s) {
		// Walks over a copy of the guest list as an array, not the list itself.
		Object[] invitados = Servidor.listaInv.toArray();
		for(int i = 0; i < invitados.length; i++)
			enviar(((HiloInvitado)invitados[i]).out, s);
		// In server-only mode the local window takes the guests' copy through its input buffer.
		if(Inicio.soloServ) Conti.bufferEntrada.add(s);
	}

	// Lo que la ventana de este programa envía a su servidor
	static void enviarContiOut(String s) {
		if(Inicio.soloServ) {
			while(HiloSoloServ.bufferEntrada == null) esperar(10);
			HiloSoloServ.bufferEntrada.add(s);
		}
		else enviar(Conti.out, s);
	}

	// Los seis caracteres del comando al principio del mensaje
	static String leerComando(String s) {
		// Strings shorter than six characters come back whole.
		return s.length() < 6 ? s : s.substring(0, 6);
	}

	// El código de dos cifras de la carta que sigue al comando
	static int leerCodigo(String s) {
		// Characters 6 and 7 must be digits; a shorter string or a non-digit throws.
		return Integer.parseInt(s.substring(6, 8));
	}

	static String toMD5(String s) {
		try {
			byte[] resumen = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			// %032x keeps leading zeros that BigInteger drops, so the result is always 32
			// lowercase hex digits.
			return String.format("%032x", new BigInteger(1, resumen));
		} catch(Exception e) {
			throw new RuntimeException(e);
		}
	}

	static String eliminarEspacios(String s) {
		return s.replace(" ", "");
	}

	/**
	 * Lee el avatar del usuario de la base de datos y dice si tiene uno.
	 */
	static boolean inicioOK() {
		String avatar = db.getAvatar(Inicio.usuario);
		// null, empty and "-" all mean no avatar, and Inicio.avatar is then left unchanged.
		if(avatar == null || avatar.equals("") || avatar.equals("-")) return false;
		Inicio.avatar = avatar;
		return true;
	}
}
