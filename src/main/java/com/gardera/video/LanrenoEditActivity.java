/*
 * Shows a media file full-screen in landscape through a filter chain and lets the user swap the
 * source for one from the gallery, the camera or a capture action. onCreate reads the path and
 * callback string from the intent extras and connects an EditMenuController to a FilterController.
 * onResume builds the render view for the current path when m_bUpdate is set, starts the chain and
 * passes the source on a background thread. onActivityResult stores a new path and sets m_bUpdate
 * so the next onResume reloads it. A Handler turns menu messages into source requests, and
 * setActivityResult maps a flag to the result given back to the caller.
 */
package com.gardera.video;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreno.camera.database.DatabaseConfig;
import com.lanreno.shape.UndoManager;
import com.gardera.filter.FilterController;
import com.gardera.filter.render.HyImageView;
import com.gardera.video.display.DeviceConfig;
import com.gardera.video.display.PhotoUtils;

import java.io.File;

public class LanrenoEditActivity extends Activity
{
	private final String TAG = "LanrenoVideo";

	public static final String FILE_PATH = "path";
	public static final String FILE_CALLBACK = "path_callback";

	/**
	 * An empty path means no source: onResume skips the filter chain and the back key finishes at
	 * once instead of asking for confirmation.
	 */
	private String m_strPath = "";

	private EditMenuController m_menuControl;

	private StringBuilder strArray = new StringBuilder();

	private HyImageView m_view;

	private FilterController m_filterManage;
	/**
	 * Starts true and is set again after each accepted result, so the source is loaded once per
	 * new path rather than on every resume.
	 */
	private boolean m_bUpdate = true;
	private Uri imageFileUri = null;
	private Handler m_handlerCal = null;
	private boolean m_flagCal = false;
	private static final File LANRENO_PHOTO_DIR = new File(Environment.getExternalStorageDirectory()
			+ "/" + DatabaseConfig.name);
	private String picName = "";
	private static File out = null;
	private boolean firstInit = true;
	private String m_callbackStr = "";

	private TextView txt;
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Only restores when the static field is null, which happens after the process was
		// recreated; within one process the static value is reused.
		if (out == null && savedInstanceState != null
				&& savedInstanceState.getString("out_path") != null)
		{
			out = new File(savedInstanceState.getString("out_path"));
		}

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must come before setContentView below, because window features cannot be requested
		// once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Device detection is cached in DeviceConfig, and its resolution sizes the source in
		// initFilterView.
		if (DeviceConfig.m_LanrenoUILayout == null) {
			DeviceConfig.detectDevice(this);
		}

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		this.setContentView(R.layout.edit_video_show);
		
		txt = new TextView(this);

		// The launching intent is expected to carry extras holding FILE_PATH and FILE_CALLBACK.
		Bundle bundle = getIntent().getExtras();
		/* 获取Bundle中的数据，注意类型和key */
		m_strPath = bundle.getString(FILE_PATH);
		m_callbackStr = bundle.getString(FILE_CALLBACK);

		m_menuControl = new EditMenuController(this, m_strPath);
		m_menuControl.addMenuViews();

		m_filterManage = new FilterController();
		m_filterManage.buildChain();
		m_filterManage.setContext(this);

