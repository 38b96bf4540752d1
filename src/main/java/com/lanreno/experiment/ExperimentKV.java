/*
 * Persists the current experiment name and a not-completed counter in the default MMKV store, so
 * the values outlive the calls that wrote them; reads fall back to an empty name and to zero when
 * nothing was stored.
 */
package com.lanreno.experiment;

import com.tencent.mmkv.MMKV;

public class ExperimentKV {

    private static final String KEY_EXPERIMENTAL_NAME = "com.lanreno.experiment.ExperimentKV_name";
    private static final String KEY_EXPERIMENT_NOT_COMPLETED = "com.lanreno.experiment.ExperimentKV_not_completed";

    public static void setExperimentalName(String name) {
        MMKV.defaultMMKV().putString(KEY_EXPERIMENTAL_NAME, name);
    }

    public static String getExperimentalName() {
        return MMKV.defaultMMKV().getString(KEY_EXPERIMENTAL_NAME, "");
    }

    public static void setNotCompleted(int notCompleted) {
        MMKV.defaultMMKV().putInt(KEY_EXPERIMENT_NOT_COMPLETED, notCompleted);
    }

    /**
     * Returns 0 both when nothing was stored and when 0 was stored, so callers cannot tell those
     * two cases apart.
     */
    public static int getNotCompleted() {
        return MMKV.defaultMMKV().getInt(KEY_EXPERIMENT_NOT_COMPLETED, 0);
    }
}
