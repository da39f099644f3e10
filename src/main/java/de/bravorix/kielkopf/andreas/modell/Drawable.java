/*
 * Turns decoded display words into tracked screen objects and paints them. LABS stores a position
 * and scale in static fields, and JSRL and VCTR then pick a Bild and place an object there. That
 * object is the nearest same-kind Drawable left from the previous frame, so its motion can be
 * accumulated. clearList moves the frame's objects into the cache and measures the time since its
 * last call. clearCache publishes the frame to getDrawlist under listclean.
 */
package de.bravorix.kielkopf.andreas.modell;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.concurrent.Semaphore;

public class Drawable extends FlugKoerper {
	private int xdelta = 0;
	private int ydelta = 0;
	/**
	 * These are static, so all instances share one heading; draw paints it and zielwinkel as
	 * 300-pixel lines from the ich object.
	 */
	public static double winkel = 0.0;
	public static double zielwinkel=0.0;
	private static int wx = 0;
	private static int wy = 0;

	private int gsf;
	private Color farbe = Color.lightGray; /* dummy color */
	private Bild bild = Bild.unbekannt; /* standard */
	private int gefahr=0;
	private int nr;
	private static int labs_xpos = 0;
	private static int labs_ypos = 0;
	private static int labs_gsf = 0;
	private static long udptimestamp = 0;
	/**
	 * Time between the last two clearList timestamps, added to dpos.z of each continued object.
	 */
	private static long udptdd;
	
	/**
	 * Guards cleanlist while clearCache refills it; readers of getDrawlist can hold it to avoid a
	 * half-copied list.
	 */
	public static Semaphore listclean=new Semaphore(1);

	public enum Bild {
	
		Asteroid1(2291, Color.blue),
		Asteroid2(2303, Color.blue),
		Asteroid3(2317, Color.blue),
		Asteroid4(2330, Color.blue),
		Schuss(0x0f, Color.red),
		UFO(0x929, Color.magenta),
		ich(0xc, Color.green),
		Explosion3(0x880, Color.yellow),
		Explosion2(0x896, Color.yellow),
		Explosion1(0x8b5, Color.yellow),
		Explosion0(0x8d0, Color.yellow),
		Copyright_1979_ATARI_INC(0x852, Color.white),
		Raumschiff(0xa6d, Color.darkGray),

		O(0xadd),
		___2(0xb2c),
		_1(0xb2e),
		_2(0xb32),
		_3(0xb3a),
		_4(0xb41),
		_5(0xb48),
		_6(0xb4f),
		_7(0xb56),
		_8(0xb5b),
		_9(0xb63),
		__(0xb26),

		A(0xa78),
		B(0xa80),
		C(0xa8d),
		D(0xa93),
		E(0xa9b),
		F(0xaa3),
		G(0xaaa),
		H(0xab3),
		I(0xaba),
		J(0xac1),
		K(0xac7),
		L(0xacd),
		M(0xad2),
		N(0xad8),
		P(0xae3),
		Q(0xaea),
		R(0xaf3),
		S(0xafb),
		T(0xb02),
		U(0xb08),
		V(0xb0e),
		W(0xb13),
		X(0xb1a),
		Y(0xb1f),
		Z(0xb26),

		Highscores(0x4,Color.orange),
		
		unbekannt(0xfff, Color.darkGray);

		public final int w;
		public final Color c;

		private Bild(int wert) {
			w = wert;
			c=Color.lightGray;
		}
		private Bild(int wert, Color color) {
			w = wert;
			c=color;
		}

		/**
		 * Scans in declaration order, so the first of two equal values wins: 0xb26 yields __
		 * rather than Z. Any other unmatched value yields ___2.
		 */
		public static Bild search(int wert) {
			for (Bild bild : values()) {
				if (bild.w == wert) {
					return bild;
				}
			}
			// finden wir nicht? Dann suchen wir nach dem Leerzeichen
			return ___2;
		}
		public boolean isText ()
		{
			return ((ordinal()>=Raumschiff.ordinal()) &(ordinal()<=Z.ordinal()));
			
		}
	}
	
