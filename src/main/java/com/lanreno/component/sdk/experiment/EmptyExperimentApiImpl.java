/*
 * A do-nothing ExperimentApi in which every getter returns a fixed null, 0 or false and every
 * mutator ignores its arguments. Nothing set through it can be read back, so callers must accept a
 * null experiment name and a null activity class.
 */
package com.lanreno.component.sdk.experiment;

public class EmptyExperimentApiImpl implements ExperimentApi {
    @Override
    public String getExperimentName() {
        return null;
    }

    @Override
    public void setExperimentName(String experimentName) {

    }

    @Override
    public int remainingSteps() {
        return 0;
    }

    @Override
    public void setRemainingSteps(int steps) {

    }

    @Override
    public void removeExperiment(String experimentName) {

    }

    /**
     * Reports every name as absent, which matches addExperimentStep and setExperimentName storing
     * nothing.
     */
    @Override
    public boolean isExist(String experimentName) {
        return false;
    }


    @Override
    public Class getExperimentActivityClass() {
        return null;
    }

    @Override
    public void addExperimentStep(String experimentName, String appPackageName, int appIndex, int stepType, int stepState, String stepTitle, String stepDescription) {

    }

    @Override
    public void updateExperimentalStepState(String appPackageName, int state, int stepType, int stepState) {

    }
}
