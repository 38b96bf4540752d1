/*
 * Turns overlay touch events into annotation and measurement shapes. The shapes live on a list
 * shared with the UndoManager, so each pushState snapshot and each undo or redo works on the same
 * list that the controller edits and draws. A press does one of three things: it hit-tests
 * existing shapes in select mode, feeds another point to a multi-point shape in the angle and
 * polygon working modes, or creates a new shape of the current type. Drags and releases then size
 * that shape, and a valid finished shape is recorded for undo. Current settings (paint, unit,
 * calibration, text size) are copied onto each new shape, and most edits call notifyChanged so
 * Observable observers can redraw.
 */
package com.lanreno.overlay2;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.EditText;

import com.lanreno.overlay2.measure.AngleMeasure;
import com.lanreno.overlay2.measure.CurveMeasure;
import com.lanreno.overlay2.measure.EllipseMeasure;
import com.lanreno.overlay2.measure.MeasureLineShape;
import com.lanreno.overlay2.measure.MeasureShape;
import com.lanreno.overlay2.measure.PolygonMeasure;
import com.lanreno.overlay2.measure.PolylineMeasure;
import com.lanreno.overlay2.measure.RectMeasure;
import com.lanreno.overlay2.view.MeasureViewInfo;

import java.util.List;
import java.util.Observable;

/**
 * The shape list starts with the crosshair at index 0 and the scale ruler at index 1.
 * deleteSelected relies on this by starting its scan at index 2.
 */
public class ShapeController extends Observable implements OverlayListener {
	public static final String ACROSS_COLOR_KEY = "draw_color_across";

	public static final String SCALE_WIDTH_KEY = "scale_width_grid";

	public static final String SCALE_COLOR_KEY = "scale_color_grid";

	public static final String SCALE_STATUS_KEY = "scale_status_grid";

	OverlayListener m_filterNext, m_filterPrev;

	/**
	 * Holds the same list object as the undo manager's m_listShapes, so shapes added or removed
	 * here are what pushState records and what undo and redo restore.
	 */
	private List<ShapeBase> m_lShapes;

	/**
	 * Sets the interaction mode. shape_null ignores presses, shape_select hit-tests, the two
	 * working values send presses to the shape being built, and the remaining types create a new
	 * shape on press.
	 */
	private OverlayTypes.ShapeType m_eShape;

	private UndoManager mUndoManage;

	/**
	 * Receives drag and release events and is the shape that applyPaint and the text dialog act
	 * on. It is null when nothing is selected or being drawn.
	 */
	private ShapeBase m_curShape = null;

	/**
	 * Keeps the previously selected or created shape so it can be unselected when another shape
	 * becomes current.
	 */
	private ShapeBase m_preShape = null;

	private int m_nThickness = 4;

	private Context m_context;

	/**
	 * View size, set by setViewport, used to center template shapes in layoutShapeTemplate.
	 */
	private int mShowWidth, mShowHeight;

    private Crosshair mCrossBar;

    private ScaleRuler mScaleBar;

    public ShapeController(UndoManager undoManager) {
        // The default paint is an opaque blue, 4-pixel, anti-aliased outline, and finishShape
        // hands this same Paint object to each new shape.
        m_paint.setColor(0xff_00_00_ff);
        m_paint.setStrokeWidth(m_nThickness);
        m_paint.setStyle(Paint.Style.STROKE);
        m_paint.setAntiAlias(true);
        mUndoManage = undoManager;
        m_lShapes = mUndoManage.m_listShapes;
		m_eShape = OverlayTypes.ShapeType.shape_null;

        // Added before any user shape, so these two fill indexes 0 and 1.
        mCrossBar = new Crosshair();
        m_lShapes.add(mCrossBar);

        mScaleBar = new ScaleRuler();
        m_lShapes.add(mScaleBar);
	}

	@Override
	public void pressDown(float x, float y) {
		// With no type chosen, touches are ignored entirely.
		if (m_eShape == OverlayTypes.ShapeType.shape_null) {
			return;
		}
		
		if (m_eShape == OverlayTypes.ShapeType.shape_select) {
			selectAt(x, y);
		} else if (m_eShape == OverlayTypes.ShapeType.shape_angle_working || m_eShape == OverlayTypes.ShapeType.shape_polygon_working) {
			if (m_curShape != null) {
				m_curShape.onPress(x, y);
			} else {
				// to treat a protection.
				m_eShape = OverlayTypes.ShapeType.shape_select;
			}
		} else {
			// Creation and the first point happen on press, and dragShape and releaseShape then
			// size the shape.
			createCurrentShape();
			finishShape(x, y);
		}
	}

