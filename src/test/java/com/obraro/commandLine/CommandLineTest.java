/*
 * Runs CommandLine.main on temporary files and checks the saved file. run puts the save folder,
 * output r.txt, lineBreak=L and makeNetworks=0 ahead of each test's arguments, then reads r.txt
 * back.
 */
package com.obraro.commandLine;

import static org.junit.Assert.*;

import java.nio.file.*;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CommandLineTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String file(String name, String text) throws Exception {
		return Files.write(folder.getRoot().toPath().resolve(name), text.getBytes()).toString();
	}

	private String run(String... args) throws Exception {
		List<String> all = new ArrayList<>(Arrays.asList("save=" + folder.getRoot(), "out=r.txt", "lineBreak=L", "makeNetworks=0"));
		all.addAll(Arrays.asList(args));
		CommandLine.main(all.toArray(new String[0]));
		return new String(Files.readAllBytes(folder.getRoot().toPath().resolve("r.txt")));
	}

	@Test
	public void joinsTheClosestSequencesFirst() throws Exception {
		// A and B differ at one of ten positions, so they join first at 0.05, and the checked
		// start and end fix the merge order and heights.
		String saved = run(file("one.fasta", ">A\nACGTA\nCGTAC\n>B\nACGTACGTTC\n>C\nACGAACGTTC\n>D\nTCGAACTTTC\n"));
		assertTrue(saved, saved.startsWith("(((A:0.05,B:0.05):0.025"));
		assertTrue(saved, saved.endsWith(",D:0.15);"));
	}

	@Test
	public void autoResetStartsEachBatchAnew() throws Exception {
		// Only X and Y, half a one-in-four distance apart, may appear, so earlier files must not
		// carry over.
		String saved = run("autoreset=1", "a=" + file("one.fasta", ">A\nAC\n>B\nAG\n"), "b=" + file("two.fasta", ">C\nAC\n>D\nTC\n"), "a=" + file("three.fasta", ">X\nACGT\n>Y\nACGA\n"));
		assertEquals("(X:0.125,Y:0.125);", saved);
	}

	@Test
	public void storesEachPhylogramOnce() throws Exception {
		// The repeated (C,D) and the blank line are dropped and the indented tree is stored
		// trimmed.
		assertEquals("(A,B);\n(C,D);\n(E,F);", run("storeUniquePhylograms=1", file("one.nwk", "(A,B);\n(C,D);\n"), file("two.nwk", "(C,D);\n\n (E,F);\n")));
	}

	@Test
	public void reducedNetworkDropsShortcuts() throws Exception {
		// Both trees give the same clades despite labels and lengths; after reduction, A,B,C,D
		// keeps its edge to A,B,C but loses the edges to A,B and C, which A,B,C already reaches.
		run("fileAsPhylograms=1", "makeNetworks=1", "ReduceCycles=1", "keepDot=1", file("trees.nwk", "((A,B),(C),D);\n(((A:1,B:2)x:3,C),D);\n"));
		String dot = new String(Files.readAllBytes(folder.getRoot().toPath().resolve("r.txt.dot")));
		assertTrue(dot, dot.startsWith("digraph network {") && dot.contains("\t\"A,B,C,D\" -> \"A,B,C\";"));
		assertFalse(dot, dot.contains("\"A,B,C,D\" -> \"A,B\";") || dot.contains("\"A,B,C,D\" -> \"C\";"));
	}
}
