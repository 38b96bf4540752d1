/*
 * Filter stage that runs each frame through an ImageProcessor, applying whichever brightness,
 * contrast, gain, gamma and enhancement flags are set, and hands the processor's resulting frame
 * to the next stage.
 */
package com.gardera.filter.imgpro;

import com.gardera.filter.Filter;
import com.gardera.filter.Frame;

public class ImageProcessFilter implements Filter {

	Filter m_filterNext;
	Filter m_filterPrev;
	ImageProcessor m_imgProImpl;

	/**
	 * All flags start false, and refresh() clears them again.
	 */
	Boolean m_bSetBrightness = false;
	Boolean m_bSetContrast = false;
	Boolean m_bSetGain = false;
	Boolean m_bEnhance = false;
	Boolean m_bSetGamma = false;

	public ImageProcessFilter() {
		m_imgProImpl = new ImageProcessor();
	}
	
	@Override
	public long process(Frame pFrame) {
        Frame tmp = processFrame(pFrame);
		return passToNext(tmp);
	}

    public long passToNext(Frame frame){
        // Needs connectNext to have run first, otherwise m_filterNext is null.
        m_filterNext.process(frame);
        return 0;
    }

	@Override
	public long connectPrevious(Filter pFilter) {
		m_filterPrev =  pFilter;
        if(pFilter.getNext() != this) {
            pFilter.connectNext(this);
        }
		return 0;
	}

	@Override
	public long connectNext(Filter pFilter) {
		m_filterNext = pFilter;
        if(pFilter.getPrev() != this) {
            pFilter.connectPrevious(this);
        }
		return 0;
	}

	@Override
	public Filter getNext() {
		return m_filterNext;
	}

    @Override
    public Filter getPrev() {
        return m_filterPrev;
    }

	/**
	 * Synchronized with refresh() so the flags cannot change partway through a frame; the steps
	 * fold into one lookup table in this order, and end() writes it to the pixels once.
	 */
	private synchronized Frame processFrame(Frame pFrame) {
		m_imgProImpl.loadFrame(pFrame);

		if (m_bSetBrightness) {
			m_imgProImpl.applyBrightness();
		}
		if (m_bSetContrast) {
			m_imgProImpl.applyContrast();
		}
		if (m_bSetGain) {
			m_imgProImpl.applyGain();
		}
		if (m_bSetGamma) {
			m_imgProImpl.applyGamma();
		}
		if (m_bEnhance) {
			m_imgProImpl.applyEnhance();
		}
		m_imgProImpl.end();

		return m_imgProImpl.getFrame();
	}
	
	public synchronized void refresh() {
        m_bSetGamma = false;
        m_bEnhance = false;
		m_bSetGain = false;
		m_bSetContrast = false;
		m_bSetBrightness = false;
	}
}
