/*
 * Stand-in for the game: a plain replacement for the arcade game that the program plays, which
 * runs in an emulator and talks to it over UDP port 1979. It is not that game, only a simple
 * world of asteroids, a UFO, the ship and its shots, sent as the vector display list that
 * UdpHandler and UdpInterpreter read. It listens on 127.0.0.1 only.
 *
 * Start: java stubs/GameStandIn.java
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class GameStandIn {
	static final int FELD = 1024;
	// Key bits of the client's "ctmame" packet (UdpHandler.Taste).
	static final int HYPERSPACE = 1, FEUER = 2, SCHUB = 4, RECHTS = 8, LINKS = 16;
	// Subroutine addresses of the display list (Drawable.Bild).
	static final int[] ASTEROID_BILDER = {0x8f3, 0x8ff, 0x90d, 0x91a};
	static final int UFO_BILD = 0x929, COPYRIGHT = 0x852;
	static final int[] ZIFFERN = {0xadd, 0xb2e, 0xb32, 0xb3a, 0xb41, 0xb48, 0xb4f, 0xb56, 0xb5b, 0xb63};
	// Asteroid sizes big, medium, small: LABS scale, radius and points.
	static final int[] SKALA = {0, 15, 14};
	static final int[] RADIUS = {40, 20, 10};
	static final int[] PUNKTE = {20, 50, 100};
	static final String[] GROESSE = {"big", "medium", "small"};

	static class Objekt {
		double x, y, dx, dy;
		int groesse; // index into SKALA, or -1 for the UFO
		int bild;
		int leben;
	}

	final Random zufall = new Random();
	final DatagramSocket socket;
	volatile SocketAddress client;
	volatile byte tasten, ping;
	final AtomicInteger feuer = new AtomicInteger();
	final AtomicBoolean sprung = new AtomicBoolean();

	double schiffX = FELD / 2, schiffY = FELD / 2, schiffDx, schiffDy, winkel = Math.PI / 2;
	final List<Objekt> asteroiden = new ArrayList<>();
	final List<Objekt> schuesse = new ArrayList<>();
	Objekt ufo;
	int score, welle, frame;

	GameStandIn() throws Exception {
		socket = new DatagramSocket(new InetSocketAddress("127.0.0.1", 1979));
	}

	public static void main(String[] args) throws Exception {
		GameStandIn spiel = new GameStandIn();
		System.out.println("Game stand-in on 127.0.0.1:1979");
		Thread empfang = new Thread(spiel::empfange, "empfang");
		empfang.setDaemon(true);
		empfang.start();
		long naechster = System.nanoTime();
		while (true) {
			spiel.schritt();
			naechster += 1_000_000_000L / 60;
			long warten = naechster - System.nanoTime();
			if (warten > 0) Thread.sleep(warten / 1_000_000, (int) (warten % 1_000_000));
		}
	}

	/** Takes the client's packets: "ctmame" with keys and ping counter, and "ctname". */
	void empfange() {
		byte[] puffer = new byte[64];
		while (true) {
			try {
				DatagramPacket paket = new DatagramPacket(puffer, puffer.length);
				socket.receive(paket);
				String kopf = new String(puffer, 0, Math.min(6, paket.getLength()), "ISO-8859-1");
				if (kopf.equals("ctmame") && paket.getLength() >= 8) {
					tasten = puffer[6];
					ping = puffer[7];
					if ((tasten & FEUER) != 0) feuer.incrementAndGet();
					if ((tasten & HYPERSPACE) != 0) sprung.set(true);
				} else if (!kopf.equals("ctname")) continue;
				if (client == null) System.out.println("client " + paket.getSocketAddress());
				client = paket.getSocketAddress();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** One frame: moves the world by the held keys, checks hits, and sends the display list. */
	void schritt() throws Exception {
		int t = tasten;
		if ((t & LINKS) != 0) winkel += 0.07;
		if ((t & RECHTS) != 0) winkel -= 0.07;
		if ((t & SCHUB) != 0) {
			schiffDx += 0.15 * Math.cos(winkel);
			schiffDy += 0.15 * Math.sin(winkel);
		}
		schiffDx *= 0.99;
		schiffDy *= 0.99;
		schiffX = wrap(schiffX + schiffDx);
		schiffY = wrap(schiffY + schiffDy);
		if (sprung.getAndSet(false)) {
			schiffX = zufall.nextInt(FELD);
			schiffY = zufall.nextInt(FELD);
		}
		for (int n = feuer.getAndSet(0); n > 0 && schuesse.size() < 4; n--) {
			Objekt s = new Objekt();
			s.x = schiffX;
			s.y = schiffY;
			s.dx = 8 * Math.cos(winkel) + schiffDx;
			s.dy = 8 * Math.sin(winkel) + schiffDy;
			s.leben = 60;
			schuesse.add(s);
		}
		if (asteroiden.isEmpty()) neueWelle();
		if (ufo == null && zufall.nextInt(600) == 0) {
			ufo = new Objekt();
			ufo.groesse = -1;
			ufo.x = zufall.nextBoolean() ? 0 : FELD - 1;
			ufo.dx = ufo.x == 0 ? 2 : -2;
			ufo.y = zufall.nextInt(FELD);
		}
		for (Objekt a : asteroiden) bewege(a);
		if (ufo != null) {
			ufo.x += ufo.dx;
			if (ufo.x < 0 || ufo.x >= FELD) ufo = null;
		}
		for (Iterator<Objekt> it = schuesse.iterator(); it.hasNext();) {
			Objekt s = it.next();
			bewege(s);
			if (--s.leben <= 0 || treffer(s)) it.remove();
		}
		frame++;
		if (client != null) {
			byte[] paket = displayList();
			socket.send(new DatagramPacket(paket, paket.length, client));
		}
	}

	/** A shot within an asteroid's or the UFO's radius removes both and adds to the score. */
	boolean treffer(Objekt s) {
		for (Iterator<Objekt> it = asteroiden.iterator(); it.hasNext();) {
			Objekt a = it.next();
			if (abstand(s, a) < RADIUS[a.groesse]) {
				it.remove();
				score += PUNKTE[a.groesse];
				System.out.println("hit asteroid (" + GROESSE[a.groesse] + "), score " + score);
				return true;
			}
		}
		if (ufo != null && abstand(s, ufo) < 20) {
			ufo = null;
			score += 200;
			System.out.println("hit UFO, score " + score);
			return true;
		}
		return false;
	}

	void neueWelle() {
		welle++;
		for (int i = 0; i < 4 + Math.min(welle, 4); i++) {
			Objekt a = new Objekt();
			do {
				a.x = zufall.nextInt(FELD);
				a.y = zufall.nextInt(FELD);
			} while (Math.hypot(a.x - schiffX, a.y - schiffY) < 250);
			double richtung = zufall.nextDouble() * 2 * Math.PI, tempo = 0.5 + zufall.nextDouble();
			a.dx = tempo * Math.cos(richtung);
			a.dy = tempo * Math.sin(richtung);
			a.groesse = zufall.nextInt(3);
			a.bild = ASTEROID_BILDER[zufall.nextInt(4)];
			asteroiden.add(a);
		}
	}

	static void bewege(Objekt o) {
		o.x = wrap(o.x + o.dx);
		o.y = wrap(o.y + o.dy);
	}

	static double wrap(double v) {
		return ((v % FELD) + FELD) % FELD;
	}

	static double abstand(Objekt a, Objekt b) {
		double dx = Math.abs(a.x - b.x), dy = Math.abs(a.y - b.y);
		return Math.hypot(Math.min(dx, FELD - dx), Math.min(dy, FELD - dy));
	}

	// ---------------------------------------------------------------- display list
	byte[] liste;
	int zeiger;

	/** Words little-endian, y counted upward; byte 1024 the frame, byte 1025 the ping counter. */
	byte[] displayList() {
		liste = new byte[1026];
		zeiger = 0;
		wort(0xe001); // jump word, skipped by the client
		labs(400, 50, 1);
		wort(0xc000 | COPYRIGHT);
		labs(100, 950, 1);
		for (char c : String.valueOf(score).toCharArray()) wort(0xc000 | ZIFFERN[c - '0']);
		for (Objekt a : asteroiden) {
			labs((int) a.x, (int) a.y, SKALA[a.groesse]);
			wort(0xc000 | a.bild);
		}
		if (ufo != null) {
			labs((int) ufo.x, (int) ufo.y, 15);
			wort(0xc000 | UFO_BILD);
		}
		// The ship: nose and tail; first minus second points along the heading.
		labs((int) schiffX, (int) schiffY, 0);
		vektor(6, 12, (int) Math.round(24 * Math.cos(winkel)), (int) Math.round(24 * Math.sin(winkel)));
		vektor(6, 12, (int) Math.round(-12 * Math.cos(winkel)), (int) Math.round(-12 * Math.sin(winkel)));
		for (Objekt s : schuesse) {
			labs((int) s.x, (int) s.y, 0);
			vektor(7, 15, 0, 0);
		}
		wort(0xb000); // HALT
		liste[1024] = (byte) frame;
		liste[1025] = ping;
		return liste;
	}

	void wort(int w) {
		liste[zeiger++] = (byte) w;
		liste[zeiger++] = (byte) (w >> 8);
	}

	void labs(int x, int y, int skala) {
		wort(0xa000 | y);
		wort(skala << 12 | x);
	}

	void vektor(int opcode, int helligkeit, int dx, int dy) {
		wort(opcode << 12 | (dy < 0 ? 0x400 : 0) | Math.abs(dy));
		wort(helligkeit << 12 | (dx < 0 ? 0x400 : 0) | Math.abs(dx));
	}
}
