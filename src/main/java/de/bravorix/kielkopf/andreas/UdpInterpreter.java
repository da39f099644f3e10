package de.bravorix.kielkopf.andreas;

import de.bravorix.kielkopf.andreas.modell.Drawable;
import de.bravorix.kielkopf.andreas.modell.Schiff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Diese Objekt analysiert die vom Spiel empfangenen Packete 
 *
 */
public class UdpInterpreter {
	private static byte ping_analyse = -2;
	// Kopie des letzten Pakets
	private static byte[] udpPacket = null;
	// merker LABS
	private static int labs_xpos;
	private static int labs_ypos;
	private static int labs_gsf;
	
	
	public static void analysePacket(byte[] packet, long deltaPacketTime) {
		// An unchanged packet is skipped entirely, and no barrier is touched.
		if (Arrays.equals(packet, udpPacket)) return;
		if (udpPacket == null) udpPacket = new byte[UdpHandler.UDP_LEN_EMPF];
		// Only packets of exactly UDP_LEN_EMPF bytes are interpreted.
		if ((udpPacket == null) || (udpPacket.length != packet.length)) 
			return;
		// Kopieeren (damit wir Zustand besitzen)
		System.arraycopy(packet, 0, udpPacket, 0, udpPacket.length);
		// Objects from the last result are matched from this copy and removed when used, so each
		// one is reused at most once.
		cachelist = (ArrayList<Drawable>) cleanlist.clone();
		ArrayList<Drawable> ergliste = new ArrayList<Drawable>();
		int ergNr = 0;
		// Resets the sums used for the direction of the own ship in each packet.
		wx=0; wy=0;
		try {// Auch bei unvollständigen Paketen
			
			schleife: for (int zeiger = 0;  zeiger < (udpPacket.length);) {
				Drawable erg = null;
				// einstellen der Werte:
				int b0 = udpPacket[zeiger++] & 0xff;
				int b1 = udpPacket[zeiger++] & 0xff;
				// Words are little-endian, and the top 4 bits form the opcode. Bytes 0x34, 0xA1
				// give w0 = 0xA134, which is opcode 10.
				int w0 = b0 + (b1<<8);
				int opcode = w0 >> 12;
				// Opcodes up to 10 use two words. Opcode 11 ends the list, 12 uses one word, and
				// 13 to 15 are read and ignored.
				if (opcode <= 10) {
					// opcode und daten also 2 words
					int b2 = udpPacket[zeiger++] & 0xff;
					int b3 = udpPacket[zeiger++] & 0xff;
					int w1 = b2 + (b3<<8);
					switch (opcode) {
					case 10: 
						// setze die Position
						interpretLABS(w0, w1);
						break;
						default: // Vektoren
						erg = interpretVCTR(w0, w1, ergNr, deltaPacketTime, opcode);
						break;
					}
				} else { // opcodes ab 11
					switch (opcode) {
					case 11: { // Ende der Liste
						break schleife;
					}
					case 12: { // display a character
						erg = interpretJSRL(w0, ergNr, deltaPacketTime);
						break;
					}
					}
				}
				if (erg!= null) {
					// An object already in the list is neither added again nor counted in ergNr.
					if (!ergliste.contains(erg)) {
						ergNr++;
						ergliste.add(erg);
					}
				}
				
			
			}
		} catch (RuntimeException e) { // Wenn ein Paket nicht vollständig war 
		} 
		// Aktualisiere die Liste
		
		listclean.acquireUninterruptibly();
		// Reading past the end of the buffer is caught above, so the objects found up to that
		// point are still published.
		cleanlist = ergliste;
		listclean.release();
		
		// die synchronisationsbarrieren, nur kurz warten damit der Empfang nicht blockiert
		try {
			// Waits only 1 µs per barrier so that an absent consumer never stalls receiving.
			// Timeouts and broken barriers are ignored.
			barier_ziel.await(1, TimeUnit.MICROSECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (BrokenBarrierException | TimeoutException e) {
		}
		try {
			barier_winkel.await(1, TimeUnit.MICROSECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (BrokenBarrierException | TimeoutException e) {
		}	
		try {
			barier_display.await(1, TimeUnit.MICROSECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (BrokenBarrierException | TimeoutException e) {
		}	
	
	}
	private static Semaphore listclean = new Semaphore(1);
	private static volatile ArrayList<Drawable> cleanlist = new ArrayList<Drawable>();
	private static ArrayList<Drawable> cachelist = new ArrayList<Drawable>();
	// Barrieren zur Synchronisation mit den Auswertern
	public static CyclicBarrier barier_ziel = new CyclicBarrier(2);
	public static CyclicBarrier barier_display = new CyclicBarrier(2);	
	public static CyclicBarrier barier_winkel = new CyclicBarrier(2);
	
	/**
	 * @return eine Kopie der zuletzt erkannten Objekte
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<Drawable> getCleanlist() {
		return (ArrayList<Drawable>) cleanlist.clone();
	}
	
	//-----------------------------------------------------------------------------------	
	private static void interpretLABS(int w0, int w1) {
		labs_xpos = w1 & 0x3ff;
		// The y axis is inverted, so low bits of 0x100 give y = 767. The scale is the top 4 bits
		// of w1.
		labs_ypos = 0x3ff -  (w0 & 0x3ff);
		labs_gsf =  w1>>12;
	}
	private static Drawable interpretJSRL(int w0, int ergNr, long deltaPacketTime) {
		Drawable erg;
		Drawable.Bild test = Drawable.Bild.search(w0 & 0xfff);
		// Unknown images produce no object.
		if (test == Drawable.Bild.unbekannt) return null;
		erg =getCachedDrawable(test, labs_gsf, ergNr, deltaPacketTime, 0);
		// Punkt verschieben wenn notwendig. 
		if (test.isText()) labs_xpos += 18;
		else
		switch (test) {
		case Asteroid1: case Asteroid2: case Asteroid3: case Asteroid4: 
			// Asteroid size depends on the scale: 14 gives 20, 15 gives 40, and any other value
			// gives 80.
			switch (labs_gsf) {
			case 14:  erg.setSize(20);
			break;
			case 15:  erg.setSize(40);
			break;
			default: erg.setSize(80);
			break;
			}
		break;
		case UFO: erg.setSize(40);
		break;
		case Explosion3: case Explosion2: case Explosion1: case Explosion0:
		break;
		case Copyright_1979_ATARI_INC: erg.setPos(400,1000);
		break;
		default: System.out.println(Integer.toHexString(w0 & 0xfff)+" ");
		break;
		}
		return erg;
	}
	private static int wy;
	private static int wx;

	private static Drawable interpretVCTR(int w0, int w1, int ergNr, long deltaPacketTime, int opcode) {
		int dz;
		dz = w1>>12;
		// A vector with dz 0 produces no object.
		if (dz == 0) return null;
		Drawable erg =getCachedDrawable(Drawable.Bild.search(dz), labs_gsf, ergNr, deltaPacketTime, opcode);
		if (erg.ismeinSchiff() && (w0>>12)==6) {
			erg.setSize(Schiff.SCHIFFSIZE);
			// The 10-bit magnitude has its sign in bit 0x400. The first ship vector starts the
			// negated sum, and later ones are added to it. A zero-length first vector leaves the
			// sums at 0, so the next vector is again treated as the first.
			if (wx == 0 & wy == 0) {
				wx = (w1 & 0x400)==0 ? -(w1&0x3ff) : w1&0x3ff;
				wx = -wx;
				wy = (w0 &0x400)==0 ? (w0&0x3ff) : -(w0&0x3ff);
				wy = -wy;
			} else {
				wx += (w1 & 0x400)==0 ? -(w1&0x3ff) : w1&0x3ff;
				wy += (w0 &0x400)==0 ? (w0&0x3ff) : -(w0&0x3ff);
				double w = Math.atan2(wy,wx);
				Schiff.getSchiff().aktualisierePos(erg, w);
			}
		}
		return erg;
	}
	
	/**
	 * Sucht das nächstgelegene passende Objekt aus dem letzten Paket oder erzeugt ein neues.
	 */
	private static Drawable getCachedDrawable(Drawable.Bild test, int gsf, int ergnr, long deltaPacketTime, int opcode) {
		// suche und lösche ein schon vorhandenes.
		Drawable erg = null;
		// Only candidates closer than 4000 are taken, and the nearest wins. For the own ship, the
		// first such match is kept.
		int bisheriger_abstand = 4000;
		for (Drawable d : cachelist) {
			if (d.isBild(test)) 
				// Schüsse ohne, alle anderen mit Prüfung der Gsf:
				if (d.isSchuss() || d.isGsf(gsf)) {
					int abstand = d.getPos().Abstand(labs_xpos, labs_ypos, 1024);
					if (abstand < bisheriger_abstand) {
						erg = d ;
						bisheriger_abstand = abstand;
						// Das Schiff möchte ich immer wieder finden.
						if (test == Drawable.Bild.ich ) break;
					}
				}
		}
		if (erg != null) { // Entferne es damit es nicht doppelt zugeordnet wird
			cachelist.remove(erg);
		} else
			erg =new  Drawable(test, gsf);
		// Aktualisiere die zeit, wenn dieses Bild noch am alten Platz war 
		if (bisheriger_abstand < 20) 
			erg.addDelta(labs_xpos, labs_ypos, deltaPacketTime, 1024);
		else
			erg.reset();
		erg.setPos(labs_xpos, labs_ypos);
		erg.setGsf(labs_gsf);
		// Die Schüsse sollen nachvollziehbar sein.
		if (erg.isSchuss()) erg.setNr(ergnr);
		return erg;
	}
}
