/*
 * Moves focus through a fixed array of components by position and wraps around at both ends. The
 * first, last and default components are taken straight from the ends of the array.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

/**
 * Política de foco que recorre los componentes en el orden del array y vuelve a empezar al final.
 */
class FocusTraversalOnArray extends FocusTraversalPolicy {

	private final Component[] componentes;

	FocusTraversalOnArray(Component[] componentes) {
		this.componentes = componentes;
	}

	private int indice(Component c) {
		for(int i = 0; i < componentes.length; i++)
			if(componentes[i] == c) return i;
		return -1;
	}

	public Component getComponentAfter(Container raiz, Component c) {
		// A component not in the array gets index -1, so the one after it is element 0. With 3
		// components, index 2 gives (2+1)%3 = 0. An empty array makes the modulo throw
		// ArithmeticException.
		return componentes[(indice(c) + 1) % componentes.length];
	}

	public Component getComponentBefore(Container raiz, Component c) {
		int i = indice(c);
		// Index 0, or an unknown component (-1), wraps to the last element; any other index i
		// gives i-1.
		return componentes[(i <= 0 ? componentes.length : i) - 1];
	}

	public Component getFirstComponent(Container raiz) {
		return componentes[0];
	}

	public Component getLastComponent(Container raiz) {
		return componentes[componentes.length - 1];
	}

	public Component getDefaultComponent(Container raiz) {
		return componentes[0];
	}
}
