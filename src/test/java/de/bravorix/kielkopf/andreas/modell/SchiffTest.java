package de.bravorix.kielkopf.andreas.modell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bravorix.kielkopf.andreas.Anzeigeliste;
import de.bravorix.kielkopf.andreas.UdpInterpreter;

import org.junit.Test;

public class SchiffTest {

	@Test
	public void schussWinkelIstDieKuerzesteDrehung() throws Exception {
		// Across the -pi/pi seam: 0.28 rad clockwise, which the Player turns right.
		assertEquals(3.0 - (-3.0) - 2 * Math.PI, schussWinkel(3.0, -3.0), 0.05);
		// Behind the ship: a turn near pi, far outside the Player's tolerance.
		assertTrue(Math.abs(schussWinkel(1.6, -1.6)) > 3.0);
	}

	/** The ship at the centre heading richtung, the target 200 away toward zielrichtung. */
	private static double schussWinkel(double richtung, double zielrichtung) throws Exception {
		UdpInterpreter.analysePacket(new Anzeigeliste().schiff(512, 512, richtung)
				.asteroid(512 + (int) Math.round(200 * Math.cos(zielrichtung)),
						512 + (int) Math.round(200 * Math.sin(zielrichtung)), 15).fertig(), 16);
		return Schiff.getSchiff().schussWinkel(Ziel.getZielVector());
	}
}