	/**
	 * Places the first point of the current shape and stamps it with the controller's current
	 * unit, rate, calibration, text size, source scale, visibility and paint. The previous shape
	 * is unselected first so only the new one shows as selected. Coordinates are truncated to
	 * whole pixels, so 440.7 becomes 440.
	 */
	public void finishShape(float x, float y) {
        if (m_curShape != null) {
            if (m_preShape != null)
                m_preShape.setDrawType(OverlayTypes.ShapeState.ShapeUnSelect);
            m_curShape.onPress((int) x, (int) y);
			m_curShape.setUnit(m_nUnit);
            m_curShape.setRate(m_fRate);
            m_curShape.setCali(m_fScalebar);
			m_curShape.setTextSize(m_ntxtSize);
			m_curShape.setSizeFromSrc(m_nFromSrc);
            m_curShape.setVisible(m_bShow);
			m_curShape.setPaint(m_paint);
            m_preShape = m_curShape;

            // Text shapes ask for their content right away. The dialog does not block, so the
            // release that follows runs before the user answers.
            if (m_eShape == OverlayTypes.ShapeType.shape_text) {
                showTextInputDialog();
            }
        }
	}

	@Override
	public void dragShape(float tx, float ty) {
		// An unselected current shape ignores drags, so only a shape that was just created or
		// selected can be reshaped.
		if (m_curShape != null
				&& m_curShape.getDrawType() != OverlayTypes.ShapeState.ShapeUnSelect) {
			m_curShape.onMove((int) tx, (int) ty);
			notifyChanged();
		}
	}

	@Override
	public void releaseShape(float x, float y) {
		if (m_curShape != null
				&& m_curShape.getDrawType() != OverlayTypes.ShapeState.ShapeUnSelect) {
			m_curShape.onRelease((int) x, (int) y);
			// Mid-creation means the shape wants more points. Switching the mode makes the next
			// press go to it instead of creating a new shape.
			if (m_curShape.getDrawType() == OverlayTypes.ShapeState.ShapeMidCreating) {
                if (m_curShape instanceof AngleShape) {
                    m_eShape = OverlayTypes.ShapeType.shape_angle_working;
                } else if (m_curShape instanceof PolygonMeasure) {
                    m_eShape = OverlayTypes.ShapeType.shape_polygon_working;
                }
			} else {

                // Text shapes are skipped here because the dialog pushes their state once text is
                // entered.
                if (m_curShape.isLineValid()) {
                    if (m_eShape != OverlayTypes.ShapeType.shape_text) {
                        mUndoManage.pushState();
                    }
                } else {
                    // drop a shape that is not valid
                    m_lShapes.remove(m_curShape);
                    // The measure companion was appended separately in createCurrentShape, so it
                    // has to be removed as well.
                    m_lShapes.remove(m_curShape.getMeasureShape());
                    m_curShape = null;
                }

				// Every completed gesture, valid or not, returns to select mode.
				m_eShape = OverlayTypes.ShapeType.shape_select;
			}
			notifyChanged();
		} else if (m_curShape != null
				&& m_curShape.getDrawType() == OverlayTypes.ShapeState.ShapeUnSelect) {
			// A release on an unselected current shape marks it selected, and this path pushes no
			// undo state and sends no notification.
			m_curShape.setDrawType(OverlayTypes.ShapeState.ShapeSelected);
		}

        // While delete mode is on, every release is followed by deleteSelected, whatever branch
        // ran above.
        if (mDeleteing) {
            deleteSelected();
        }
	}

	/**
	 * setChanged must come first, because Observable.notifyObservers does nothing unless the
	 * changed flag is set.
	 */
	private void notifyChanged() {
		setChanged();
		notifyObservers();
	}

	Paint m_paint = new Paint();

	/**
	 * Calibration handed to shapes through setCali and setCoords. It stays {1, 1} until
	 * setScaleBar supplies one.
	 */
	float[] m_fScalebar = { 1, 1 };

	float m_fRate = 1.0f;

	int m_nUnit = 0;

    float m_ntxtSize = 20.f;

	/**
	 * Source-to-view factor from setViewport, passed to new shapes through setSizeFromSrc.
	 */
	float m_nFromSrc = 1.f;

	boolean m_bShow = true;

