/*
 * Reads a sequence or tree file, builds a UPGMA phylogram from the sequences, merges phylograms
 * into DOT network graphs, and prints or saves the results. run starts work on a new thread, and
 * work parses the file, then may call upgma and combine before printing and auto-saving.
 * Phylograms build up across runs until reset, sequences carry over only when keepSeq is set, and
 * combine rebuilds the networks each time it runs.
 */
package com.obraro.model;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.ForkJoinPool;
import java.util.stream.IntStream;

public class Combiner extends AbstractModel {
	private final Map<String, String> sequences = new LinkedHashMap<>();
	private final Set<String> phylograms = new LinkedHashSet<>();
	private final List<String> networks = new ArrayList<>();

	public void reset() {
		sequences.clear();
		phylograms.clear();
		networks.clear();
		savePath = "";
	}

	public void run() throws InterruptedException {
		running = true;
		Thread thread = new Thread(() -> {
			try {
				work();
			} catch (Exception e) {
				System.out.println(e);
			} finally {
				running = false;
			}
		});
		thread.start();
		// Without waiting, run returns at once and callers must poll running; with it, run blocks
		// until the worker ends.
		if (waiting) thread.join();
	}

	private void work() throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(filePath));
		if (!keepSeq) sequences.clear();
		String name = null;
		// A line starting with '>' opens a named record and later lines are appended to it, so
		// lines before the first header are ignored and a repeated name restarts that record
		// empty.
		for (String line : lines) {
			line = line.trim();
			if (phylogramsAsPhylograms) {
				if (!line.isEmpty()) phylograms.add(line);
			} else if (line.startsWith(">")) {
				sequences.put(name = line.substring(1).trim(), "");
			} else if (name != null) {
				sequences.put(name, sequences.get(name) + line);
			}
		}
		if (autoRunCPN && !sequences.isEmpty()) phylograms.add(upgma());
		if (autoRunCombineTrees) combine();
		System.out.println(results());
		if (autoSave > 0) saveInPath(getOutput(), autoSave);
	}

	private String upgma() throws Exception {
		String[] tree = sequences.keySet().toArray(new String[0]);
		int n = tree.length;
		double[][] distance = new double[n][n];
		// Parallelism is cores minus personalUseCores; zero or less makes the ForkJoinPool
		// constructor throw, and the worker prints the exception.
		ForkJoinPool pool = new ForkJoinPool(cores - personalUseCores);
		try {
			// Task i writes only cells (i, j) and (j, i) for j < i, so no two tasks share a cell,
			// and get waits for them all.
			pool.submit(() -> IntStream.range(0, n).parallel().forEach(i -> {
				for (int j = 0; j < i; j++) distance[i][j] = distance[j][i] = distance(sequences.get(tree[i]), sequences.get(tree[j]));
			})).get();
		} finally {
			pool.shutdown();
		}
		double[] height = new double[n];
		int[] size = new int[n];
		List<Integer> clusters = new ArrayList<>();
		for (int i = 0; i < n; i++) {
			size[i] = 1;
			clusters.add(i);
		}
		// Each pass joins the closest live pair a < b at half their distance; a keeps the merged
		// cluster and b is dropped.
		while (clusters.size() > 1) {
			int a = -1, b = -1;
			for (int i : clusters) for (int j : clusters) if (i < j && (a < 0 || distance[i][j] < distance[a][b])) {
				a = i;
				b = j;
			}
			double joined = distance[a][b] / 2;
			// Branch length is the join height minus the child's height: A and B at distance 0.1
			// join at 0.05, and if that pair meets C at 0.15 its branch is 0.075 - 0.05 = 0.025.
			tree[a] = "(" + tree[a] + ":" + (joined - height[a]) + "," + tree[b] + ":" + (joined - height[b]) + ")";
			// New distances are the size-weighted average of a's and b's old ones; only pairs i <
			// j are read, so the diagonal and b's row are never used afterwards.
			for (int k : clusters) distance[a][k] = distance[k][a] = (distance[a][k] * size[a] + distance[b][k] * size[b]) / (size[a] + size[b]);
			height[a] = joined;
			size[a] += size[b];
			clusters.remove((Integer) b);
		}
		// With a single sequence the loop never runs and the bare name is returned.
		return tree[clusters.get(0)] + ";";
	}

	private static double distance(String a, String b) {
		int length = Math.min(a.length(), b.length()), differing = 0;
		for (int i = 0; i < length; i++) if (a.charAt(i) != b.charAt(i)) differing++;
		// Fraction of mismatched positions over the shorter length, with any longer tail ignored;
		// ACGTA against ACGAA differ at one of five positions, giving 0.2.
		return (double) differing / length;
	}

	private void combine() {
		networks.clear();
		List<String> trees = new ArrayList<>(phylograms);
		// Network i uses the phylograms from index i onward, so each later network has one tree
		// fewer.
		for (int first = 0; first < networksToGenerate && first < trees.size(); first++) {
			Map<String, Set<String>> edges = new TreeMap<>();
			for (String tree : trees.subList(first, trees.size())) addEdges(tree, edges);
			// Drops parent-to-child edges when another child of the same parent reaches that
			// child, keeping only direct links.
			if (reduceCycles) for (Set<String> children : edges.values()) {
				children.removeIf(child -> children.stream().anyMatch(other -> !other.equals(child) && reaches(edges, other, child)));
			}
			StringBuilder dot = new StringBuilder("digraph network {");
			edges.forEach((parent, children) -> children.forEach(child -> dot.append(newLine + "\t\"" + parent + "\" -> \"" + child + "\";")));
			networks.add(dot + newLine + "}");
		}
	}

	private static void addEdges(String tree, Map<String, Set<String>> edges) {
		Deque<List<Set<String>>> open = new ArrayDeque<>();
		// The bottom frame receives the root, so for balanced brackets a closing bracket always
		// has an enclosing frame.
		open.push(new ArrayList<>());
		// Splits before ( ) , ; and after ( and , so '(A:1,B)' gives '(', 'A:1', ',', 'B', ')'; a
		// label after ')' is dropped.
		for (String token : tree.split("(?=[(),;])|(?<=[(,])")) {
			String name = token.split(":")[0].trim();
			if (token.startsWith("(")) {
				open.push(new ArrayList<>());
			} else if (token.startsWith(")")) {
				List<Set<String>> children = open.pop();
				Set<String> node = new TreeSet<>();
				children.forEach(node::addAll);
				// A node is the sorted set of its leaves, so one clade in different trees gets one
				// key such as 'A,B'; a child equal to its parent, as in '(C)', adds no edge.
				for (Set<String> child : children) if (!child.equals(node)) edges.computeIfAbsent(String.join(",", node), key -> new TreeSet<>()).add(String.join(",", child));
				open.peek().add(node);
			} else if (!name.matches("[,;]?")) {
				open.peek().add(Collections.singleton(name));
			}
		}
	}

	private static boolean reaches(Map<String, Set<String>> edges, String from, String to) {
		// Depth-first search that always ends, because every edge leads to a strict subset of
		// leaves.
		for (String child : edges.getOrDefault(from, Collections.emptySet())) if (child.equals(to) || reaches(edges, child, to)) return true;
		return false;
	}

	private String results() {
		List<String> lines = new ArrayList<>(phylograms);
		lines.addAll(networks);
		return String.join(newLine, lines);
	}

	public void saveInPath(String path, int what) throws IOException {
		Path out = Paths.get(path).toAbsolutePath();
		Files.createDirectories(out.getParent());
		// Mode 3 adds the trimmed, nonblank input lines missing from the existing file, storing
		// each line once across files.
		if (what == 3) {
			List<String> lines = Files.exists(out) ? Files.readAllLines(out) : new ArrayList<>();
			for (String line : Files.readAllLines(Paths.get(filePath))) if (!line.trim().isEmpty() && !lines.contains(line.trim())) lines.add(line.trim());
			Files.write(out, String.join(newLine, lines).getBytes(StandardCharsets.UTF_8));
		} else {
			Files.write(out, results().getBytes(StandardCharsets.UTF_8));
			// The DOT copy is written to the given path with '.dot' appended.
			if (keepDot) Files.write(Paths.get(path + ".dot"), String.join(newLine, networks).getBytes(StandardCharsets.UTF_8));
		}
	}
}
