/*
 * Singleton front end over ReportDao: insert, update and query calls pass straight through to the
 * DAO, which opens and closes the database around each call. It also turns a bitmap into JPEG
 * bytes and forwards change notices to a listener when one is set.
 */
package com.lanreno.generatepdf.report2;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanreno.generatepdf.report.ReportBean;

import java.io.ByteArrayOutputStream;

public class ReportController{

	private ReportDao mDatabaseOperater;
	private static ReportController gControlReportInDatabase;
	private ReportChangeListener mReportChange;

	private ReportController(Context context){
		mDatabaseOperater = new ReportDao(context);
	}

	/**
	 * The first call's context builds the DAO; later calls return the same instance and ignore
	 * their context.
	 */
	public static ReportController getInstance(Context context){
		if(gControlReportInDatabase == null){
			synchronized (ReportController.class){
				gControlReportInDatabase = new ReportController(context);
			}
		}
		return gControlReportInDatabase;
	}

	/**
	 * 插入一行数据
	 * @param bean
	 */
	public void insertReport(ReportBean bean){
		mDatabaseOperater.insertReport(bean);
	}

	/**
	 * 修改一行数据
	 * @param bean
	 * @param fileName
	 */
	public void updateReport(ReportBean bean, String fileName){
		// The row to change is chosen by the bean's own file name, read inside
		// ReportDao.updateReport.
		mDatabaseOperater.updateReport(bean);
	}

	public ReportBean queryReport(String fileName){
		return mDatabaseOperater.queryReport(fileName);
	}

	/**
	 * 压缩bitmap数据大小
	 * @param image
	 */
	public static byte[] compressBitmap(Bitmap image){
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// JPEG at quality 75 out of 100 is lossy, and JPEG carries no alpha channel.
		image.compress(Bitmap.CompressFormat.JPEG, 75, baos);

		return baos.toByteArray();
	}

	public void notifyReportChanged(String fileName){
		if(mReportChange != null){
			mReportChange.onReportChanged(fileName);
		}

	}
}
