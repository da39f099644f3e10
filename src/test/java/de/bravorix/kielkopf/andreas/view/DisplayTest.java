package de.bravorix.kielkopf.andreas.view;

import static org.junit.Assert.assertEquals;

import de.bravorix.kielkopf.andreas.Anzeigeliste;
import de.bravorix.kielkopf.andreas.UdpInterpreter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

public class DisplayTest {

	@Test
	public void zeichnetDieErkanntenObjekte() {
		UdpInterpreter.analysePacket(new Anzeigeliste().asteroid(300, 400, 15).fertig(), 16);
		Display display = new Display();
		display.setSize(display.getPreferredSize());
		BufferedImage bild = new BufferedImage(1024, 1024, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bild.createGraphics();
		g.setColor(Color.white);
		g.fillRect(0, 0, 1024, 1024);
		display.paint(g);

		assertEquals(Color.black.getRGB(), bild.getRGB(1000, 1000));
		// The asteroid of size 40: a blue circle around its place.
		assertEquals(Color.blue.getRGB(), bild.getRGB(300, 380));
		assertEquals(Color.black.getRGB(), bild.getRGB(300, 400));
	}
}
