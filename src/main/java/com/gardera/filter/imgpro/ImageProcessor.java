package com.gardera.filter.imgpro;

import android.util.Log;

import com.gardera.filter.Frame;
import com.gardera.video.display.PhotoUtils;

/**
 * Adjusts the colours of a frame's bitmap with per-channel 256-entry lookup tables. loadFrame
 * copies the pixels into an ARGB int buffer. Each apply method then maps the current red, green
 * and blue tables through its own curve, so the steps compose in the order they are called. end()
 * runs the combined tables over the buffer once and resets them to identity. getFrame then writes
 * the buffer back into the bitmap and returns the frame.
 */
public class ImageProcessor {
    private final int const_max = 255;	// max value of pixel

    // brightness and color balance
    private int m_lBrightness;
    private int m_lRedBrightness = 0;
    private int m_lGreenBrightness = 0;
    private int m_lBlueBrightness = 0;

    // contrast
    private int m_lContrast = 0;

    // gain
    private float m_fGain = 1.0f;

    // gamma
    public class GammaState {
        /**
         * old and oldOff record the values the table was last built for; since gamma starts equal
         * to old, no table is built until gamma or offset changes.
         */
        float	gamma = 0.0f;		// target gamma value
        float	old = 0.0f;		// old gamma value
        float	offset = 0.0f;	// offset
        float	oldOff = 0.0f;	// old offset value
        Boolean available = false;			// flag of update needed
        int[]	table = new int[256];	// a speed up look up table
    }
    private GammaState m_stGamma = new GammaState();

    // enhancement
    public class EnhanceState {
        int	lower = 0;				// lower threshold
        int	upper = 255;				// upper threshold
        int[] table = new int[256];		// a speed up look up table
        /**
         * Starts true so the first applyEnhance builds the table; it is cleared after that build.
         */
        Boolean changing = true;			// flag of table update needed
    }
    private EnhanceState m_stEnhance = new EnhanceState();

    /**
     * Set by each apply step that alters m_lut; applyLut does nothing while it is false.
     */
    private Boolean	m_bLUTDirty = false;							// flag of look up table dirty
    private int[][] m_lut = new int[3][256];			// look up table [r,g,b], (0-255)
    /**
     * ARGB pixels of the loaded frame, row after row with a stride equal to the width.
     */
    private int[] m_buffer = null;

    /**
     * Clone of the last loaded frame; its size decides whether the buffer is reused, and it shares
     * the caller's bitmap, so getFrame writes into that bitmap.
     */
    private Frame m_sample;

    public ImageProcessor() {
        // Initial variables
        m_sample = new Frame();
        // Zero size makes the first loadFrame with a non-empty frame allocate m_buffer.
        m_sample.height = 0;
        m_sample.width = 0;
        resetLut();
    }

    private void resetLut() {
        for (int i = 0; i < 256; i++) {
            m_lut[0][i] = i & 0xFF;
            m_lut[1][i] = i & 0xFF;
            m_lut[2][i] = i & 0xFF;
        }
        m_bLUTDirty = false;
    }

    private void applyLut() {
        if (!m_bLUTDirty) {
            return;
        }
        int size = m_sample.height * m_sample.width;
        long time = System.currentTimeMillis();
        for (int i = 0; i < size; i++) {
            int color = m_buffer[i];
            // Alpha is kept as is, and each colour byte is replaced through its channel table;
            // with identity tables 0xFF102030 stays 0xFF102030.
            m_buffer[i] = (color & 0xFF000000)
                    + (m_lut[0][(color & 0x00FF0000) >> 16] << 16)
                    + (m_lut[1][(color & 0x0000FF00) >> 8] << 8)
                    + m_lut[2][(color & 0x000000FF)];
        }
        Log.d("test", "time:" + (System.currentTimeMillis() - time));
        // Back to identity so the next frame's steps start from an unchanged table.
        resetLut();
    }

