/*
 * Exercises the game rules directly in this JVM, with no processes or sockets: the deck, card
 * sets, card codes and points, stealing the discard out of turn, and the table summary. Mazo and
 * Servidor keep their state in static fields, so each test builds the state it needs before
 * calling them.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Las reglas en que se apoya el juego: el mazo, los conjuntos de cartas, los códigos y puntos, el robo de contra y el estado de la mesa. */
class ReglasTest {

	static ConjuntoCartas conjunto(Carta... cartas) {
		ConjuntoCartas c = new ConjuntoCartas();
		for(Carta carta : cartas) c.insertarIni(carta);
		return c;
	}

	@Test
	void elMazoTieneDosBarajasConTresComodinesCadaUnaYSeRellenaAlAcabarse() {
		// The instance is discarded; the test relies on the constructor preparing the deck that
		// the static repartir deals from.
		new Mazo();
		Map<Integer, Integer> vistas = new HashMap<Integer, Integer>();
		// 110 deals empty both packs: 2 × 52 cards plus 6 jokers. That gives 53 distinct codes,
		// the joker (90) seen six times and every other code twice.
		for(int i = 0; i < 110; i++) vistas.merge(Carta.code(Mazo.repartir()), 1, Integer::sum);
		assertEquals(53, vistas.size());
		assertEquals(6, vistas.get(Carta.code(new Carta(Carta.JOKER, 4))));
		vistas.forEach((codigo, n) -> { if(codigo != 90) assertEquals(2, n); });
		// The 111th deal still returns a card, so the deck refills once it runs out.
		assertNotNull(Mazo.repartir());
		assertEquals(53, Mazo.devMax());
	}

	@Test
	void losConjuntosInsertanExtraenYMuevenEnSuOrden() {
		Carta as = new Carta(Carta.AS, Carta.PICAS), dos = new Carta(Carta.DOS, Carta.PICAS), rey = new Carta(Carta.REY, Carta.CORAZONES), joker = new Carta(Carta.JOKER, 4);
		ConjuntoCartas c = conjunto(as, dos);
		c.insertarFin(rey);
		// As the assertion shows, insertarIni adds after the cards already there and insertarFin
		// puts the new card at index 0, so the array reads rey, as, dos and is exactly three long.
		assertArrayEquals(new Carta[]{rey, as, dos}, c.cartas);
		// Points: rey 10, as 20, dos 2.
		assertEquals(10 + 20 + 2, c.contar());
		assertEquals(as, c.extraer(1));
		c.insertarIni(rey);
		// Only one of the two reyes is removed, leaving rey, dos.
		c.extraer(rey);
		c.extraer(joker);	// no está: no se quita ninguna
		// Compared up to nCartas because the backing array can be longer than the cards it holds
		// after removals.
		assertArrayEquals(new Carta[]{rey, dos}, java.util.Arrays.copyOf(c.cartas, c.nCartas));

		ConjuntoCartas destino = conjunto(as, joker);
		// The moved set goes in front of destino's cards; moverFin below appends after them and
		// leaves origen empty.
		ConjuntoCartas.moverIni(conjunto(rey, dos), destino);
		assertArrayEquals(new Carta[]{rey, dos, as, joker}, destino.cartas);
		ConjuntoCartas origen = conjunto(dos, rey);
		ConjuntoCartas.moverFin(origen, destino);
		assertArrayEquals(new Carta[]{rey, dos, as, joker, dos, rey}, java.util.Arrays.copyOf(destino.cartas, destino.nCartas));
		assertTrue(origen.esVacio());
		// 10 + 2 + 20 + 50 + 2 + 10 = 94.
		assertEquals(10 + 2 + 20 + 50 + 2 + 10, destino.contar());
	}

