package de.bravorix.kielkopf.andreas.modell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.bravorix.kielkopf.andreas.Anzeigeliste;
import de.bravorix.kielkopf.andreas.UdpInterpreter;

import org.junit.Test;

public class ZielTest {

	@Test
	public void waehltDasObjektAufKollisionskurs() {
		// A far one moving away, and one 200 above the ship coming down on it.
		UdpInterpreter.analysePacket(new Anzeigeliste().schiff(512, 512, 0)
				.asteroid(812, 812, 14).asteroid(512, 312, 15).fertig(), 16);
		UdpInterpreter.analysePacket(new Anzeigeliste().schiff(512, 512, 0)
				.asteroid(817, 817, 14).asteroid(512, 317, 15).fertig(), 16);
		Ziel ziel = Ziel.getZielVector();
		assertEquals(512, ziel.getX0());
		assertEquals(317, ziel.getY0());

		UdpInterpreter.analysePacket(new Anzeigeliste().schiff(512, 512, 0).fertig(), 16);
		assertNull(Ziel.getZielVector());
	}
}
