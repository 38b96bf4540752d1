/*
 * Contract for tracking an experiment: a current name, a count of remaining steps, per-app steps
 * added under an experiment name and updated by package, index and type, and an associated
 * activity class.
 */
package com.lanreno.component.sdk.experiment;

public interface ExperimentApi {

    //Experiment
    String getExperimentName();

    void setExperimentName(String experimentName);

    int remainingSteps();

    void setRemainingSteps(int steps);

    void removeExperiment(String experimentName);

    boolean isExist(String experimentName);

    Class getExperimentActivityClass();

    void addExperimentStep(String experimentName, String appPackageName, int appIndex, int stepType, int stepState, String stepTitle, String stepDescription);

    void updateExperimentalStepState(String appPackageName, int appIndex, int stepType, int stepState);
}
