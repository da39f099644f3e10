package de.bravorix.kielkopf.andreas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.bravorix.kielkopf.andreas.modell.Drawable;
import de.bravorix.kielkopf.andreas.modell.Schiff;
import de.bravorix.kielkopf.andreas.modell.Ziel;

import java.util.function.Predicate;

import org.junit.Test;

public class UdpInterpreterTest {

	@Test
	public void interpretiertObjekteUndIhreBewegung() throws Exception {
		UdpInterpreter.analysePacket(new Anzeigeliste().asteroid(200, 300, 15).ufo(700, 200)
				.schiff(512, 512, 0.5).schuss(600, 600).fertig(), 16);

		assertObjekt(Drawable::isAsteroid, 200, 300, 40);
		assertObjekt(Drawable::isUFO, 700, 200, 40);
		assertObjekt(Drawable::ismeinSchiff, 512, 512, 25);
		assertObjekt(Drawable::isSchuss, 600, 600, 2);
		Schiff schiff = Schiff.getSchiff();
		assertEquals(512, schiff.getX0());
		assertEquals(512, schiff.getY0());
		schiff.schussWinkel(Ziel.getZielVector());
		assertEquals(0.5, Drawable.getWinkel(), 0.02);

		UdpInterpreter.analysePacket(new Anzeigeliste().asteroid(203, 300, 15).ufo(700, 200)
				.schiff(512, 512, 0.5).schuss(600, 600).fertig(), 16);
		Drawable asteroid = finde(Drawable::isAsteroid);
		assertEquals(203, asteroid.getX0());
		assertTrue(asteroid.getX0(1000) > 203);
		assertEquals(300, asteroid.getY0(1000));
	}

	private static Drawable finde(Predicate<Drawable> art) {
		return UdpInterpreter.getCleanlist().stream().filter(art).findFirst().orElseThrow();
	}

	private static void assertObjekt(Predicate<Drawable> art, int x, int y, int size) {
		Drawable d = finde(art);
		assertEquals(x, d.getX0());
		assertEquals(y, d.getY0());
		assertEquals(size, d.getSize());
	}
}
