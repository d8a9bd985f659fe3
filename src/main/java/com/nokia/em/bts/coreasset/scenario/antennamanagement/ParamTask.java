/*
 * Adapts AntennaParamScenario to AsyncTask: doWork runs the owner's applyParameters, and cleanup
 * deletes the scenario it created, logs any failure and resets the owner's running flag so the
 * scenario can start again.
 */
package com.nokia.em.bts.coreasset.scenario.antennamanagement;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

class ParamTask extends AsyncTask<Object> {
	
	final AntennaParamScenario owner ;

	private static final String TEXT;

	static {
		char[] chars = "".toCharArray();
		for (int n = 0; n < chars.length; n++) {
			int key;
			switch (n % 5) {
				case 0:
					key = 52;
					break;
				case 1:
					key = 5;
					break;
				case 2:
					key = 14;
					break;
				case 3:
					key = 62;
					break;
				default:
					key = 49;
					break;
			}
			chars[n] = (char) (chars[n] ^ key);
		}
		TEXT = new String(chars).intern();
	}
	
	ParamTask(AntennaParamScenario owner)
	{
    	this.owner = owner;
	}
	
	
	protected Object doWork() {
		return owner.applyParameters();
	}


	@Override
	protected void cleanup() {
		// Uses the id stored on the owner by applyParameters; in snapshot mode none was created
		// there.
		owner.connection.deleteScenario(owner.scenarioId);
		try { 
		    // Any exception from getResult is logged and swallowed, so running is still reset
		    // below.
		    getResult(); 
		} catch (Exception e) { 
		    owner.logger.error( TEXT, e);  
		    }
		owner.running = false;
	}
}