	/**
	 * drawList holds the frame being built, cachelist the previous frame's objects awaiting a
	 * match, and cleanlist the last published frame.
	 */
	private static final ArrayList<Drawable> drawList=new ArrayList<>();
	private static final ArrayList<Drawable> cleanlist=new ArrayList<>();
	private static final ArrayList<Drawable> cachelist=new ArrayList<>();

	public Drawable() {
		super();
		size=2;
	}

	public Drawable(Bild bild) {
		super();
		this.bild=bild;
		size=2;
	}

	public Drawable(Bild bild, int gsf) {
		super();
		this.bild=bild;
		size=2;
		this.gsf=gsf;
	}

	
	public void draw(Graphics2D g) {
		int x,y;
		if (bild==Bild.ich)
		{
			g.setColor(Color.gray);
			y=(int) (300.0*Math.sin(winkel));
			x=(int) (300.0*Math.cos(winkel));
			g.drawLine(pos.x, pos.y, pos.x+x, pos.y+y);
			g.setColor(Color.darkGray);
			y=(int) (300.0*Math.sin(zielwinkel));
			x=(int) (300.0*Math.cos(zielwinkel));
			g.drawLine(pos.x, pos.y, pos.x+x, pos.y+y);
		}
		g.setColor(bild.c);
		String s=bild.name();
		// One-character names are letters, two-character names are _1 to _9 and __, length six is
		// only Schuss, and all others take the default path.
		switch(s.length())
		{
			case 1:
				if (!s.startsWith("_"))
					g.drawString(s, pos.x, pos.y );
				break;
			case 2:
				// For _5 this draws "5"; for __ the second character is _ and nothing is drawn.
				String zahl=s.substring(1,2);
				if (!zahl.equals("_"))
				{
					g.drawString(zahl, pos.x, pos.y);
				}
				break;
			case 6:
				if(naeherung<=0)
				{
					g.setColor(Color.green);
					g.fillOval(pos.x-size/2, pos.y-size/2, size, size);
				}
				else {
					g.setColor(Color.yellow);
					g.fillOval(pos.x-size*2, pos.y-size*2, size*4, size*4);
				}
				break;
			default:
				if (gefahr>0)
					g.setColor(new Color(gefahr>>2, 1, 100));
				if (gefahr>700)
				{
					if (gefahr>=1000)
						g.setColor(Color.red);
					if (isUFO())
						g.setColor(Color.orange);
					g.fillOval(pos.x-size/2, pos.y-size/2, size, size);
					if (bild.c!=Color.white)
					{
						x=pos.x;
						y=pos.y;
						if (gefahr>0)
						{
							// Marks the predicted position 500, 1000, 1500 and 2000 time units
							// ahead as one-pixel dots.
							for (int zukunft=500;zukunft<2500;zukunft+=500)
							{
								x=getX0(zukunft);
								y=getY0(zukunft);
								g.drawLine(x, y, x+1, y+1);
							}
						}
					}

				}
				else {
					g.drawOval(pos.x-size/2, pos.y-size/2, size, size);
				}
		}
	}

	
	public static Drawable JSRL(int w0) {
		Bild test;
		// Only the low 12 bits select the Bild; null comes only from 0xfff, because other unknown
		// values map to ___2.
		test = Bild.search((w0 & 0xfff));
		if (test == Bild.unbekannt) {
			return null;
		}
		Drawable drawable = getCachedDrawable(test);
		switch(test)
		{
		// Textzeichen: Schreibposition weiterschieben
		case O:
		case ___2:
		case _1:
		case _2:
		case _3:
		case _4:
		case _5:
		case _6:
		case _7:
		case _8:
		case _9:
		case A:
		case B:
		case C:
		case D:
		case E:
		case F:
		case G:
		case H:
		case I:
		case J:
		case K:
		case L:
		case M:
		case N:
		case P:
		case Q:
		case R:
		case S:
		case T:
		case U:
		case V:
		case W:
		case X:
		case Y:
		case Z:
			// Advances the write position 18 units, after this character was placed, so the next
			// one lands beside it.
			labs_xpos+= 18;
			break;
		case UFO:
			drawable.size=40;
			break;
		case Asteroid1:
		case Asteroid2:
		case Asteroid3:
		case Asteroid4:
			// Groesse aus dem Skalierungsfaktor
			switch (labs_gsf) {
			case 0:
				drawable.size=80;
				break;
			case 15:
				drawable.size=40;
				break;
			case 14:
				drawable.size=20;
				break;
			default: 
				break;
			}
			break;

		case Raumschiff:
		case Explosion0:
		case Explosion1:
		case Explosion2:
		case Explosion3:
		case __:
			break;
		case Copyright_1979_ATARI_INC:
			drawable.pos.x=400;
			drawable.pos.y=1000;
			break;

		// Reached for ich, Schuss and Highscores, which are printed in hex but still returned.
		default: System.out.println(Integer.toHexString(w0&0xfff) +" ");
		}
		
		return drawable;
		
	}
	
	
	
