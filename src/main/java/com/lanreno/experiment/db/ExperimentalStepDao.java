/*
 * Reads and writes experiment steps in the step table and maps each row to an ExperimentalStep.
 * The constructor builds the helper and then calls the inherited openDatabase, and every query
 * runs on the inherited mSQLiteDatabase. Steps are grouped by experimentalName and addressed by
 * their number n. Updates first look a row up by name and number and then write to it by its id.
 * Deleting an experiment removes its steps one id at a time.
 */
package com.lanreno.experiment.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanreno.chat.db.BaseDao;
import com.lanreno.experiment.ExperimentalStep;

import java.util.ArrayList;
import java.util.List;

public class ExperimentalStepDao extends BaseDao {
    private final String TABLE = ExperimentDbHelper.TABLE_EXPERIMENT_STEP;
    private ExperimentDbHelper mDatabaseOpenHelper = null;

    public ExperimentalStepDao(Context context) {
        // The helper is assigned before openDatabase runs, so getOpenHelper returns it rather than
        // null if that call reaches it.
        mDatabaseOpenHelper = new ExperimentDbHelper(context);
        openDatabase();
    }

    @Override
    public SQLiteOpenHelper getOpenHelper() {
        return mDatabaseOpenHelper;
    }

    public void close() {
        closeDatabase();
    }

