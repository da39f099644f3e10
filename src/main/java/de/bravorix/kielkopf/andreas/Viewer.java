package de.bravorix.kielkopf.andreas;

import de.bravorix.kielkopf.andreas.player.Player;
import de.bravorix.kielkopf.andreas.view.Display;

import javax.swing.JFrame;

/**
 * 
 * <p>
 * Hauptklasse des Viewers 
 * </p>
 * 
 * Der Viewer zeigt das Display in einem Fenster an.  
 */
public class Viewer  extends JFrame {
	
	private static final long serialVersionUID = 1701611463628548682L;
	
	/**
	 * Puts one Display into the frame and shows it, connects to the game on this machine and
	 * starts the Player. After that, main returns.
	 */
	public static void main(String[] args) {
		Viewer viewer = new Viewer();
		viewer.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Display display = new Display();
		viewer.add(display);
		viewer.pack();
		viewer.setVisible(true);
		UdpHandler handler = UdpHandler.getHandler(null);
		handler.setFPSTextfield(display.fpsTextField);
		handler.setPingTextfield(display.pingTextField);
		new Player(handler).start();
	}
	
}
