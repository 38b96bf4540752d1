/*
 * Builds the edit screen's two menu bars and turns their clicks into drawing, undo, save and
 * cancel actions. The top bar holds the fixed buttons and the right bar holds the drawing tools.
 * The constructor registers the instance with the shared UndoManager, whose notifications reach
 * update. That method recolours undo and redo, so addMenuViews must have bound the buttons by
 * then. setFilterManage must come before any click, since onClick and its helpers read
 * m_filterManage. Every click first passes the polygon-in-progress guard. In help mode it then
 * shows a hint toast; otherwise it forwards the action to the FilterController or the activity.
 */
package com.gardera.video;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanreno.shape.PolygonShape;
import com.lanreno.shape.ShapeDefs.DrawState;
import com.lanreno.shape.ShapeDefs.ShapeKind;
import com.lanreno.shape.UndoManager;
import com.gardera.filter.FilterController;
import com.gardera.filter.popup.DrawSettingsPopup;
import com.gardera.video.display.DeviceConfig;
import com.gardera.video.display.EditDialog;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

/**
 * One instance is the click listener for every menu button and the Observer for undo-history
 * changes, so both paths update the same button fields.
 */
public class EditMenuController implements View.OnClickListener,Observer {
	
	/**
	 * Result codes passed to the activity by saveFile: NEW_PICTURE when the captured path differs
	 * from the current one ignoring case, RECOVER_SRC when it matches, CAPTURE_FAILURE when
	 * capture returns null.
	 */
	public static final int CAPTURE_FAILURE = 2;
	public static final int NEW_PICTURE = 3;
	public static final int RECOVER_SRC = 1;
	/**
	 * Values for m_helpStatus; while it is HELP_EDIT_ON, every button except help shows its hint
	 * toast instead of acting.
	 */
	protected static final int HELP_EDIT_ON = 0;
	protected static final int HELP_EDIT_OFF = 1;
	
	
	private FrameLayout m_lTop;
	private FrameLayout m_fRight;
	private View m_menuTopView;
	private View m_menuRightView;
	
	Button m_undoBtn;
	Button m_redoBtn;
	Button m_saveBtn;
	Button m_cancelBtn;
	Button m_measureBtn;
	Button m_unitBtn;
	Button m_delBtn;
	ImageButton m_colorBtn;
	ImageButton m_btnHelp;
	ImageButton m_btnArc;
	
	/**
	 * Filled by bindButtons in the same order as main_ids, so main_btns[i] is the right-menu view
	 * with id main_ids[i]; the arc button is not in this list and is bound separately.
	 */
	ImageButton main_btns[];
	Object oVal = 0;
	int main_ids[] = {R.id.apple_edit_autodraw_id,
			       R.id.apple_edit_circle_id,
			       R.id.apple_edit_line_id,
			       R.id.apple_edit_rectangle_id,
			       R.id.apple_edit_text_id,
			       R.id.apple_edit_arrow_id,
			       R.id.apple_edit_angle_id
	                };
	
	private LanrenoEditActivity m_LanrenoVideo;
	private FilterController m_filterManage;
	
	private TextView m_txtTitle;
	
	/**
	 * Starts off, so buttons act normally until the help button is pressed.
	 */
	private int m_helpStatus = HELP_EDIT_OFF;
	
	/**
	 * Path of the picture being edited; saveFile can replace it with the captured file's path, and
	 * it is used for the calibration save and the title.
	 */
	private String m_strPath;
	
	private int m_color = Color.RED;
    /**
     * Flipped before each call to setMeasureMode, so starting at true makes the first press switch
     * to annotation (false).
     */
    private boolean m_bShow = true;
    private DrawSettingsPopup m_menuTextSet = null;
    private EditDialog dialog;
    /**
     * True while the colour button has put drawing into shape_null; selecting the rectangle, line,
     * ellipse, arc, arrow, text or freehand tool resets it to false and restores the normal icon.
     */
    private boolean m_bZoomStatus = false;
    
