/*
 * Terminal pipeline stage that shows each processed frame in a HyImageView. connectPrevious
 * records the upstream filter and registers this one as its next; process hands a clone of the
 * frame to the view. createView must run before process, setOverlay or resetView.
 */
package com.gardera.filter.render;

import android.content.Context;

import com.lanreno.shape.ShapeOverlay;
import com.gardera.filter.Filter;
import com.gardera.filter.Frame;

public class ImageViewFilter implements Filter {
	private Filter m_filterPrev = null;

	private HyImageView m_view = null;

    @Override
    public Filter getNext()
    {
        // No downstream stage; connectNext ignores its argument.
        return null;
    }

    @Override
    public Filter getPrev()
    {
        return m_filterPrev;
    }

    @Override
    public long process(Frame frame)
    {
        pushToView(frame);
        return 0;
    }

    @Override
    public long connectNext(Filter next)
    {
        return 0;
    }

    @Override
    public long connectPrevious(Filter prev)
    {
        m_filterPrev = prev;
        prev.connectNext(this);
        return 0;
    }


    private void pushToView(Frame frame)
    {
        // The view gets a clone instead of the pipeline's own frame object.
        Frame cloned = (Frame) frame.clone();

        m_view.showFrame(cloned);
    }
    
    public void createView(Context context){
    	m_view = new HyImageView(context);

    }
    public HyImageView getView(){
    	
    	return m_view;
    }
    public void setOverlay(ShapeOverlay overlay){
    	m_view.setOverlay(overlay);
    }

    public void resetView(){
    	m_view.resetMatrix();  // Reset zoom and shift
    }
}
