/*
 * Builds a settings popup for drawing style, with spinners for measuring unit, text size and line
 * width and a button showing the current colour. init must run after construction and before
 * showAt, because it inflates the view and creates the window. Initial values come from the
 * FilterController's current style or, failing that, from stored preferences. Every spinner change
 * is pushed straight to the controller. clearCache deletes cached files and their calibration
 * records when no matching .jpg remains.
 */
package com.gardera.filter.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.lanreno.camera.database.CalibrationDao;
import com.lanreno.camera.database.CalibrationDbHelper;
import com.lanreno.shape.ShapeStyle;
import com.gardera.filter.FilterController;
import com.gardera.video.R;
import com.gardera.video.display.DeviceConfig;

import java.io.File;

import org.xdty.preference.colorpicker.ColorPickerDialog;

@SuppressLint("NewApi")
public class DrawSettingsPopup extends BasePopup implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
	private Button m_btnCancel;
	private Button m_btnOk;
	private Spinner m_spinner;
	private Spinner m_spinnerLineWidth, m_spinnerTxtsize;
	private ArrayAdapter m_adapter, m_adapterLineWidth, m_adapterTxtSize;
	private ColorPickerDialog m_dialog;
	private ImageButton m_imgBtn;
	private String m_txtSize = null, m_txtWidth = null;
	private int m_color = Color.RED, m_tempColor = Color.RED, m_sizeVal = 32, m_lineWidthVal = 4, m_nPos = 0;
	private CalibrationDbHelper m_helper;

	/**
	 * The image folder and the temporary folder, both under external storage, that clearCache
	 * compares.
	 */
	private static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/" + com.lanreno.camera.database.DatabaseConfig.name;
	private static final String CAMERA_IMAGE_FILE_NAME = Environment.getExternalStorageDirectory().toString() + "/" + com.lanreno.camera.database.DatabaseConfig.name + "/lanreno_tmp_file";

	private int m_colorArray[] =
	{
			Color.RED, 0xFFB22222, Color.MAGENTA, 0xFFFFC0CB, Color.BLUE, 0xFF191970, 0xFFB0E0E6, Color.CYAN, 0xFF385E0F, Color.GREEN, 0xFFBDFCC9, Color.YELLOW, 0xFFFCE6C9, Color.WHITE, 0xFF4E4E4E, 0xFFC0C0C0
	};

	@SuppressWarnings("deprecation")
	public DrawSettingsPopup(Activity act, FilterController fc)
	{
		super(act, fc);
		m_txtSize = DeviceConfig.getTextSizeValue();
		m_txtWidth = DeviceConfig.getLineWidthValue();
		// parseInt throws NumberFormatException if DeviceConfig returns text that is not an
		// integer; loadSettings overwrites both values during init.
		m_sizeVal = Integer.parseInt(m_txtSize);
		m_lineWidthVal = Integer.parseInt(m_txtWidth);
	}

	public void init()
	{
		// The view has to be inflated before the window is created, since the base class wraps
		// m_view.
		m_view = m_context.getLayoutInflater().inflate(DeviceConfig.m_LanrenoUILayout.getSettingsLayout(), null);
		super.createWindowFromRect(DeviceConfig.m_LanrenoUILayout.getOverlayBounds());
		// Spinner adapter
		m_adapter = ArrayAdapter.createFromResource(m_context, R.array.edit_pref_scalebar_entries, android.R.layout.simple_spinner_item);
		m_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinner = (Spinner) m_view.findViewById(R.id.unit_show);
		m_spinner.setAdapter(m_adapter);
		m_spinner.setVisibility(View.VISIBLE);

		m_adapterTxtSize = ArrayAdapter.createFromResource(m_context, DeviceConfig.getTextSizeEntriesRes(), android.R.layout.simple_spinner_item);
		m_adapterTxtSize.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerTxtsize = (Spinner) m_view.findViewById(R.id.text_size_spinner);
		m_spinnerTxtsize.setAdapter(m_adapterTxtSize);
		m_spinnerTxtsize.setVisibility(View.VISIBLE);

		m_adapterLineWidth = ArrayAdapter.createFromResource(m_context, DeviceConfig.getLineWidthEntriesRes(), android.R.layout.simple_spinner_item);
		m_adapterLineWidth.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_spinnerLineWidth = (Spinner) m_view.findViewById(R.id.line_width_spinner);
		m_spinnerLineWidth.setAdapter(m_adapterLineWidth);
		m_spinnerLineWidth.setVisibility(View.VISIBLE);

		// init control
		m_imgBtn = (ImageButton) m_view.findViewById(R.id.edit_color_show);
		m_btnOk = (Button) m_view.findViewById(R.id.edit_title_close_id);
		// Makes the popup take input focus.
		m_popWindow.setFocusable(true);
		// Runs before the listeners below are attached, so the selections it makes are in place
		// before any listener is set.
		loadSettings();
		// add listener
		m_spinner.setOnItemSelectedListener(this);
		m_spinnerTxtsize.setOnItemSelectedListener(this);
		m_spinnerLineWidth.setOnItemSelectedListener(this);
		m_imgBtn.setOnClickListener(this);
		m_btnOk.setOnClickListener(this);
	}

	public void loadSettings()
	{
		ShapeStyle m = null;

		if (m_filterManage != null)
		{
			m = m_filterManage.getCurrentStyle();
		}

		// With no current style, falls back to the "unit", "draw_color", "draw_size" and
		// "draw_width" preferences, with red and DeviceConfig's defaults as fallbacks.
		if (m == null)
		{
			m_nPos = Integer.parseInt(DeviceConfig.loadPreference(m_context, "unit", "0"));
			m_color = Integer.parseInt(DeviceConfig.loadPreference(m_context, "draw_color", Integer.toString(Color.RED)));
			m_sizeVal = Integer.parseInt(DeviceConfig.loadPreference(m_context, "draw_size", DeviceConfig.getTextSizeValue()));
			m_lineWidthVal = Integer.parseInt(DeviceConfig.loadPreference(m_context, "draw_width", DeviceConfig.getLineWidthValue()));
		}
		else
		{
			m_nPos = m.getUnit();
			m_lineWidthVal = m.getLineWidth();
			m_color = m.getColor();
			m_sizeVal = (int) m.getTextSize();
		}

		m_spinner.setSelection(m_nPos, false);
		m_imgBtn.setBackgroundColor(m_color);
		// Sizes are matched as decimal strings against the resource entries; type 1 selects the
		// text-size list and type 0 the line-width list.
		m_spinnerTxtsize.setSelection(findSpinnerIndex(String.format("%d", m_sizeVal), 1), false);
		m_spinnerLineWidth.setSelection(findSpinnerIndex(String.format("%d", m_lineWidthVal), 0), false);
	}

	private int findSpinnerIndex(String v, int type)
	{
		int i;
		String sSize[];

		if (type == 0)
			sSize = m_context.getResources().getStringArray(DeviceConfig.getLineWidthEntriesRes());
		else
			sSize = m_context.getResources().getStringArray(DeviceConfig.getTextSizeEntriesRes());

		for (i = 0; i < sSize.length; i++)
		{
			if (v.equals(sSize[i]))
				break;
		}

		// A value missing from the list selects the first entry, so a stored size of 30 in a list
		// without "30" shows index 0.
		if (i >= sSize.length)
			i = 0;

		return i;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.edit_title_close_id)
		{
			dismissWindow();
		}
		else if (v.getId() == R.id.edit_color_show)
		{
		}
		else if (v.getId() == R.id.clear_cache_btn_id)
		{
			// clear app's cache file
			clearCache();
			Toast.makeText(m_context, m_context.getResources().getString(R.string.finish_clear_cache), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void dismissWindow()
	{
		super.dismissWindow();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// The spinner is identified by its adapter; each change reaches the controller at once if
		// one was given.
		if (parent.getAdapter().equals(m_adapter))
		{
			m_nPos = position;
			if (m_filterManage != null)
				m_filterManage.setUnit(m_nPos);
		}
		else if (parent.getAdapter().equals(m_adapterLineWidth))
		{
			String[] items = m_context.getResources().getStringArray(DeviceConfig.getLineWidthEntriesRes());
			// The position indexes the same string array the adapter was built from, so parsing it
			// gives the chosen number.
			m_txtWidth = items[position];
			m_lineWidthVal = Integer.parseInt(m_txtWidth);
			if (m_filterManage != null)
				m_filterManage.setDrawStyle(m_color, m_lineWidthVal);
		}
		else if (parent.getAdapter().equals(m_adapterTxtSize))
		{
			String[] items = m_context.getResources().getStringArray(DeviceConfig.getTextSizeEntriesRes());
			m_txtSize = items[position];
			m_sizeVal = Integer.parseInt(m_txtSize);
			if (m_filterManage != null)
				m_filterManage.setDrawSize(m_sizeVal);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0)
	{
	}

	@Override
	public void onBeforeDismiss()
	{
	}

	private void clearCache()
	{
		String imageDir = CAMERA_IMAGE_BUCKET_NAME;
		String localDir = CAMERA_IMAGE_FILE_NAME;
		File imageBucketPath = new File(imageDir + "/");
		File localFilePath = new File(localDir + "/");
		String[] imageDirList = imageBucketPath.list();
		String[] localDirList = localFilePath.list();

		// If either folder is missing or cannot be listed, list returns null and nothing is
		// deleted.
		if (imageDirList == null || localDirList == null)
			return;

		for (String localFile : localDirList)
		{
			// A .lanreno or .dat file is kept only when a .jpg with the same base name, ignoring
			// case, exists in the image folder; otherwise the file and its calibration record are
			// deleted.
			if (localFile.endsWith(".lanreno") || localFile.endsWith(".dat"))
			{
				// The base name runs up to the last dot, so "a.b.lanreno" gives "a.b".
				String localFileName = localFile.substring(0, localFile.lastIndexOf("."));
				boolean bFlag = false;
				for (String image : imageDirList)
				{
					if (image.endsWith(".jpg"))
					{
						String imgName = image.substring(0, image.lastIndexOf("."));

						// The loop keeps scanning after a match and only sets the flag.
						if (imgName.compareToIgnoreCase(localFileName) == 0)
							bFlag = true;
					}
				}

				if (!bFlag)
				{
					new File(localDir + "/" + localFile).delete();
					// The helper is created on the first deletion and reused for the rest.
					if(m_helper == null) {
						m_helper = new CalibrationDbHelper(m_context);
					}
					CalibrationDao dao = new CalibrationDao(m_helper.getWritableDatabase());
					// The record is deleted by the full file name, extension included.
					dao.delete(localFile);
				}
			}
		}
	}
}