    public synchronized void loadFrame(Frame frame) {
        // Reallocates only on a size change, so same-sized frames reuse the buffer.
        if (frame.width != m_sample.width || frame.height != m_sample.height) {
            if (null != m_buffer) {
                m_buffer = null;
            }
            m_buffer = new int[frame.width * frame.height];
        }

        frame.s_bmp.getPixels(m_buffer, 0, frame.width, 0, 0, frame.width, frame.height);
        m_sample = (Frame)frame.clone();
    }

    public Frame getFrame() {
        m_sample.s_bmp.setPixels(m_buffer, 0, m_sample.width, 0, 0,
                m_sample.width, m_sample.height);
        return m_sample;
    }

    public synchronized void applyBrightness() {
        // Global brightness plus each channel's own offset; brightness 10 with red 5 shifts every
        // red entry by 15, so 250 becomes 255 after clamping.
        int r_diff = m_lBrightness + m_lRedBrightness;
        int g_diff = m_lBrightness + m_lGreenBrightness;
        int b_diff = m_lBrightness + m_lBlueBrightness;

        if (r_diff == 0 && g_diff == 0 && b_diff == 0) {
            return;
        }

        for (int i = 0; i < 256; i++) {
            m_lut[0][i] = PhotoUtils.clamp((m_lut[0][i]+r_diff), 0, 255);
            m_lut[1][i] = PhotoUtils.clamp((m_lut[1][i]+g_diff), 0, 255);
            m_lut[2][i] = PhotoUtils.clamp((m_lut[2][i]+b_diff), 0, 255);
        }

        m_bLUTDirty = true;
    }

    public void end() {
        applyLut();
    }

    public synchronized void applyContrast() {
        int[] contrast = new int[256];

        if (m_lContrast == 0) {
            return;
        }
        // Positive contrast c sends values below c to 0 and above 255-c to 255, and stretches the
        // rest with a factor of 8 fraction bits; with c=50, detD=155 and rate=421, input 100 maps
        // to (421*50)>>8 = 82.
        int detD = 255 - 2 * m_lContrast;
        int rate = (int)( (float)const_max / (float)detD * 256);
        for (int i = 0; i < 256; i++) {
            if (m_lContrast > 0) {
                if (i < m_lContrast) {
                    contrast[i] = 0;
                }
                else if (i > (255 - m_lContrast)){
                    contrast[i] = 255;
                }
                else {
                    contrast[i] = Math.max(Math.min(((rate * (i-m_lContrast)) >> 8), const_max), 0);
                }
            }
            else {
                // Negative contrast pulls values toward 127 by |c| without crossing it: with
                // c=-50, 20 becomes 70 and 100 becomes 127.
                if (i < 127) {
                    contrast[i] = (Math.abs(m_lContrast)+i) <= 127 ? Math.abs(m_lContrast)+i : 127;
                }
                else {
                    contrast[i] = (i-Math.abs(m_lContrast)) >= 127 ? i-Math.abs(m_lContrast) : 127;
                }
            }
        }

        // Change current lut table
        for (int i = 0; i < 256; i++) {
            // Composes the curves: each channel's current output is fed through the contrast
            // curve.
            m_lut[0][i] = contrast[m_lut[0][i]];
            m_lut[1][i] = contrast[m_lut[1][i]];
            m_lut[2][i] = contrast[m_lut[2][i]];
        }
        m_bLUTDirty = true;
    }

    public synchronized void applyGain() {
        for (int i = 0; i < 256; i++) {
            // Scales and truncates each entry; the default gain of 1.0 leaves the values unchanged
            // but still marks the table dirty.
            m_lut[0][i] = PhotoUtils.clamp((int)((float)m_lut[0][i]*m_fGain), 0, 255);
            m_lut[1][i] = PhotoUtils.clamp((int)((float)m_lut[1][i]*m_fGain), 0, 255);
            m_lut[2][i] = PhotoUtils.clamp((int)((float)m_lut[2][i]*m_fGain), 0, 255);
        }
        m_bLUTDirty = true;
    }