    private GestureDetector mGestureDetector;
	
	/**
	 * Construction: Called for class instantiation.
	 * @param context : Context of current activity.
	 * @param strPath : Path of the picture being edited.
	 */
	public EditMenuController(Context context, String strPath) {
        // The context must be a LanrenoEditActivity, or this cast throws ClassCastException.
        m_LanrenoVideo = (LanrenoEditActivity)context;
        m_strPath = strPath;
        mGestureDetector = new GestureDetector(context, new GestureListener());
        // From here on, undo-history changes call update, which assumes addMenuViews has already
        // bound the undo and redo buttons.
        UndoManager.getInstance().addObserver(this);
	}
	
	/**
	 * Add the top and right edit menu bars.
	 */
	public void addMenuViews() {

	    int devType = DeviceConfig.m_nDevice;

		FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		// Device types 1 to 3, or any nonzero m_curStatus, dock the top menu at the bottom of the
		// screen; every other case docks it at the top.
		if ( (devType == 1)
			|| (devType == 2)
			|| (devType == 3)
			|| (DeviceConfig.m_curStatus != 0) ) {
			paramsTop.gravity = Gravity.BOTTOM;
	    } else {
			paramsTop.gravity = Gravity.TOP;
		}
		m_menuTopView = m_LanrenoVideo.getLayoutInflater().inflate(DeviceConfig.m_LanrenoUILayout.getTopMenuLayout(), null);
		// The top bar gets a fully opaque background, while the right bar below is made fully
		// transparent (alpha 0).
		m_menuTopView.getBackground().setAlpha(255);
		m_LanrenoVideo.addContentView(m_menuTopView, paramsTop);

		FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		// The right menu is wrapped in its own FrameLayout, and paramsRight with the per-device
		// margins is applied to this wrapper when it is added.
		m_fRight = new FrameLayout(m_LanrenoVideo);
		m_fRight.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		m_menuRightView = m_LanrenoVideo.getLayoutInflater().inflate(DeviceConfig.m_LanrenoUILayout.getRightMenuLayout(), null);
		// Margins are given in dp and scaled by pixel density; at density 2.0, device 3 gets a 120
		// px bottom margin, device 4 a 20 px bottom margin, and others a 66 px top margin.
		if( DeviceConfig.m_nDevice == 3 ) {
			paramsRight.topMargin = (int) (0 * DeviceConfig.m_pixDensity);
			paramsRight.bottomMargin = (int) (60 * DeviceConfig.m_pixDensity);
		} else if( DeviceConfig.m_nDevice == 4) {
			paramsRight.bottomMargin = (int) (10 * DeviceConfig.m_pixDensity);
		} else {
			paramsRight.topMargin = (int) (33 * DeviceConfig.m_pixDensity);
		}
		paramsRight.gravity = Gravity.RIGHT;
		m_menuRightView.getBackground().setAlpha(0);
		m_fRight.addView(m_menuRightView);
		paramsRight.rightMargin = 0;
		m_LanrenoVideo.addContentView(m_fRight, paramsRight);
		
		// Must run after both menu views are inflated, since every lookup uses findViewById on
		// them.
		bindButtons();
	}
	
	public void setFilterManage(FilterController filterManage) {
		m_filterManage = filterManage;
		
		// Applies the saved style at once, so setFilterManage must be called before any click
		// reaches m_filterManage.
		restoreDrawSettings();
	}
	
