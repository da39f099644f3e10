package de.bravorix.kielkopf.andreas.view;

import de.bravorix.kielkopf.andreas.UdpInterpreter;
import de.bravorix.kielkopf.andreas.modell.Drawable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Zeigt die erkannten Objekte auf dem 1024 x 1024 großen Spielfeld.
 */
public class Display extends JPanel {

	private static final long serialVersionUID = -2714359385416387712L;

	public final JTextField fpsTextField = new JTextField(6);
	public final JTextField pingTextField = new JTextField(6);

	public Display() {
		setPreferredSize(new Dimension(1024, 1024));
		setBackground(Color.black);
		add(fpsTextField);
		add(pingTextField);
		Thread neuzeichnen = new Thread(() -> {
			while (true) {
				// Repaints after each interpreted packet, at the latest after 50 ms.
				try {
					UdpInterpreter.barier_display.reset();
					UdpInterpreter.barier_display.await(50, TimeUnit.MILLISECONDS);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (BrokenBarrierException | TimeoutException e) {
				}
				repaint();
			}
		}, "Display");
		neuzeichnen.setDaemon(true);
		neuzeichnen.start();
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		for (Drawable drawable : UdpInterpreter.getCleanlist())
			drawable.draw((Graphics2D) g);
	}
}
