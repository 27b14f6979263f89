class Carta{
	static final int
	CORAZONES=0,DIAMANTES=1,PICAS=2,TRÉBOLES=3,// Palos correspondientes a cada número.
	JOKER=0,AS=1,DOS=2,TRES=3,CUATRO=4,CINCO=5,SEIS=6,SIETE=7,OCHO=8,
	NUEVE=9,DIEZ=10,JOTA=11,REINA=12,REY=13;// nombres de las cartas.
	static final String[] nombresPalos={"pCOR","pDIA","pPIC","pTRE"},
	nombresValores={"pJoker","pAs","p2","p3","p4","p5","p6","p7","p8","p9","p10","pJota","pReina","pRey"};
	int valor,palo;
	boolean sinValidar;
	/*
	 * Constructor
	 */
	Carta(int valor,int palo){
		this.palo=palo;
		this.valor=valor;
		sinValidar=false;
	}
	/*
	 * Devolver valor.
	 */
	final int devValor(){ // Devuelve el número de la carta (JOKER=0, AS=1, JOTA=11, REINA=12, REY=13).
		return valor;
	}
	final int devPalo(){ // Devuelve el palo (corazones,diamantes,picas,tréboles)
		return palo;
	}
	final int devPuntos(){
		switch(valor){
			// Scoring values: a joker is worth 50, an ace 20, face cards 10 and the rest their own
			// number.
			case JOKER:return 50;
			case AS:return 20;
			case JOTA:
			case REINA:
			case REY:return 10;
			default:return valor;
		}
	}
	/**
	 * Sort rank puts the ace above the king (14) and the joker above everything (15).
	 */
	final int devOrden(){
		switch(valor){
			case JOKER:return 15;
			case AS:return 14;
			default:return valor;
		}
	}
	/*
	 * Devolver nombres
	 */
	final String devNombrePalo(){
		return valor==JOKER?null:f.i18n(nombresPalos[palo]);
	}
	final String devNombreValor(){
		return f.i18n(nombresValores[valor]);
	}
	/*
	 * toString, para escribir.
	 */
	@Override
	public String toString(){
		if(valor==JOKER) return f.i18n(nombresValores[valor]);
		// In German the suit goes first, joined to the value by a hyphen. Other languages put the
		// value, then the word for "of", then the suit.
		if(Inicio.idioma.equals("de")){ // Alemán al revés
			StringBuilder buf=new StringBuilder(devNombrePalo());
			buf.append("-").append(devNombreValor());
			return buf.toString();
		}
		// Resto de idiomas
		StringBuilder buf=new StringBuilder(devNombreValor());
		buf.append(" ").append(f.i18n("pDe")).append(" ").append(devNombrePalo());
		return buf.toString();
	}
	/*
	 * equals, para comparar.
	 */
	@Override
	public boolean equals(Object obj){
		if(obj instanceof Carta){
			Carta c=(Carta)obj;
			return(c.valor==valor)&&(c.palo==palo);
		}
		return false;
	}
	/**
	 * hashCode, necesario para Comparar igual.
	 */
	@Override
	public int hashCode(){
		int hash=7;
		hash=31*hash+valor;
		hash=31*hash+palo;
		return hash;
	}
	/**
	 * Codificar una carta para su traspaso.
	 * return valor+palo*20+10, o 99 si no hay carta.
	 **/
	static int code(Carta c){
		return(c!=null)?c.valor+c.palo*20+10:99;
	}
	/**
	 * The reverse of code: 62 gives palo (62-10)/20=2 and valor (62-10)%20=12.
	 */
	static Carta deCode(int i){
		if(i==99) return null;
		Carta c=new Carta(0,0);
		c.palo=(i-10)/20;
		c.valor=(i-10)%20;
		return c;
	}	
}
