/*
 * Writes .xls files with the JXL library. initFonts builds a shared bordered Arial 12 cell format;
 * writeHeaderRow creates a new workbook with a header row; exportListToExcel reopens that file,
 * appends rows under the header and merges fixed cell ranges. exportListToExcel uses the static
 * format without calling initFonts, so initFonts must have run first, as writeHeaderRow does.
 * Exceptions are printed and swallowed, so callers get no signal when a write fails. Small file
 * helpers and an external storage path lookup round out the class.
 */
package com.lanreno.panthera.helper;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ExcelUtils {

    /**
     * Shared static state: set by initFonts and read by both writer methods, and null until
     * initFonts runs.
     */
    public static WritableFont arial12font = null;
    public static WritableCellFormat arial12format = null;

    public final static String UTF8_ENCODING = "UTF-8";
    public final static String GBK_ENCODING = "GBK";

    /**
     * 初始化单元格的格式：字体大小、边框
     */
    public static void initFonts() {
        try {
            arial12font = new WritableFont(WritableFont.ARIAL, 12);
            arial12format = new WritableCellFormat(arial12font);
            arial12format.setBorder(Border.ALL, BorderLineStyle.THIN);
        } catch (WriteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 写入Excel
     */
    public static void writeHeaderRow(String path, String sheetName, String[] options) {
        // Rebuilds the shared format on every call.
        initFonts();
        WritableWorkbook wwb = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // createWorkbook starts an empty workbook on this file, so whatever was at the path is
            // replaced once write runs.
            wwb = Workbook.createWorkbook(file);
            WritableSheet ws = wwb.createSheet(sheetName, 0);

            // 加Label对象 第一列标题头
            Label label = new Label(0, 0, path, arial12format);
            ws.addCell(label);

            // 加Label对象
            for (int i = 0; i < options.length; i++) {
                label = new Label(i, 0, options[i], arial12format);
                ws.addCell(label);
            }
            // Merges columns 0 to 4 of row 0 into one cell, whatever the number of options.
            ws.mergeCells(0, 0, 4, 0);
            // 写入Excel工作表
            wwb.write();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (wwb != null) {
                try {
                    wwb.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 写入Excel
     */
    public static <T> void exportListToExcel(List<T> list, String path, Context context, int flag){
        // Does nothing for a null or empty list. Each element is cast to ArrayList<String>; any
        // other element type throws ClassCastException, which is caught and printed.
        if (list != null && list.size() > 0){
            WritableWorkbook wwb = null;
            InputStream is = null;
            try {
                WorkbookSettings setEncode = new WorkbookSettings();
                setEncode.setEncoding(UTF8_ENCODING);
                is = new FileInputStream(new File(path));

                // Reads the existing file and makes a writable copy that targets the same path.
                // The file must already exist, for example from writeHeaderRow, or FileInputStream
                // throws and nothing is written.
                Workbook book = Workbook.getWorkbook(is);
                wwb = Workbook.createWorkbook(new File(path), book);

                // 得到第一个sheet
                WritableSheet ws = wwb.getSheet(0);
                for (int i = 0; i < list.size(); i++ ){
                    ArrayList<String> lables = (ArrayList<String>) list.get(i);

                    for (int j = 0; j < lables.size(); j++ ){
                        String value = lables.get(j);
                        // Offsetting by one keeps the header in row 0; for example the third list
                        // entry lands in row 3.
                        Label label = new Label(j, i+1, value, arial12format);
                        ws.addCell(label);
                    }
                }
                // The merges use fixed coordinates, not the list size. Flag 1 joins column 0 in
                // pairs of rows (2–3, 4–5, 7–8, 9–10) and spans rows 0 and 6 over two columns. Any
                // other flag joins column 0 in fours (2–5, 6–9, 11–14, 15–18) and spans rows 0 and
                // 10.
                if (flag == 1){
                    ws.mergeCells(0, 0, 1, 0);
                    ws.mergeCells(0, 2, 0, 3);
                    ws.mergeCells(0, 4, 0, 5);
                    ws.mergeCells(0, 6, 1, 6);
                    ws.mergeCells(0, 7, 0, 8);
                    ws.mergeCells(0, 9, 0, 10);
                }else {
                    ws.mergeCells(0, 0, 1, 0);
                    ws.mergeCells(0, 2, 0, 5);
                    ws.mergeCells(0, 6, 0, 9);
                    ws.mergeCells(0, 10, 1, 10);
                    ws.mergeCells(0, 11, 0, 14);
                    ws.mergeCells(0, 15, 0, 18);
                }
                // 写入Excel工作表
                wwb.write();
                Toast.makeText(context, "Saved as"+path, Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Each close has its own try, so a failure closing the workbook still lets the
                // input stream close.
                if (wwb != null) {
                    try {
                        wwb.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 新建目录
     */
    public static void createDirectories(File fileDir) {
        // Creates missing ancestors first through recursion, then this directory; the result of
        // mkdir is ignored.
        File fileParent = fileDir.getParentFile();
        if (!fileParent.exists()) {
            createDirectories(fileParent);
        }
        fileDir.mkdir();
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Deletes regular files only; directories and missing paths are left alone, and the delete
        // result is ignored.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * 判断文件是否存在
     */
    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists() && file.isFile();
    }

    public static String getExternalStoragePath(Context context){
        String path = null;
        // Returns null after showing a toast when external storage is not mounted, so callers must
        // handle null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().toString();
        } else {
            Toast.makeText(context, "找不到外部存储路径，读写手机存储权限被禁止，请在权限管理中心手动打开权限", Toast.LENGTH_LONG).show();
        }
        return path;
    }
}
