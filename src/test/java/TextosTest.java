/*
 * Gathers every text key the code asks for and checks that each one has a non-blank text in the
 * Spanish, English and Valencian bundles. Keys come from i18n("…") calls and cadenaMensaje1
 * assignments in the source files, plus the name arrays of Conti and Carta.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** Cada clave de texto que pide el código está en los tres idiomas. */
class TextosTest {

	@Test
	void todasLasClavesEstanEnEspanolInglesYValenciano() throws Exception {
		TreeSet<String> claves = new TreeSet<String>();
		// Group 1 holds a key passed to i18n, group 2 one assigned to cadenaMensaje1.
		Pattern literal = Pattern.compile("i18n\\(\"([^\"]+)\"\\)|cadenaMensaje1 = \"([^\"]+)\"");
		// Files.list is not recursive, so only files directly in src/main/java are read.
		try(Stream<Path> fuentes = Files.list(Paths.get("src/main/java"))) {
			for(Path p : (Iterable<Path>) fuentes::iterator) {
				Matcher m = literal.matcher(Files.readString(p));
				while(m.find()) claves.add(m.group(1) != null ? m.group(1) : m.group(2));
			}
		}
		for(String[] lista : Arrays.asList(Conti.manos, Conti.manosL, Carta.nombresPalos, Carta.nombresValores))
			claves.addAll(Arrays.asList(lista));
		// Guards against an empty scan, such as a wrong working directory, which would make every
		// bundle pass.
		assertTrue(claves.size() > 300);

		for(String idioma : new String[]{"es", "en", "va"}) {
			ResourceBundle textos = ResourceBundle.getBundle("conti", new Locale(idioma, ""));
			// Makes sure the requested bundle was found rather than a fallback to another locale.
			assertEquals(idioma, textos.getLocale().getLanguage());
			List<String> faltan = new ArrayList<String>();
			for(String c : claves) if(!textos.containsKey(c) || textos.getString(c).isBlank()) faltan.add(c);
			// Comparing against an empty list makes a failure print every missing key.
			assertEquals(List.of(), faltan, idioma);
		}
	}
}
