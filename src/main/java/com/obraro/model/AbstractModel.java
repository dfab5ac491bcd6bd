/*
 * Settings shared by models, as public fields with defaults, plus the reset, run and save
 * operations that subclasses supply.
 */
package com.obraro.model;

import java.io.IOException;
import java.nio.file.Paths;

public abstract class AbstractModel {
	public int cores = 1, personalUseCores, networksToGenerate = 1, autoSave;
	public boolean autoRunCPN, autoRunCombineTrees, waiting, keepSeq, keepDot, reduceCycles, phylogramsAsPhylograms;
	/**
	 * Volatile because a worker thread may clear it while other threads read it.
	 */
	public volatile boolean running;
	public String newLine = "\n", savePath = "", preferredOutput = "output.txt", filePath = "";

	public String getOutput() {
		// Output location is the save directory joined with the preferred file name.
		return Paths.get(savePath, preferredOutput).toString();
	}

	public abstract void reset();

	public abstract void run() throws InterruptedException;

	public abstract void saveInPath(String path, int what) throws IOException;
}