	@Test
	void cadaCartaTieneSuCodigoDeDosCifrasYSusPuntos() {
		for(int palo = 0; palo < 4; palo++)
			for(int valor = 1; valor <= 13; valor++) {
				Carta c = new Carta(valor, palo);
				assertTrue(Carta.code(c) >= 10 && Carta.code(c) < 99);
				// Every one of the 52 ordinary cards has a code from 10 to 98 that decodes back to
				// an equal card.
				assertEquals(c, Carta.deCode(Carta.code(c)));
			}
		assertEquals(62, Carta.code(new Carta(Carta.REINA, Carta.PICAS)));
		assertNull(Carta.deCode(Carta.code(null)));
		assertEquals(new Carta(Carta.JOKER, 4), Carta.deCode(90));
		assertEquals(50, new Carta(Carta.JOKER, 4).devPuntos());
		assertEquals(20, new Carta(Carta.AS, 0).devPuntos());
		assertEquals(10, new Carta(Carta.JOTA, 0).devPuntos());
		assertEquals(7, new Carta(Carta.SIETE, 0).devPuntos());
		// The as ranks above the rey (13) when ordering.
		assertEquals(14, new Carta(Carta.AS, 0).devOrden());
		assertEquals("Reina de picas", new Carta(Carta.REINA, Carta.PICAS).toString());
	}

	@Test
	void elRoboDeContraEsParaElPrimeroEnTurnoYSoloUnaVez() {
		// Four players whose Servidor fields are all replaced, so nothing is left over from
		// earlier tests.
		Inicio.nJug = 4;
		Servidor.hiloJug = new HiloJugador[4];
		Servidor.listaInv = new ArrayList<HiloInvitado>();
		Servidor.tuMano = new ConjuntoCartas[]{new ConjuntoCartas(), new ConjuntoCartas(), new ConjuntoCartas(), new ConjuntoCartas()};
		new Mazo();
		Carta arriba = new Carta(Carta.CINCO, 1), debajo = new Carta(Carta.OCHO, 2);
		Servidor.pozo1 = arriba;
		Servidor.pozo2 = debajo;
		Servidor.turno = 2;
		// pozo1 is the top of the discard and pozo2 the card under it; players 1 and 3 ask to
		// steal.
		Servidor.quiereContra = new boolean[]{false, true, false, true};

		Servidor.robableContra = false;
		Servidor.comprobarRobarDeContra();
		// While robableContra is false, nobody gets anything.
		assertEquals(0, Servidor.tuMano[3].nCartas);

		Servidor.robableContra = true;
		Servidor.comprobarRobarDeContra();
		assertEquals(0, Servidor.tuMano[1].nCartas);
		// The search starts at the player in turn: with turno 2, player 2 did not ask, so 3 comes
		// before 1. Player 3 gets two cards, the discard at index 1, and the card under it moves
		// up to the top.
		assertEquals(2, Servidor.tuMano[3].nCartas);
		assertEquals(arriba, Servidor.tuMano[3].cartas[1]);
		assertSame(debajo, Servidor.pozo1);
		assertNull(Servidor.pozo2);
		// The losing request and the flag are cleared too, so a second call steals nothing.
		assertFalse(Servidor.quiereContra[1] || Servidor.robableContra);

		Servidor.quiereContra[0] = Servidor.quiereContra[1] = true;
		Servidor.robableContra = true;
		Servidor.turno = 1;
		Servidor.comprobarRobarDeContra();
		// With turno 1, player 1 is in turn and beats player 0.
		assertEquals(2, Servidor.tuMano[1].nCartas);
		assertEquals(0, Servidor.tuMano[0].nCartas);
	}

	@Test
	void elEstadoDeLaMesaDaDosCifrasPorJugador() {
		Inicio.nJug = 4;
		Servidor.tuMano = new ConjuntoCartas[4];
		int[] cartas = {15, 5, 0, -1};
		for(int i = 0; i < 4; i++) {
			Servidor.tuMano[i] = new ConjuntoCartas();
			Servidor.tuMano[i].nCartas = cartas[i];
		}
		// Two digits per player: 15 → "15", 5 → "05", 0 → "00", and -1 also → "00".
		assertEquals("15050000", Servidor.estadoMesa());
	}
}
