/*
 * Forwards user settings and commands to a shared AbstractModel: each setter writes one public
 * model field, while reset, output and save calls delegate to the model's own methods. Subclasses
 * decide how control drives the model.
 */
package com.obraro.controler;

import com.obraro.model.AbstractModel;
import java.io.IOException;

public abstract class AbstractControler {
	protected AbstractModel model;

	public AbstractControler(AbstractModel model) {
		this.model = model;
	}

	public void setCores(int cores) { model.cores = cores; }
	public void setPersonalUseCores(int cores) { model.personalUseCores = cores; }
	public int getPersonalUseCores() { return model.personalUseCores; }
	public void setAutoRunCPN(boolean run) { model.autoRunCPN = run; }
	public void setAutoRunCombineTrees(boolean run) { model.autoRunCombineTrees = run; }
	public void setWaiting(boolean waiting) { model.waiting = waiting; }
	public void setKeepSeq(boolean keep) { model.keepSeq = keep; }
	public void setKeepDot(boolean keep) { model.keepDot = keep; }
	public void setReduceCycles(boolean reduce) { model.reduceCycles = reduce; }
	public void openPhylogramsAsPhylograms(boolean asPhylograms) { model.phylogramsAsPhylograms = asPhylograms; }
	public void setNetworksToGenerate(int networks) { model.networksToGenerate = networks; }
	public void setNewLine(String newLine) { model.newLine = newLine; }
	public void setSavePath(String path) { model.savePath = path; }
	public void setPreferredOutput(String output) { model.preferredOutput = output; }
	/**
	 * In Combiner, 3 merges input lines into the existing file, other positive values write the
	 * results, and zero or below turns automatic saving off.
	 */
	public void setAutoSave(int what) { model.autoSave = what; }
	public void setFilePath(String path) { model.filePath = path; }
	/**
	 * Reads the volatile running flag, so it can be polled while a model works on another thread.
	 */
	public boolean getRunState() { return model.running; }
	public String getOutput() { return model.getOutput(); }
	public void reset() { model.reset(); }

	/**
	 * An IOException from the model is printed to standard output and swallowed, so the caller
	 * gets no sign that saving failed.
	 */
	public void saveInPath(String path, int what) {
		try {
			model.saveInPath(path, what);
		} catch (IOException e) {
			System.out.println(e);
		}
	}

	public abstract void control() throws InterruptedException;
}
