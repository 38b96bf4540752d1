/*
 * Plain holder that TpLib.getParam fills with one parameter's range, value, slider step, position
 * and availability.
 */
package com.lanreno.camera.touptek;

public class TpParam {
    public int icurValue;

    //最大值，最小值,默认值
    public int imax;
    public int imin;
    public int idefault;

    //步进
    public float fcoef;

    //进度条所在的位置
    public int icurPos;

    //参数是否可用
    public boolean bisAble;
}
