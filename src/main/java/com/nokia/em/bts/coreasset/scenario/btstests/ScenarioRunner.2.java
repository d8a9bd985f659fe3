package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ScenarioStartMessage3;
import com.nokia.em.bts.coreasset.message.ScenarioResultMessage;
import com.nokia.em.bts.coreasset.message.ResultCodeMessage;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;
import com.nokia.em.poseidon.util.timer.TimerService;

class ScenarioRunner extends AsyncTask {
	
	private static final String DEBUG_TEXT;

	// The text constant is stored XOR-encoded and decoded once at class load.
	static {
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
			case 0:
				key = 78;
				break;
			case 1:
				key = 43;
				break;
			case 2:
				key = 97;
				break;
			case 3:
				key = 18;
				break;
			default:
				key = 35;
				break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		DEBUG_TEXT = new String(chars).intern();
	}

	final BtsScenario scenario;
	
	ScenarioRunner(BtsScenario scenario) {
		this.scenario = scenario;
	}
	
	protected Object call()
	{
		if(CoreAssetFactory.isSnapshotMode()) {
			scenario.log.debug(DEBUG_TEXT);
			scenario.callback.reportStatus(85);
			return true;
		}
		
        scenario.scenarioId = scenario.connection.createScenario();
        
        ScenarioStartMessage3 smessage = new ScenarioStartMessage3(scenario.scenarioId, 
        										scenario.identifier, 
        										scenario.parameters, 
        										scenario.target);	
        scenario.connection.sendToBTS(smessage);
        
        BtsMessage message = scenario.connection.receiveFromBTS(scenario.scenarioId);
        
        if(message instanceof ScenarioResultMessage) {
        	
        	ScenarioResultMessage result = (ScenarioResultMessage)message;
        	switch(result.getResultCode()) {
        	case 34: 
        		
        		BtsTestEntry entry = new BtsTestEntry(scenario.identifier, scenario.scenarioId, true);
        		scenario.resultSink.addEntry(entry);
        		scenario.callback.started();
        		if(scenario.running)
        		{
        			TimerService.getInstance().schedule(scenario.timeoutListener, scenario.timeoutMillis);
        			while(!scenario.signalled) {
            			message = scenario.connection.receiveFromBTS(scenario.scenarioId);
            			scenario.dispatch(message);
            		}
        		}
        		else
        			return false;
        	    break;
        	    
        	case 27: 
        		scenario.callback.reportStatus(4);
        		break;
        		
        	case 42: 
        		scenario.callback.reportStatus(6);
        		break;

        	default: scenario.callback.reportStatus(-1);
        	}
        }
        else if(message instanceof ResultCodeMessage)
        {
       		// now loop for other messages
        	scenario.dispatch(message);
        	while(!scenario.signalled) {
    			message = scenario.connection.receiveFromBTS(scenario.scenarioId);
    			scenario.dispatch(message);
    		}
        }
        return false;
    }
    
	@Override
	protected void onDone()
	{
		super.onDone();
		scenario.finish();
	}
}
