/*
 * Timer callback owned by one BtsScenarioTask. When it fires, it sends a StopRequest for the
 * owner's scenario, or for two named scenarios a ReleaseRequest, which is followed by a
 * StopRequest only when the registry debug flag is set. It reads the owner's package-private
 * fields at firing time, so it uses whatever scenarioId runScenario has assigned by then.
 */
package com.nokia.em.bts.coreasset.scenario.btstests;

import com.nokia.em.bts.coreasset.message.ReleaseRequest;
import com.nokia.em.bts.coreasset.message.StopRequest;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TimeoutListener implements ActionListener {
	final BtsScenarioTask owner;
	private static final String[] STRINGS;

	static {
		String[] strings = new String[2];
		strings[0] = decode("");
		strings[1] = decode("");
		STRINGS = strings;
	}

	// Strings are stored XOR-encoded with a five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 42;
					break;
				case 1:
					key = 126;
					break;
				case 2:
					key = 6;
					break;
				case 3:
					key = 71;
					break;
				default:
					key = 123;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		return new String(chars).intern();
	}

   TimeoutListener(BtsScenarioTask owner) {
      this.owner = owner;
   }

   @Override
   public void actionPerformed(ActionEvent event) {
      // The scenario name is compared by value on each firing, against this class's own two-entry
      // table.
      if(!this.owner.scenarioName.equals(STRINGS[0]) && !this.owner.scenarioName.equals(STRINGS[1])) {
         this.owner.connection.sendToBTS(new StopRequest(this.owner.scenarioId));
      } else {
           boolean debugEnabled = BtsTestRegistry.debugEnabled;
           this.owner.connection.sendToBTS(new ReleaseRequest(this.owner.scenarioId));
           if(!debugEnabled) {
              return;
           }

           this.owner.connection.sendToBTS(new StopRequest(this.owner.scenarioId));
        }

   }

}
