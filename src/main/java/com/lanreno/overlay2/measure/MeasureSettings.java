/*
 * Global switch, fixed at true, checked before any measurement label draws.
 */
package com.lanreno.overlay2.measure;

public class MeasureSettings {
	static private boolean isShowMeasureInfo = true;
	
	public static boolean isShowMeasure() {
		return MeasureSettings.isShowMeasureInfo;
	}
}