	private static Drawable getCachedDrawable(Bild test ) {
		Drawable erg=null;
		// For coordinates in 0..1023 the wrapped Manhattan distance stays near 1046 at most, so
		// every cached entry of this Bild is a candidate. For ich the loop stops at the first one
		// found.
		int abstand,bisheriger_abstand=4000;
		
		for (Drawable d : cachelist ) {
			if (d.bild==test)
			{
				abstand= naehe(d.pos.x, d.pos.y, labs_xpos, labs_ypos); 
				if (abstand<bisheriger_abstand)
				{	erg=d;
					bisheriger_abstand=abstand;
					if (test==Bild.ich) break;
				}
			}
		}
		if (erg!=null)
		{
			cachelist.remove(erg);
		}
		else {
			erg = new Drawable(test);
		}
		// Under 200 units the entry counts as the same object. The wrapped step is added to dpos
		// and the frame time to dpos.z, which is the ratio getX0(zukunft) extrapolates with. A new
		// or distant object is reset instead.
		if (bisheriger_abstand<200) // nahe genug: Bewegung fortschreiben
		{
			erg.xdelta=naehe(erg.pos.x, labs_xpos);
			erg.ydelta=naehe(erg.pos.y, labs_ypos);
			erg.dpos.x+=erg.xdelta;
			erg.dpos.y+=erg.ydelta;
			erg.dpos.z+=udptdd;
		}
		else {
			erg.reset(); // neue coordinaten
		}
		erg.pos.x=labs_xpos;
		erg.pos.y=labs_ypos;
		erg.gsf=labs_gsf;
		
		drawList.add(erg);
		return erg;
	}

	public static void LABS(int w0, int w1) {
		/* LABS */
		labs_xpos = (w1 & 0x03ff);
		labs_ypos = (1023 - (w0 & 0x03ff));
		labs_gsf = (w1 >> 12);
	}

	public static Drawable VCTR(int w0, int w1) {
		/* VCTR */
		Drawable erg;
		int x;
		int y;
		// For a 16-bit w1 this is 0..15. Of these values, 0 gives null, only ich (0xc), Schuss
		// (0x0f) and Highscores (0x4) match, and the rest become ___2.
		int dz = (w1 >> 12); // Zusatzinformation
		if (dz==0) return null;
		erg=getCachedDrawable(Bild.search(dz));
		// Richtungsvektor des eigenen Schiffs aufsummieren
		if ((erg.bild==Bild.ich)&((w0>>12)==6))
		{
			// clearList zeroes wx and wy, so the first ich vector with w0>>12 == 6 in a frame
			// starts the sum. Each later one adds to the sum and passes its atan2 angle to the
			// ship. Bit 10 of each word gives the sign of its ten-bit length.
			if ((wx==0)&(wy==0))
			{
				wx=(w1&1023);
				wx=-((w1&1024)==0?-wx:wx);
				wy=(w0&1023);
				wy=-((w0&1024)==0?wy:-wy);
			}
			else
			{
				x=(w1&1023);
				wx+=(w1&1024)==0?-x:x;
				y=(w0&1023);
				wy+=(w0&1024)==0?y:-y;
				double w= Math.atan2(wy, wx);
				Schiff.getSchiff().aktualisierePos(erg, w);
			}
		}

		return erg;
	}

