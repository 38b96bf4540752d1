/*
 * Keeps a list of objective labels such as "40X" and the currently chosen label in the default
 * MMKV store. The list is saved as one string, each entry followed by ";", and split apart on
 * read. The current objective can be set by list position, by label or by magnification.
 * getObjectiveMagnification expects labels of the form number then "X".
 */
package com.lanreno.calibration.storage;

import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObjectiveKV {
    private static final String KEY_OBJECTIVE_X = "com.lanreno.digilab.kv.ObjectiveKV_x";
    private static final String KEY_OBJECTIVE_X_LIST = "com.lanreno.digilab.kv.ObjectiveKV_xlist";
    private static final String OBJECTIVE_UNIT = "X";

    public static void setObjectiveArray(String[] xArray) {
        setObjectiveList(Arrays.asList(xArray));
    }

    public static void setObjectiveList(List<String> objectiveList) {
        // Example: ["4X","10X"] is stored as "4X;10X;"; String.split drops the trailing empty
        // piece, so reading yields two entries. An entry containing ";" would come back split.
        final StringBuilder sb = new StringBuilder();
        for (String e : objectiveList) {
            sb.append(e);
            sb.append(";");
        }
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_OBJECTIVE_X_LIST, sb.toString());
    }

    public static String[] getObjectiveListRaw() {
        final MMKV mmkv = MMKV.defaultMMKV();
        final String xListString = mmkv.getString(KEY_OBJECTIVE_X_LIST, "");
        // With nothing stored, "".split(";") returns one empty string, which getObjectiveList
        // turns into an empty list.
        return xListString.split(";");
    }

    public static List<String> getObjectiveList() {
        final String[] raw = getObjectiveListRaw();
        if (raw.length == 1 && TextUtils.isEmpty(raw[0])) {
            return new ArrayList<>();
        }

        return new ArrayList<>(Arrays.asList(raw));
    }

    /**
     * Exact, case-sensitive match of e.g. 10 as "10X"; returns -1 when absent.
     */
    public static int indexOfObjective(int x) {
        final String xFormat = x + OBJECTIVE_UNIT;
        final String[] raw = getObjectiveListRaw();
        for (int i = 0; i < raw.length; i++) {
            if (xFormat.equals(raw[i])) {
                return i;
            }
        }

        return -1;
    }

    public static void setObjectiveByIndex(int idx) {
        final MMKV mmkv = MMKV.defaultMMKV();
        final List<String> list = getObjectiveList();
        // An empty list leaves the current objective unchanged; otherwise idx must lie within the
        // list, or get throws IndexOutOfBoundsException.
        if (list.isEmpty()) {
            return;
        }
        mmkv.putString(KEY_OBJECTIVE_X, list.get(idx));
    }

    public static void resetObjective() {
        setObjective("1X");
    }

    public static void setObjective(String objective) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_OBJECTIVE_X, objective);
    }

    public static void setObjectiveByMagnification(int x) {
        final MMKV mmkv = MMKV.defaultMMKV();
        final String xFormat = x + OBJECTIVE_UNIT;
        mmkv.putString(KEY_OBJECTIVE_X, xFormat);
    }

    private static String getRawObjective() {
        final MMKV mmkv = MMKV.defaultMMKV();
        // Falls back to "1X", the same value resetObjective writes.
        return mmkv.getString(KEY_OBJECTIVE_X, "1X");
    }

    public static float getObjectiveMagnification() {
        final String objective = getRawObjective();
        int unitIdx = objective.indexOf(OBJECTIVE_UNIT);
        // Example: "40X" gives an X index of 2, then substring "40", then 40.0. A label without
        // "X" gives index -1, and substring throws.
        return Float.parseFloat(objective.substring(0, unitIdx));
    }

    /**
     * Matches ignoring case, unlike indexOfObjective. It returns 0 both for an empty list and for
     * no match, so 0 does not prove a match.
     */
    public static int indexOfCurrentObjective() {
        final List<String> objectiveList = getObjectiveList();
        if (objectiveList.isEmpty()) {
            return 0;
        }
        final String x = getRawObjective();
        for (int i = 0; i < objectiveList.size(); i++) {
            if (objectiveList.get(i).compareToIgnoreCase(x) == 0) {
                return i;
            }
        }

        return 0;
    }

    /**
     * After clearing, reads fall back to "1X" and an empty list.
     */
    public static void clear() {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.remove(KEY_OBJECTIVE_X);
        mmkv.remove(KEY_OBJECTIVE_X_LIST);
    }
}
