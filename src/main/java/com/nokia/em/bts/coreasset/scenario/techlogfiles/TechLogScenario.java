package com.nokia.em.bts.coreasset.scenario.techlogfiles;

import com.nokia.em.bts.coreasset.CoreAssetFactory;
import com.nokia.em.bts.coreasset.message.ScenarioRequest2;
import com.nokia.em.bts.coreasset.message.TechLogFileParser;
import com.nokia.em.bts.coreasset.scenario.Scenario;
import com.nokia.em.bts.rp.master.connection.BtsConnection;
import com.nokia.em.bts.rp.master.message.BtsMessage;
import com.nokia.em.bts.rp.master.message.ErrorMessage;
import com.nokia.em.bts.rp.master.message.RejectMessage;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

public class TechLogScenario implements Scenario {

  BtsConnection connection;

  private Reporter reporter;

  private List<TechLogData> items;

  /** is scenario running? make sure only one scenario is run at time */
  boolean running = false;

  /** logger instance */
  Logger logger;

  private BtsMessage.DestinationType target = BtsMessage.DestinationType.BTS;

  int scenarioId;

  /** masked string constants, unmasked once when the class is loaded */
  private static final String[] STRINGS;

  static {
    String[] encoded = {
      "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
    };
    STRINGS = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      STRINGS[index] = decode(encoded[index]);
    }
  }

  /**
   * Reverses the XOR masking of a string constant.
   * @param encoded masked string
   * @return unmasked, interned string
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 51;
          break;
        case 1:
          mask = 105;
          break;
        case 2:
          mask = 10;
          break;
        case 3:
          mask = 123;
          break;
        default:
          mask = 115;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    return new String(chars).intern();
  }

  /**
   * constructs scenario
   * @param connection communication channel to use
   * @param reporter object to be notified about progress and result
   * @param items requested file types
   */
  public TechLogScenario(BtsConnection connection, final Reporter reporter, List<TechLogData> items) {
    this.logger = Logger.getLogger(this.getClass());
    this.connection = connection;
    this.reporter = reporter;
    this.items = items;
  }

  public TechLogScenario(BtsConnection connection, final Reporter reporter, List<TechLogData> items, BtsMessage.DestinationType target) {
    this(connection, reporter, items);
    this.target = target;
  }

  @Override
  public void start() {
    logger.trace(STRINGS[4]);
    if (running) {
      logger.debug(STRINGS[3]);
      throw (new IllegalStateException(STRINGS[2]));
    }

    running = true;
    new ScenarioTask(this).start();
  }

  protected Object runScenario() {
    logger.debug(STRINGS[12]);
    if (CoreAssetFactory.isSnapshotMode()) {
      logger.debug(STRINGS[10]);
      reporter.reportStatus(85);
      return (true);
    }

    scenarioId = connection.createScenario();
    connection.sendToBTS(new ScenarioRequest2(scenarioId, items, target));
    final BtsMessage response = connection.receiveFromBTS(scenarioId, 60000);
    if ((response instanceof TechLogFileParser)) {
      final TechLogFileParser reply = (TechLogFileParser) response;
      final List<TechLogData> allFiles = reply.getLogFiles();
      final List<TechLogData> filesTaken = allFiles.stream().filter(logFile -> joinNames().contains(logFile.getType())).collect(Collectors.toList());

      if (filesTaken.isEmpty()) {
        logger.debug(STRINGS[8]);
        reporter.reportError(28);
        return (true);
      }

      for (TechLogData logFile : filesTaken) {
        if (STRINGS[9].equalsIgnoreCase(logFile.getType())) {
          notifyAlternate(reply, allFiles);
          return (true);
        }

        if ((STRINGS[13].equalsIgnoreCase(logFile.getType())) || (STRINGS[7].equalsIgnoreCase(logFile.getType()))) {
          notifyResult(reply, allFiles);
          return (true);
        }
      }
    } else if (response instanceof ErrorMessage) {
      logger.debug(STRINGS[15]);
      reporter.reportError(((ErrorMessage) (response)).getErrorCode());
    } else if (response instanceof RejectMessage) {
      logger.debug(STRINGS[11]);
      reporter.reportError(68);
    } else {
      logger.debug(STRINGS[14]);
      reporter.reportError(28);
    }

    return (true);
  }

  /**
   * Concatenates all requested file types in single string. Simply returns the types of all
   * {@link #items} joined.
   *
   * @return string with concatenation of all requested file types
   */
  private String joinNames() {
    String joinedNames = "";
    for (TechLogData item : items) {
      joinedNames += item.getType() + "";
    }
    return (joinedNames);
  }

  /**
   * Helper methods which notifies progress of the scenario depending on what has been
   * found in the response.
   * @param response message with list of files generated in the target
   * @param allFilesFound all files available for requested types
   */
  private void notifyResult(final TechLogFileParser response, List<TechLogData> allFilesFound) {
    if (response.hasNonDefaultType()) {
      reporter.reportNonDefaultFiles(allFilesFound);
      logger.error(STRINGS[1]);
    } else {
      logger.debug(STRINGS[0]);
      reporter.reportFiles(allFilesFound);
    }
  }

  /**
   * Helper methods which notifies progress of the scenario depending on what has been
   * found in the response.
   * @param response message with list of alternative files generated in the target
   * @param allFilesFound all files available for requested types
   */
  private void notifyAlternate(final TechLogFileParser response, List<TechLogData> allFilesFound) {
    if (response.hasNonDefaultType()) {
      reporter.reportNonDefaultAlternateFiles(allFilesFound);
      logger.error(STRINGS[5]);
    } else {
      logger.debug(STRINGS[6]);
      reporter.reportFiles(allFilesFound);
    }
  }

  @Override
  public boolean cancel() {
    logger.debug(STRINGS[16]);
    return (true);
  }

  /**
   * Getter for {@link #target}
   * @return - the {@link #target}
   */
  public BtsMessage.DestinationType getTarget() {
    return target;
  }

  /**
   * Setter for {@link #target}
   * @param target - value to set into {@link #target}
   */
  public void setTarget(BtsMessage.DestinationType target) {
    this.target = target;
  }
}
