/*
 * Builds a chain of a bitmap source, shape overlay, capture stage and render view, and forwards UI
 * actions to those stages: drawing, styling, undo and redo, source control and capture. setContext
 * must run after construction and before capture or the preference-saving setters. It stores the
 * context and registers this controller as observer of the overlay and capture filters. Each
 * notification from them re-runs the source on a new thread. Until then capture() has no
 * observers, skips its wait and returns null because its flag is still set.
 */
package com.gardera.filter;

import android.content.Context;
import android.net.Uri;

import com.lanreno.shape.Shape;
import com.lanreno.shape.ShapeDefs;
import com.lanreno.shape.ShapeOverlay;
import com.lanreno.shape.ShapeStyle;
import com.gardera.filter.capture.CaptureFilter;
import com.gardera.filter.image.SampledBitmapFilter;
import com.gardera.filter.imgpro.ImageProcessFilter;
import com.gardera.filter.render.HyImageView;
import com.gardera.filter.render.ImageViewFilter;
import com.gardera.video.display.DeviceConfig;

import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class FilterController implements Observer {

	private Context m_context;
	/**
	 * Current tail of the chain built by insertFilter; null until the first insert.
	 */
	private Filter m_transferFilter = null;
	private CaptureFilter m_captureFilter;
	private SampledBitmapFilter m_sourceFilter;
	private ImageViewFilter m_renderFilter;

    private ImageProcessFilter m_ImgProFilter;
    private ShapeOverlay m_overlayFilter;
	
	public FilterController() {
		this.m_captureFilter = new CaptureFilter();
		this.m_sourceFilter = new SampledBitmapFilter();
		this.m_renderFilter = new ImageViewFilter();
        this.m_ImgProFilter = new ImageProcessFilter();
        this.m_overlayFilter = new ShapeOverlay();
	}
	
	public void buildChain() {
		// connect all filters forward
		// m_sourceFilter->m_overlayFilter->m_captureFilter->m_renderFilter
		linkOverlay(m_sourceFilter);
        
        insertFilter(m_overlayFilter);
        // Appended after the overlay tail, linked in both directions, and becomes the new tail.
        insertFilter(m_captureFilter);
		
		// The render filter is attached behind capture through its own connectPrevious;
		// m_transferFilter stays at the capture filter.
		linkCapture(m_renderFilter);

	}
	
	private void linkOverlay(Filter pre) {
		pre.connectNext(m_overlayFilter);
	}
	
	private void linkCapture(Filter pre) {
		pre.connectPrevious(m_captureFilter);
	}
	
	// appends the filter after the current tail and moves the tail to the end of its chain
	private void insertFilter(Filter filter){
		Filter pre = m_transferFilter;
		if(pre !=null){
			pre.connectNext(filter);
			filter.connectPrevious(pre);
		}
		pre = filter;
		// Walks forward so the stored tail is the real end of the chain when the inserted filter
		// already has successors.
		while(pre.getNext()!=null){
			pre=pre.getNext();
		}
		m_transferFilter = pre;
	}

	public void setContext(Context context) {
		// The view is created before the overlay is handed to the render filter.
		m_renderFilter.createView(context);
		this.m_context = context;
        m_overlayFilter.setContext(context);
        m_captureFilter.setContext(context);
        m_renderFilter.setOverlay(m_overlayFilter);
        // From here on every notification from either observable calls update() and re-runs the
        // source.
        m_overlayFilter.addObserver(this);
        m_captureFilter.addObserver(this);
	}
	
	public HyImageView getRenderView() {
		return m_renderFilter.getView();
	}
	
	public String capturePicture() throws IOException, InterruptedException {
        // Blocks until the capture filter has saved the next frame, or until the source has run
        // without one (null). The wait depends on update() running the source again on another
        // thread.
        m_renderFilter.resetView();
		// Gives back the path set by setSource when a frame was saved, otherwise null.
		return m_captureFilter.capture();
	}

    public Uri getCaptureUri() {
        return m_captureFilter.getCaptureUri();
    }
	
	public void setSource(String path, int width, int height) {
		// The scale is read only after loadImage, and the same value goes to both the capture
		// target and the overlay.
		m_sourceFilter.loadImage(path, width, height);
		m_captureFilter.setCaptureTarget(path, getSourceScale());
        m_overlayFilter.setPath(path);
        m_overlayFilter.setFromSrc(getSourceScale());
	}
	
	public void passSource() {
		m_sourceFilter.applyAndPass();
	}
	
	public void stop() {
		m_sourceFilter.stop();
	}
	
	public void start() {
		m_sourceFilter.start();
	}

    public void setShapeKind(ShapeDefs.ShapeKind kind) {
        m_overlayFilter.setShapeKind(kind);
    }

    public void undo() {
        m_overlayFilter.undo();
    }

    public void redo() {
        m_overlayFilter.redo();
    }

    public void clearOverlay() {
        m_overlayFilter.deleteSelected();
    }

    public void finishOverlay() {
        m_overlayFilter.deleteCurrent();
    }

    public void setUnit(int unit){
        m_overlayFilter.setUnit(unit);
        // Uses m_context from setContext, which is null until that has run; the same holds for the
        // other preference saves below.
        DeviceConfig.savePreference(m_context, "unit", Integer.toString(unit));
    }

    public void applyStyle(int color, int fontSize, int lineWidth, int unit){
        m_overlayFilter.applyStyle(color, fontSize, lineWidth, unit);
    }

    public void setDrawStyle(int color, int thickness){
        m_overlayFilter.setColorAndThickness(color, thickness);
        DeviceConfig.savePreference(m_context, "draw_color", Integer.toString(color));
        DeviceConfig.savePreference(m_context, "draw_width", Integer.toString(thickness));
    }

    public void setDrawSize(int textsize){
        m_overlayFilter.setFontSizeAndNotify(textsize);
        DeviceConfig.savePreference(m_context, "draw_size", Integer.toString(textsize));
    }

	
	public void refresh() {
        m_ImgProFilter.refresh();
        m_overlayFilter.clearShapes();
    }
	
	public int getSourceScale() {
		return m_sourceFilter.getSrcScale();
	}

    @Override
    public void update(Observable o, Object arg) {
        if (m_sourceFilter!=null) {
            // Runs the source on a new thread so that capture() can block on the calling thread
            // while a frame flows down the chain to the capture filter. A source with no image
            // sends no frame, so the capture is ended after the pass either way.
            new Thread() {
                @Override
                public void run() {
                    m_sourceFilter.applyAndPass();
                    // Only capture notifications end a capture; overlay notifications just run the
                    // source again.
                    if (o == m_captureFilter) {
                        m_captureFilter.endCapture();
                    }
                }
            }.start();
        }
    }

    public void saveCalibration(String path){
        m_overlayFilter.saveRecord(path);
    }

    public void setOverlayEnabled(boolean bEnable){
        m_overlayFilter.setShow(bEnable);
    }

    public ShapeStyle getCurrentStyle(){
        return m_overlayFilter.getCurrentStyle();
    }

    public Shape getCurrentShape(){
        return m_overlayFilter.getCurrentShape();
    }
}
