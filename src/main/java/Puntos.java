/*
 * Draws the score table: one row for each of the seven hands, one column per player, and time and
 * rounds columns on the right. The constructor derives every column position from Inicio.nJug.
 * paint splits each non-empty puntos entry into time, rounds and two values per player. At low
 * resolution the panel is 48 pixels high and the rows start near the current hand.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JApplet;

class Puntos extends JApplet{
	static final int ancho=450;
	static int alto=135;
	Dimension size=new Dimension(0,0);
	static String[] puntos;
	private static String temp;
	private static int aux1,aux2,inicioX;
	private static int[] posX=new int[4];	// 1-Mano, 2-Total jugador (nombre de jugador), 3-Tiempo, 4-Rondas
	private static int separX,separPuntos;
	private static final int posY=30, separY=14;
	private static final int margenX=17;
	private static int margenY=17;
	
	public Puntos(){
		if(Interfaz.bajaRes){
			alto=48;
			margenY=0;
		}
		this.getContentPane().setBackground(Interfaz.CLARO);
		puntos=new String[7];
		for(int i=0;i<7;i++) puntos[i]="";
		// Fewer players get wider columns and a later left edge. With 4 players, separX is 70,
		// inicioX is 0, posX[0] is 28 and posX[1] is 90. The player columns end at 90-35+280=335,
		// and the time and rounds columns sit a quarter and three quarters of the way from 335 to
		// 432, at 359 and 407.
		separX=70+10*(4-Inicio.nJug);
		separPuntos=30+5*(4-Inicio.nJug);
		inicioX=30*(4-Inicio.nJug);
		posX[0]=inicioX+28;
		posX[1]=posX[0]+27+separX/2;
		posX[2]=(432+3*(posX[1]-separX/2+separX*Inicio.nJug))/4;
		posX[3]=(432*3+(posX[1]-separX/2+separX*Inicio.nJug))/4;
	}

	@Override
	public void paint(Graphics g){
		g.setColor(Interfaz.CLARO);
		g.fillRect(0,0,ancho,450);
		g.setColor(Interfaz.BURDEOS);
		g.drawLine(inicioX,0,433,0);
		g.drawLine(inicioX,alto-margenY,433,alto-margenY);
		g.drawLine(inicioX,0,inicioX,alto-margenY);
		g.drawLine(433,0,433,alto-margenY);
		g.setColor(Interfaz.GRIS);
		// i starts at -1 to draw the left edge of the first player column, so with 4 players the
		// lines fall at 55, 125, 195, 265 and 335.
		for(int i=-1;i<Inicio.nJug;i++){
			g.drawLine(posX[1]+separX/2+separX*i,4,posX[1]+separX/2+separX*i,alto-margenY-4);
		}
		g.drawLine((432+(posX[1]-separX/2+separX*Inicio.nJug))/2,4,(432+(posX[1]-separX/2+separX*Inicio.nJug))/2,alto-margenY-4);
		g.drawLine(inicioX+4,16,429,16);
		g.setColor(Interfaz.OSCURO);
		g.setFont(new Font("Arial",Font.ITALIC,12));
		drawCenteredString(f.i18n("pMano"),posX[0],13,g);
		g.setFont(new Font("Arial",Font.BOLD,12));
		for(int i=0;i<Inicio.nJug;i++){
			drawCenteredString(Conti.nombre[i],posX[1]+i*separX,13,g);
		}
		g.setFont(new Font("Arial",Font.ITALIC,12));
		drawCenteredString(f.i18n("pTiempo"),posX[2],13,g);
		drawCenteredString(f.i18n("pRondas"),posX[3],13,g);
		int aux=0;	// En las resoluciones más bajas el tablero está un poco más "scrolleado" para agrandar el área de puntos.
		if(Interfaz.bajaRes){
			// For example, Conti.mano=3 starts the rows at hand 2, and values of 0 and 7 clamp to
			// 0 and 5.
			aux=Conti.mano-1;
			if(aux<0) aux=0;
			else if(aux==6) aux--;
		}
		for(int i=aux;i<7;i++){
			g.setFont(new Font("Arial",Font.BOLD,12));
			drawCenteredString(f.i18n(Conti.manos[i]),posX[0],posY+(i-aux)*separY,g);
			if(puntos[i].length()>0){
				temp=puntos[i];
				// Every token, the last one included, must be followed by a space, because the
				// scan for ' ' has no end check. There are 2+2*nJug tokens, so 10 with 4 players.
				for(int j=0;j<2+2*Inicio.nJug;j++){
					aux1=0;
					while(temp.charAt(aux1)!=' ') aux1++;
					switch(j){
						case 0:
							g.setFont(new Font("Arial",Font.ITALIC,12));
							drawCenteredString(temp.substring(0,aux1),posX[2],posY+(i-aux)*separY,g);
						break;
						case 1:
							drawCenteredString(temp.substring(0,aux1),posX[3],posY+(i-aux)*separY,g);
							g.setFont(new Font("Arial",Font.PLAIN,12));
						break;
						default:
							// Player j/2-1 has two values placed separPuntos/2 left and right of
							// its column centre, so j=2 and j=3 belong to player 0.
							if(j%2==0) aux2=posX[1]+(j/2-1)*separX-separPuntos/2;
							else aux2=posX[1]+(j/2-1)*separX+separPuntos/2;
							drawCenteredString(temp.substring(0,aux1),aux2,posY+(i-aux)*separY,g);
						break;
					}
					temp=temp.substring(aux1+1);
				}
			}
		}
	}

	public void update(Graphics g){
		paint(g);
	}

	public void drawCenteredString(String s, int center, int y, Graphics g) {
		FontMetrics fm = g.getFontMetrics();
		int x = center - fm.stringWidth(s) / 2;
		g.drawString(s, x, y);
	}

	public Dimension getMaximumSize(){
		size.width=ancho;
		size.height=alto;
		return size;
	}

	public Dimension getPreferredSize(){
		size.width=ancho;
		size.height=alto;
		return size;
	}

	public Dimension getMinimumSize(){
		size.width=ancho;
		size.height=alto;
		return size;
	}
}
