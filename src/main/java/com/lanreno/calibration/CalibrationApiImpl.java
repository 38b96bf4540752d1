/*
 * Implements the calibration component API by turning database setup, lookup and save requests
 * into calls on the DAO classes, and navigation requests into activity launches. configDatabase
 * builds a CalibrationConfig and installs it as the process-wide default in DatabaseConfigHolder,
 * where the DAOs created here can then find it. Data crosses the API as CalibrationInfo and is
 * stored as CaliBeen, and the two private mappers convert between them field by field.
 */
package com.lanreno.calibration;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.db.CalibrationDataDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.util.ActivityNavigator;
import com.lanreno.component.sdk.calibration.CalibrateApi;
import com.lanreno.component.sdk.calibration.CalibrationInfo;

import java.io.File;

public class CalibrationApiImpl implements CalibrateApi {


    @Override
    public void configDatabase(String dbName) {
        // A null directory makes the two-argument overload skip setDirectory, so the builder keeps
        // its own directory.
        configDatabase(dbName, null);
    }

    @Override
    public void configDatabase(String dbName, String dir) {

        CalibrationConfig.CalibrationConfigBuilder dbBuilder = new CalibrationConfig.CalibrationConfigBuilder();
        dbBuilder.setDbName(dbName);
        // TextUtils.isEmpty treats both null and "" as absent, so either one leaves the directory
        // unset.
        if(!TextUtils.isEmpty(dir)){
            dbBuilder.setDirectory(new File(dir));
        }

        DatabaseConfigHolder.setDefaultConfig((dbBuilder.build()));
    }

    @Override
    public CalibrationInfo getCalibration(Context context) {
        CalibrationDao dao = new CalibrationDao(context);
        CaliBeen calibration = dao.getOrCreateCurrent();

        // The DAO is closed before mapping; the mapping only reads the CaliBeen that was already
        // returned.
        dao.close();
        return toCalibrationInfo(calibration);
    }

    @Override
    public void addCalibration(Context context, String imagePath, Bitmap thumb, CalibrationInfo info) {

        CalibrationDataDao dao = new CalibrationDataDao(context);
        dao.insertFromBitmap(imagePath, thumb, toCaliBeen(info));
        dao.close();
    }

    @Override
    public void toCalibrationList(Context context) {
        ActivityNavigator.start(context, CalibrationListActivity.class);
    }

    @Override
    public void toCreateCalibration(Context context, String imagePath) {
        CreateCalibrationActivity.start(context, imagePath);
    }

    /**
     * Copies exactly eight fields; other CaliBeen values, such as its length or its selected flag,
     * are not carried over.
     */
    private CalibrationInfo toCalibrationInfo(CaliBeen caliBeen){
        CalibrationInfo calibrationInfo = new CalibrationInfo();

        calibrationInfo.setHeight(caliBeen.getHeight());
        calibrationInfo.setId(caliBeen.getId());
        calibrationInfo.setName(caliBeen.getName());
        calibrationInfo.setObject(caliBeen.getObject());
        calibrationInfo.setPixX(caliBeen.getPixX());
        calibrationInfo.setPixY(caliBeen.getPixY());
        calibrationInfo.setUnit(caliBeen.getUnit());
        calibrationInfo.setWidth(caliBeen.getWidth());

        return calibrationInfo;
    }

    private CaliBeen toCaliBeen(CalibrationInfo calibration){
        CaliBeen caliBeen = new CaliBeen();

        caliBeen.setHeight(calibration.getHeight());
        caliBeen.setId(calibration.getId());
        caliBeen.setName(calibration.getName());
        caliBeen.setObject(calibration.getObject());
        caliBeen.setPixX(calibration.getPixX());
        caliBeen.setPixY(calibration.getPixY());
        caliBeen.setUnit(calibration.getUnit());
        caliBeen.setWidth(calibration.getWidth());

        return caliBeen;
    }
}
