package de.bravorix.kielkopf.andreas.modell;

import de.bravorix.kielkopf.andreas.UdpInterpreter;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Das Ziel: das gefährlichste Objekt des zuletzt interpretierten Pakets.
 */
public class Ziel extends FlugKoerper {

	/**
	 * Teilt Position und Bewegung mit dem Objekt, so folgt das Ziel ihm von Paket zu Paket.
	 */
	private Ziel(Drawable drawable) {
		pos = drawable.pos;
		dpos = drawable.dpos;
		size = drawable.size;
	}

	/***
	 * Bewertet alle Asteroiden und UFOs des nächsten Pakets.
	 * @return das gefährlichste Objekt als Ziel oder null, wenn keines da ist
	 */
	public static Ziel getZielVector() {
		try {
			// Waits at most 50 ms for the next packet, like Schiff.schussWinkel.
			UdpInterpreter.barier_ziel.reset();
			UdpInterpreter.barier_ziel.await(50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (BrokenBarrierException | TimeoutException e) {
		}
		Drawable ziel = null;
		for (Drawable drawable : UdpInterpreter.getCleanlist()) {
			if (drawable.isAsteroid() || drawable.isUFO()) {
				int gefahr = Schiff.getSchiff().bewerteGefahr(drawable);
				if (ziel == null || gefahr > ziel.getGefahr()) ziel = drawable;
			}
		}
		return ziel == null ? null : new Ziel(ziel);
	}
}