	private static int count_ich()
	{
		int count=0;
		for (Drawable d : drawList)
		{
			if (d.isIch()) count++;
		}
		return count;
	}
	
	private boolean isIch() {
		if (bild==Bild.ich) return true;
		return false;
	}
	
	public void reset()
	{
		// Clears position, motion sums and danger so a reused object starts a fresh estimate.
		naeherung=0;
		size=2;
		pos.x=0;
		pos.y=0;
		xdelta=0;
		ydelta=0;
		dpos.z=0;
		dpos.x=dpos.y=0;
		gefahr=0;
		
	}

	public void setNr(int nr) {
		this.nr=nr;
	}

	public static void clearList(long timestamp) {
		/*
		 * in Errinnerung behalten
		 */
		for (Drawable d : drawList)
		{
			cachelist.add(d);
		}
		drawList.clear();
		// The first call only records the timestamp; from the second call on, udptdd is the
		// difference between consecutive timestamps.
		if (udptimestamp!=0) udptdd=timestamp-udptimestamp;
		udptimestamp=timestamp;
		wx=0;
		wy=0;
	}

	public static ArrayList<Drawable> getDrawlist() {
		return cleanlist;
	}
	public static int getDrawlistsize() {
		return drawList.size();
	}
	public static int getCachelistsize() {
		return cachelist.size();
	}

	public static void clearCache() {
		// Entries still cached were not matched this frame, so they are reset and any later match
		// starts without old motion.
		for (Drawable d : cachelist)
		{
			d.reset();
		}
		listclean.acquireUninterruptibly();
		cleanlist.clear();
		cleanlist.addAll(drawList);
		listclean.release();
	}


	private static int naehe(int x, int y, int x2, int y2) {
		int dx = naehe(x,x2);
		int dy = naehe(y,y2);
		return Math.abs(dx)+Math.abs(dy);
	}

	private static int naehe(int referenz, int wert) {
		// Gives the shortest signed difference on a 1000-wide wrap: naehe(990, 10) is -980 plus
		// 1000, which is 20.
		int dx=wert-referenz;
		if (dx>500) dx-=1000;
		if (dx<-500) dx+=1000;
		return dx;
	}

	public boolean isUFO() {
		if (bild==Bild.UFO) return true;
		return false;
	}

	public boolean isAsteroid() {
		if (bild==Bild.Asteroid1||
				bild==Bild.Asteroid2||
				bild==Bild.Asteroid3||
				bild==Bild.Asteroid4) return true;
		return false;
	}

	public int getGefahr()
	{
		return gefahr;
	}

	public void setGefahr(int gefahr) {
		// Clamps to 0..1000, so -3 becomes 0 and 1500 becomes 1000.
		this.gefahr = gefahr<1?0:(gefahr>1000?1000:gefahr);
	}
	public long Time0()
	{
		return udptimestamp;
	}
	public static double getWinkel()
	{
		return winkel;
	}

	public void setSize(int s) {
		size=s;
	}

	public boolean ismeinSchiff() {
		if (bild==Bild.ich) return true;
		return false;
	}
	public boolean isBild(Bild test) {
		if (bild==test) return true;
		return false;
	}

	public boolean isGsf(int gsf) {
		if (this.gsf==gsf) return true;
		return false;
	}
	public void setGsf(int g) {
		gsf=g;
	}

	public boolean isSchuss() {
		if (bild==Bild.Schuss) return true;
		return false;
	}

	
}