	/**
	 * Shares the controller's lock with deleteSelected, selectAt, undo and redo. A null paint
	 * falls back to the controller's own paint.
	 */
	public synchronized void draw(Canvas canvas, Paint paint) {
		if (paint == null) {
			paint = m_paint;
		}
		int size = m_lShapes.size();

		if (size > 0) {
			for (int i = 0; i < size; i++) {
                ShapeBase base = m_lShapes.get(i);
                // MeasureShape entries are not drawn by this loop.
                if (base instanceof MeasureShape) {
                    continue;
                }
                base.draw(canvas, paint);
            }
		}
	}

    public void setCrossBarSize(int width, int height) {
        mCrossBar.setWidth(width);
        mCrossBar.setHeight(height);
    }

    public void setScaleInfo(MeasureViewInfo info) {
        mScaleBar.info = info;
    }

    public void setScaleBarVisible(boolean visible) {
        mScaleBar.setShow(visible);
    }

	@Override
	public void setShapeType(OverlayTypes.ShapeType type) {
		m_eShape = type;
        // shape_autoline gets no template. Other types go to layoutShapeTemplate, which acts only
        // on the types it lists.
        if (m_eShape != OverlayTypes.ShapeType.shape_autoline) {
            layoutShapeTemplate(type);
        }
	}

	/**
	 * Builds a shape for m_eShape and appends it. Measuring types get a letter prefix plus a
	 * count: with two MeasureLineShape objects already present, the new one is named L3 because
	 * countSameType includes itself. Any measure companion is appended right after its shape.
	 */
	private void createCurrentShape() {
		switch (m_eShape) {
		case shape_line:
			m_curShape = new LineShape();
			m_lShapes.add(m_curShape);
			break;
		case shape_ellipse:
			m_curShape = new OvalShape();
			m_lShapes.add(m_curShape);
			break;
		case shape_rect:
			m_curShape = new RectShape();
			m_lShapes.add(m_curShape);
			break;
		case shape_angle:
			m_curShape = new AngleShape();
			m_lShapes.add(m_curShape);
			break;
		case shape_mline:
			m_curShape = new MeasureLineShape(m_context);
			m_lShapes.add(m_curShape);
            m_curShape.setName("L" + countSameType());
			break;
		case shape_mangle:
			m_curShape = new AngleMeasure(m_context);
			m_lShapes.add(m_curShape);
			break;
		case shape_arrow:
			m_curShape = new ArrowLineShape(m_context);
			m_lShapes.add(m_curShape);
			break;
		case shape_mellipse:
			m_curShape = new EllipseMeasure(m_context);
			m_lShapes.add(m_curShape);
			m_curShape.setName("C" + countSameType());
			break;
		case shape_mrect:
			m_curShape = new RectMeasure(m_context);
			m_lShapes.add(m_curShape);
			m_curShape.setName("R" + countSameType());
			break;
		case shape_arc:
			m_curShape = new CurveMeasure(m_context);
			m_lShapes.add(m_curShape);
			m_curShape.setName("A" + countSameType());
			break;
		case shape_polygon:
			m_curShape = new PolygonMeasure(m_context);
			m_lShapes.add(m_curShape);
			m_curShape.setName("P" + countSameType());
			break;
		case shape_text:
			m_curShape = new TextShape(m_context);
			m_lShapes.add(m_curShape);
			break;
        case shape_autoline:
            m_curShape = new PolylineMeasure(m_context);
            m_lShapes.add(m_curShape);
            m_curShape.setName("FL" + countSameType());
            break;
		// Types without a case, such as shape_select, leave m_curShape as it was.
		default:
			break;
		}

		if (m_curShape.getMeasureShape() != null) {
			m_lShapes.add(m_curShape.getMeasureShape());
		}
	}

    /**
     * Counts entries whose class is exactly that of the current shape; subclasses are not counted.
     * The count reflects the live list, so after a deletion a new shape can reuse an existing
     * name.
     */
    private int countSameType() {
        int count = 0;
        for (ShapeBase shape : m_lShapes) {
            if (m_curShape.getClass() == shape.getClass()) {
                count ++;
            }
        }

        return count;
    }

	@Override
    public void setDeleting(boolean deleting) {
        mDeleteing = deleting;
    }

    /**
     * Template size in view pixels: the line length, the box side, or the arm length used by
     * layoutShapeTemplate.
     */
    private final int DEFAULT_LINE = 200;
    private boolean mDeleteing = false;

