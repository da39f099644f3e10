package de.bravorix.kielkopf.andreas.modell;

import de.bravorix.kielkopf.andreas.UdpInterpreter;
import de.bravorix.kielkopf.andreas.exceptions.NotFallException;

import java.util.ArrayList;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class Schiff extends FlugKoerper {
   
	
	/***
	 * Größe des Schiffes
	 */
	public static final int SCHIFFSIZE = 25; 
	
	
	
	private static final int HALBES_SPIELFELD = 512;
	private static final int SPIELFELD = 1024;
	private static Schiff schiff = null;
	private double richtung=0.0;
	
	private int kleinster_abstand;
	
	// Liefert das einzige Schiff, synchronisiert.
	synchronized public static Schiff getSchiff() {
		if( schiff == null) {
			schiff = new Schiff();
		}
		schiff.size = SCHIFFSIZE;
		return schiff;
	}
	
	/***
	 * Übernimmt Position, Geschwindigkeit und Richtung des Schiffs.
	 * @param erg aktuelle Daten des Schiffs
	 * @param winkel Blickrichtung des Schiffs
	 */
	synchronized public  void aktualisierePos(Drawable erg,double winkel) {
		pos.x = erg.getX0();
		pos.y = erg.getY0();
		// The z component carries the timestamp, not a coordinate.
		pos.z = erg.Time0();
		dpos.x = erg.getdX();
		dpos.y = erg.getdY();
		dpos.z = erg.dTime();
		
		richtung = winkel;
	}
	

	
	/***
	 * Berechnet den Winkel zwischen Schiffsrichtung und vorausberechneter Zielposition.
	 * @param ziel das anvisierte Ziel
	 * @return Differenzwinkel
	 */
	public double schussWinkel(Ziel ziel) throws NotFallException{
		
		if( ziel == null) return 0.0;
		double erg=0;
		
		/*
		 * Erst kurz auf neue Daten warten
		 */
		try {
			// The ship waits at most 50 ms for fresh data; a timeout is ignored and the
			// calculation runs on the current data.
			UdpInterpreter.barier_winkel.reset();
			UdpInterpreter.barier_winkel.await(50, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (BrokenBarrierException e) {
			System.err.println("w");
		} catch (TimeoutException e) {
			
		}
		
		// A pending collision aborts aiming so the caller can react first.
		if(notFall(0)) {
			throw new NotFallException("Kollision steht bevor");
		}
		
		/***
		 * Vorausschau für die erste Abstandsschätzung
		 */
		int vorausschau = 15; 
		
		int flugzeit = berechneAbstand(ziel,vorausschau);
		// Example: an estimated 100 becomes 150.
		flugzeit = (int) (flugzeit * 1.5); // 50% Zuschlag auf die geschätzte Flugzeit
		double winkel = pos.getWinkel(ziel.getX0(flugzeit),ziel.getY0(flugzeit)); 
		Drawable.zielwinkel = winkel;
		Drawable.winkel =  richtung;
		erg = richtung - winkel ;
		// Folded into -π..π, the equivalent turn: 6.0 becomes about -0.283, 3.2 about -3.083.
		erg = Math.IEEEremainder(erg, 2 * Math.PI);
		
		return erg;	
	}
	
	/***
	 * Wie gefährlich ist dieses Objekt?
	 * @param drawable zu bewertendes Objekt
	 * @return Gefahr zwischen 1 und 1000; 1000 für ein Objekt, das das Schiff jetzt berührt
	 */
	public int bewerteGefahr( Drawable drawable) {
		// The large start value guarantees the first prediction is always taken.
		kleinster_abstand = 100000;
		int treffpunkt =0 ;
		
		// Vorhersage in Schritten von 1000, bis der Abstand wieder wächst
		for(int zukunft =0;zukunft < 10000; zukunft+=1000 ) {		
			int abstand = berechneAbstand( drawable, zukunft) ;
			if(  abstand > kleinster_abstand) break;
			kleinster_abstand = abstand;
			treffpunkt = zukunft;
		}
		
		if (kleinster_abstand < 0) kleinster_abstand=0;
		
		// Example: closest distance 100 at time 2000 gives 1000 - 100 - 40 = 860; the result is
		// then kept within 1..1000.
		int gefahr = 1000 - kleinster_abstand*kleinster_abstand /100 - treffpunkt / 50;
		
		if (gefahr > 1000) gefahr=999;
		if (gefahr <  1) gefahr=1;
		drawable.setGefahr(gefahr);
		
		return gefahr;
	}

	/***
	 * Berechnet den Abstand zwischen den Rändern eines Objekts und des Schiffs 
	 * zum Zeitpunkt zukunft, bei linearer Flugbahn und umlaufendem Spielfeld.
	 * @param drawable das Objekt
	 * @param zukunft Zeitpunkt der Vorhersage
	 * @return Abstand, mindestens 0
	 */
	private int berechneAbstand(FlugKoerper drawable, int zukunft) {
		
		int dx = pos.x - drawable.getX0(zukunft);
		int dy = pos.y - drawable.getY0(zukunft);
		
		// The playfield wraps at 1024, so each offset is mapped to -512..511 to get the shorter
		// way round, e.g. dx 1000 becomes 24.
		dx = Math.abs(Math.floorMod(dx + HALBES_SPIELFELD, SPIELFELD) - HALBES_SPIELFELD); 
		dy = Math.abs(Math.floorMod(dy + HALBES_SPIELFELD, SPIELFELD) - HALBES_SPIELFELD);
		
		int erg = (int)Math.sqrt( dx*dx + dy*dy);
		// Half the summed sizes is subtracted, so this measures edge to edge.
		erg -= (drawable.size + schiff.size) >> 1;
		return (erg <0 ? 0 : erg );
		
	}
	
	/***
	 *  Sind wir im NOTFALL ?
	 * @param mindestabstand
	 * @return true, wenn eine Kollision bevorsteht
	 */
	public boolean notFall(int mindestabstand) {
		
		int abstand,jetzt,nacher;

		
		ArrayList<Drawable> list = UdpInterpreter.getCleanlist();
		
		for (Drawable drawable : list) {
			
			if( drawable.isUFO()){
				abstand = berechneAbstand(drawable,50);
				// UFOs trigger at 50, asteroids only on contact.
				if( abstand <= 50 ) {
					return true;
				}
			}else if( drawable.isAsteroid()){
				abstand = berechneAbstand(drawable,50);
			
				if( abstand <=  0 ) {
					return true;
				}
			}else if( drawable.isSchuss()){
				
				jetzt   = berechneAbstand(drawable,  0);
				nacher  = berechneAbstand(drawable,200);
				
				// gleitender Mittelwert der Annäherung
				drawable.naeherung *= 0.99;
				drawable.naeherung += 0.01 * (jetzt - nacher - 2);
				
				if( drawable.naeherung > 0.0 ) 
					if( berechneAbstand(drawable,100) <= 10) return true;

			}
		}
		return false; // Kurs konstant. Alles OK. 
	}
	
	
	
	
}