    public synchronized void applyGamma() {

        // Initialize the look up table for the given gamma value on demand
        if (Float.compare(m_stGamma.old, m_stGamma.gamma) != 0 || m_stGamma.oldOff != m_stGamma.offset) {
            m_stGamma.old = m_stGamma.gamma;
            m_stGamma.oldOff = m_stGamma.offset;
            // Gamma 1.0 counts as no change, so the lookup table is left untouched until gamma or
            // offset changes again.
            if (Float.compare(m_stGamma.gamma, 1.0F) == 0) {
                m_stGamma.available = false;
                return;
            }
            m_stGamma.available = true;

            double g = (double)m_stGamma.gamma;

            int offsetTable[] = new int[256];

            // offsetTable
            if (m_stGamma.gamma < 1.0) {
                // Offset on dark range
                for (int i = 0; i < m_stGamma.offset; i++) {
                    offsetTable[i] = 0;
                }
                // Dark-range offset, for example 55: input 155 gives (int)(100/200*255) = 127.
                for (int i = 0; i < 256; i++) {
                    // This loop writes the whole table and overwrites the zeros set above. Values
                    // below the offset are limited to zero here.
                    offsetTable[i] = Math.max(0, (int)((double)(i-m_stGamma.offset)/(255.0-m_stGamma.offset)*255.0));
                }
            }
            else {
                // Offset on bright range
                int istart = 255 - (int)m_stGamma.offset;
                if (istart == 0) {
                    // An offset of 255 would make istart zero and divide by zero in the loop
                    // below.
                    istart = 1;
                }
                for (int i = 255; i >= istart; i--) {
                    offsetTable[i] = 255;
                }
                for (int i = istart; i >= 0; i--) {
                    offsetTable[i] = (int)(255.0*(double)i/(double)istart);
                }
            }

            // build gamma table
            for (int i = 0; i < 256; i++) {
                // Normalises by 256, raises to g and rescales, so g=0.5 and i=64 give 128; the
                // tiny addend keeps results meant to be whole from truncating one lower, and the
                // result indexes the offset table.
                int tmp = (int)(Math.pow((double)i/256.0, g)*256.0+0.0001);
                tmp = tmp > 255 ? 255 : tmp;
                tmp = tmp < 0 ? 0 : tmp;
                m_stGamma.table[i] = offsetTable[tmp];
            }
        }

        if (!m_stGamma.available) {
            return;
        }

        // Change current lut table
        for (int i = 0; i < 256; i++) {
            m_lut[0][i] = m_stGamma.table[m_lut[0][i]];
            m_lut[1][i] = m_stGamma.table[m_lut[1][i]];
            m_lut[2][i] = m_stGamma.table[m_lut[2][i]];
        }
        m_bLUTDirty = true;
    }

    public synchronized void applyEnhance() {
        // The full 0 to 255 range is the identity, so nothing is changed.
        if (m_stEnhance.lower == 0 && m_stEnhance.upper == 255) {
            return;
        }

        if(m_stEnhance.changing) {
            m_stEnhance.changing = false;

            // Reversed thresholds are swapped so the stretch stays increasing.
            if (m_stEnhance.lower > m_stEnhance.upper) {
                int tmp = m_stEnhance.upper;
                m_stEnhance.upper = m_stEnhance.lower;
                m_stEnhance.lower = tmp;
            }

            int de = m_stEnhance.upper - m_stEnhance.lower + 1;
            // Slope with 10 fraction bits: lower 50 and upper 200 give de=151 and div=1729, so 125
            // maps to 126 and 200 to 253, while inputs above 200 become 255 and those below 50
            // become 0.
            int div = (255 << 10) / de;

            for (int i = 0; i < 256; i++) {
                int p = (i > m_stEnhance.upper) ? 255 : ((i < m_stEnhance.lower) ? 0 :(((i-m_stEnhance.lower) * div) >> 10));
                m_stEnhance.table[i] = p;
            }
        }

        // Change current lut table
        for (int i = 0; i < 256; i++) {
            m_lut[0][i] = m_stEnhance.table[m_lut[0][i]];
            m_lut[1][i] = m_stEnhance.table[m_lut[1][i]];
            m_lut[2][i] = m_stEnhance.table[m_lut[2][i]];
        }
        m_bLUTDirty = true;
    }
}
