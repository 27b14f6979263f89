/*
 * Paints a fixed 350×240 start panel: a green field with a burgundy frame, two logos and the
 * program version in light text. run only calls repaint, so handing the panel to a thread just
 * schedules one redraw. The three size getters all report the same fixed size through one shared
 * Dimension.
 */
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JApplet;

class MesaInicio extends JApplet implements Runnable{
	static final int ancho=350, alto=240;
	Dimension size=new Dimension(0,0);
	MesaInicio(){
		this.getContentPane().setLayout(new FlowLayout(FlowLayout.CENTER,40,160));
		this.setFont(new Font("Arial",Font.BOLD,20));
		this.getContentPane().setBackground(Interfaz.CLARO);
	}

	@Override
	public void run(){
		repaint();
	}

	@Override
	public void paint(Graphics g){
		g.setColor(Interfaz.VERDE);
		g.fillRect(0,0,ancho,alto);
		g.setColor(Interfaz.BURDEOS);
		// Two rectangles one pixel apart make a frame two pixels thick.
		g.drawRect(10,10,ancho-20,alto-20);
		g.drawRect(11,11,ancho-22,alto-22);
		g.drawImage(Interfaz.logoInicio,145,20,null);
		g.drawImage(Interfaz.logo,0,90,null);
		g.setColor(Interfaz.CLARO);
		g.setFont(new Font("Arial",Font.BOLD,14));
		g.drawString("Versi\u00f3n " + Conti.version, 20, 160);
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
