/*
 * Keeps device state in static fields: detectDevice reads display metrics, locale and model, then
 * applyScreenSize stores resolution and density, estimates the diagonal and picks a UiLayout and
 * status bucket. The resource and default-value getters read m_nDevice and m_curStatus, so they
 * reflect the device only after detection has run. Before that both are 0, which makes the getters
 * return the Moticonnect or fallback resources. Preferences are kept as strings in the default
 * SharedPreferences.
 */
package com.gardera.video.display;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.gardera.video.R;

import java.util.Locale;

/**
 * Display/device detection for GardeRa: screen classification, default measurement strings,
 * and device-specific resources.
 */
public class DeviceConfig {
    
	public final static int ICON_HALF_WIDTH = 12;
	public static String Lanreno_TAG = "Lanreno T";
	public static String Moticam_T2 = "MoticamT2";
	/** MoticamT.
     */
	public static String MoticamT_TAG = "Moticam T";
	/** MoticamT_S2.
     */
	public static String Moticam_S = "MoticamS2";
	/**
	 * Widths and sizes are stored as strings, the form in which getLineWidthValue and
	 * getTextSizeValue return them.
	 */
	public static String MoticamT_LINE_WIDTH = "4";
	public static String MoticamT_TXT_SIZE = "20";
	public static String MoticamS_TXTSIZE = "28";
	public static String MoticamT2_LINE_WIDTH = "4";
	public static String MoticamT2_TEXTSIZE = "32";
	/** Moticonnect.
     */
	public static String Moticonnect_LINE_WIDTH = "2";
	public static String Moticonnect_TXT_SIZE = "14";
	
	/**
	 * Physical dots per inch, which applyScreenSize divides by. They stay 0 until detectDevice
	 * sets them, and the diagonal then comes out infinite or NaN.
	 */
	public static float m_xpix;
    public static float m_ypix;
    public static final String EDIT_PICTURE_PATH = "edit_picture_path";
    public static final String DEVICE_POSTION = "device_position";
    public static final int Screen8 = 1;
	public static final int Screen10 = 2;
	public static final int Screen7 = 3;
	public static final int Screen9 = 4;
	public static final int SmallScreen = 5;
	/**
	 * 0 for the small layout, 1 for default and 2 for large, as set by applyScreenSize; several
	 * getters treat any nonzero value like the named device classes.
	 */
	public static int m_curStatus;
	/**
	 * 0 until a model, size or 9-inch rule assigns a Screen constant; detectDevice never resets
	 * it, so a value from an earlier run can remain.
	 */
	public static int m_nDevice = 0;
	public static float m_pixDensity = 1.0f;
	/**
	 * 15 for country codes containing zh or cn, 16 for jp, 17 for all others.
	 */
	public static int m_languge = 15;
	public static UiLayout m_LanrenoUILayout;
	/**
	 * Defaults until applyScreenSize replaces them with the measured pixel size.
	 */
	public static int m_resWidth = 1280;
	public static int m_resHeight = 800;
	
	/**
     * Persist a string value into the default SharedPreferences.
     */
    public static void savePreference(Context ctx, String name, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(name, value);
        // commit writes synchronously and returns success, which is ignored here.
        editor.commit();
    }
    
    public static String loadPreference(Context ctx, String name,
            String defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        return prefs.getString(name, defaultValue);
    }
    
