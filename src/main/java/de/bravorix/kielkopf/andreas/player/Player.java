/*
 * Runs a thread that endlessly aims the ship at the current target and fires, sending key bytes
 * through the UdpHandler. Each pass of zielschuß takes the negated angle from Schiff.schussWinkel,
 * turns right or left until that angle is within tolerance, then fires. A NotFallException from
 * the ship sends hyperspace instead. All keys go through sende(byte), which stores the last byte
 * only on success, so sendePlus and schuss can build on the keys currently held.
 */
package de.bravorix.kielkopf.andreas.player;

import de.bravorix.kielkopf.andreas.UdpHandler;
import de.bravorix.kielkopf.andreas.UdpHandler.Taste;
import de.bravorix.kielkopf.andreas.exceptions.NotFallException;
import de.bravorix.kielkopf.andreas.modell.Schiff;
import de.bravorix.kielkopf.andreas.modell.Ziel;

import java.io.IOException;
import java.net.SocketException;

/**
 *  Steuert das Schiff: zielt auf das aktuelle Ziel und schießt.
 */



public class Player extends Thread{

	
private Richtung lastRichtung; 
private long lastpackettime;

private final UdpHandler udpHandler;
private Schiff schiff = null;	




public Player(UdpHandler p) {
	this.udpHandler = p;
	this.setName("Player");
}
	
	
	@Override
	public void run() {
		// act never returns normally; any exception it throws is printed and the loop starts it
		// again.
		while (true)
			try {
				this.act();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	

 private void act() throws SocketException, IOException {
	 while(true) {
		zielschuß();
	 }
}

 private final int maxzeit = 50;
 
private void zielschuß() {
	Ziel ziel  = Ziel.getZielVector();
	// Sending 0 releases every key, so no turn or fire stays held without a target.
	if( ziel == null) { // kein Ziel -> keine Taste senden
		sende((byte)0);
		return;
	}
							
	// Erwartet einen Zielwinkel zurück.
	// Liegt dieser unter der Toleranz, so wird geschossen
	// Liegt dieser außerhalb der Toleranz, wird das Schiff gedreht.
	
	final double toleranz=Math.toRadians(8.5); // 8,5 Grad
	final double vorhaltewinkel =Math.toRadians(0.1); // 0,1 Grad
	double diffwinkel =0.0; 
	
	
	if( schiff == null) schiff = Schiff.getSchiff();
	try {
		// A positive angle means a right turn is needed. Tolerance is 8.5° (about 0.148 rad), so
		// 0.3 turns right and 0.1 fires at once.
		diffwinkel = (-schiff.schussWinkel(ziel)); 
		
		
		if( diffwinkel > toleranz) {
			rechts();
			
			// Re-checks at most maxzeit (50) times, and each schussWinkel call first waits up to
			// 50 ms for fresh data.
			for(int i=0;i<maxzeit;i++) {
				
				diffwinkel = (-schiff.schussWinkel(ziel));
				if(diffwinkel <= toleranz + vorhaltewinkel) {
					if( schuss()) return;
				} else{
					// A negative angle means the turn went past the target, and one above π means
					// the target lies the other way. Returning lets the next pass choose the
					// direction again.
					if(diffwinkel < 0)	return;
					else 
						if( diffwinkel > Math.PI) return;
				}
				
			} 
		}else if( diffwinkel < -toleranz) {
			links();
			
			for(int i=0;i<maxzeit;i++) {
				diffwinkel = (-schiff.schussWinkel(ziel));
				if(diffwinkel >= -(toleranz+ vorhaltewinkel)) {
					if( schuss()) return;
				} else{
					if(diffwinkel > 0)	return;
					else 
						if( diffwinkel < -Math.PI) return;
				}
			}

		}else if( schuss()) return;
	} catch (NotFallException e) {
		// Kollisionsgefahr -> Hyperspace
		springe();
	}


	
}

/**
 * Polls every 1 ms, up to maxtime + 1 times, and returns as soon as the packet time differs from
 * the stored one, storing the new value.
 */
private  void erwarteNeueDaten(int maxtime) {
		

		int timeout = 0;
		do{

			if(this.udpHandler.getPacketTime() != this.lastpackettime) {
				this.lastpackettime = this.udpHandler.getPacketTime();
				return ;
			}
			
			this.warte(1);

		}while(++timeout <= maxtime);
		
	}


private void warte(int i) {
	try {
		sleep(i);
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
	
}


private boolean gibgas() {
	return sende(Taste.SCHUB);
}

private boolean springe() {
	return sende(Taste.HYPERSPACE);
}

private boolean halt() {
	boolean erg = sende(Taste.BIT6);
	if( erg) lastRichtung = Richtung.gerade; // Bei Erfolg Richtung merken
	return erg;
	
}

private boolean links() {
	boolean erg = sende(Taste.LINKS);
	if( erg) lastRichtung = Richtung.links; // Bei Erfolg Richtung merken
	return erg;
	

	
}

private boolean rechts() {
	boolean erg = sende(Taste.RECHTS);
	if( erg) lastRichtung = Richtung.rechts; // Bei Erfolg Richtung merken
	return erg;
}

private boolean schusshalt() {
	return sende(Taste.FEUER);
}

/**
 * Fire is released between the two presses so that each press counts as a separate shot.
 */
private void schussdoppel() {
	sende(Taste.FEUER,Taste.BIT6);
	sende(Taste.BIT6);
	warte(100);
	sende(Taste.FEUER,Taste.BIT6);
	sende(Taste.BIT6);
}

private boolean schuss() {
	final long jetzt = System.currentTimeMillis();
	// Fire and thrust of the last shot are released first, a held turn key stays, so this shot fires.
	sende((byte) (zuletztGesendetByte & ~(Taste.FEUER.maske | Taste.SCHUB.maske)));
	
	// Gelegentlich zusätzlich Schub geben
	if( jetzt %9 == 1 )
		return sendePlus(Taste.FEUER, Taste.SCHUB);
	// This ORs with the byte just sent, so a held turn key stays on together with fire.
	return sendePlus(Taste.FEUER);
}	

/**
 * Changed only by a successful send, so it mirrors the keys the server last received.
 */
private byte zuletztGesendetByte;
private boolean sende(Taste... tasten){ 
	   byte b = UdpHandler.Taste.getMaske(tasten);
	   return this.sende(b);
}


private boolean sendePlus(Taste... tasten){ 
	   byte b = UdpHandler.Taste.getMaske(tasten);
	   return this.sende((byte) (b | zuletztGesendetByte));
}

private boolean sende(byte b) {
	try {
		udpHandler.sendPing( b);
		zuletztGesendetByte = b;
		return true;
	} catch (SocketException e) {
		// Verbindungsunterbrechung . Da passiert nichts 
	} catch (IOException e) {
		// Verbindungsunterbrechung . Da passiert nichts 
	}
	// On a send failure the key state stays as it was and callers such as links skip updating
	// lastRichtung.
	return false;
}


private enum Richtung {
	rechts,links,gerade,schuss
}


}
