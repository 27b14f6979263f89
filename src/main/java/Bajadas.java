import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JApplet;

class Bajadas
extends JApplet
implements
MouseListener,Runnable{
	@Override
	public void run() {
		repaint();
	}
	Carta carta,temp;
	static final int max=45;
	private final static int inicioX=12;
	private static int inicioY,desfase;
	
	static Carta[][] bajadas;
	static boolean[] bajado;
	static boolean[][] fijas;
	static int[] puntos;
	final static int ancho=568;
	static int alto=585,
	id,// Número da id a la que pertenecen las bajadas que se están tratando
	idPrevio;// id de la carta anterior con la que se trabaja
	static boolean mostrarMano=false,seleccionada=false;
	static int indice,indicePrevio;
	private static boolean huecoLibre;
	private static java.lang.String aux="";
	Dimension size=new Dimension(0,0);
	/*
	 * Constructores
	 */
	Bajadas(){
		// The arrays are sized by Inicio.nJug when the applet is built. If the player count
		// changes later, the arrays stay the old size until a new instance replaces them.
		bajadas=new Carta[Inicio.nJug][max];
		bajado=new boolean[Inicio.nJug];
		fijas=new boolean[Inicio.nJug][max];
		puntos=new int[Inicio.nJug];
		inicializar();
		addMouseListener(this);
		this.getContentPane().setBackground(Interfaz.CLARO);
	}
	static void inicializar(){
		if(Interfaz.bajaRes) alto=500;
		for(int i=0;i<Inicio.nJug;i++){
			for(int j=0;j<max;j++){
				bajadas[i][j]=null;
				fijas[i][j]=false;
			}
			bajado[i]=false;
		}
		idPrevio=-1;// Ninguna
		mostrarMano=false;
		if(Interfaz.bajaRes)
			switch(Inicio.nJug){
				// Each row is 95 pixels tall. desfase is the distance from one row's top to the
				// next, and more players means rows start higher and sit closer together.
				case 2://inicioY=120 inicioX=12 separacion=184
					inicioY=120;
					desfase=184;
					break;
				case 3://inicioY=70 inicioX=12 separacion=142
					inicioY=70;
					desfase=142;
					break;
				case 4://inicioY=25 inicioX=12 separacion=125
					inicioY=25;
					desfase=125;
					break;
		}
		else
			switch(Inicio.nJug){
			case 2://inicioY=160  inicioX=12 separacion=189
				inicioY=160;
				desfase=189;
				break;
			case 3://inicioY=88	inicioX=12	separacion=166
				inicioY=88;
				desfase=166;
				break;
			case 4://inicioY=45	inicioX=12	separacion=135
				inicioY=45;
				desfase=135;
				break;
		}
	}
	/*
	 * Paint
	 */
	@Override
	public void paint(Graphics g){
		// Fondo
		g.setColor(Interfaz.CLARO);
		g.fillRect(0,0,ancho,alto);
		if(Interfaz.bajaRes) g.drawImage(Interfaz.logoBajadas,34,0,null);
		else g.drawImage(Interfaz.logoBajadas,34,50,null);
		g.setColor(Interfaz.GRIS);
		// Mesa
		for(int i=0;i<Inicio.nJug;i++){
			g.drawRect(inicioX,inicioY+desfase*i,539,95);
			for(int j=0;j<max;j++)
				if(bajadas[i][j]!=null){
				Interfaz.dibujar(g,inicioX+12*j,inicioY+desfase*i,bajadas[i][j]);
				try{
					if(bajadas[i][j].sinValidar)
						Interfaz.dibujarPisada(g,inicioX+12*j,inicioY+desfase*i);
				}catch(java.lang.NullPointerException e){}
			}
		}
		g.setFont(new Font("Arial",Font.BOLD ,12));
		for(int i=0;i<Inicio.nJug;i++){
			// Hand totals are shown only between hands, after mostrarMano is set. The first branch
			// covers a player with no cards left in hand.
			if(!Conti.enJuego&&Conti.mano!=-1&&mostrarMano&&(Conti.id!=5||HiloConti.invIniciado)){// Si está finalizada la mano
				if(Conti.mano>=0)
					if(Mesa.nActual[i]==0)
						if(i==Conti.id){
							// -10 points is taken as the sign of a finish with all ten cards, and
							// gets its own message.
							if(puntos[i]==-10){
								g.setColor(Interfaz.CLARO);
								// "¡Has ganado los diez huesos! -10 puntos."
								aux=f.i18n("mHasGanado10")+", "+puntos[i]+" "+f.i18n("mPuntos")+".";
								// Each label is drawn twice, the first one a pixel lower right in
								// the background colour, which gives a shadow under the coloured
								// text.
								g.drawString(aux,inicioX+21,inicioY-5+desfase*i+60+1);
								g.setColor(Interfaz.VERDE);
								g.drawString(aux,inicioX+20,inicioY-5+desfase*i+60);
							}else{
								g.setColor(Interfaz.CLARO);
								//"¡Has ganado! 0 hueso. (-X puntos)."
								aux=f.i18n("mHasGanado0")+". ("+puntos[i]+" "+f.i18n("mPuntos")+").";
								g.drawString(aux,inicioX+21,inicioY-5+desfase*i+60+1);
								g.setColor(Interfaz.VERDE);
								g.drawString(aux,inicioX+20,inicioY-5+desfase*i+60);
							}
						}else{
							if(puntos[i]==-10){
								g.setColor(Interfaz.CLARO);
								//"... ha ganado los diez huesos! -10 puntos."
								aux=Conti.nombre[i]+" "+f.i18n("mHaGanado10")+", "+puntos[i]+" "+f.i18n("mPuntos")+".";
								g.drawString(aux,inicioX+21,inicioY-5+desfase*i+60+1);
								g.setColor(Interfaz.VERDE);
								g.drawString(aux,inicioX+20,inicioY-5+desfase*i+60);
							}else{
								g.setColor(Interfaz.CLARO);
								//"... ha ganado. 0 hueso. (-X puntos)."
								aux=Conti.nombre[i]+" "+f.i18n("mHaGanado0")+". ("+puntos[i]+" "+f.i18n("mPuntos")+").";
								g.drawString(aux,inicioX+21,inicioY-5+desfase*i+60+1);
								g.setColor(Interfaz.VERDE);
								g.drawString(aux,inicioX+20,inicioY-5+desfase*i+60);
							}
						}
					else if(i==Conti.id){// Si sois vosotros	// "Cartas en tu mano"
						g.setColor(Interfaz.CLARO);
						aux=f.i18n("mCartasEnTuMano")+" ("+Mesa.nActual[i]+" "+f.i18n("mEnTotal")+", "+puntos[i]+" "+f.i18n("mPuntos")+"):";
						g.drawString(aux,inicioX+1,inicioY-5+desfase*i+1);
						g.setColor(Interfaz.BURDEOS);
						g.drawString(aux,inicioX,inicioY-5+desfase*i);
					}else{
						g.setColor(Interfaz.CLARO);
						// "Cartas en mano de ... "
						aux=f.i18n("mCartasEnManoDe")+" "+Conti.nombre[i]+" ("+Mesa.nActual[i]+" "+f.i18n("mEnTotal")+", "+puntos[i]+" "+f.i18n("mPuntos")+"):";
						g.drawString(aux,inicioX+1,inicioY-5+desfase*i+1);
						g.setColor(Interfaz.BURDEOS);
						g.drawString(aux,inicioX,inicioY-5+desfase*i);
					}
			}else{
				if(i==Conti.id){ // "Tus bajadas:"
					g.setColor(Interfaz.CLARO);
					g.drawString(f.i18n("mTusBajadas")+":",inicioX+1,inicioY-5+desfase*i+1);
					g.setColor(Interfaz.OSCURO);
					g.drawString(f.i18n("mTusBajadas")+":",inicioX,inicioY-5+desfase*i);
				}else{ // "Bajadas por ... : "
					g.setColor(Interfaz.CLARO);
					g.drawString(f.i18n("mBajadasPor")+" "+Conti.nombre[i]+":",inicioX+1,inicioY-5+desfase*i+1);
					g.setColor(Interfaz.OSCURO);
					g.drawString(f.i18n("mBajadasPor")+" "+Conti.nombre[i]+":",inicioX,inicioY-5+desfase*i);
				}
			}
		}
		if(seleccionada){
			g.setColor(Interfaz.BURDEOS);
			g.drawString("x",15+12*indicePrevio,inicioY+desfase*idPrevio+64); // en la carta seleccionada
		}
		g.setColor(Interfaz.CLARO);
		// Paints over the right 16 pixels of the panel in the background colour.
		g.fillRect(ancho-16,0,16,alto);
	}
	@Override
	public void update(Graphics g){
		paint(g);
	}
	/*
	 * Eventos
	 */
	@Override
	public void mouseClicked(MouseEvent evento){}
	@Override
	public void mouseEntered(MouseEvent evento){}
	@Override
	public void mouseExited(MouseEvent evento){}
	@Override
	public void mousePressed(MouseEvent evento){}
	@Override
	public void mouseReleased(MouseEvent evento){
		int xx=evento.getX(),
		yy=evento.getY();	
		// Picks the player row under the cursor: row n spans inicioY+n*desfase to 96 pixels below
		// it, a pixel more than the 95-pixel frame. A click between rows or below the last one
		// sets id=4, which the next test rejects.
		if(yy<=inicioY+Interfaz.altoCarta&&yy>=inicioY) id=0;
		else if(yy<=inicioY+Interfaz.altoCarta+desfase&&yy>=inicioY+desfase) id=1;
		else if(yy<=inicioY+Interfaz.altoCarta+2*desfase&&yy>=inicioY+2*desfase) id=2;
		else if(yy<=inicioY+Interfaz.altoCarta+3*desfase&&yy>=inicioY+3*desfase) id=3;
		else id=4;
		if(id<Inicio.nJug&&Conti.id<4){
			// Each slot is 12 pixels wide, starting at inicioX=12, so x=12..23 gives slot 0 and
			// x=47 gives slot 2. A click left of the frame gives -1 and is ignored further down.
			indice=xx/12-1;
			// Descartar condiciones para realizar operaciones.
			if(Conti.id!=Mesa.turnoActual&&Conti.enJuego){// "No te toca Bajadas"
				Mensajes.mostrar(	f.i18n("mNoTeTocaBajadas")+".");
				f.sonidoError();
			}else if(!Conti.tocaSoltar&&Conti.enJuego){// "Roba primero, después"
				Mensajes.mostrar(	f.i18n("mRobaPrimeroBajadas")+".");
				f.sonidoError();
			// "Espera a que validen"
			}else if(Conti.validando&&Conti.enJuego){
				Mensajes.mostrar(f.i18n("mEsperaValiden")+".");
				f.sonidoError();
			}else if((indice<0||indice>=max)&&Conti.enJuego){
				// Fuera de los huecos de las bajadas: no se hace nada.
			}else if(Conti.enJuego&&Mesa.mostrarLogo){ // "Espera a que el juego se detenga"
				Mensajes.mostrar(f.i18n("mJuegoDet")+"."+f.i18n("iEspera")+".");
				f.sonidoError();
			}else if(!Conti.enJuego){
				// Conti.mano above 6 is taken to mean the whole game is over.
				if(Conti.mano>6){
					// "La partida se ha terminado"
					Mensajes.mostrar(f.i18n("mPartidaTerm")+".");
				}else if(mostrarMano){
					// "Espera a que comience la siguiente mano"
					Mensajes.mostrar(f.i18n("mEsperaSigMano")+".");
				}else{
					// "Espera a que se reparta"
					Mensajes.mostrar(f.i18n("mEsperaRepartir")+".");
				}
				f.sonidoError();
			}else
			if(Conti.enJuego){// Se puede trabajar.
				// MiMano.indice counts the cards picked in the hand. With 0 the click selects or
				// moves a card already on the table, with 1 it places one card, and with more it
				// places a run of them.
				if(MiMano.indice==0){ // Trabajando DENTRO de las Bajadas.
					if(bajado[Conti.id]||id==Conti.id||bajadas[id][indice]==null){
						if(!bajado[id]&&id!=Conti.id&&seleccionada){ // "No puedes mover ... no ha bajado"
							Mensajes.mostrar(f.i18n("mNoMover")+". "+Conti.nombre[id]+" "+f.i18n("mNoBajado")+".");
							f.sonidoError();
						}else if(bajadas[id][indice]!=null){
							// Seleccionar carta (diferente a la anterior)
							if(id!=idPrevio||indice!=indicePrevio){
								carta=bajadas[id][indice];
								seleccionada=true;
								idPrevio=id;
								indicePrevio=indice;
							}else{ /* Seleccionar la misma carta -> deseleccionar*/
								seleccionada=false;
								idPrevio=-1;
							}
							Interfaz.repintarBajadas();
						}else
							// Mover Desde (idPrevio,pos.Previa) a (id,indice)
							if(seleccionada&&(id!=idPrevio&&(fijas[idPrevio][indicePrevio]||!bajado[Conti.id]||!bajado[id]))){
								// "No puedes mover ... ya ha sido validada"
								if(fijas[idPrevio][indicePrevio]){// Seleccionar carta validada
									Mensajes.mostrar(	f.i18n("mNoMoverYaValidada")+".");
									f.sonidoError();
								}else if(!bajado[Conti.id]){//	Seleccionar NUESTRA carta NO bajada
									// "No puedes mover... aún no has bajado"
									Mensajes.mostrar(	f.i18n("mNoMoverNoBajado")+".");
									f.sonidoError();
								// "No puedes mover ... no ha bajado"
								}else if(!bajado[id]){//	Mover DESTINO NO bajada
									Mensajes.mostrar(f.i18n("mNoMover")+". "+Conti.nombre[id]+" "+f.i18n("mNoBajado")+".");
									f.sonidoError();
								}else{
									Mensajes.mostrar(	f.i18n("mNoMoverYaValidada")+".");
									f.sonidoError();
								}
							}else if(seleccionada){/* codificarMover (código+idDestino+indDestino+idInicio+indInicio) */
								// The message carries the card code, then the destination row and
								// slot, then the source row and slot. Slots go out with 45 added
								// so each takes two digits: slot 0 is sent as 45 and slot 44 as
								// 89.
								f.enviarContiOut("MOVER "+Carta.code(carta)+id+""+(indice+45)+""+idPrevio+""+(indicePrevio+45));
								seleccionada=false;
								idPrevio=-1;
								// Selection is cleared before any reply arrives, so the next click
								// always starts a new selection.
								Conti.sinValidar=true;
							}
					}else{
						// "No puedes mover... aún no has bajado"
						Mensajes.mostrar(	f.i18n("mNoMoverNoBajado")+".");
						f.sonidoError();
						seleccionada=false;
						idPrevio=-1;
					}
				}else
				if(MiMano.indice==1){
					seleccionada=false;
					idPrevio=-1;
					if(bajado[Conti.id]||id==Conti.id){
						if(bajado[id]||id==Conti.id){
							if(bajadas[id][indice]==null){/* codificarBajar (idDestino+código+indDestino)*/
								// extraer takes the card out of the hand here, before the message
								// is built, so the hand is already one card shorter when the
								// command goes out.
								f.enviarContiOut("BAJAR "+id+""+Carta.code(MiMano.miMano.extraer(MiMano.tempI[0]))+""+(indice+45));
								MiMano.indice=0;
								Conti.sinValidar=true;
								Interfaz.repintarMano();
							}else
								// Si es un comodín, se mueve al primer hueco libre y la carta se baja en su lugar.
							if(bajadas[id][indice].valor==Carta.JOKER){
								// codificarIntercambiar (id+código+indDos, id+código+indUno)
								indicePrevio=max;
								for(int i=indice+1;i<max;i++)
									if(bajadas[id][i]==null){
										indicePrevio=i;
										break;
									}
								if(indicePrevio==max)
									for(int i=indice-1;i>=0;i--)
										if(bajadas[id][i]==null){
											indicePrevio=i;
											break;
										}
								// The joker must move out before the new card is placed in its
								// slot, so the MOVER is sent ahead of the BAJAR.
								f.enviarContiOut("MOVER "+Carta.code(bajadas[id][indice])+id+""+(indicePrevio+45)+""+id+""+(indice+45));
								f.enviarContiOut("BAJAR "+id+""+Carta.code(MiMano.miMano.extraer(MiMano.tempI[0]))+""+(indice+45));
								MiMano.indice=0;
								Conti.sinValidar=true;
								Interfaz.repintarMano();
							}else{// Si no hay sitio.
								Mensajes.mostrar(	f.i18n("mEspacioLibreUno")+".");
								f.sonidoError();
							}
						}else{
							Mensajes.mostrar(	f.i18n("mNoBajar")+". "+Conti.nombre[id]+" "+f.i18n("mNoBajado")+".");
							f.sonidoError();
						}
					}else{
						// "Bajalas en tu sitio... NO en otros"
						Mensajes.mostrar(	f.i18n("mBajaEnTuSitio")+".");
						f.sonidoError();
					}
				}else{
					seleccionada=false;
					idPrevio=-1;
					// Si es nuestro id "generico" mismo o ya ha bajado.
					if(bajado[Conti.id]||id==Conti.id){
						// Si ha bajado o es nuestro id especifico.
						if(bajado[id]||id==Conti.id){
							// ¿Hay espacio libre?
							huecoLibre=true;
							// The run needs MiMano.indice free slots starting at indice. For
							// example, 3 cards dropped at slot 43 need slots 43, 44 and 45, which
							// passes max=45, so it is refused.
							if(indice+MiMano.indice>max) huecoLibre=false;
							else for(int i=0;i<MiMano.indice;i++)
								if(bajadas[id][indice+i]!=null) huecoLibre=false;
							// En caso de que sí haya sitio.
							if(huecoLibre){
								//codificarBajar (idDestino+código+indDestino+código+indDestino+código+indDestino+...)
								aux=""+id;
								for(int i=0;i<MiMano.indice;i++)
									aux=aux+Carta.code(MiMano.miMano.cartas[MiMano.tempI[i]])+""+(indice+i+45);
								f.enviarContiOut("BAJAR "+aux);
								// Ordenación por JMetodo Burbuja (descendiente)
								for(int j=MiMano.indice;j>1;j--)
									for(int i=1;i<j;i++)
										if(MiMano.tempI[i-1]<MiMano.tempI[i]){
											MiMano.temp=MiMano.tempI[i];
											MiMano.tempI[i]=MiMano.tempI[i-1];
											MiMano.tempI[i-1]=MiMano.temp;
										}
								for(int i=0;i<MiMano.indice;i++) // Extraer ordenadas descendentemente.
									temp=MiMano.miMano.extraer(MiMano.tempI[i]);
								Conti.sinValidar=true;
								MiMano.indice=0;
								Interfaz.repintarMano();
							}else{
								Mensajes.mostrar(	f.i18n("mEspacioLibreMas")+".");
								f.sonidoError();
							}
						}else{
							Mensajes.mostrar(	f.i18n("mNoBajar")+". "+Conti.nombre[id]+" "+f.i18n("mNoBajado")+".");
							f.sonidoError();
						}
					}else{
						// "Bajalas en tu sitio... NO en otros"
						Mensajes.mostrar(	f.i18n("mBajaEnTuSitio")+".");
						f.sonidoError();
					}
				}
			}// Fin if juego enJuego
		}
	}// Fin mouseReleased
	@Override
	public void destroy(){
		removeMouseListener(this);
	}
	@Override
	public Dimension getMaximumSize(){
		size.width=ancho;
		size.height=alto;
		return size;
	}
	@Override
	public Dimension getPreferredSize(){
		size.width=ancho;
		size.height=alto;
		return size;
	}
	@Override
	public Dimension getMinimumSize(){
		size.width=ancho;
		size.height=alto;
		return size;
	}	
}// fin Bajadas.
