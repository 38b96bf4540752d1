package com.gardera.filter.capture;

import android.content.Context;
import android.net.Uri;

import com.gardera.filter.Filter;
import com.gardera.filter.Frame;
import com.gardera.video.thumbnail.ThumbnailCounter;

import java.util.Observable;

/**
 * On request, saves the next frame that passes through, then passes every frame on to the next
 * filter.
 */
public class CaptureFilter extends Observable implements Filter {
	
	Filter m_filterNext;
	Filter m_filterPrev;
	
	Boolean m_bCapturing;    // true, if frame needs to be saved
	String m_strPath;

    private Context m_context;
	int mPicturesRemaining;
    private Uri m_newUri = null;
	
	protected Object lockA = new Object();
	
	public CaptureFilter() {
        m_bCapturing = false;
	}

    private int m_multiple = 1;
    ImageSaver m_record = new ImageSaver();

	@Override
	public long process(Frame pFrame) {
        // The flag is cleared before saving, so one request saves exactly one frame.
        if (m_bCapturing) {
            saveCapture(pFrame);
        }

        return passToNext(pFrame);
	}
	
	public long passToNext(Frame frame) {
        // Requires a next filter to be connected, or this throws.
        m_filterNext.process(frame);
        return 0;
    }

	@Override
	public long connectPrevious(Filter pFilter) {
		m_filterPrev = pFilter;
        // The getNext check stops the two link calls from calling each other forever.
        if (pFilter.getNext() != this) {
            pFilter.connectNext(this);
        }
		return 0;
	}

	@Override
	public long connectNext(Filter pFilter) {
		m_filterNext = pFilter;
        if (pFilter.getPrev() != this) {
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

    public void saveCapture(Frame frame) {
        m_bCapturing = false;
        m_newUri = m_record.saveBitmap(frame.s_bmp, m_context.getContentResolver(), m_strPath, false);
        // Wakes the thread blocked in capture() only after the save finishes, so the Uri is set
        // when it returns.
        synchronized (lockA){
            lockA.notifyAll();
        }
    }

	public String capture() {
		boolean picturesRemaining = hasPicturesRemaining();
		// Returns null when no storage space is left for another picture, or when no frame came,
		// and nothing is saved.
		if (!picturesRemaining) {
			return null;
		}
        // The lock is held from before the frame is asked for, so saveCapture's notify cannot come
        // before the wait.
        synchronized (lockA){
        m_bCapturing = true;
        // Observers run the source again, which sends a frame through process() to be saved.
        setChanged();
        notifyObservers();
            try {
                // With no observer no frame comes, and endCapture wakes this once the source has
                // run; a flag still set then means that no frame was saved.
                if (countObservers() > 0) {
                    lockA.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (m_bCapturing) {
                m_bCapturing = false;
                return null;
            }
        }
		
		return m_strPath;
	}

    /** Called once the source has run for a capture, so capture() returns even if no frame came. */
    public void endCapture() {
        synchronized (lockA) {
            lockA.notifyAll();
        }
    }

    public void setCaptureTarget(String path, int multiple) {
        m_strPath = path;
        m_multiple = multiple;
    }

    public void setContext(Context context){
        m_context = context;
    }
	
	protected boolean hasPicturesRemaining() {
		updatePicturesRemaining();
		return mPicturesRemaining >= 1;		
	}
	
	protected int updatePicturesRemaining() {
		mPicturesRemaining = ThumbnailCounter.calculatePicturesRemaining();
		return mPicturesRemaining;
	}

    public Uri getCaptureUri(){
        return m_newUri;
    }
}
