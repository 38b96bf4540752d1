/*
 * Writes JPEG images into the MediaStore and looks up the newest image or video in a bucket.
 * saveImage takes either a bitmap or raw JPEG bytes. On Android Q and later it inserts a pending
 * row under DCIM and streams the data through the ContentResolver; on older versions it writes the
 * file itself and then inserts a row that points at it. The stored orientation comes from
 * getExifOrientation for JPEG bytes and is 0 for bitmaps. getLatestMedia compares the newest image
 * with the newest video found by the two query methods and returns the one taken later.
 */
package com.lanreno.media.store;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageStore {

	/**
	 * 이미지 MediaStore DB 저장 
	 */
    public static Uri saveImage(ContentResolver cr, String title, File file,
    		Bitmap bitmap) {
    	
        // Uses the current time, no location and no JPEG bytes; the one-slot orientation array is
        // filled but then discarded.
        return saveImage(cr, title, System.currentTimeMillis(), null, file,
        		bitmap, null, new int[1]);
    }
    
	/**
	 * Saves an image to the MediaStore and returns its content Uri.
	 * On Android Q and later the bitmap is written through the ContentResolver,
	 * otherwise the file is written directly and then registered.
	 */
	public static Uri saveImage(ContentResolver cr, String title, long dateTaken,
			Location location, File file, Bitmap source, byte[] jpegData, int[] degree) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

			if (source != null) {
				if (degree != null) {
					degree[0] = 0;
				}
			} else {
				if (jpegData != null) {
					if (degree != null) {
						degree[0] = getExifOrientation(file.getAbsolutePath());
					}
				}
			}

			String path = file.getAbsolutePath();
			String[] pathSplit = path.split("/");
			// The DCIM subfolder is the sixth '/'-separated segment of the absolute path. For
			// example, /storage/emulated/0/DCIM/Camera/a.jpg splits into "", storage, emulated, 0,
			// DCIM, Camera, so the row goes under DCIM/Camera.
			String parent = "DCIM/"+pathSplit[5];

			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.RELATIVE_PATH, parent);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
			values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
			// Width and height are read from source when there is one, and degree[0] is read just
			// below, so this branch needs a non-null degree array.
			if (source != null) {
				values.put(MediaStore.MediaColumns.WIDTH, source.getWidth());
				values.put(MediaStore.MediaColumns.HEIGHT, source.getHeight());
			}
			values.put(MediaStore.MediaColumns.DATE_TAKEN, dateTaken);
			values.put(MediaStore.MediaColumns.ORIENTATION, degree[0]);
			// The row stays pending until the data is written and the flag is reset to 0 below.
			values.put(MediaStore.MediaColumns.IS_PENDING, 1);

			try {
				Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				if ( uri != null ) {
					OutputStream out = null;
					try {
						out = cr.openOutputStream(uri);
						if (source != null) {
							// Bitmaps are stored at JPEG quality 100 here and at 95 in the older
							// branch.
							source.compress(Bitmap.CompressFormat.JPEG, 100, out);
						} else if (jpegData != null) {
							out.write(jpegData);
						}

						values.clear();
						values.put(MediaStore.MediaColumns.IS_PENDING, 0);
						cr.update(uri, values, null, null);

					} catch (FileNotFoundException e) {
						// If the stream cannot be opened, the uri is still returned with the
						// pending flag left at 1. Any other IOException from the write reaches the
						// outer catch, and the method then returns null.
						e.printStackTrace();
					} finally {
						if (out != null) {
							try {
								out.flush();
								out.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					return uri;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			FileOutputStream out = null;

			try {
				// The file is written first so that file.length() below gives the stored size.
				out = new FileOutputStream(file);
				if (source != null) {
					source.compress(Bitmap.CompressFormat.JPEG, 95, out);
					if (degree != null) {
						degree[0] = 0;
					}
				} else {
					if (jpegData != null) {
						out.write(jpegData);
						if (degree != null) {
							degree[0] = getExifOrientation(file.getAbsolutePath());
						}
					}
				}

			} catch (FileNotFoundException e) {
				// If the file cannot be opened or written, the method returns null without
				// inserting a row.
				return null;
			} catch (IOException e) {
				return null;
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			long sizeL = file.length();

			ContentValues values = new ContentValues(9);
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.ImageColumns.ORIENTATION, degree[0]);
			values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.Images.ImageColumns.SIZE, sizeL);
			// Location is recorded only in this branch; the Q branch ignores both it and the
			// title.
			if (location != null) {
				values.put(MediaStore.Images.Media.LATITUDE,
						location.getLatitude());
				values.put(MediaStore.Images.Media.LONGITUDE,
						location.getLongitude());
			}

			return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}

		return null;
	}

	/**
	 * Maps the file's EXIF orientation tag to degrees. ORIENTATION_ROTATE_90 gives 90, while an
	 * unreadable file, a missing tag or any other value gives 0.
	 */
	public static int getExifOrientation(String filepath) {

		int degree = 0;
		ExifInterface exif = null;

		try {
			exif = new ExifInterface(filepath);
		} catch (IOException ex) {
		}

		if (exif != null) {
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
			if (orientation != -1) {
				// We only recognize a subset of orientation tag values.
				switch (orientation) {
					case ExifInterface.ORIENTATION_ROTATE_90:
						degree = 90;
						break;

					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 180;
						break;

					case ExifInterface.ORIENTATION_ROTATE_270:
						degree = 270;
						break;

					default:
						degree = 0;
						break;
				}
			}
		}

		return degree;
	}
	
	/**
	 * 가장 최신 이미지와 영상 중 한개를 갖고 오는 함수
	 */
	public static MediaInfo getLatestMedia(Context context, String folderName) {

		MediaInfo latestImage = getLatestImage(context, folderName);
		MediaInfo latestVideo = getLatestVideo(context, folderName);
		
		// When the dates are equal the image wins, and null is returned when neither query finds
		// anything.
		if(latestImage == null) {
			return latestVideo;
		}else if(latestVideo == null) {
			return latestImage;
		}else if(latestImage.dateTaken < latestVideo.dateTaken){ // 최신 영상의 촬영시간이 더 크면?
			return latestVideo;
		}
		return latestImage;
	}
	
	public static MediaInfo getLatestImage(Context context, String folderName) {
		
		Uri externalContentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The bucket id is compared with the String hashCode of the lower-cased folder name, so
		// "DCIM/Camera" and "dcim/camera" select the same bucket.
		String bucketId = String.valueOf(folderName.toLowerCase().hashCode());
		
		Cursor cursor = context
				.getContentResolver()
				.query(externalContentUri, 
						null,
						MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
						new String[] {bucketId},
						MediaStore.Images.ImageColumns.DATE_TAKEN); 
		
		MediaInfo media = null;
		// Rows are sorted by DATE_TAKEN ascending, so the last row is the newest; an empty result
		// leaves media null.
		if(cursor != null && cursor.moveToLast()) {
			
			String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			
			Uri uri = Uri.withAppendedPath(externalContentUri, String.valueOf(id));
            // The micro thumbnail is requested with the current thread id as the group id.
            Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(
            		context.getContentResolver(), id, 
            		Thread.currentThread().getId(), 
            		MediaStore.Images.Thumbnails.MICRO_KIND, null);
            
            media = new MediaInfo(displayName, uri, bitmap, dateTaken);
		}
		
		if(cursor != null) {
			cursor.close();
		}
		
		return media;
	}
	
	public static MediaInfo getLatestVideo(Context context, String folderName) {
		
		// Same lookup as getLatestImage, but over the video table, using the image column names
		// for bucket, date and id.
		Uri uri = Uri.parse("content://media/external/video/media");
		String bucketId = String.valueOf(folderName.toLowerCase().hashCode());
		
		Cursor cursor = context
				.getContentResolver()
				.query(uri, 
						null,
						MediaStore.Images.ImageColumns.BUCKET_ID + " = ?",
						new String[] {bucketId},
						MediaStore.Images.ImageColumns.DATE_TAKEN); 
		
		MediaInfo media = null;
		if(cursor != null && cursor.moveToLast()) {
			
			String displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			long dateTaken = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATE_TAKEN));
			int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
			
			// The item uri is the video table uri with the row id appended, for example
			// .../video/media/42.
			Uri itemUri = Uri.withAppendedPath(uri, String.valueOf(id));
            Bitmap bitmap = MediaStore.Video.Thumbnails.getThumbnail(
            		context.getContentResolver(), 
            		id, 
            		Thread.currentThread().getId(),
            		MediaStore.Images.Thumbnails.MICRO_KIND, 
            		null);
            
            media = new MediaInfo(displayName, itemUri, bitmap, dateTaken);
		}
		
		if(cursor != null) {
			cursor.close();
		}
		return media;
	}
}
