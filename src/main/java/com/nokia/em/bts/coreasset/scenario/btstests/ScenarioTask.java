package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ResetRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusRequest;
import com.nokia.em.bts.coreasset.message.ResetStatusResponse;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;
import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Task executing the scenario. 
 */
class ScenarioTask extends AsyncTask {
	int scenarioId;
	final ScenarioRunner runner;

	/**
	 * Constructor.
	 * @param runner - {@link ScenarioRunner} owning this task
	 */
	ScenarioTask(ScenarioRunner runner) {
		this.runner = runner;
	}

	private static final String MESSAGES[];
	static {
		MESSAGES = new String[11];
		int i=0;
		MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
        MESSAGES[i++]="";
		for(i=0;i<MESSAGES.length;i++) {
			String msg = MESSAGES[i];
			char chars[] = msg.toCharArray();
			int len = chars.length;
			int offset = 0;
			boolean loop = len > 0 ? true : false;
			while(loop) {
				char c = chars[offset];
				char m = 0;
				switch(offset%5) {
				case 0:{
					m = 46;
				}break;
				case 1:{
					m = 35;
				}break;
				case 2:{
					m = 47;
				}break;
				case 3:{
					m = 67;
				}break;
				default:{
					m = 80;
				}
				}
				chars[offset] = (char)((int)c ^ m);
				offset++;
				loop = offset < len ? true : false;
			}
			MESSAGES[i] = new String(chars).intern();
		}
	}
	protected Object execute() {
		if(!CoreAssetFactory.isSnapshotMode()) {
			BtsMessage msg;
			scenarioId = runner.connection.createScenario();
			ResetStatusRequest statusReq = new ResetStatusRequest(scenarioId, runner.mode);
			runner.connection.sendToBTS(statusReq);
			int resetStatus;
			// status 52 is reported to the reporter only once
			boolean progressReported = false;
			msg = runner.connection.receiveFromBTS(scenarioId, 480000L);
			if(msg instanceof ResetStatusResponse){
				resetStatus = ((ResetStatusResponse)msg).getStatus();
				waitReset: while(true) {
					switch (resetStatus) {
					case 51:
						// send a reset request, retried at most twice after an unsuccessful answer
						if (runner.failCount<=2) {
							scenarioId = runner.connection.createScenario();
							ResetRequest rstReq = new ResetRequest(scenarioId, runner.stopOnFail);
							runner.connection.sendToBTS(rstReq);
							msg = runner.connection.receiveFromBTS(scenarioId, 480000L);
							if (msg instanceof ErrorMessage || msg==null) {
								ErrorMessage error = (ErrorMessage) msg;
								if (msg == null || error.isSuccess()) {
									runner.reporter.reportStatus(51);
									runner.reporter.complete();
									return (true);
								}
								runner.failCount++;
								if (runner.failCount <=2) {
									try {
										Thread.sleep(10000L);
										continue waitReset;
									} catch (InterruptedException e) {
										runner.log.debug(MESSAGES[9], e);
										continue waitReset;
									}
								}
								runner.reporter.reportError(error.getErrorCode());
								return (true);
							} 
							if (msg instanceof RejectMessage) {
								runner.log.debug(MESSAGES[4]);
								runner.reporter.reportFailure(68);
								return (false);
							}
							runner.log.error(MESSAGES[1]);
							runner.reporter.reportError(30);
							return (true);
						}
						return (true);
					case 52:
						// keep polling until another status arrives
						if (!progressReported) {
							progressReported = true;
							runner.reporter.reportStatus(52);
						}
						msg = runner.connection.receiveFromBTS(scenarioId, 480000L);
						if(msg instanceof ResetStatusResponse){
							resetStatus = ((ResetStatusResponse)msg).getStatus();
							continue waitReset;
						}
						if (msg instanceof RejectMessage) {
							runner.log.debug(MESSAGES[2]);
							runner.reporter.reportFailure(68);
							return (false);
						}
						runner.log.error(MESSAGES[3]);
						try {
							Thread.sleep(5000L);
						} catch (InterruptedException e) {
							runner.log.debug(MESSAGES[6], e);
						}
						continue waitReset;
					case 53:
						runner.reporter.reportStatus(53);
						return (true);
					default:
						runner.log.debug(MESSAGES[5]+resetStatus);
						runner.reporter.reportFailure(37);
						return (true);
					}
				}
			}
			if (msg instanceof RejectMessage) {
				runner.log.debug(MESSAGES[7]);
				runner.reporter.reportFailure(68);
				return (false);
			}
			runner.log.error(MESSAGES[8]);
			runner.reporter.reportFailure(28);
			return (false);
		}
		else
		{
			runner.log.debug(MESSAGES[0]);
			try {
				Thread.sleep(100L);
			} catch (Exception e) {
				runner.log.debug(MESSAGES[10], e);
			}
			runner.reporter.reportFailure(85);
			return (false);
		}
	}
	
	@Override
	protected void onFinish() {
		runner.connection.deleteScenario(scenarioId);
		runner.failCount = 0;
		runner.started = false;
	}

}
