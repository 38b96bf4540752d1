/*
 * Builds a polyline shape of two or three points from touch events on top of ShapeBase. The first
 * press sets point 0 and moves set point 1. The release then waits in ShapeMidCreating, where the
 * next press sets point 2 and its release selects the shape. Once the shape exists, a press near a
 * vertex drags that vertex, and a press near a segment translates all points by per-event deltas.
 * draw also resets m_nPtSize, which selectAt uses as its loop bound. toRecord and fromRecord save
 * and restore the points and the state through a map.
 */
package com.lanreno.overlay2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Polyline of up to three points: two from the first drag and an optional third from a later
 * press.
 */
public class AngleShape extends ShapeBase {
    protected float m_Degree = 0; // 角度
    private PointF m_ptChange;

    public AngleShape() {
        super();
        // The array always has three slots. m_nPtSize starts at 3 here, and draw later lowers it
        // to 2 when the third point is unset.
        m_nPtSize = 3;
        m_ptPoints = new PointF[m_nPtSize];
        for (int i = 0; i < m_nPtSize; i++) {
            // All points start at (0,0), which draw reads as "no third point".
            m_ptPoints[i] = new PointF(0f, 0f);
        }
        m_ptChange = new PointF();
    }

    @Override
    public int draw(Canvas canvas, Paint paint) {
        // ShapeDrawNone means no press has happened yet, so there is nothing to draw.
        if (m_eDraw == OverlayTypes.ShapeState.ShapeDrawNone) return PAINT_FAILURE;

        // 画像の有効
        if (!isLineValid()) return PAINT_FAILURE;

        // The path is rebuilt on every draw, so moved or dragged points show up on the next frame.
        Path path = new Path();
        path.moveTo(
                m_ptPoints[0].x, m_ptPoints[0].y
        );
        path.lineTo(
                m_ptPoints[1].x, m_ptPoints[1].y
        );

        // A third point at 0 on either axis is treated as unset, so a real vertex on the x=0 or
        // y=0 edge would not be drawn.
        if (m_ptPoints[2] != null && m_ptPoints[2].x != 0f && m_ptPoints[2].y != 0) {
            path.lineTo(
                    m_ptPoints[2].x, m_ptPoints[2].y
            );
            // m_nPtSize also limits anchor drawing and hit testing to the points actually drawn.
            m_nPtSize = 3;  // 3つの点を描く
        } else {
            m_nPtSize = 2;
        }


        canvas.drawPath(path, paint);

        // Anchors are drawn in every state except ShapeUnSelect, including while the shape is
        // being created or moved.
        if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect) {
            for (int i = 0; i < m_nPtSize; ++i) {
                drawAnchor(canvas, m_ptPoints[i], paint);
            }
        }

