/**
 * Describes one listed game, which is compared and hashed by id alone. toString shows the no-game
 * text for id -1. Otherwise it shows the server name with its player count and whether it is full,
 * has one free seat, or how many seats are free.
 */
class Partida{
	int id,nJug,nCon;
	String servidor,IP,gKey;

	@Override
	public String toString(){
		if(id==-1) return f.i18n("iNoGame");
		StringBuilder buf=new StringBuilder(servidor);
		if(nJug==nCon) buf.append(" (").append(f.i18n("pDe")).append(" ").append(nJug).append(", ").append(f.i18n("iCompleta")).append(")");
		else if(nJug-nCon==1) buf.append(" (").append(f.i18n("pDe")).append(" ").append(nJug).append(", ").append(f.i18n("iUnoLibre")).append(")");
		else buf.append(" (").append(f.i18n("pDe")).append(" ").append(nJug).append(", ").append((nJug-nCon)).append(" ").append(f.i18n("iLibres")).append(")");
		// A star marks a game with a non-empty gKey that still has free seats.
		if(gKey!=null && !gKey.equals("")){
			if(nCon!=nJug) buf.append("*");
		}
		return buf.toString();
	}

	@Override
	public boolean equals(Object obj){
		if(obj instanceof Partida){
			Partida p=(Partida)obj;
			return p.id==id;
		}
		return false;
	}

	@Override
	public int hashCode(){
		int hash=7;
		hash=41*hash+this.id;
		return hash;
	}
}
