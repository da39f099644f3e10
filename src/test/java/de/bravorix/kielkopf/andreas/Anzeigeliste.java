package de.bravorix.kielkopf.andreas;

/**
 * Baut ein Paket des Spiels: eine Vektorliste, Koordinaten wie sie der Interpreter liefert
 * (y nach unten), in der Liste selbst nach oben gezählt.
 */
public class Anzeigeliste {
	private final byte[] paket = new byte[UdpHandler.UDP_LEN_EMPF];
	private int zeiger;

	public Anzeigeliste() {
		wort(0xe001); // Sprung, den der Interpreter überliest
	}

	public Anzeigeliste asteroid(int x, int y, int skala) {
		labs(x, y, skala);
		wort(0xc8f3);
		return this;
	}

	public Anzeigeliste ufo(int x, int y) {
		labs(x, y, 15);
		wort(0xc929);
		return this;
	}

	/** Zwei Vektoren, deren Differenz in Richtung winkel (Bildschirm) zeigt. */
	public Anzeigeliste schiff(int x, int y, double winkel) {
		labs(x, y, 0);
		vektor(6, 12, Math.round(60 * Math.cos(winkel)), Math.round(60 * Math.sin(winkel)));
		vektor(6, 12, Math.round(-40 * Math.cos(winkel)), Math.round(-40 * Math.sin(winkel)));
		return this;
	}

	public Anzeigeliste schuss(int x, int y) {
		labs(x, y, 0);
		vektor(7, 15, 0, 0);
		return this;
	}

	/** Schließt die Liste mit HALT. */
	public byte[] fertig() {
		wort(0xb000);
		return paket;
	}

	private void labs(int x, int y, int skala) {
		wort(0xa000 | (1023 - y));
		wort(skala << 12 | x);
	}

	private void vektor(int opcode, int helligkeit, long dx, long dy) {
		// dy on screen points down, in the list up.
		wort(opcode << 12 | (dy > 0 ? 0x400 : 0) | (int) Math.abs(dy));
		wort(helligkeit << 12 | (dx < 0 ? 0x400 : 0) | (int) Math.abs(dx));
	}

	private void wort(int w) {
		paket[zeiger++] = (byte) w;
		paket[zeiger++] = (byte) (w >> 8);
	}
}
