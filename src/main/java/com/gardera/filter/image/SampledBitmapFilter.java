/*
 * Loads an image file at a reduced size and feeds a copy of it to the next filter in a chain.
 * cacheImage decodes the file with a power-of-two sample size and registers it with ImageManager
 * under a cache name built from the base name. loadImage then decodes that cache file again into
 * bmp. Each applyAndPass draws bmp through m_Matrix onto a fresh bitmap, fills the shared m_sample
 * frame and hands it to the connected filter's process. m_srcScale holds the product of both
 * decodes' sample factors.
 */
package com.gardera.filter.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.gardera.filter.Filter;
import com.gardera.filter.Frame;

import java.io.BufferedInputStream;
import java.io.FileInputStream;

public class SampledBitmapFilter implements Filter
{
	Bitmap m_bmp = null;
	Bitmap bmp = null;
	private Boolean m_bChange = false;
	private Boolean m_stop = false;
	private String m_strPath;
	Frame m_sample = new Frame();
	private static final String source_TAG = "source";
	private Filter m_filterNext;
	private int m_srcScale = 1;
	BitmapFactory.Options m_options = null;

	private Paint m_paint = new Paint();

	private Matrix m_Matrix = new Matrix();

	/**
	 * Returns whatever the next filter's process returns; before connectNext has run, m_filterNext
	 * is null and this throws a NullPointerException.
	 */
	public long passSample(Frame f)
	{
		return m_filterNext.process(f);
	}

	@Override
	public long connectNext(Filter next)
	{
		m_filterNext = next;

		// Links back only when next does not already point to this filter, so a back-link that
		// calls connectNext again cannot loop.
		if (next.getPrev() != this)
		{
			next.connectPrevious(this);
		}

		return 0;
	}

	@Override
	public Filter getNext()
	{
		return m_filterNext;
	}

	public synchronized Frame createSample()
	{
		// With no image loaded there is nothing to draw, so applyAndPass passes nothing on.
		if (bmp == null)
		{
			return null;
		}

		// Each call makes a new bitmap with bmp's size and config, and m_bmp is replaced by it;
		// recycle() releases only the latest one.
		m_bmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
		Canvas canvas = new Canvas(m_bmp);
		Rect src = new Rect();
		src.left = 0;
		src.top = 0;
		src.bottom = bmp.getHeight();
		src.right = bmp.getWidth();

		// Drawing through m_Matrix applies any transform set on it to the copy, not to bmp itself.
		canvas.drawBitmap(bmp, m_Matrix, m_paint);
		// m_sample is one frame object reused on every call, so a receiver that keeps it sees the
		// next pass overwrite its bitmap and canvas.
		m_sample.s_bmp = m_bmp;
		m_sample.width = bmp.getWidth();
		m_sample.height = bmp.getHeight();
		m_sample.canvas = canvas;
		syncSource();
		return m_sample;
	}
	
	private void syncSource() {
		// When the change flag is set, the drawn result becomes the new source and the matrix is
		// reset, so the same transform is not applied again on the next pass.
		if (m_bChange) {
			m_Matrix.reset();
			bmp = Bitmap.createBitmap(m_bmp);
			m_bChange = false;
		} 
	}

	// One pass at a time: every pass hands on the same m_sample frame.
	public synchronized void applyAndPass()
	{
		Frame f = createSample();

		if (f != null)
		{
			passSample(f);
		}
	}

	/**
	 * Recycles the bitmap the last frame points to; start only clears the flag and does not reload
	 * or redraw anything.
	 */
	public void stop()
	{
		m_stop = true;
		recycle();
	}

	public void start()
	{
		m_stop = false;
	}

	public void loadImage(String strPath, int mWidth, int mHeight)
	{
		// Reset before both decodes multiply into it: an original decoded at factor 4 and a cache
		// copy decoded at factor 1 leave a scale of 4.
		m_srcScale = 1;
		if (cacheImage(strPath, mWidth, mHeight))
		{
			// Decodes from m_strPath, the cache path cacheImage just set, not from the path passed
			// in.
			bmp = decodeBitmap(m_strPath, mWidth, mHeight);
		}
		return;
	}

