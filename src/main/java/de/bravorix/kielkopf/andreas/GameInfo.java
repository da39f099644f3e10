package de.bravorix.kielkopf.andreas;

/**
 * Empfangene Daten aus dem Spiel
 *
 */
public class GameInfo {}
