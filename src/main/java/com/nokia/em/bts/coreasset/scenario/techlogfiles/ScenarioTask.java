package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.rp.master.tool.AsyncTask;

/**
 * Background thread performing scenario task. It runs the scenario and coordinates the
 * finish (deleting scenario on target system, clearing the running flag).
 */
class ScenarioTask extends AsyncTask {
  /** owning instance */
  final TechLogScenario owner;

  /** masked log message written on cleanup, unmasked once when the class is loaded */
  private static final String CLEANUP_MESSAGE;

  static {
    char[] chars = "".toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 108;
          break;
        case 1:
          mask = 24;
          break;
        case 2:
          mask = 30;
          break;
        case 3:
          mask = 110;
          break;
        default:
          mask = 56;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    CLEANUP_MESSAGE = new String(chars).intern();
  }

  /**
   * creates instance
   * @param owner owning scenario
   */
  ScenarioTask(TechLogScenario owner) {
    this.owner = owner;
  }

  protected Object doWork() {
    return (owner.runScenario());
  }

  @Override
  protected void cleanup() {
    owner.logger.debug(CLEANUP_MESSAGE);
    owner.connection.deleteScenario(owner.scenarioId);
    owner.running = false;
  }
}