	/**
	 * Removes at most one shape per call: the first selected non-measure shape from index 2 on,
	 * plus its companion. The last user shape, or the one before it if the last is a MeasureShape,
	 * then becomes current and selected. If only the crosshair and ruler remain, current and
	 * previous are cleared. Nothing happens while the current shape is a MeasureShape.
	 */
	@Override
	public synchronized void deleteSelected() {
		if (m_curShape != null && m_curShape instanceof MeasureShape) {
			return;
		}
        // Indexes 0 and 1 hold the crosshair and scale ruler, which this loop never removes.
        int index = 2;
        while (index < m_lShapes.size()) {
            ShapeBase shape = m_lShapes.get(index);
            if (shape.getDrawType() == OverlayTypes.ShapeState.ShapeSelected && !(shape instanceof MeasureShape)) {
                m_lShapes.remove(index);
                if (shape.getMeasureShape() != null) {
                    m_lShapes.remove(shape.getMeasureShape());
                }
                if (m_lShapes.size() > (1 + 1)) {
                    m_curShape = m_lShapes.get(m_lShapes.size() - 1);
                    if (m_curShape instanceof MeasureShape) {
                        m_curShape = m_lShapes.get(m_lShapes.size() - 1 - 1);
                    }
                    m_curShape.setDrawType(OverlayTypes.ShapeState.ShapeSelected);
                    m_preShape = m_curShape;
                } else {
                    m_preShape = null;
                    m_curShape = null;
                }

                mUndoManage.pushState();
                notifyChanged();

                break;
            }

            ++index;
        }
	}

	/**
	 * Walks the list and stops at the first shape whose onPress reports a hit. Shapes checked
	 * before it are unselected, shapes after it keep their state, and ShapeDrawNone entries are
	 * skipped. With no hit, current and previous become null; with a hit, a different previous
	 * shape is unselected.
	 */
	private synchronized void selectAt(float x, float y) {
        Boolean bChecked = false;
        for (int i = 0; i < m_lShapes.size(); i++) {
            ShapeBase base = m_lShapes .get(i);
            if (base.getDrawType() != OverlayTypes.ShapeState.ShapeDrawNone) {
                if (base.onPress(x, y)) {
                    m_curShape = base;
                    bChecked = true;
                    // With no previous shape, the hit also becomes previous, so the check below
                    // leaves it alone.
                    if (m_preShape == null) {
                        m_preShape = base;
                    }
                    break;
                } else {
                    base.setDrawType(OverlayTypes.ShapeState.ShapeUnSelect);
                }
            }
        }

        if (bChecked == false) {
            m_preShape = null;
            m_curShape = null;
        } else {
            if (m_preShape != null && m_curShape != m_preShape) {
                m_preShape.setDrawType(OverlayTypes.ShapeState.ShapeUnSelect);
                m_preShape = m_curShape;
            }
        }
	}

	@Override
	public void setScaleBar(float[] fsba) {
		m_fScalebar = fsba;

		int nsize = m_lShapes.size();
		for (int i = 0; i < nsize; i++) {
			ShapeBase branch = m_lShapes.get(i);
			branch.setCoords(fsba);
		}
	}

	public void setPaintColor(int color, int thickness) {
		m_paint.setColor(color);
		// A thickness of 0 keeps the current stroke width.
		if (thickness != 0) {
			setStrokeWidth(thickness);
		}
		applyPaint(m_paint);
		notifyChanged();
	}

	public void applyFontSize(int size) {
		setFontSize(size);
		notifyChanged();
	}

	public void setStrokeWidth(int width) {
		m_nThickness = (int) (1.f * width);
		m_paint.setStrokeWidth(1.f * width);
	}

	/**
	 * Assigns the same Paint object to every shape, so later changes to it reach them all. An undo
	 * state is pushed only when a shape is current.
	 */
	public void applyPaint(Paint p) {
		if (m_curShape != null) {
			m_curShape.setPaint(p);
			mUndoManage.pushState();
		}
		int nsize = m_lShapes.size();
		for (int i = 0; i < nsize; i++) {
			ShapeBase branch = m_lShapes.get(i);
			branch.setPaint(p);
		}
	}

	public void setFontSize(int nFont) {
		// Applies the size to every shape and records an undo state whenever the list is not
		// empty.
		m_ntxtSize = 1.f * (nFont);
		int nsize = m_lShapes.size();
		for (int i = 0; i < nsize; i++) {
			ShapeBase branch = m_lShapes.get(i);
			branch.setTextSize(m_ntxtSize);
		}
		if (m_lShapes.size() > 0) {
			mUndoManage.pushState();
		}
	}

