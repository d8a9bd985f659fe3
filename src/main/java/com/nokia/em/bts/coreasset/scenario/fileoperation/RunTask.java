/*
 * Runs FileOperationScenario.run on an AsyncTask worker and returns its result. cleanup deletes
 * the scenario's current scenarioId and clears started, which lets start be called again.
 */
package com.nokia.em.bts.coreasset.scenario.fileoperation;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

class RunTask extends AsyncTask
{
    final FileOperationScenario scenario;
    
    RunTask(final FileOperationScenario scenario) {
        this.scenario = scenario;
    }
    
    @Override
    protected Object doWork() {
        // The Boolean from run becomes the task's result.
        return this.scenario.run();
    }
    
    @Override
    protected void cleanup() {
        this.scenario.logger.debug(RunTask.messages);
        this.scenario.connection.deleteScenario(this.scenario.scenarioId);
        // Clearing the flag is what lets FileOperationScenario.start accept another call.
        this.scenario.started = false;
    }

    /** Reverses the XOR obfuscation of the string constant. */
    private static String decode(final String encoded) {
        final char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // For index 4, 4 % 5 = 4 selects the default key 89.
            switch (i % 5) {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 22;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
    
    private static final String messages = decode("");
}
