/*
 * Drives the model by calling its run method and adds no other behaviour.
 */
package com.obraro.controler;

import com.obraro.model.AbstractModel;

public class CombinerControler extends AbstractControler {
	public CombinerControler(AbstractModel model) {
		super(model);
	}

	public void control() throws InterruptedException {
		model.run();
	}
}