	private boolean cacheImage(String strPath, int mWidth, int mHeight)
	{
		// A path with no dot gives pos -1, and the substring call below then throws
		// StringIndexOutOfBoundsException.
		int pos = strPath.lastIndexOf(".");
		int posmh = strPath.lastIndexOf("/");
		// Base name between the last slash and the last dot; a trailing "(n)" suffix is removed,
		// so "a/img(2).jpg" caches as "img.lanreno".
		String strEndWith = strPath.substring(posmh + 1, pos);
		String szPath = strPath.substring(0, pos);
		if (strEndWith.endsWith(")"))
		{
			int idx = strEndWith.indexOf("(");
			int idx1 = strEndWith.indexOf(")");
			if (idx != -1 && idx1 != -1)
				strEndWith = strEndWith.substring(0, idx);
		}
		m_strPath = com.gardera.video.thumbnail.ImageManager.cachePath + "/" + strEndWith + ".lanreno";
		// This local bmp hides the field; the decode multiplies its sample factor into m_srcScale.
		Bitmap bmp = decodeBitmap(strPath, mWidth, mHeight);
		String cacheFile = strEndWith + ".lanreno";
		com.gardera.video.thumbnail.ImageManager.addImage(null, strEndWith, 0, null, com.gardera.video.thumbnail.ImageManager.cachePath, cacheFile, bmp, null, false);
		// Always true, so loadImage always goes on to decode the cache file.
		return true;
	}

	public void recycle()
	{
		if (m_bmp != null && !m_bmp.isRecycled())
		{
			m_bmp.recycle();
		}
	}

	public int getSrcScale()
	{
		return m_srcScale;
	}

	/**
	 * Any failure while opening or decoding prints the stack trace and returns null.
	 */
	public Bitmap decodeBitmap(String szFile, int mWidth, int mHeight)
	{
		FileInputStream fs = null;
		BufferedInputStream bs = null;
		try
		{
			fs = new FileInputStream(szFile);
			bs = new BufferedInputStream(fs);
			return BitmapFactory.decodeStream(bs, null, buildDecodeOptions(szFile, mWidth, mHeight));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// If the file could not be opened, bs is still null, so the close throws; that
			// exception is caught and printed as well.
			try
			{
				bs.close();
				fs.close();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		return null;
	}

	private BitmapFactory.Options buildDecodeOptions(String szFile, int viewWidth, int viewHeight)
	{
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// A bounds-only decode reads outWidth and outHeight without loading any pixels.
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(szFile, ops);

		int imgWidth = ops.outWidth;
		int imgHeight = ops.outHeight;
		ops.inDither = false;
		ops.inPreferredConfig = Bitmap.Config.RGB_565;
		ops.inSampleSize = 1;

		// If any of the four sizes is zero, the image is decoded at full size and m_srcScale is
		// left unchanged.
		if (!(imgWidth != 0 && imgHeight != 0 && viewWidth != 0 && viewHeight != 0))
		{
			ops.inJustDecodeBounds = false;
			return ops;
		}
		int widthRatio = Math.round((float) imgWidth / (float) viewWidth);
		int heightRatio = Math.round((float) imgHeight / (float) viewHeight);
		// Averages the two rounded ratios: a 4000x3000 image in an 800x600 view gives 5 and 5, which
		// is rounded down to the power of two 4 that the decoder uses, so the source scale becomes 4.
		// The cached copy is decoded through here again, so its factor multiplies the scale.
		int radio = (widthRatio + heightRatio) / 2;

		// An average of 0 or 1 keeps a sample size of 1, as with a 1000x750 image in an 800x600
		// view, which gives 1 and 1; an average of 3 rounds down to 2.
		if (radio != 0)
		{
			if (radio > 1)
			{
				radio = Integer.highestOneBit(radio);
				ops.inSampleSize = radio;
				m_srcScale *= radio;
			}
		}

		ops.inJustDecodeBounds = false;

		return ops;
	}

	@Override
	public long process(Frame f)
	{
		return 0;
	}

	@Override
	public Filter getPrev()
	{
		return null;
	}

	@Override
	public long connectPrevious(Filter f)
	{
		return 0;
	}
}
