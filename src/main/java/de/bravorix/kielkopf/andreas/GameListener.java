/*
 * Declares a single accessor for the received game data, held in the memberless GameInfo type.
 */
package de.bravorix.kielkopf.andreas;

public interface GameListener {
	
	GameInfo getGameInfo();
	
	
}
