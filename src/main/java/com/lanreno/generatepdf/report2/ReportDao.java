/*
 * Reads and writes rows of the report table through a ReportDatabaseHelper. Each public method
 * opens a writable database, runs one statement and then closes it, so mDatabase only holds an
 * open handle during a call. Rows are keyed by file name: insert adds a full row, update rewrites
 * every column except file_name on rows with that name, and query returns the first match.
 */
package com.lanreno.generatepdf.report2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanreno.generatepdf.report.ReportBean;

public class ReportDao {

    private ReportDatabaseHelper mHelper;
    private SQLiteDatabase mDatabase;
    private Context mContext;

    public ReportDao(Context context) {
        mContext = context;
        mHelper = new ReportDatabaseHelper(context);
    }

    private void openDatabase() {
        mDatabase = mHelper.getWritableDatabase();

    }

    private void closeDatabase() {
        if (mDatabase != null) {
            mDatabase.close();
        }
    }

    public void insertReport(ReportBean bean) {

        openDatabase();

        // Slot order must match the column list in the insert statement below; slot 6 carries
        // getData into image_data.
        Object[] obj = new Object[10];

        obj[0] = bean.getFileName();
        obj[1] = bean.getStudent();
        obj[2] = bean.getSchool();
        obj[3] = bean.getCountry();
        obj[4] = bean.getImageCaption();
        obj[5] = bean.getImageLogo();
        obj[6] = bean.getData();
        obj[7] = bean.getImageSee();
        obj[8] = bean.getImageLearn();
        obj[9] = bean.getType();

        // Values are bound as arguments rather than spliced into the SQL text; inserting the same
        // file name twice adds two rows, since the schema puts no unique constraint on file_name.
        mDatabase.execSQL("insert into "
                        + ReportDatabaseHelper.REPORT_TABLENAME
                        + "(file_name,student ,school,country,image_caption,image_logo,image_data,image_see,image_learn,type) "
                        + "values (?,?,?,?,?,?,?,?,?,?)",
                obj);
        closeDatabase();
    }


    public void updateReport(ReportBean bean) {

        openDatabase();

        ContentValues values = new ContentValues();
        values.put("student", bean.getStudent());
        values.put("school", bean.getSchool());
        values.put("country", bean.getCountry());
        values.put("image_caption", bean.getImageCaption());
        values.put("image_logo", bean.getImageLogo());
        values.put("image_data", bean.getData());
        values.put("image_see", bean.getImageSee());
        values.put("image_learn", bean.getImageLearn());
        values.put("type", bean.getType());

        // Updates every row whose file_name equals the bean's; when none match, nothing changes
        // and no error is raised.
        mDatabase.update(ReportDatabaseHelper.REPORT_TABLENAME, values,
                "file_name = ?", new String[]{bean.getFileName()});
        closeDatabase();
    }


    public ReportBean queryReport(String fileName) {
        openDatabase();

        ReportBean bean = null;
        // The column indexes read below follow this select order; file_name and type are not
        // selected, so the returned bean never has them set.
        Cursor cursor = mDatabase.rawQuery("select student,school,country,image_caption,image_logo,image_data,image_see,image_learn "
                        + "from report_table where file_name = ?",
                new String[]{fileName});
        // Only the first matching row is used; with no match the method returns null.
        if (cursor.moveToFirst()) {
            bean = new ReportBean();
            bean.setStudent(cursor.getString(0));
            bean.setSchool(cursor.getString(1));
            bean.setCountry(cursor.getString(2));
            bean.setImageCaption(cursor.getString(3));
            bean.setImageLogo(cursor.getBlob(4));
            bean.setData(cursor.getBlob(5));
            bean.setImageSee(cursor.getString(6));
            bean.setImageLearn(cursor.getString(7));
        }

        cursor.close();
        closeDatabase();

        return bean;

    }

}