		m_menuControl.setFilterManage(m_filterManage);
	}

	private void initFilterView()
	{
		m_filterManage.refresh();
		
		m_filterManage.setSource(m_strPath, DeviceConfig.m_resWidth, DeviceConfig.m_resHeight);
		// The render view is added to the layout only on the first load; later loads reuse it and
		// just reset the source.
		if(firstInit)
		{
			m_view = m_filterManage.getRenderView();
			FrameLayout player = (FrameLayout) findViewById(R.id.video);
			player.addView(m_view);
			m_view.setGestureDetector(m_menuControl.getGestureDetector());

			firstInit = false;
		}
	}

	@Override
	protected void onPause()
	{
		m_filterManage.refresh();

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		if (!m_strPath.isEmpty())
		{
			if (m_bUpdate)
			{
				initFilterView();

				m_bUpdate = false;
			}

			m_filterManage.start();

			// Runs off the UI thread, after start(), so passSource does not block onResume; it
			// passes the source image down the filter chain once.
			new Thread(){
				public void run()
				{
					m_filterManage.passSource();
				}
			}.start();
		}
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (out != null)
		{
			outState.putString("out_path", out.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy()
	{
		m_filterManage.stop();

		super.onDestroy();
	}

	private void pickImageFromGallery()
	{
		Intent intent = new Intent("android.intent.action.PICK",
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, GALLERY_RESULT);
	}

	private static final int CAMERA_WITH_DATA = 0;
	private static final int GALLERY_RESULT = 1;
	private static final int CAMERA_IP = 2;

	public void startVideoCapture()
	{
		Intent intent = new Intent(
				"com.lanreno.video.capture_action");
		intent.putExtra("serviceIp", "192.168.1.151");
		intent.putExtra("port", "8080");
		this.startActivityForResult(intent, CAMERA_IP);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// A repeat count of 0 reacts only to the first event of a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			if(!m_strPath.isEmpty())
			{
				m_menuControl.confirmCancel();
			}
			else
			{
				back();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void back()
	{
		// Clears the shared undo history so the next editing session starts empty.
		UndoManager.getInstance().clear();
		finish();
	}

	private void takePhoto()
	{
		try
		{
			LANRENO_PHOTO_DIR.mkdirs();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			picName = PhotoUtils.createPhotoFileName();
			out = new File(LANRENO_PHOTO_DIR, picName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
			// A value of 1 asks the camera app for high quality.
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "doTakePhoto=" + e, Toast.LENGTH_LONG).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK leave the current path unchanged.
		if (resultCode == RESULT_OK)
		{

			String strResult = "";
			if (requestCode == GALLERY_RESULT)
			{
				imageFileUri = data.getData();
				strResult = getPathFromUri(imageFileUri);
				if (strResult == null)
				{
					m_flagCal = false;
					return;
				}

				// When a caller set m_flagCal and a handler, the picked path goes to that handler
				// as message 1 instead of becoming the new source.
				if (m_flagCal && m_handlerCal != null)
				{
					Message msg = new Message();
					msg.what = 1;
					msg.obj = strResult;
					m_handlerCal.sendMessage(msg);

					m_flagCal = false;

					return;
				}

			}
			else if (requestCode == CAMERA_WITH_DATA)
			{
				// out is static and also kept in the saved state, so the target path survives if
				// this activity or its process is recreated while the camera runs.
				strResult = out.getAbsolutePath();
			}
			else if (requestCode == CAMERA_IP)
			{
				// The capture action is expected to return a Uri parcelable under the "data"
				// extra.
				imageFileUri = (Uri) data.getExtras().getParcelable("data");
				strResult = getPathFromUri(imageFileUri);
			}

			if (strResult == null)
			{
				return;
			}

			m_strPath = strResult;
			m_menuControl.setPath(m_strPath);

			// Makes the next onResume call initFilterView with the new path.
			m_bUpdate = true;
		}
	}

	/**
	 * Resolves a content URI to a file path through the DATA column; returns null if the query
	 * yields no cursor, no such column or no row.
	 */
	protected String getPathFromUri(Uri uri)
	{
		String[] proj = new String[] { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		if (actualimagecursor == null)
		{
			return null;
		}
		int actual_image_column_index = actualimagecursor
				.getColumnIndex(MediaStore.Images.Media.DATA);
		if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst())
		{
			return null;
		}
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		return img_path;
	}

	/**
	 * Flag 1 returns the callback string, flag 3 returns the filter chain's capture Uri, and any
	 * other flag, such as 2, gives RESULT_CANCELED.
	 */
	public void setActivityResult(int flagId)
	{
		Intent sendIntent = new Intent();
		if (flagId == 1)
		{
			sendIntent.putExtra(FILE_CALLBACK, m_callbackStr);
			setResult(Activity.RESULT_OK, sendIntent);
		}
		else if (flagId == 3)
		{
			sendIntent.setData(m_filterManage.getCaptureUri());
			setResult(Activity.RESULT_OK, sendIntent);
		}
		else
		{
			setResult(Activity.RESULT_CANCELED);
		}
	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// Message codes: 0 appends a line of text, 5 chooses the source, and 1 and -1 do
			// nothing here.
			if (!Thread.currentThread().isInterrupted())
			{
				switch (msg.what)
				{
				case 0:
					{
						String strTmpPath = (String) msg.obj;
						// The text keeps growing, one line per message, so the view always shows
						// every line received.
						strArray.append(strTmpPath + "\n");
						txt.setText(strArray.toString());
					}
					break;

				case 1:
					{
					}
					break;

				case -1:
					{
						String error = msg.getData().getString("error");
					}
					break;
				case 5:
					{
						// msg.obj must be an Integer: 1 opens the gallery, 2 starts the capture
						// action, and any other value, such as 0, takes a camera photo.
						int type = (Integer) msg.obj;
						if (type == 1)
						{
							pickImageFromGallery();
						}
						else if (type == 2)
						{
							startVideoCapture();
						}
						else
						{
							takePhoto();
						}
					}
					break;
				default:
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

}