    /**
     * True when at least one step row exists for the name; try-with-resources closes the cursor.
     * String.valueOf turns a null name into the text "null", so the query matches that literal
     * string rather than SQL NULL.
     */
    public boolean isExist(String experimentalName) {
        try (Cursor cursor = mSQLiteDatabase.query(TABLE, null, "experimentalName = ?", new String[]{String.valueOf(experimentalName)}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    public List<ExperimentalStep> listByExperimentalName(String experimentalName) {
        List<ExperimentalStep> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Sorting by n ascending makes the list follow the step sequence. The same
            // null-to-"null" conversion applies to the name here.
            cursor = mSQLiteDatabase.query(TABLE, null, "experimentalName = ?", new String[]{String.valueOf(experimentalName)}, null, null, "n ASC");
            if (cursor.moveToFirst()) {
                // Each row is read by its position, and each column index is looked up by name for
                // every row. An empty result skips this loop, so the method returns an empty list
                // and never null.
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    ExperimentalStep step = new ExperimentalStep();
                    step.setId(cursor.getInt(cursor.getColumnIndex("id")));
                    step.setNo(cursor.getInt(cursor.getColumnIndex("n")));
                    step.setName(cursor.getString(cursor.getColumnIndex("name")));
                    step.setExperimentalName(cursor.getString(cursor.getColumnIndex("experimentalName")));
                    step.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                    step.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                    step.setStarCount(cursor.getInt(cursor.getColumnIndex("starCount")));
                    step.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    list.add(step);
                }
            }
        } finally {
            // The cursor is closed even if mapping a row throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Returns the first row matching both name and number, or null when none matches. If several
     * rows share a number, only one is returned and no order decides which.
     */
    public ExperimentalStep findStepByNumber(String experimentalName, int number) {
        Cursor cursor = null;
        ExperimentalStep order = null;
        try {
            String selection = "experimentalName = ? and n = ?";
            // The number is bound as text; because n has INTEGER affinity, SQLite converts the
            // bound value before comparing, so binding 3 matches a stored 3.
            String[] selectionArgs = new String[]{experimentalName, String.valueOf(number)};
            cursor = mSQLiteDatabase.query(TABLE, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToPosition(0);

                order = new ExperimentalStep();
                order.setId(cursor.getInt(cursor.getColumnIndex("id")));
                order.setNo(cursor.getInt(cursor.getColumnIndex("n")));
                order.setName(cursor.getString(cursor.getColumnIndex("name")));
                order.setExperimentalName(cursor.getString(cursor.getColumnIndex("experimentalName")));
                order.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                order.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                order.setStarCount(cursor.getInt(cursor.getColumnIndex("starCount")));
                order.setState(cursor.getInt(cursor.getColumnIndex("state")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return order;
    }

    /**
     * Same lookup as findStepByNumber, with the step name also required to match.
     */
    public ExperimentalStep findStepByNumberAndName(String experimentalName, int number, String name) {
        Cursor cursor = null;
        ExperimentalStep order = null;
        try {
            String selection = "experimentalName = ? and n = ? and name = ?";
            String[] selectionArgs = new String[]{experimentalName, String.valueOf(number), name};
            cursor = mSQLiteDatabase.query(TABLE, null, selection, selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                cursor.moveToPosition(0);

                order = new ExperimentalStep();
                order.setId(cursor.getInt(cursor.getColumnIndex("id")));
                order.setNo(cursor.getInt(cursor.getColumnIndex("n")));
                order.setName(cursor.getString(cursor.getColumnIndex("name")));
                order.setExperimentalName(cursor.getString(cursor.getColumnIndex("experimentalName")));
                order.setImgPath(cursor.getString(cursor.getColumnIndex("imgPath")));
                order.setRemarks(cursor.getString(cursor.getColumnIndex("remarks")));
                order.setStarCount(cursor.getInt(cursor.getColumnIndex("starCount")));
                order.setState(cursor.getInt(cursor.getColumnIndex("state")));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return order;
    }

    /**
     * Writes only when the stored state or star count differs. It returns -1 both when no step
     * matches and when nothing would change, otherwise whatever updateById returns. Example:
     * stored state 1 with 2 stars; a call with 1 and 2 returns -1 without writing, while a call
     * with 2 and 2 writes.
     */
    public long updateStepState(String experimentalName, int number, int state, int starCount) {
        ExperimentalStep step = findStepByNumber(experimentalName, number);
        if (step != null && (step.getState() != state || step.getStarCount() != starCount)) {
            ContentValues cv = new ContentValues();
            // Name and number are the values just matched, so rewriting them leaves them
            // unchanged.
            cv.put("experimentalName", experimentalName);
            cv.put("n", number);
            cv.put("state", state);
            cv.put("starCount", starCount);
            return super.updateById(TABLE, cv, String.valueOf(step.getId()));
        } else {
            return -1;
        }
    }

    /**
     * The row is found by the step's name and number, and the step's own id field plays no part.
     * Every column except id is overwritten, and -1 means no row had that name and number.
     */
    public long updateStep(ExperimentalStep es) {
        ExperimentalStep step = findStepByNumber(es.getExperimentalName(), es.getNo());
        if (step != null) {
            ContentValues cv = new ContentValues();
            cv.put("experimentalName", es.getExperimentalName());
            cv.put("n", es.getNo());
            cv.put("state", es.getState());
            cv.put("starCount", es.getStarCount());
            cv.put("name", es.getName());
            cv.put("imgPath", es.getImgPath());
            cv.put("remarks", es.getRemarks());
            return super.updateById(TABLE, cv, String.valueOf(step.getId()));
        } else {
            return -1;
        }
    }

    /**
     * Inserts without any lookup first, so nothing stops a second row with the same name and
     * number; later lookups by number would then return only one of them. The id comes from
     * AUTOINCREMENT.
     */
    public long insertStep(ExperimentalStep es) {
        ContentValues cv = new ContentValues();
        cv.put("experimentalName", es.getExperimentalName());
        cv.put("n", es.getNo());
        cv.put("state", es.getState());
        cv.put("starCount", es.getStarCount());
        cv.put("name", es.getName());
        cv.put("imgPath", es.getImgPath());
        cv.put("remarks", es.getRemarks());
        return super.insert(TABLE, cv);
    }

    /**
     * The steps are listed first and then deleted by id, one delete call per row; an empty list
     * deletes nothing.
     */
    public void delete(String experimentalName) {
        List<ExperimentalStep> list = listByExperimentalName(experimentalName);
        for (ExperimentalStep step : list) {
            super.deleteById(TABLE, String.valueOf(step.getId()));
        }
    }
}