	/**
	 * Updates the defaults only. Existing shapes are not changed and no observers are notified;
	 * shapes created afterwards pick up the values in finishShape.
	 */
	public void applySettings(int nColor, int nFont, int nThickness, int nUnit) {
		m_ntxtSize = 1.f * (nFont);
		m_nThickness = (int) (1.f * nThickness);
		m_paint.setStrokeWidth(1.f * nThickness);
		m_paint.setColor(nColor);
		m_nUnit = nUnit;
	}

	/**
	 * Must run before shapes that take a Context are created or a text dialog is shown. It sets
	 * the crosshair and ruler to opaque red and initializes the undo manager with the same
	 * context.
	 */
	public void setContext(Context context) {
		m_context = context;
        mCrossBar.setPaintColor(0xff_ff_00_00);
        mScaleBar.setPaintColor(0xff_ff_00_00);
        mUndoManage.init(context);
	}

	/**
	 * w becomes the source-size factor for new shapes, and nWidth and nHeight center the
	 * templates.
	 */
	public void setViewport(float w, int nWidth, int nHeight) {
		mShowWidth = nWidth;
		mShowHeight = nHeight;
		m_nFromSrc = w;
	}

	/**
	 * After a successful undo, each shape gets the current calibration again and the first
	 * selected shape becomes current and previous. If none is selected, current becomes null but
	 * previous keeps its old value, and observers are notified only when the undo happened.
	 */
	public synchronized void undo() {
		if (mUndoManage.undo()) {
            m_curShape = null;
            for (ShapeBase shape : m_lShapes) {
                shape.setCali(m_fScalebar);
                if (m_curShape == null && shape.getDrawType() == OverlayTypes.ShapeState.ShapeSelected) {
                    m_curShape = shape;
                    m_preShape = m_curShape;
                }
            }
			notifyChanged();
		}
	}

	/**
	 * Mirrors undo: after a successful redo it reapplies calibration and picks the first selected
	 * shape.
	 */
	public synchronized void redo() {
		if (mUndoManage.redo()) {
            m_curShape = null;
            for (ShapeBase shape : m_lShapes) {
                shape.setCali(m_fScalebar);
                if (m_curShape == null && shape.getDrawType() == OverlayTypes.ShapeState.ShapeSelected) {
                    m_curShape = shape;
                    m_preShape = m_curShape;
                }
            }
			notifyChanged();
		}
	}

