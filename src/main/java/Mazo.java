import java.util.NoSuchElementException;

/**
 * Clase Mazo. No se le pasan parametros y es la encargada de administrar
 * el mazo de cartas.
 */

class Mazo {

  /**
   * Deck state is static and shared, so the constructor overwrites any earlier deck.
   */
  static Carta cartas[];

  static int max; // indice de la ultima carta que queda en el mazo

  static final int nBarajas = 2;
  static final int nComodines = 3;

  /** Construye un mazo, rellenándolo, barajándolo y asignando el número máximo
   *  de cartas a devolver.
   */
  Mazo() {
    // Two decks of 55 cards give 110 slots.
    max = nBarajas*(tamañoBaraja());
    cartas = new Carta[max];

    rellenar(nBarajas);
    barajar();
  }
  //------------------------------------------------------------------------------
  // Funcion rellenar
  // Rellena la baraja de cartas con los valores y palos correspondientes.
  //------------------------------------------------------------------------------
  static void rellenar(int n) {

    // Regular cards go first. With n = 2 there are 104 of them at indices 0 to 103, each value and
    // suit twice in a row. Jokers (value 0, suit 4) fill 104 to 109, and max ends at 109, the top
    // card.
    max = 0;

    // 4 palos, 13 valores, n barajas

    for (int i = 0; i <= 3; i++)
      for (int j = 1; j <= 13; j++) {
        for (int k = n; --k >= 0;){
          cartas[max++] = new Carta(j, i);
        }
      }

    // Las cartas restantes son comodines
    for (int i=max; i<n*tamañoBaraja(); i++) {
      cartas[i] = new Carta(0, 4);
      max = i;
    }

  } // Fin funcion rellenar
  //------------------------------------------------------------------------------
  // Funcion barajar
  // Baraja las cartas rellenadas anteriormente.
  //------------------------------------------------------------------------------
  static void barajar() {
    // Fisher–Yates shuffle over indices max down to 0. Each card swaps with a random index at or
    // below its own.
    if (max>1) {
      // Puesto que estoy haciendo un ciclo, en
      // el primer index máximo no puedo usar <=, voy a tener
      // que guardar el valor index+1 y hacer el ciclo por tope
      // anterior mayor o igual a 0.
      for (int i=max+1; --i >= 0;) {
        int rnd = (int) (Math.random()*(i+1)); // randomiza desde 0..i
        Carta temporal = cartas[i];
        cartas[i] = cartas[rnd];
        cartas[rnd] = temporal;
      }
    }
  } // Fin funcion barajar
  //------------------------------------------------------------------------------
  // Funcion repartir
  // Saca una carta del principio (de la ultima posicion).
  //------------------------------------------------------------------------------
  static Carta repartir() throws NoSuchElementException {

    Carta c = mirar();
    // After the last card max is -1, so the next mirar refills the deck.
    max--;
    return c;

  // Fin funcion repartir
  }
  //------------------------------------------------------------------------------
  // Funcion mirar
  // Devuelve la primera carta; si el mazo esta vacio, lo rellena con una baraja
  // nueva y lo baraja antes.
  //------------------------------------------------------------------------------
  static Carta mirar() {
    // An empty deck is replaced by one fresh shuffled deck of 55 cards, leaving max at 54.
    try { return cartas[max]; }
      catch (IndexOutOfBoundsException e) {
        cartas = new Carta[tamañoBaraja()];
        rellenar(1);
        barajar();
    }
    return cartas[max];
  } // Fin funcion mirar
  //------------------------------------------------------------------------------
  static int devMax() {
    return max;
  }

  static int devBarajas() {
    return nBarajas;
  }

  static int tamañoBaraja() {
    // 4 suits × 13 values + 3 jokers = 55.
    return 4*13+nComodines;
  }
} // Fin clase Mazo
