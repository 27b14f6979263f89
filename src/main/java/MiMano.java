/*
 * Shows the player's hand as overlapping cards 12 pixels apart and lets mouse clicks pick cards
 * and move them. The selection state is static: tempI holds the picked positions in click order
 * and indice counts them, so paint numbers each picked card by its pick order. With cards picked,
 * a click left of the first card or well past the last moves them through tempC. When Conti.id is
 * 4 or more, a mode message replaces the hand and clicks change nothing.
 */
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JApplet;

class MiMano extends JApplet implements MouseListener{
	Carta carta;
	static final int maxMano= 40;
	static final int ancho=568;
	static int alto=96;
	Dimension size=new Dimension(0,0);
	/**
	 * indice is both the number of picked cards and the next free slot in tempI, which holds at
	 * most maxMano entries.
	 */
	static int indice,temp;
	static ConjuntoCartas miMano;
	static int [] tempI;
	static boolean [] tempB;
	static ConjuntoCartas tempC;
		MiMano(){
		if(Interfaz.bajaRes) alto=48;
		this.getContentPane().setBackground(Interfaz.CLARO);
		addMouseListener(this);
		inicializar();
	}

	static void inicializar(){
		indice=0;
		miMano=new ConjuntoCartas();
		tempI=new int[maxMano];
		tempB=new boolean[maxMano];
		tempC=new ConjuntoCartas();
		for(int j=0;j<maxMano;j++){
			tempB[j]=false;
		}
	}

	@Override
	public void paint(Graphics g){
		String st;
		g.setColor(Interfaz.CLARO);
		g.fillRect(0,0,ancho,alto);
		if(Conti.id<4){
			for(int j=0;j<miMano.nCartas;j++){
				Interfaz.dibujar(g,11+12*j,0,miMano.cartas[j]);
				for(int k=0;k<indice;k++){
					if(j==tempI[k]){
						Interfaz.dibujarSeleccionada(g,11+12*j,0);
						break;
					}
				}
			}
			g.setColor(Interfaz.BURDEOS);
			g.setFont(new Font("Arial",Font.BOLD,11));
			for(int j=0;j<indice;j++){
				// Labels from 10 upward have two digits, so they start 3 pixels further left.
				if(j<9) g.drawString((j+1)+"",14+12*tempI[j],alto*4/5);
				else g.drawString((j+1)+"",11+12*tempI[j],alto*4/5);
			}
		}else{
			g.setColor(Interfaz.GRISoscuro);
			g.setFont(new Font("Arial",Font.BOLD,24));
			if(Inicio.soloServ) st=f.i18n("pModoSoloServ");
			else st=f.i18n("pModoInv");
			g.drawString(st,225-g.getFontMetrics().stringWidth(st)/2,alto*3/5);
		}
		Mensajes.mensaje.requestFocus();
	}
	
	public void update(Graphics g){
		paint(g);
	}

	public void mouseReleased(MouseEvent evento){
		// Column xx maps to card xx-1. For example, x=40 gives xx=3, which is card 2. xx=0 is the
		// margin left of the first card.
		int xx=evento.getX()/12;
		evento.getY();
		// The five columns after the last card also hit that card. With 10 cards, x=150 gives
		// xx=12, which is clamped to 10. x=200 gives 16 and falls through to the move-to-end
		// branch.
		if(xx>miMano.nCartas && xx<miMano.nCartas+6) xx=miMano.nCartas;
		if(xx>0 && xx<=miMano.nCartas && Conti.id<4){
			temp=indice;
			for(int j=0;j<indice;j++){
				if(tempI[j]==xx-1){
					temp=j;
					break;
				}
			}
			// A new position is appended. A position that is already picked is removed, and the
			// later picks shift down and keep their order.
			if(temp==indice) tempI[indice++]=xx-1;
			else{
				for(int j=temp+1;j<indice;j++) tempI[j-1]=tempI[j];
				indice--;
			}
		}else if(xx==0 && indice!=0 && Conti.id<4){
			for(int j=0;j<indice;j++) tempC.insertarIni(miMano.cartas[tempI[j]]);
			// Sorting the positions in descending order lets each extraer remove its card without
			// shifting the positions still to be removed.
			for(int j=indice;j>1;j--){
				for(int k=1;k<j;k++){
					if(tempI[k-1]<tempI[k]){
						temp=tempI[k];
						tempI[k]=tempI[k-1];
						tempI[k-1]=temp;
					}
				}
			}
			for(int j=0;j<indice;j++) miMano.extraer(tempI[j]);
			miMano.moverIni(tempC,miMano);
			indice=0;
		}else if(indice!=0 && Conti.id<4){
			for(int j=0;j<indice;j++) tempC.insertarIni(miMano.cartas[tempI[j]]);
			for(int j=indice;j>1;j--){
				for(int k=1;k<j;k++){
					if(tempI[k-1]<tempI[k]){
						temp=tempI[k];
						tempI[k]=tempI[k-1];
						tempI[k-1]=temp;
					}
				}
			}
			for(int j=0;j<indice;j++) miMano.extraer(tempI[j]);
			miMano.moverFin(tempC,miMano);
			indice=0;
		}
		repaint();
	}
	
	public void mouseClicked(MouseEvent evento){
	}
	
	public void mousePressed(MouseEvent evento){
	}
	
	public void mouseEntered(MouseEvent evento){
	}
	
	public void mouseExited(MouseEvent evento){
	}
	
	public void destroy(){
		removeMouseListener(this);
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
