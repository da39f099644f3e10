package de.bravorix.kielkopf.andreas.player;

import static org.junit.Assert.assertTrue;

import de.bravorix.kielkopf.andreas.Anzeigeliste;
import de.bravorix.kielkopf.andreas.UdpHandler;
import de.bravorix.kielkopf.andreas.UdpHandler.Taste;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import org.junit.Test;

public class PlayerTest {
	private final byte[] empfang = new byte[64];
	private SocketAddress client;

	@Test
	public void drehtSchiesstUndSpringt() throws Exception {
		// The test plays the game's part on its port, about 60 packets a second.
		try (DatagramSocket spiel = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1979))) {
			spiel.setSoTimeout(16);
			UdpHandler handler = UdpHandler.getHandler(null);
			assertTrue(spiele(spiel, new Anzeigeliste().fertig(), Taste.BIT6));
			new Player(handler).start();

			// Heading east, the target below: clockwise on screen.
			assertTrue(spiele(spiel, new Anzeigeliste().schiff(512, 512, 0).asteroid(512, 712, 15).fertig(), Taste.RECHTS));
			byte[] imVisier = new Anzeigeliste().schiff(512, 512, Math.PI / 2).asteroid(512, 712, 15).fertig();
			assertTrue(spiele(spiel, imVisier, Taste.FEUER));
			// The next shot needs fire released in between.
			assertTrue(spiele(spiel, imVisier, Taste.FEUER, false));
			assertTrue(spiele(spiel, imVisier, Taste.FEUER));
			assertTrue(spiele(spiel, new Anzeigeliste().schiff(512, 512, 0).asteroid(512, 312, 15).fertig(), Taste.LINKS));
			assertTrue(spiele(spiel, new Anzeigeliste().schiff(512, 512, 0).asteroid(530, 512, 0).fertig(), Taste.HYPERSPACE));
		}
	}

	private boolean spiele(DatagramSocket spiel, byte[] bild, Taste taste) throws Exception {
		return spiele(spiel, bild, taste, true);
	}

	/** Sends the picture until the client presses the key, or releases it, at most 5 s. */
	private boolean spiele(DatagramSocket spiel, byte[] bild, Taste taste, boolean gedrueckt) throws Exception {
		DatagramPacket paket = new DatagramPacket(empfang, empfang.length);
		for (long ende = System.currentTimeMillis() + 5000; System.currentTimeMillis() < ende;) {
			if (client != null) {
				bild[1024]++;
				bild[1025] = empfang[7]; // the last ping counter
				spiel.send(new DatagramPacket(bild, bild.length, client));
			}
			try {
				spiel.receive(paket);
				client = paket.getSocketAddress();
				if (paket.getLength() == 8 && ((empfang[6] & taste.maske) != 0) == gedrueckt) return true;
			} catch (SocketTimeoutException e) {
			}
		}
		return false;
	}
}
