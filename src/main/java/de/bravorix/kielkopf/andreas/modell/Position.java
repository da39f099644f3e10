/*
 * Integer x, y point with a long z, which FlugKoerper uses as time. It gives atan2 angles in
 * radians toward another point and distances on a field that wraps at maske.
 */
package de.bravorix.kielkopf.andreas.modell;

public class Position {
	int x, y;
	long z;
	
	public double getWinkel(Position pos) {
		int dx=pos.x-x;
		int dy=pos.y-y;
		return Math.atan2(dy, dx);
	}
	public double getWinkel(int posx, int posy) {
		int dx=posx-x;
		int dy=posy-y;
		return Math.atan2(dy, dx);
	}

	public final int Abstand(Position pos, int maske) {
		int dx = pos.x-x;
		int dy = pos.y-y;
		// Each axis takes the shorter way around a field of width maske, so with maske 1024 a
		// difference of 1000 counts as 24.
		dx = Math.abs(dx) % maske;
		if (dx > maske >> 1)
			dx = maske - dx;
		dy = Math.abs(dy) % maske;
		if (dy > maske >> 1)
			dy = maske - dy;
		int erg = (int) Math.sqrt(dx * dx + dy * dy);
		return erg;
	}

	public final int Abstand(int px, int py,int maske) {
		int dx = px-x;
		int dy = py-y;
		dx = Math.abs(dx) % maske;
		if (dx > maske >> 1)
			dx = maske - dx;
		dy = Math.abs(dy) % maske;
		if (dy > maske >> 1)
			dy = maske - dy;
		int erg = (int) Math.sqrt(dx * dx + dy * dy);
		return erg;
	}
}
