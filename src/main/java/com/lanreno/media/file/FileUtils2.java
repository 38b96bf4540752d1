/*
 * Static helpers for deleting files and directory trees, splitting a path at its last separator,
 * checking and copying entries from the app's asset tree to disk, and listing a directory through
 * a filter. assetExists and copyAssets build on the path splitters and AssetManager.list.
 * deleteRecursively and copyAssets walk trees by calling themselves once for each child entry.
 */
package com.lanreno.media.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FileUtils2 {

    /**
     * Returns false for a null or empty path and for a path that does not exist; otherwise it
     * returns what File.delete reports.
     */
    public static boolean deleteFile(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            File mFile = new File(imagePath);
            if (mFile.exists()) {
                return mFile.delete();
            }
        }
        return false;
    }

    /**
     * Works depth first, so the children are removed before their parent and the directory is
     * empty when it is deleted. The return value only tells whether an exception was raised,
     * because the results of delete are not checked; a listing that comes back null ends in a
     * caught exception and returns false.
     */
    public static boolean deleteRecursively(String path) {
        try {
            File file = new File(path);

            if (!file.isDirectory()) {
                file.delete();
            } else if (file.isDirectory()) {
                String[] readyForDeletionFiles = file.list();
                for (int i = 0, size = readyForDeletionFiles.length; i < size; i++) {
                    File readyForDeletionFile = new File(path + "/" + readyForDeletionFiles[i]);
                    if (!readyForDeletionFile.isDirectory()) {
                        readyForDeletionFile.delete();
                    } else if (readyForDeletionFile.isDirectory()) {
                        deleteRecursively(path + "/" + readyForDeletionFiles[i]);
                    }
                }
                file.delete(); // delete empty directory
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Takes the text after the last separator: "a/b/c.png" gives "c.png". With no separator,
     * lastIndexOf is -1 and the whole string comes back; null or empty input gives "".
     */
    public static String getFileName(String pathAndName) {
        if (!TextUtils.isEmpty(pathAndName)) {
            int start = pathAndName.lastIndexOf(File.separator);
            return pathAndName.substring(start + 1);
        }
        return "";
    }

    /**
     * Keeps the trailing separator: "a/b/c.png" gives "a/b/". Without a separator the result is
     * "", which AssetManager.list treats as the asset root.
     */
    public static String getParentPath(String pathAndName) {
        int start = pathAndName.lastIndexOf(File.separator);
        return pathAndName.substring(0, start + 1);
    }

    /**
     * Lists the parent asset folder and looks for an exact name match, so it finds files and
     * folders alike; an IOException is logged and yields false.
     */
    public static boolean assetExists(Context context, String filePath) {
        boolean fileOrFolderExist = false;
        AssetManager assetManager = context.getAssets();
        try {
            String[] files = assetManager.list(FileUtils2.getParentPath(filePath));
            for (String file : files) {
                if (file.equals(FileUtils2.getFileName(filePath))) {
                    fileOrFolderExist = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileOrFolderExist;
    }

    public static void copyAssets(Context context, String oldPath, String newPath) {
        try {
            String[] fileNames = context.getAssets().list(oldPath);//获取assets目录下的所有文件及目录名
            // An asset file lists no children, so an empty listing sends the path to the file
            // branch.
            if (fileNames.length > 0) {//如果是目录
                File file = new File(newPath);
                // Children are copied only when the target directory did not exist yet; an
                // existing target directory is left untouched.
                if (!file.exists()) {
                    file.mkdirs();

                    for (String fileName : fileNames) {
                        // At the asset root oldPath is "", so the child name is used on its own
                        // rather than gaining a leading separator.
                        if (!oldPath.equals("")) {
                            copyAssets(context, oldPath + File.separator + fileName, newPath + File.separator + fileName);
                        } else {//assets根目录
                            copyAssets(context, fileName, newPath + File.separator + fileName);
                        }
                    }
                }
            } else {//如果是文件
                File file = new File(newPath);
                InputStream is = context.getAssets().open(oldPath);
                FileOutputStream fos = new FileOutputStream(file);
                // Copies in 1024-byte chunks and writes only byteCount bytes each time, so a short
                // last read adds no stale buffer bytes.
                byte[] buffer = new byte[1024];
                int byteCount;
                while ((byteCount = is.read(buffer)) != -1) {//循环从输入流读取 buffer字节
                    fos.write(buffer, 0, byteCount);//将读取的输入流写入到输出流
                }
                fos.flush();//刷新缓冲区
                is.close();
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static List<File> listFiles(String dir, FileFilter filter) {
        return listFiles(new File(dir), filter);
    }

    /**
     * Returns an empty list when dir is not a directory or when listFiles returns null, so callers
     * never receive null.
     */
    public static List<File> listFiles(File dir, FileFilter filter) {
        List<File> list = new ArrayList<>();
        if(dir.isDirectory()){
            File[] files = dir.listFiles(filter);
            if(files != null)
                list.addAll(Arrays.asList(files));
        }
        return list;
    }


}
