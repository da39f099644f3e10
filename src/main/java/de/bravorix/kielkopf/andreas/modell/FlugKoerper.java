/*
 * Holds a body's position and a smoothed motion estimate. dpos.x and dpos.y sum position steps and
 * dpos.z sums the matching time. getX0 and getY0 extrapolate with that ratio, and getSpeed uses it
 * as a speed.
 */
package de.bravorix.kielkopf.andreas.modell;

public class FlugKoerper {
	Position pos = new Position();
	Position dpos = new Position();
	double naeherung=0;
	byte ismeinschuss=0;	
	double flugwinkel = 0;
	protected int size;
	
	public int getX0() {
		return pos.x;
	}
	public int getY0() {
		return pos.y;
	}
	public int getdX() {
		return dpos.x;
	}
	public int getdY() {
		return dpos.y;
	}
	public long dTime() {
		return dpos.z;
	}
	/**
	 * @param zukunft Zeitspanne in die Zukunft
	 * @return voraussichtliche X-Position
	 */
	public int getX0(int zukunft) {
		int erg=pos.x; 
		if (dpos.z>0)
			erg += (dpos.x * zukunft / dpos.z);
		return erg;
	}
	public int getY0(int zukunft) {
		int erg=pos.y; 
		if (dpos.z>0)
			erg+= (dpos.y * zukunft / dpos.z);
		return erg;
	}
	public int getSize()
	{
		return size;
	}
	public void addDelta(int xneu, int yneu, long deltaPacketTime, int maske) {
		int dx = xneu - pos.x;
		int dy = yneu - pos.y;
		// Wraps the step into plus or minus maske/2: with maske 1024, a raw dx of 1000 becomes
		// -24.
		dx %= maske;
		if (dx > (maske >> 1))
			dx = dx - maske;
		else if (dx < -(maske >> 1))
			dx = maske + dx;
		dy %= maske;
		if (dy > (maske >> 1))
			dy = dy - maske;
		else if (dy < -(maske >> 1))
			dy = maske + dy;

		// Each update keeps 19/20 of the old sums and adds 100 times the new step and time, giving
		// a decaying average.
		dpos.x -= (dpos.x / 20);
		dpos.y -= (dpos.y / 20);
		dpos.z -= (dpos.z / 20);
		dpos.x += (100 * dx);
		dpos.y += (100 * dy);
		dpos.z += (100L * deltaPacketTime);
	}
	public void setPos(int x, int y) {
		pos.x=x;
		pos.y=y;
	}
	public Position getPos() {
		return pos;
	}
	public int getSpeed() {
		double erg = (100.0*(Math.sqrt(dpos.x*dpos.x+dpos.y*dpos.y)))/dpos.z;
		return (int)erg;
	}
}
