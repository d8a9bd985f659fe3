package com.nokia.em.bts.coreasset.scenario.remoteselftest;

/**
 * Receiver of the steps of a {@link RemoteSelfTestJob}.
 */
public interface StepListener {

    void onStart();

    /** The job ended at a stage: 0 the BTS's result 103, 1 it refused the test, 2 no result. */
    void onStage(int stage);

    void onComplete();
}
