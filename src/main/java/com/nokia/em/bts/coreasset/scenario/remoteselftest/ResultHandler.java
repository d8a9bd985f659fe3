package com.nokia.em.bts.coreasset.scenario.remoteselftest;

import java.util.List;

/**
 * Receiver of the results of a {@link RemoteSelfTestScenario}.
 */
public interface ResultHandler {

    void setStatus(int status);

    /** The items the BTS tests. */
    void setItems(List items);

    /** Keeps the digest of a file the BTS sent, under its part number. */
    void storeFile(String part, String digest);

    void complete();
}
