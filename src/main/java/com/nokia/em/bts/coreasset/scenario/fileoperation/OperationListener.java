package com.nokia.em.bts.coreasset.scenario.fileoperation;

/**
 * Receiver of the result of a {@link FileOperationScenario}.
 */
public interface OperationListener {

    void finished();

    void failed(int code);
}
