/*
 * Holds shared text constants: an about message and the platform line separator.
 */
package com.obraro;

public class Dialogues {
	public static final String ABOUT_REPRESENTATION = "Makes phylograms from sequence files and combines them into networks.";
	public static final String NEW_LINE = System.getProperty("line.separator");
}
