/*
 * Wires a ShapeController to a shared UndoManager and forwards tool choice, scale bar data, undo,
 * redo and delete mode to it. The controller registers itself as the shape controller's observer,
 * though its update does nothing, and it starts in the select tool.
 */
package com.lanreno.overlay2;

import android.content.Context;

import com.gardera.filter.image.SampledBitmapFilter;

import java.util.Observable;
import java.util.Observer;

public class OverlayController implements Observer {

    /**
     * Declared before the shape controller because field initializers run in order. The shape
     * controller is built with this instance, so getUndoManager returns the same object it uses.
     */
    private UndoManager  mUndoManage = new UndoManager();
    private ShapeController m_overlayFilter = new ShapeController(mUndoManage);
    private Context m_context;
    private SampledBitmapFilter m_sourceFilter;

    public OverlayController(Context context){
        m_context = context;
        m_overlayFilter.setContext(m_context);
        m_overlayFilter.addObserver(this);
        m_overlayFilter.setShapeType(OverlayTypes.ShapeType.shape_select);
        m_sourceFilter = new SampledBitmapFilter();
    }

    // 只使用比例尺数据, 颜色和数量未使用
    public void setPoints(float[] scaleBarData, int scaleBarColor, int barCount)
    {
        m_overlayFilter.setScaleBar(scaleBarData);
    }

    public void setShapeType(OverlayTypes.ShapeType type){
         m_overlayFilter.setShapeType(type);
    }

    public void undo(){
        m_overlayFilter.undo();
    }

    public void redo(){
        m_overlayFilter.redo();
    }


    /**
     * The flag is passed to the shape controller's setDeleting.
     */
    public void setDeleting(boolean deleting) {
       m_overlayFilter.setDeleting(deleting);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    public ShapeController getOverlayFilter(){
        return m_overlayFilter;
    }

    public UndoManager getUndoManager(){
        return mUndoManage;
    }

}
