/*
 * Command-line entry point that builds a Combiner model with its controller, applies defaults,
 * then walks the arguments in order, each either a key=value setting or a file to process.
 * Settings change controller state at once, so they only shape work triggered later. Once a file
 * argument has been seen, needToTest stays true, so every later argument, setting or not, also
 * waits for the running job and calls control(), or saves output when unique phylograms are
 * stored.
 */
package com.obraro.commandLine;

import com.obraro.Dialogues;
import com.obraro.controler.AbstractControler;
import com.obraro.controler.CombinerControler;
import com.obraro.model.AbstractModel;
import com.obraro.model.Combiner;

public class CommandLine {
	
	public static void main(String[] args) throws InterruptedException {
		AbstractModel model;
		AbstractControler controler;
		model = new Combiner();
		controler = new CombinerControler(model);
		System.out.println(Dialogues.ABOUT_REPRESENTATION);
		System.out.println("-------------------");
		System.out.println(Dialogues.NEW_LINE+Dialogues.NEW_LINE);
		
		// Leaves two processors free, but keeps at least one.
		controler.setCores(Math.max(1, Runtime.getRuntime().availableProcessors()-2));
	    controler.setPersonalUseCores(controler.getPersonalUseCores());
	    controler.setAutoRunCPN(true);
	    controler.setAutoRunCombineTrees(true);
	    controler.setWaiting(true);
	    // Used only when a file key does not sort after the previous file key.
	    boolean autoReset = false;
	    controler.setKeepSeq(false);
	    controler.setNewLine(System.getProperty("line.separator"));

		// Starting key for the ordering test: "ZZZZZZ".compareTo("file1") is negative because 'Z'
		// (90) is below 'f' (102), so a first key "file1" skips the reset branch, while a first
		// key "A1" takes it.
		String lastFile = "ZZZZZZ";
		String saver = "";
	    boolean needToTest = false;
	    boolean storeUniquePhylograms = false;
	    
	    int argNumber = 0;
	    int argCount = args.length;
	    String[] params;
	    for (String arg : args) {
	    	argNumber++;
	    	System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>> arg : "+argNumber+" / "+argCount);
	    	// The limit of 2 keeps later '=' signs in the value, so "out=a=b" gives key "out" and
	    	// value "a=b".
	    	params = arg.split("=", 2);
	    	if (params.length > 1) {
	    		if(params[0].equalsIgnoreCase("cores")){
	    			// A non-numeric value throws NumberFormatException, which ends main.
	    			controler.setCores(Integer.valueOf(params[1]));
	    		}
	    		else if(params[0].equalsIgnoreCase("save")){
	    			controler.setSavePath(params[1]);
	    			saver = params[1];
	    		}
	    		else if(params[0].equalsIgnoreCase("out")){
	    			controler.setPreferredOutput(params[1]);
	    			// Any out= argument also switches auto-save to mode 1.
	    			controler.setAutoSave(1);
	    		}
	    		else if(params[0].equalsIgnoreCase("autoreset")){
		    		// Only "true" or "1", in any case, give true; any other value gives false.
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			autoReset = true;
		    		} else {
						autoReset = false;
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("reset")){
	    			controler.reset();
	    			// Clears the remembered save path, so later automatic resets no longer reapply
	    			// it.
	    			saver = "";
	    		}
	    		else if(params[0].equalsIgnoreCase("storeUniquePhylograms")){
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			storeUniquePhylograms = true;
		    		} else {
						storeUniquePhylograms = false;
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("fileAsPhylograms")){
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			controler.openPhylogramsAsPhylograms(true);
		    		} else {
		    			controler.openPhylogramsAsPhylograms(false);
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("makePhylograms")){
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			controler.setAutoRunCPN(true);
		    		} else {
						controler.setAutoRunCPN(false);
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("makeNetworks")){
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			controler.setAutoRunCombineTrees(true);
		    		} else {
						controler.setAutoRunCombineTrees(false);
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("networksToGenerate")){
	    			controler.setNetworksToGenerate(Integer.valueOf(params[1]));
	    		}
	    		else if(params[0].equalsIgnoreCase("keepseq")){
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			controler.setKeepSeq(true);
		    		} else {
		    			controler.setKeepSeq(false);
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("keepDot")){
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			controler.setKeepDot(true);
		    		} else {
		    			controler.setKeepDot(false);
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("ReduceCycles")){
		    		if (params[1].equalsIgnoreCase("true") || params[1].equalsIgnoreCase("1")) {
		    			controler.setReduceCycles(true);
		    		} else {
		    			controler.setReduceCycles(false);
					}
	    		}
	    		else if(params[0].equalsIgnoreCase("lineBreak")){
		    		// An unrecognised value leaves the previous line separator in place.
		    		if (params[1].equalsIgnoreCase("Mac") || params[1].equalsIgnoreCase("M")) {
		    			controler.setNewLine("\r");
		    		} else if (params[1].equalsIgnoreCase("Linux") || params[1].equalsIgnoreCase("L")) {
		    			controler.setNewLine("\n");
					} else if (params[1].equalsIgnoreCase("Windows") || params[1].equalsIgnoreCase("W")) {
		    			controler.setNewLine("\r\n");
					}
	    		}else{ //attrape le dernier paramètre comme chemin de dossier
	    			// Keys that rise, such as "f1" then "f2", add the file to the current state; a
	    			// repeated or lower key, such as "f2" then "f1", starts over, with an optional
	    			// reset and the remembered save path reapplied.
	    			if (lastFile.compareTo(params[0]) < 0 ) { // "lastFile < params[0]"
						controler.setFilePath(params[1]);
					} else {
						if (autoReset) controler.reset();
						if (!saver.equals("")) controler.setSavePath(saver);
						controler.setFilePath(params[1]);
					}
			        needToTest = true;
			        lastFile = params[0];
				}
			} else if (params[0].charAt(0) != '-'){
				controler.setFilePath(params[0]);
				needToTest = true;
			}
			if (needToTest) { // nouveau fichier ou valeur suivante
				if (!storeUniquePhylograms) { //sinon il les stockes facilement donc pas besoin d'attendre la fin
					// Polls every millisecond until the controller reports it is no longer
					// running; an interrupt is printed and the wait goes on.
					while (controler.getRunState() ) {
						// on attend ! 
				        try {
							Thread.sleep(1);
						} catch (InterruptedException e) {
							System.out.println(e.getMessage());
						}
					}
					controler.control();
				} else {
					// Saves the current output in mode 3 without waiting for a running job.
					controler.saveInPath(controler.getOutput(), 3);
				}
			}
	    }
	}
}
