package com.lanreno.overlay2;

/**
 * Touch and editing calls an overlay takes; ShapeController implements them.
 */
public interface OverlayListener {
    void pressDown(float x, float y);

    void dragShape(float tx, float ty);

    void releaseShape(float x, float y);

    void setShapeType(OverlayTypes.ShapeType type);

    void setDeleting(boolean deleting);

    void deleteSelected();

    void setScaleBar(float[] fsba);

    void moveAllShapes(float x, float y);
}