	/**
	 * Preferences are stored as strings and parsed with Integer.parseInt, which throws
	 * NumberFormatException for any non-numeric value. The defaults are unit "0", red, and the
	 * device's text size and line width.
	 */
	private void restoreDrawSettings() {
		String unit = DeviceConfig.loadPreference(m_LanrenoVideo, "unit",
				"0");
		String color = DeviceConfig.loadPreference(m_LanrenoVideo,
				"draw_color", Integer.toString(Color.RED));
		String textSize = DeviceConfig.loadPreference(m_LanrenoVideo, 
				"draw_size", DeviceConfig.getTextSizeValue());
		String lineWidth = DeviceConfig.loadPreference(m_LanrenoVideo,
				"draw_width", DeviceConfig.getLineWidthValue());
		m_filterManage.applyStyle(Integer.parseInt(color), 
				Integer.parseInt(textSize),
				Integer.parseInt(lineWidth), Integer.parseInt(unit));
		// After restoring the style, the tool is left in selection mode rather than a drawing
		// shape.
		m_filterManage.setShapeKind(ShapeKind.shape_select);
	}
	
	private void bindButtons() {

		int len = main_ids.length;
		main_btns = new ImageButton[len];
		for(int i = 0; i < len; i++){
			main_btns[i] = (ImageButton) m_menuRightView.findViewById(main_ids[i]);
			main_btns[i].setOnClickListener(this);
		}
		
		m_undoBtn = (Button) m_menuTopView.findViewById(R.id.apple_edit_undo_id);
		m_redoBtn = (Button) m_menuTopView.findViewById(R.id.apple_edit_redo_id);
		m_saveBtn = (Button) m_menuTopView.findViewById(R.id.apple_edit_btn_save);
		m_cancelBtn = (Button) m_menuTopView.findViewById(R.id.apple_edit_btn_cancel);
		m_unitBtn = (Button) m_menuTopView.findViewById(R.id.apple_edit_btn_unit);
		m_colorBtn = (ImageButton) m_menuTopView.findViewById(R.id.apple_edit_color_id);
		m_measureBtn = (Button) m_menuTopView.findViewById(R.id.apple_edit_btn_measure);
		m_delBtn = (Button) m_menuTopView.findViewById(R.id.apple_edit_btn_delete);
		m_btnHelp = (ImageButton) m_menuTopView.findViewById(R.id.apple_edit_help_id);
		m_txtTitle = (TextView) m_menuTopView.findViewById(R.id.apple_edit_title_id);
		
		m_btnHelp.setBackgroundResource(DeviceConfig.getHelpImageRes());
		
		m_undoBtn.setOnClickListener(this);
		m_redoBtn.setOnClickListener(this);
		m_saveBtn.setOnClickListener(this);
		m_cancelBtn.setOnClickListener(this);
		m_unitBtn.setOnClickListener(this);
		m_colorBtn.setOnClickListener(this);
		m_measureBtn.setOnClickListener(this);
		m_delBtn.setOnClickListener(this);
		m_btnHelp.setOnClickListener(this);
		// Undo and redo start disabled and grey; update enables them once UndoManager reports
		// history in either direction.
		m_redoBtn.setEnabled(false);
		m_redoBtn.setTextColor(Color.GRAY);
		m_redoBtn.setBackgroundResource(DeviceConfig.getUndoGrayBgRes());

		m_undoBtn.setEnabled(false);
		m_undoBtn.setTextColor(Color.GRAY);
		m_undoBtn.setBackgroundResource(DeviceConfig.getUndoGrayBgRes());
		
		m_btnArc = (ImageButton) m_menuRightView.findViewById(R.id.apple_edit_arc_id);
		m_btnArc.setOnClickListener(this);
		
		// The measure/annotation toggle is shown only when m_curStatus is 1.
		if( DeviceConfig.m_curStatus != 1 ) {
			m_measureBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// While a polygon is still being built, every button is blocked and the confirm dialog is
		// shown instead.
		if(this.blockWhilePolylineCreating()){
			return;
		}
		
		if( v.getId() == R.id.apple_edit_btn_save ){/*固定按钮：保存*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_save));
			} else {
				// The order matters: saveFile may replace m_strPath with the captured file's path,
				// and saveCalibration must then receive that new path before the activity goes
				// back.
				saveFile();
				m_filterManage.saveCalibration(m_strPath);
				m_LanrenoVideo.back();
			}
		} else if(v.getId() == R.id.apple_edit_redo_id) {/*固定按钮：前进*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_redo));
			} else{
				m_filterManage.redo();
			}
		} else if(v.getId() == R.id.apple_edit_undo_id){/*固定按钮：后退*/
				if (m_helpStatus != HELP_EDIT_OFF) {
					showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_undo));
				} else {
					m_filterManage.undo();
				}
		} else if(v.getId() == R.id.apple_edit_rectangle_id){/*画图工具按钮：方框*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_rect));
			} else {
				// Each drawing-tool branch sets its shape kind, then leaves zoom mode by restoring
				// the zoom icon and clearing m_bZoomStatus.
				m_filterManage.setShapeKind(ShapeKind.shape_mrect);
				m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
				m_bZoomStatus = false;
			}
		} else if(v.getId() == R.id.apple_edit_line_id){/*画图工具按钮：直线*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_line));
			} else{
				m_filterManage.setShapeKind(ShapeKind.shape_mline);
				m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
				m_bZoomStatus = false;
			}
		} else if(v.getId() == R.id.apple_edit_circle_id){/*画图工具按钮：椭圆形*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_circle));
			} else{
				m_filterManage.setShapeKind(ShapeKind.shape_mellipse);
				m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
				m_bZoomStatus = false;
			}
		} else if(v.getId() == R.id.apple_edit_arc_id){/*画图工具按钮：曲线*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.edit_help_polyline));
			} else{
				m_filterManage.setShapeKind(ShapeKind.shape_arc);
				m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
				m_bZoomStatus = false;
			}
		} else if(v.getId() == R.id.apple_edit_arrow_id){/*画图工具按钮：箭头*/
			if( m_helpStatus != HELP_EDIT_OFF ) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_arrows));
			} else{
				m_filterManage.setShapeKind(ShapeKind.shape_arrow);
				m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
				m_bZoomStatus = false;
			}
		}else if(v.getId() == R.id.apple_edit_text_id){/*画图工具按钮：文字*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_txt));
			} else{
				m_filterManage.setShapeKind(ShapeKind.shape_text);
				m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
				m_bZoomStatus = false;
			}
		} else if(v.getId() == R.id.apple_edit_autodraw_id){/*画图工具按钮：曲线*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_freehand));
			} else{
				m_filterManage.setShapeKind(ShapeKind.shape_autoline);
				m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
				m_bZoomStatus = false;
			}
		} else if(v.getId() == R.id.apple_edit_color_id){/*按钮：画笔状态、缩放状态切换*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_zoom));
			} else {
				// Toggles between zoom mode (shape_null, pressed icon) and selection mode
				// (shape_select, normal icon).
				if (m_bZoomStatus == false) {
					m_filterManage.setShapeKind(ShapeKind.shape_null);
					m_colorBtn.setBackgroundResource(DeviceConfig.getZoomPressedRes());
					m_bZoomStatus = true;
				} else {
					m_filterManage.setShapeKind(ShapeKind.shape_select);
					m_colorBtn.setBackgroundResource(DeviceConfig.getZoomRes());
					m_bZoomStatus = false;
				}
			}
		} else if(v.getId() == R.id.apple_edit_btn_cancel){/*固定按钮：取消*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_cancel));
			} else {
				confirmCancel();
			}
		} else if (v.getId() == R.id.apple_edit_btn_measure) {/*固定按钮：测量模式*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_mode));
			} else {
				m_bShow = !m_bShow;
				setMeasureMode(m_bShow);
			}
		} else if (v.getId() == R.id.apple_edit_btn_unit) {/*画笔属性设置*/
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_set));
			} else {
				showUnitSettings();
			}
		} else if (v.getId() == R.id.apple_edit_btn_delete) {
			if (m_helpStatus != HELP_EDIT_OFF) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_edit_help_del));
			} else {
				m_filterManage.clearOverlay();
			}
		} else if ( v.getId() == R.id.apple_edit_help_id ) {
			// Turning help on also sets the shape kind to shape_null and shows the general help
			// hint. Turning it off only restores the icon and leaves the shape kind as it was.
			if( m_helpStatus == HELP_EDIT_ON ) {
				m_btnHelp.setBackgroundResource(DeviceConfig.getHelpImageRes());
				m_helpStatus = HELP_EDIT_OFF; 
			} else {
				m_filterManage.setShapeKind(ShapeKind.shape_null);
				showHint(m_LanrenoVideo.getResources().getString(R.string.apple_help_help));
				m_btnHelp.setBackgroundResource(DeviceConfig.getHelpCloseImageRes()); 
				m_helpStatus = HELP_EDIT_ON;
			}
		} else if (v.getId() == R.id.apple_edit_angle_id) {
			if( m_helpStatus != HELP_EDIT_OFF ) {
				showHint(m_LanrenoVideo.getResources().getString(R.string.edit_shape_angel));
			} else{
				// Unlike the other tools, the angle tool only sets the shape kind and leaves the
				// zoom icon and m_bZoomStatus unchanged.
				m_filterManage.setShapeKind(ShapeKind.shape_mangle);
			}
		}
	}
	/**
	 * Returns true only when the current shape is a PolygonShape in ShapeMidCreating. The
	 * instanceof test is already false for a null shape. A true result also shows the confirm
	 * dialog, whose OK button finishes the overlay.
	 */
	private boolean blockWhilePolylineCreating() {
		if (m_filterManage.getCurrentShape() != null
				&& m_filterManage.getCurrentShape() instanceof PolygonShape) {
			PolygonShape shape = (PolygonShape)m_filterManage.getCurrentShape();
			if (shape.getDrawState() == DrawState.ShapeMidCreating) {
				showConfirmDialog(m_LanrenoVideo.getResources().getString(R.string.edit_polyline_draw), m_LanrenoVideo);
				return true;
			}
		}

		return false;
	}
	
	private void setMeasureMode(boolean isMeasure) {
		// The overlay is enabled in measurement mode and disabled in annotation mode, and the
		// button label names the current mode.
		m_filterManage.setOverlayEnabled(isMeasure);
		if(isMeasure) {
			m_measureBtn.setText(m_LanrenoVideo.getResources().getString(R.string.apple_edit_measurement));
		} else {
			m_measureBtn.setText(m_LanrenoVideo.getResources().getString(R.string.apple_edit_annotation));
		}
	}

	/**
	 * With a null or empty path it returns before capturing and sets no activity result. If
	 * capture throws, the trace is printed and no result is set, but callers still save
	 * calibration and go back.
	 */
	private void saveFile() {
		if (m_strPath == null || m_strPath.isEmpty()) {
			return;
		}
		
		try {
			String strPath = m_filterManage.capturePicture();
			if( strPath != null ) {
				// A case-insensitive match counts as the same file, so only a different path
				// replaces m_strPath and reports NEW_PICTURE.
				if( strPath.compareToIgnoreCase(m_strPath) != 0 ) {
					m_strPath = strPath;
					m_LanrenoVideo.setActivityResult(NEW_PICTURE);
				} else {
					m_LanrenoVideo.setActivityResult(RECOVER_SRC);
				}
			} else {
				m_LanrenoVideo.setActivityResult(CAPTURE_FAILURE);
			}
		} catch(IOException e) {
			e.printStackTrace();
		} catch(InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called on every UndoManager notification. Each button is enabled, white and given the redo
	 * background exactly when its direction is available; otherwise it is disabled, grey and given
	 * the grey background.
	 */
	@Override
	public void update(Observable observable, Object data) {
		if (!UndoManager.getInstance().canRedo()) {
			m_redoBtn.setEnabled(false);
			m_redoBtn.setTextColor(Color.GRAY);
			m_redoBtn.setBackgroundResource(DeviceConfig.getUndoGrayBgRes());
		} else {
			m_redoBtn.setEnabled(true);
			m_redoBtn.setTextColor(Color.WHITE);
			m_redoBtn.setBackgroundResource(DeviceConfig.getRedoBgRes());
		}
		if (!UndoManager.getInstance().canUndo()) {
			m_undoBtn.setEnabled(false);
			m_undoBtn.setTextColor(Color.GRAY);
			m_undoBtn.setBackgroundResource(DeviceConfig.getUndoGrayBgRes());
		} else {
			m_undoBtn.setEnabled(true);
			m_undoBtn.setTextColor(Color.WHITE);
			m_undoBtn.setBackgroundResource(DeviceConfig.getRedoBgRes());
		}
	}

	/**
	 * The title is the text between the last slash and the last dot, e.g. "/a/b.jpg" gives indices
	 * 2 and 4 and the title "b". A path without a slash or dot clears the title, and an empty path
	 * leaves it unchanged.
	 */
	public void updateTitleFromPath() {
		if( !m_strPath.isEmpty() ) {
			int first = m_strPath.lastIndexOf("/");
			int last = m_strPath.lastIndexOf(".");
			if( first == -1 || last == -1) {
				m_txtTitle.setText("");
				return;
			}
			m_txtTitle.setText(m_strPath.substring(first + 1, last));
		}
	}
	
	public GestureDetector getGestureDetector(){
		return this.mGestureDetector;
	}
	
	/**
	 * Replaces the edited path and refreshes the title from it straight away.
	 */
	public void setPath(String strPath) {
		m_strPath = strPath;
		updateTitleFromPath();
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
	
	}
	
	/**
	 * Blocked while a polygon is mid-creation. With no undo or redo history it leaves at once.
	 * Otherwise a dialog offers leaving without saving (positive button) or saving first, as the
	 * save button does (negative button).
	 */
	public void confirmCancel(){
		if(blockWhilePolylineCreating()){
			return;
		}
		if( !(UndoManager.getInstance().canRedo()) && 
			!(UndoManager.getInstance().canUndo()) ) {
			m_LanrenoVideo.back();
		} else {
			AlertDialog.Builder builder;
			builder = new AlertDialog.Builder(m_LanrenoVideo)
					.setTitle(R.string.edit_hint)
					.setMessage(
							R.string.apple_edit_cancel)
					.setPositiveButton(
							R.string.edit_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									m_LanrenoVideo.back();
								}

							})
					.setNegativeButton(
							R.string.edit_save_text,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Same order as the save button: saveFile may change m_strPath
									// before saveCalibration uses it.
									saveFile();
									m_filterManage
											.saveCalibration(m_strPath);
									m_LanrenoVideo.back();
								}

							});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
	
	/**
	 * Each call creates and initialises a new popup, anchored to the video_show view, for editing
	 * the draw settings through m_filterManage.
	 */
	protected void showUnitSettings() {
		m_menuTextSet = new DrawSettingsPopup(m_LanrenoVideo, m_filterManage);
		m_menuTextSet.init();
		m_menuTextSet.showAt(m_LanrenoVideo.findViewById(R.id.video_show));
	}
	
	/**
	 * Used for every help-mode hint; shown as a long toast on the activity.
	 */
	protected void showHint(String string) {
		Toast.makeText(m_LanrenoVideo, string, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The dialog cannot be cancelled by back or an outside tap, so the user must choose. OK
	 * dismisses it and finishes the overlay; cancel only dismisses, leaving the shape
	 * mid-creation.
	 */
	public void showConfirmDialog(String content,
			Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(context.getResources().getString(
				R.string.edit_hint));
		builder.setMessage(content);
		builder.setCancelable(false);

		builder.setPositiveButton(context.getResources().getString(
				R.string.edit_ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						m_filterManage.finishOverlay();
					}
				});

		builder.setNegativeButton(context.getResources().getString(
				R.string.edit_cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
}