    /**
     * Input is trimmed, and blank input leaves the shape without text and records nothing. On OK
     * with text, the text goes to whichever shape is current when the button is pressed, and then
     * an undo state is pushed.
     */
    private void showTextInputDialog() {
        final EditText editView = new EditText(m_context);
		editView.setHint(R.string.hint_input);
        new AlertDialog.Builder(m_context)
                .setTitle(R.string.text_annotation)
                .setView(editView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String text = editView.getText().toString().trim();

                        if (!text.isEmpty()) {
                            ShapeController.this.m_curShape.setText(text);
                            mUndoManage.pushState();
                            notifyChanged();
                        }

                        dialogInterface.dismiss();
                    }
                })
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						dialogInterface.dismiss();
					}
				})
                .show();
    }

    @Override
    public void moveAllShapes(float x, float y) {
        for (int i = 0; i < m_lShapes.size(); i++) {
            ShapeBase base = m_lShapes.get(i);
            base.translate(x, y);
        }
    }

	public ShapeBase getCurrentShape() {
		return m_curShape;
	}

    /**
     * Builds a default shape at the view center by replaying the press, drag and release calls a
     * user gesture would make. For shape_mline in a 1080 x 1920 view, the press lands at (440,
     * 960) and the release at (640, 960), giving a 200-pixel line; coordinates use integer
     * division.
     */
    private void layoutShapeTemplate(OverlayTypes.ShapeType shapeType) {
        switch (shapeType) {
            case shape_mline:
                pressDown((mShowWidth - DEFAULT_LINE) / 2, mShowHeight / 2);
                dragShape((mShowWidth + DEFAULT_LINE) / 2, mShowHeight / 2);
                releaseShape((mShowWidth + DEFAULT_LINE) / 2, mShowHeight / 2);
                break;
            case shape_arrow:
                pressDown((mShowWidth - DEFAULT_LINE) / 2, mShowHeight / 2);
                dragShape((mShowWidth + DEFAULT_LINE) / 2, mShowHeight / 2);
                releaseShape((mShowWidth + DEFAULT_LINE) / 2, mShowHeight / 2);
                break;
            // The rectangle and the ellipse span a centered 200 x 200 box.
            case shape_mrect:
                pressDown((mShowWidth - DEFAULT_LINE) / 2, (mShowHeight - DEFAULT_LINE) / 2);
                dragShape((mShowWidth + DEFAULT_LINE) / 2, (mShowHeight + DEFAULT_LINE) / 2);
                releaseShape((mShowWidth + DEFAULT_LINE) / 2, (mShowHeight + DEFAULT_LINE) / 2);
                break;
            case shape_mellipse:
                pressDown((mShowWidth - DEFAULT_LINE) / 2, (mShowHeight - DEFAULT_LINE) / 2);
                dragShape((mShowWidth + DEFAULT_LINE) / 2, (mShowHeight + DEFAULT_LINE) / 2);
                releaseShape((mShowWidth + DEFAULT_LINE) / 2, (mShowHeight + DEFAULT_LINE) / 2);
                break;
            case shape_mangle: {
                // 3 points, angle == 45;
                double radians = Math.toRadians(90 / 2);
                double sin = Math.sin(radians);
                // sin 45° × 200 is about 141.42, truncated to 141. The first point sits 141 pixels
                // right of and above center, the vertex is the center, and the last point is 200
                // pixels to its right.
                pressDown(mShowWidth / 2 + (int) (sin * DEFAULT_LINE), mShowHeight / 2 - (int) (sin * DEFAULT_LINE));
                dragShape(mShowWidth / 2, mShowHeight / 2);
                releaseShape(mShowWidth / 2, mShowHeight / 2);
                pressDown(mShowWidth / 2 + DEFAULT_LINE, mShowHeight / 2);
                releaseShape(mShowWidth / 2 + DEFAULT_LINE, mShowHeight / 2);
                break;
            }
            case shape_arc:
                // The arc's chord runs 400 pixels, from 200 left of center to 200 right of it.
                pressDown(mShowWidth / 2 - DEFAULT_LINE, mShowHeight / 2);
                dragShape(mShowWidth / 2 + DEFAULT_LINE, mShowHeight / 2);
                releaseShape(mShowWidth / 2 + DEFAULT_LINE, mShowHeight / 2);
                break;
            // Only the first press creates the polygon. Later presses reach it through
            // shape_polygon_working, which releaseShape sets while the polygon reports it is
            // mid-creation. The six points sit at 30-degree steps on a radius-100 circle; with sin
            // 30° = 0.5 and cos 30° about 0.866, the offsets truncate to 50 and 86. For center
            // (540, 960) that gives (490, 874), (590, 874), (640, 960), (590, 1046), (490, 1046)
            // and (440, 960).
            case shape_polygon: {
                int nStep = 30;
                double sin = Math.sin(Math.toRadians(nStep));
                double cos = Math.cos(Math.toRadians(nStep));
                int nHalf = DEFAULT_LINE / 2;

                // first point.
                float point1x = mShowWidth / 2 - (int) (sin * nHalf);
                float point1y = mShowHeight / 2 - (int) (cos * nHalf);
                pressDown(point1x, point1y);
                releaseShape(point1x, point1y);

                float point2x = mShowWidth / 2 + (int) (sin * nHalf);
                float point2y = mShowHeight / 2 - (int) (cos * nHalf);
                pressDown(point2x, point2y);
                releaseShape(point2x, point2y);

                float point3x = mShowWidth / 2 + nHalf;
                float point3y = mShowHeight / 2;
                pressDown(point3x, point3y);
                releaseShape(point3x, point3y);

                float point4x = mShowWidth / 2 + (int) (sin * nHalf);
                float point4y = mShowHeight / 2 + (int) (cos * nHalf);
                pressDown(point4x, point4y);
                releaseShape(point4x, point4y);

                float point5x = mShowWidth / 2 - (int) (sin * nHalf);
                float point5y = mShowHeight / 2 + (int) (cos * nHalf);
                pressDown(point5x, point5y);
                releaseShape(point5x, point5y);

                float point6x = (mShowWidth - DEFAULT_LINE) / 2;
                float point6y = mShowHeight / 2;
                pressDown(point6x, point6y);
                releaseShape(point6x, point6y);

                // auto close.
                pressDown(point1x, point1y);
                releaseShape(point1x, point1y);
                break;
            }
            default:
                break;
        }
    }
}
