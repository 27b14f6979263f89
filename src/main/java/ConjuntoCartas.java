/**
 * A growable array of cards that serves as a hand or pile. Storage grows by one slot per insert
 * into a full array. insertarIni adds after the last card and insertarFin pushes the others right
 * to put the card at index 0. Removal shifts later cards left. moverIni and moverFin empty one set
 * into another.
 */
class ConjuntoCartas{
	/**
	 * max always equals cartas.length; only slots below nCartas hold live cards.
	 */
	int max=0;	Carta[]cartas;	int nCartas=0;
	/*
	 * Constructor
	 */
	ConjuntoCartas(){
		cartas=new Carta[max];
	}
	/*
	 * Funciones internas.
	 */
	void insertarIni(Carta c){
		if(nCartas==max){
			Carta[] temp=new Carta[++max];
			System.arraycopy(cartas,0,temp,0,nCartas);
			cartas=temp;
		}
		cartas[nCartas]=c;
		nCartas++;
	}
	void insertarMed(Carta c,int pos){}
	void insertarFin(Carta c){
		if(nCartas==max){
			Carta[] temp=new Carta[++max];
			System.arraycopy(cartas,0,temp,0,nCartas);
			cartas=temp;
		}
		// Shifting from the end keeps every card, e.g. [A,B] plus C gives [C,A,B].
		for(int i=0;i<nCartas;i++)
			cartas[nCartas-i]=cartas[nCartas-i-1];
		cartas[0]=c;
		nCartas++;
	}
	/**
	 * Removes the last matching card. If nothing matches, every card stays and so does nCartas.
	 */
	void extraer(Carta c){
		int indice=nCartas;
		for(int i=nCartas-1;i>=0;i--){
			// equals compares only valor and palo, so any card with the same value and suit
			// matches.
			if(c.equals(cartas[i])){
				indice=i;
				break;
			}
		}
		for(int i=indice;i<nCartas-1;i++){
			cartas[i]=cartas[i+1];
		}
		if(indice<nCartas) nCartas--;
	}
	/**
	 * indice must be below nCartas.
	 */
	synchronized Carta extraer(int indice){
		Carta c=cartas[indice];
		for(int i=indice;i<nCartas-1;i++)
			cartas[i]=cartas[i+1];
		if(esVacio()) try{finalize();}catch(Throwable e){}
		nCartas--;
		return c;
	}
	static void moverIni(ConjuntoCartas c1,ConjuntoCartas c2){
		// Each pass puts c1's next card from the back in front, e.g. c1=[A,B], c2=[X] gives
		// [A,B,X].
		for(int i=0;i<c1.nCartas;i++){
			c2.insertarFin(new Carta(0,0));
			c2.cartas[0]=c1.cartas[c1.nCartas-1-i];
		}
		// The count is saved first because each extraer(0) lowers nCartas.
		int temp=c1.nCartas;
		for(int i=0;i<temp;i++)
			c1.extraer(0);
	}
	static void moverMed(ConjuntoCartas c1,ConjuntoCartas c2,int pos){}
	static void moverFin(ConjuntoCartas c1,ConjuntoCartas c2){
		int temp=c1.nCartas;
		for(int i=0;i<temp;i++){
			// Appends in c1's order, e.g. c1=[A,B], c2=[X] gives [X,A,B].
			c2.insertarIni(c1.cartas[0]);
			c1.extraer(0);
		}
	}
	boolean pertenece(Carta c){
		for(int i=0;i<nCartas;i++)
			if(c.equals(cartas[i])) return true;
		return false;
	}
	boolean esVacio(){
		return(nCartas==0);// Si el numero es 0 "true"
	}
	/*
	 * Visualizar.
	 */
	void verConjunto(){
		for(int i=0;i<nCartas;i++){
			System.out.print(cartas[i].toString());
			System.out.print(" ("+cartas[i].devPuntos()+")");
			if(i<nCartas-1)System.out.print(", ");
			else System.out.println(".");
		}
		if(esVacio()) //"Conjunto vacío."
			System.out.println("Conjunto vacío.");
	}
	/*
	 * toString, para escribir.
	 */
	@Override
	public String toString(){
		String c="";
		for(int i=0;i<nCartas;i++){
			c=c+cartas[i].toString();
			if(i<nCartas-1)c=c+", ";
			else c=c+".";
		}
		if(esVacio()) //"Conjunto vacío."
			c=f.i18n("mConjuntoVacio");
		return c;
	}
	/*
	 * Contar.
	 */
	int contar(){
		int total=0;
		for(int i=0;i<nCartas;i++)
			total+=cartas[i].devPuntos();
		return total;
	}
}
