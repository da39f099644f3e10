package de.bravorix.kielkopf.andreas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bravorix.kielkopf.andreas.modell.Drawable;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

import javax.swing.JTextField;

import org.junit.Test;

public class UdpHandlerTest {

	@Test
	public void verbindetSichUndEmpfaengtPakete() throws Exception {
		// The test plays the game's part on its port.
		try (DatagramSocket spiel = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1979))) {
			spiel.setSoTimeout(5000);
			UdpHandler handler = UdpHandler.getHandler(null);
			DatagramPacket ping = empfange(spiel);
			assertEquals(8, ping.getLength());
			assertEquals("ctmame", new String(ping.getData(), 0, 6));
			DatagramPacket name = empfange(spiel);
			assertEquals(38, name.getLength());
			assertEquals("ctname", new String(name.getData(), 0, 6));

			JTextField fps = new JTextField();
			JTextField pingzeit = new JTextField();
			handler.setFPSTextfield(fps);
			handler.setPingTextfield(pingzeit);
			byte[] bild = new Anzeigeliste().asteroid(100, 100, 15).fertig();
			long ende = System.currentTimeMillis() + 5000;
			while (System.currentTimeMillis() < ende && (pingzeit.getText().isEmpty()
					|| UdpInterpreter.getCleanlist().stream().noneMatch(Drawable::isAsteroid))) {
				bild[1024]++;
				spiel.send(new DatagramPacket(bild, bild.length, ping.getSocketAddress()));
				Thread.sleep(16);
			}
			assertTrue(UdpInterpreter.getCleanlist().stream().anyMatch(Drawable::isAsteroid));
			assertTrue(fps.getText().matches("\\d+ fps"));
			assertTrue(pingzeit.getText().matches("\\d+ ms"));

			Thread.sleep(50);
			byte[] kopie = new byte[UdpHandler.UDP_LEN_EMPF];
			long zeit = handler.getUDPCopy(kopie);
			assertEquals(handler.getPacketTime(), zeit);
			assertArrayEquals(bild, kopie);
			bild[1024]++;
			spiel.send(new DatagramPacket(bild, bild.length, ping.getSocketAddress()));
			Thread.sleep(50);
			assertTrue(handler.getPacketTime() > zeit);
		}
	}

	private static DatagramPacket empfange(DatagramSocket spiel) throws Exception {
		DatagramPacket paket = new DatagramPacket(new byte[64], 64);
		spiel.receive(paket);
		return paket;
	}
}
