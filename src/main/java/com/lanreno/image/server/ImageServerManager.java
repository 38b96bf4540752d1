/*
 * Bridges Java and the native LanrenoImageServer library, which is loaded when the class is
 * initialised. Static native MIS_ methods start and end the server, describe the camera and its
 * adjustable parameters, and hand over frames in several forms. Requests coming back go through
 * the instance method onParameterChanged to one listener held in a static field, so registering a
 * listener replaces the previous one for every instance.
 */
package com.lanreno.image.server;

/**
 * Helper class for Image Server
 * Contains a callback for requests from image clients ( for setting parameters )
 * and native methods for transferring data to image clients
 *
 */
public class ImageServerManager
{
	
	/**
	 * Shared by all instances; while it is null, parameter requests are dropped.
	 */
	private static OnImageParameterChangedListener mOnImageParameterChangedListener = null;
	
	/**
	 * Passes request type, parameter id and value unchanged to the registered listener.
	 */
	public void onParameterChanged( int requestType, int paramId, float newValue )
	{
		if( mOnImageParameterChangedListener!=null )
		{
			mOnImageParameterChangedListener.onImageParameterChanged(requestType, paramId, newValue);
		}
	}
	
	public static void setOnImageParameterChangedListener( OnImageParameterChangedListener onImageParameterChangedListener)
	{
		mOnImageParameterChangedListener = onImageParameterChangedListener;
	}
	
    static
    {
        // Runs once at class initialisation; every native method below depends on it, and an
        // UnsatisfiedLinkError is thrown here if the library cannot be found.
        System.loadLibrary("LanrenoImageServer");
    }
	
	public static native void MIS_AddCameraId( String cameraId );
	/**
	 * Describes one adjustable parameter by its range, step size, default and current value; the
	 * id is the handle used with MIS_UpdateParameter and MIS_GetParameter.
	 */
	public static native void MIS_AddParameterToList( String desc, int id, int type, float minValue, float maxValue, float stepSize, float dfValue, float curValue );
	public static native boolean MIS_CheckHasClient();
	public static native void MIS_EnableClientRequest( boolean enable );
	public static native void MIS_GetParameter( int[] idLists, float[] values );
	public static native void MIS_ResetParameterList();
	public static native void MIS_SetCameraInfo(String cameraId, String modelName, int w, int h, double fps, int imageQuality );
	public static native void MIS_UpdateParameter(int id, float value);
	public static native void MIS_AddImage(int[] data, int stride, int h);
	public static native void MIS_AddJpegImage(byte[] data, int size, int datatype, int streamId );
    public static native void MIS_AddCaptureImage(int type, byte[] data, int frameDataSize, int streamId);
    public static native void MIS_AddH264Image(byte[] data, int length, int frameNum, int streamId);
	public static native void MIS_AddCaptureImageEx(int type, byte[] data, int imageQuality, int frameWidth, int frameHeight);
	public static native boolean MIS_Start(String cameraID, int port);
	public static native void MIS_End();
    public static native void MIS_StopCapture();
    public static native void MIS_StopCapturing(int streamId);
    public static native void MIS_RestartCapture();
    public static native void MIS_AllowClientConnect(boolean enable);
    public static native void MIS_RespondReq(int request, byte[] data, int length);
    public static native void MIS_SetResolution(int width, int height);
	public static native void MIS_SetImageQuality(int imageQuality);
	
    public interface OnImageParameterChangedListener
	{
		public void onImageParameterChanged( int requestType, int paramId, float newValue);
	}
	
}