    /**
     * Read the display metrics, language and device model, then classify the screen.
     */
    public static void detectDevice(Activity act) {
    	DisplayMetrics dm = new DisplayMetrics();
    	act.getWindowManager().getDefaultDisplay().getMetrics(dm);
    	m_xpix = dm.xdpi;
	    m_ypix = dm.ydpi;
    	Locale cl = Locale.getDefault();
    	String country = cl.getCountry().toLowerCase();
    	if (country.contains("zh") || country.contains("cn")) 
    		m_languge = 15;
    	else if (country.contains("jp")) 
    		m_languge = 16;
    	else
    		m_languge = 17;
    	Build bd = new Build();
    	String mode = bd.MODEL;
    	// Models are compared whole and case-insensitively, e.g. "moticams2" matches Moticam_S and
    	// gives Screen7.
    	if (mode.compareToIgnoreCase(Moticam_S) == 0) 
    		m_nDevice = Screen7;
    	else if (mode.compareToIgnoreCase(Moticam_T2) == 0) 
    		m_nDevice = Screen10;
    	else if (mode.compareToIgnoreCase(Lanreno_TAG) == 0) 
    		m_nDevice = Screen8;
    	// The size bucket check runs after the model check and replaces any model match on normal
    	// or smaller screens.
    	int screenSize = act.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    	// The size constants are ordered undefined, small, normal, large, xlarge, so this covers
    	// undefined, small and normal.
    	if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE) {
    		m_nDevice = SmallScreen;
    	}
    	// Runs last so that applyScreenSize sees the final m_nDevice, including SmallScreen.
    	applyScreenSize(dm.widthPixels, dm.heightPixels, dm.density);
    }

    /**
     * Classify the screen by diagonal size in inches and select the matching
     * {@link UiLayout} implementation and status bucket.
     */
    public static void applyScreenSize(int widthPixels, int heightPixels,
            float density) {
        m_resWidth = widthPixels;
        m_resHeight = heightPixels;
        m_pixDensity = density;

        // Diagonal in inches from pixels over dpi, e.g. 1280 px at 160 xdpi and 800 px at 160 ydpi
        // give 8 and 5 inches, and sqrt(64+25) is about 9.43, which rounds to 9.
        double dScreenSize = Math.sqrt(m_resWidth / m_xpix * m_resWidth
                / m_xpix + m_resHeight / m_ypix * m_resHeight / m_ypix);
        // Rules are tried in order. Under 7 inches or SmallScreen gives small. A rounded 7 with
        // density above 1, or Screen7, gives large. A rounded 9 at 1280 width and at most 800
        // height gives large and Screen9, so the example above lands there. Everything else gets
        // the default layout.
        if (Math.round(dScreenSize) < 7 || m_nDevice == SmallScreen) {
            m_LanrenoUILayout = new SmallUiLayout();
            m_curStatus = 0;
        } else if ((Math.round(dScreenSize) == 7 && m_pixDensity > 1)
                || m_nDevice == Screen7) {
            m_LanrenoUILayout = new LargeUiLayout();
            m_curStatus = 2;
        } else if (Math.round(dScreenSize) == 9 && m_resWidth == 1280
                && m_resHeight <= 800) {
            m_LanrenoUILayout = new LargeUiLayout();
            m_curStatus = 2;
            // This is the only place Screen9 is assigned.
            m_nDevice = Screen9;
        } else {
            m_LanrenoUILayout = new DefaultUiLayout();
            m_curStatus = 1;
        }
        Log.i("Device Resolution", "dScreenSize:" + Math.round(dScreenSize)
                + ",Width:" + m_resWidth + ",Height:" + m_resHeight
                + ",densityDpi:" + m_pixDensity + ",m_nDevice=" + m_nDevice);
    }
    
    /**
     * The help, undo, redo and zoom getters share one test: the three named device classes or a
     * nonzero status pick the moticamt drawable, and everything else picks moticonnect.
     */
    public static int getHelpImageRes() {
    	if(m_nDevice == Screen8 || m_nDevice == Screen10 || m_nDevice == Screen7 || m_curStatus != 0)
    		return R.drawable.moticamt_help;
    	return R.drawable.moticonnect_help;
    }

    public static int getHelpCloseImageRes() {
    	if(m_nDevice == Screen8 || m_nDevice == Screen10 || m_nDevice == Screen7 || m_curStatus != 0)
    	   return R.drawable.moticamt_help_close;
    	return R.drawable.moticonnect_help_close;
    }
    
    public static int getRedoBgRes() {
    	if(m_nDevice == Screen8 || m_nDevice == Screen10 || m_nDevice == Screen7 || m_curStatus != 0)
    		return R.drawable.moticamt_redo_bg;
    	return R.drawable.moticonnect_redo_bg;
    }
    
    public static int getUndoGrayBgRes() {
    	if(m_nDevice == Screen8 || m_nDevice == Screen10 || m_nDevice == Screen7 || m_curStatus != 0)
    		return R.drawable.moticamt_undo_gray_bg;
    	return R.drawable.moticonnect_undo_gray_bg;
    }

    public static int getZoomRes() {
    	if(m_nDevice == Screen8 || m_nDevice == Screen10 || m_nDevice == Screen7 || m_curStatus != 0)
    		return R.drawable.moticamt_edit_zoom;
    	return R.drawable.moticonnect_edit_zoom;
    }
    
    public static int getZoomPressedRes() {
    	if(m_nDevice == Screen8 || m_nDevice == Screen10 || m_nDevice == Screen7 || m_curStatus != 0)
    		return R.drawable.moticamt_edit_zoom_dn;
    	return R.drawable.moticonnect_edit_zoom_dn;
    }

    /** Default text size for the current device family. */
    public static String getTextSizeValue() {
        // Screen9, SmallScreen and 0 all fall through to the Moticonnect size.
        if (m_nDevice == Screen8)
            return MoticamT_TXT_SIZE;
        else if (m_nDevice == Screen10)
            return MoticamT2_TEXTSIZE;
        else if (m_nDevice == Screen7)
            return MoticamS_TXTSIZE;
        else
            return Moticonnect_TXT_SIZE;
    }

    /** Default stroke width for the current device family. */
    public static String getLineWidthValue() {
        // Screen8 and Screen7 share the MoticamT width.
        if (m_nDevice == Screen8 || m_nDevice == Screen7)
            return MoticamT_LINE_WIDTH;
        else if (m_nDevice == Screen10)
            return MoticamT2_LINE_WIDTH;
        else
            return Moticonnect_LINE_WIDTH;
    }

    /**
     * Only Screen10 has its own width list.
     */
    public static int getLineWidthEntriesRes() {
        if (m_nDevice == Screen10)
            return R.array.edit_pref_linewidth_10;
        else
            return R.array.edit_pref_linewidth_entries;
    }

    public static int getTextSizeEntriesRes() {
        // The first test wins whenever m_curStatus is nonzero, so the Screen10 list is returned
        // only when m_curStatus is 0, which applyScreenSize sets only for the small layout.
        if (m_nDevice == Screen8 || m_nDevice == Screen7 || m_curStatus != 0)
            return R.array.edit_pref_textsize_entries;
        else if (m_nDevice == Screen10)
            return R.array.edit_pref_textsize_10;
        else
            return R.array.pref_textsize_entries;
 	}
}