        return PAINT_SUCCESS;
    }

    @Override
    public Boolean onPress(float x, float y) {

        if (m_eDraw == OverlayTypes.ShapeState.ShapeDrawNone) {
            // The first press starts creation; the following moves drag point 1 out from here.
            m_eDraw = OverlayTypes.ShapeState.ShapeCreating;

            m_ptPoints[0].x = x;
            m_ptPoints[0].y = y;
            Log.d(shape_TAG, "pt[0].x = " + x + "pt[0].y = " + y);
            return true;
        } else if (m_eDraw == OverlayTypes.ShapeState.ShapeMidCreating) {
            // The press after the first drag places the optional third point. The state stays
            // mid-creating until onRelease selects the shape.
            m_ptPoints[2].x = x;
            m_ptPoints[2].y = y;
            Log.d(shape_TAG, "pt[2].x = " + x + "pt[2].y = " + y);
            return true;
        }
        // Every other state goes to hit testing, which may start a vertex drag, a whole-shape
        // move, or neither.
        return selectAt(x, y);
    }

    @Override
    public void onMove(float x, float y) {
        if (m_eDraw == OverlayTypes.ShapeState.ShapeCreating) {
            // Point 1 follows the finger, so a plain tap leaves it at its old value, (0,0) for a
            // new shape.
            m_ptPoints[1].x = x;
            m_ptPoints[1].y = y;
            Log.d(shape_TAG, "pt[1].x = " + x + "pt[1].y = " + y);
        } else if (m_eDraw == OverlayTypes.ShapeState.ShapeChanging) {
            // After selectAt, m_ptChange is the vertex object itself, so writing its fields drags
            // that vertex.
            m_ptChange.x = x;
            m_ptChange.y = y;
        } else if (m_eDraw == OverlayTypes.ShapeState.ShapeMoving) {
            PointF ptIn = new PointF();
            ptIn.x = x;
            ptIn.y = y;
            // Moves by the delta since the previous move event, then rebases the start so the
            // deltas don't add up.
            float xDeltaMovement = ptIn.x - m_ptMoveStart.x;
            float yDeltaMovement = ptIn.y - m_ptMoveStart.y;
            m_ptMoveStart = ptIn;
            translate(xDeltaMovement, yDeltaMovement);
        }
    }

    @Override
    public void onRelease(float x, float y) {
        if (m_eDraw == OverlayTypes.ShapeState.ShapeCreating) {
            // Ending the first drag leaves the shape waiting for an optional third point instead
            // of selecting it.
            m_eDraw = OverlayTypes.ShapeState.ShapeMidCreating;
        } else if (m_eDraw != OverlayTypes.ShapeState.ShapeDrawNone &&
                m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect) {
            // Creating, changing, moving and mid-creating all end as selected; ShapeUnSelect and
            // ShapeDrawNone are left as they are.
            m_eDraw = OverlayTypes.ShapeState.ShapeSelected;
        }
    }

    //線分を選択する
    private Boolean selectAt(float x, float y) {
        PointF ptIn = new PointF();
        ptIn.x = x;
        ptIn.y = y;

        // ヒットテスション
        for (int i = 0; i < m_nPtSize; ++i) {
            // Each vertex has a square hit box of ±const_sel_offset. Vertices are tested in index
            // order, so the lower index wins where boxes overlap, and only the first m_nPtSize
            // points set by the last draw are tested.
            if ((ptIn.x >= m_ptPoints[i].x - const_sel_offset) &&
                    (ptIn.x <= m_ptPoints[i].x + const_sel_offset) &&
                    (ptIn.y >= m_ptPoints[i].y - const_sel_offset) &&
                    (ptIn.y <= m_ptPoints[i].y + const_sel_offset)) {
                // This aliases the real point, but onMove replaces m_ptChange with a new value
                // instead of writing through it, so the vertex itself stays where it was.
                m_ptChange = m_ptPoints[i];
                m_eDraw = OverlayTypes.ShapeState.ShapeChanging;
                return true;
            }
        }

        // Segment hits are tried only after every vertex misses, so a press on a vertex always
        // drags it instead of moving the shape.
        if (isNearEitherSegment(ptIn)) {
            m_ptMoveStart = ptIn;
            m_eDraw = OverlayTypes.ShapeState.ShapeMoving;
            return true;
        }

        if (m_eDraw != OverlayTypes.ShapeState.ShapeUnSelect) {
            // A miss on a shape that is not unselected puts it back into mid-creating, so the next
            // press rewrites point 2.
            m_eDraw = OverlayTypes.ShapeState.ShapeMidCreating;
        }

        return false;
    }

    private boolean isNearEitherSegment(PointF ptIn) {
        if (isNearSegment(ptIn, m_ptPoints[0], m_ptPoints[1]))
            return true;
        // Also runs when the third point is unset, testing against the segment to (0,0).
        if (isNearSegment(ptIn, m_ptPoints[1], m_ptPoints[2]))
            return true;
        return false;
    }

    //線分および点の間合い
    protected Boolean isNearSegment(PointF ptIn, PointF ptA, PointF ptB) {
        float x1, x2, y1, y2;
        // Orders the endpoints into min and max. For A=(10,50) and B=(30,20) this gives x from 10
        // to 30 and y from 20 to 50.
        if (ptA.x > ptB.x) {
            x1 = ptB.x;
            x2 = ptA.x;
        } else {
            x1 = ptA.x;
            x2 = ptB.x;
        }
        if (ptA.y > ptB.y) {
            y1 = ptB.y;
            y2 = ptA.y;
        } else {
            y1 = ptA.y;
            y2 = ptB.y;
        }
        // Cheap rejection using the segment's bounding box padded by const_sel_offset before
        // computing the distance.
        if ((ptIn.x < x1 - const_sel_offset) ||
                (ptIn.x > x2 + const_sel_offset) ||
                (ptIn.y < y1 - const_sel_offset) ||
                (ptIn.y > y2 + const_sel_offset)) {
            return false;

        }
        // The distance is measured to the infinite line, and the bounding box above is what limits
        // it to the segment. A distance exactly equal to const_sel_offset counts as a miss.
        if (distanceToLine(ptA, ptB, ptIn) < const_sel_offset) {
            return true;
        }
        return false;
    }

    //線の距離
    private float distanceToLine(PointF ptA, PointF ptB, PointF ptIn) {
        float param1;
        float param2;
        float param3;
        // param1 and param2 are a and b of the line a·x + b·y + c = 0 through A and B.
        param1 = ptA.y - ptB.y;
        param2 = ptB.x - ptA.x;
        // Simplifies to A.x*B.y - B.x*A.y, the constant of the line through A and B.
        param3 = (ptA.x - param2) * ptA.y - ptA.x * (ptA.y + param1);
        // With A and B the same, the distance counts as 0, so the bounds test alone decides a hit.
        if (param1 == 0f && param2 == 0f) {
            return 0.f;
        }
        // Point-to-line distance |a·x + b·y + c| / √(a² + b²). For A=(0,0), B=(10,0) and point
        // (5,3): a=0, b=10, c=0, giving |30|/10 = 3.
        return (float) (Math.abs(ptIn.x * param1 + ptIn.y * param2 + param3) / Math.sqrt(param1 * param1 + param2 * param2));
    }

    //2点間の角度
    protected double angleBetween(PointF ptA, PointF ptB) {
        double dx;
        double dy;
        dx = ptA.x - ptB.x;
        // This is the vector from B to A, so the result is A's direction seen from B.
        dy = ptA.y - ptB.y;

        // atan2 gives radians in -π..π, converted here to degrees in about -180..180. For A=(0,10)
        // and B=(0,0) the result is about 90; canvas y grows downward, so 90 means A lies below B.
        return Math.atan2(dy, dx) * 180.0 / 3.1415926;
    }

    @Override
    protected void translate(float x, float y) {
        // All three slots move, whatever m_nPtSize says.
        m_ptPoints[0].x += x;
        m_ptPoints[0].y += y;
        m_ptPoints[1].x += x;
        m_ptPoints[1].y += y;
        m_ptPoints[2].x += x;
        m_ptPoints[2].y += y;
    }

    @Override
    public Map<String, Object> toRecord(){
        // A new map each time; the base then adds the common keys into it.
        m_recordObj = new HashMap();
        // The class name is stored with the points. drawtype is stored as the enum object itself,
        // not as text.
        m_recordObj.put("type", getClass().getName());
        m_recordObj.put("startx", m_ptPoints[0].x);
        m_recordObj.put("starty", m_ptPoints[0].y);
        m_recordObj.put("endx", m_ptPoints[1].x);
        m_recordObj.put("endy", m_ptPoints[1].y);
        m_recordObj.put("endx_2", m_ptPoints[2].x);
        m_recordObj.put("endy_2", m_ptPoints[2].y);
        m_recordObj.put("drawtype", m_eDraw);
        return super.toRecord();
    }

    @Override
    public void fromRecord(HashMap<String, Object> recordObj){
        // Unlike the base, these keys are required: a missing one throws when unboxed.
        m_ptPoints[0].x = (float) recordObj.get("startx");
        m_ptPoints[0].y = (float) recordObj.get("starty");
        m_ptPoints[1].x = (float) recordObj.get("endx");
        m_ptPoints[1].y = (float) recordObj.get("endy");
        m_ptPoints[2].x = (float) recordObj.get("endx_2");
        m_ptPoints[2].y = (float) recordObj.get("endy_2");
        // The stored value must be a ShapeState instance, as toRecord puts it.
        m_eDraw = (OverlayTypes.ShapeState) recordObj.get("drawtype");
        // The base reads its keys after the points and the state are set.
        super.fromRecord(recordObj);
    }
}
