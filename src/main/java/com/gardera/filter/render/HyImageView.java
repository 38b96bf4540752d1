/*
 * Displays frames as a bitmap in an ImageView positioned by a transform matrix, and lets the user
 * pan with one finger and pinch-zoom with two. showFrame stores the frame's bitmap and posts a
 * message; the handler refits the matrices to the screen when the size changed, then redraws.
 * While a shape kind is selected, touches go to the overlay in bitmap coordinates; otherwise they
 * rebuild mMatrix from mSavedMatrix, and on release checkBounds snaps the image toward the screen
 * edges or back to initMatrix. applyMatrix pushes the matrix to the view and recomputes the
 * on-screen rectangle in mapState, which dragging, bounds checks and point mapping read.
 */
package com.gardera.filter.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.lanreno.shape.ShapeDefs;
import com.lanreno.shape.ShapeOverlay;
import com.gardera.filter.Frame;

public class HyImageView extends ImageView implements View.OnTouchListener{
	/** 手机的屏幕宽度 */
	private int dWidth;
	/** 手机的屏幕高度 * */
	private int dHeight;
	/**
	 * On-screen size of the bitmap: fitBitmap first sets the raw pixel size, then applyMatrix
	 * replaces it with pixel size times the matrix scale.
	 */
	private float m_bWidth, m_bHeight;
	/** 手机的屏幕density ,用于设置动态分辨率*/
	private int dDensityDpi;
	
	//放大缩小图片
	float initScale = 0;
	/**
	 * mScale is the ratio that fits the whole bitmap on screen; scale holds the capped fit scale
	 * in fitBitmap and later the pinch ratio in zoomImage.
	 */
	float mScale = 0;
	float scale = 0;
	float initWidth = 0, initHeight = 0; 
	/**
	 * Compared against mapState in checkBounds after a zoom.
	 */
	float initLeft = 0, initRight = 0, initTop = 0, initBottom = 0;
	MapState mapState = new MapState();
	float[] values = new float[9];
	//拖动开始时手指的坐标
	PointF mStart = new PointF();
	float bitMapWidth = 0,bitMapHeight = 0;
	//最大三倍
	int maxEnlargeScale = 3;
	//缩放的类型
	String zoomMode = null;
	//旧的缩放距离
	double oldDist = 0;
	boolean mMark = false;
	Bitmap mBitmap=null;
	//判断当前是否处于缩放状态
	boolean mIsZoom = false;
	
	float modifyValue = 0;
	//移动的时候记录第一个手指开始的的X
	float mStartX = 0;
	float mStartY = 0;	
	GestureDetector gd;

	/**
	 * mode tracks the current gesture phase and is passed to checkBounds so that extra zoom rules
	 * apply on release.
	 */
	private final int NONE = 0;
	private final int DRAG = 1;
	private final int ZOOM = 2;
	int mode = NONE;
	boolean drag = true;
	
	private GestureDetector mGestureDetector;

	private ShapeOverlay m_overlay = null;		// Overlay that receives touches while a shape is being drawn
		
	Matrix mSavedMatrix,mMatrix,initMatrix;
	/**
	 * Starts true so the first frame shown creates the matrices through fitBitmap.
	 */
	boolean m_bChangeSize = true;
	float[] zoomValues = new float[9];
	float fxRate = 0, fyRate = 0;
	
	public HyImageView(Context context){
		super(context);
		setScaleType(ScaleType.MATRIX);		
		//当触摸屏幕时，会自动调用  @onTouch(View,MotionEvent) 方法
		//不需要重写其他的事件方法，能捕获用户所有的动作手势，如按下、滑动、抬起是何种状态
		loadDisplayMetrics();
		// The view is its own touch listener, so every touch goes through onTouch.
		setOnTouchListener(this);
	}
	public HyImageView(Context context,AttributeSet attrs){
		super(context,attrs);
		setScaleType(ScaleType.MATRIX);		
	}

	public void loadDisplayMetrics() {
		DisplayMetrics dm=getResources().getDisplayMetrics();
		dHeight = dm.heightPixels;
		dWidth = dm.widthPixels;
		dDensityDpi = dm.densityDpi;
	}
	
	//双指操作
	public double beginZoom(MotionEvent event) {
		// Spans of 10 px or less are too small to measure a ratio from, so the snapshot is not
		// refreshed and zoomImage also ignores such spans.
		oldDist = spacing(event);
		if(oldDist > 10) {
			mSavedMatrix.set(mMatrix);
		}
		return oldDist;
	}
	
	//一指操作
	public void beginDrag(MotionEvent event) {
		// dragImage rebuilds from this snapshot and finger origin on every move, so offsets do not
		// accumulate.
		mSavedMatrix.set(mMatrix);
		mStart.set(event.getX(), event.getY());
	}
	
	//根据屏幕大小让图片居中并缩放
	public void fitBitmap() {

		super.setImageBitmap(mBitmap);	
		
		initScale = scale;		

		//根据控件以及图片大小，判断该图片是否应该自适应
		m_bWidth = mBitmap.getWidth();
		m_bHeight = mBitmap.getHeight();
		Log.d("Image Data","Width:"+m_bWidth+"Height:"+m_bHeight);		
		//计算缩放率
		mScale = (dWidth/m_bWidth <= dHeight/m_bHeight) ? dWidth/m_bWidth : dHeight/m_bHeight;
		// Capped at 1 so a small bitmap is never enlarged past its pixel size.
		scale = (mScale < 1) ? mScale : 1;
		initScale = scale;

		//此时图片应该达到居中显示
		mMatrix = new Matrix();
		initMatrix = new Matrix();
		mSavedMatrix = new Matrix();
		// Centering the unscaled bitmap and then scaling about the screen center keeps it
		// centered: a 2160 wide bitmap on 1080 gets left -540, and scaling 0.5 about 540 moves it
		// to 540 + (-1080)*0.5 = 0.
		mMatrix.postTranslate((dWidth - m_bWidth)/2, (dHeight - m_bHeight)/2);	

		float px = dWidth/2;
		float py = dHeight/2;
		initWidth = m_bWidth * scale;
		initHeight = m_bHeight * scale;
		mMatrix.postScale(scale , scale , px , py);
			//保存上一次操作
		initMatrix.set(mMatrix);
			
		mSavedMatrix.set(mMatrix);
		applyMatrix();
	}
	
	//把当前matrix应用到图片控件上，并更新图片的位置和大小
	public void applyMatrix(){
		this.setImageMatrix(mMatrix);
		// values[0] is the x scale and values[2] and values[5] the translations; the matrix only
		// ever gets equal x and y scales, so values[0] sizes the height too.
		mMatrix.getValues(values);
		m_bWidth = mBitmap.getWidth() * values[0];
		m_bHeight = mBitmap.getHeight() * values[0];
		mapState.left = values[2];	
		mapState.top = values[5];
		mapState.right = mapState.left + m_bWidth;
		mapState.bottom = mapState.top +  m_bHeight;
		Log.i(HyView_Tag, "width:"+m_bWidth+"height:"+m_bHeight);
		Log.i(HyView_Tag, "mapLeft" + mapState.left + "right:" + mapState.right +
				"\ntop:" + mapState.top + "bottom" + mapState.bottom + "multiple:" + values[0]);

		m_overlay.setRate(values[0]);

	}
	//双指缩放的动作
	public void zoomImage(MotionEvent event) {
		double newDist = spacing(event);
		if(newDist > 10) {
			// Starting from the snapshot makes scale relative to the span when the second finger
			// went down: 200 px apart then 300 px gives 1.5.
			mMatrix.set(mSavedMatrix);
			scale = (float) (newDist / oldDist);

			if(scale < 1){//缩小
				zoomMode = "small";
				mMatrix.postScale(scale, scale, dWidth/2, dHeight/2); //以屏幕中心为中心进行缩放
			}else{//放大,这里应当限制放大倍数，方式放大太大导致OOM
				zoomMode = "enlarge";
				mMatrix.postScale(scale, scale, dWidth/2, dHeight/2);
				mMatrix.getValues(zoomValues);
				Log.d("ImgView", "scale:" + values[0]);
				// Above a total scale of 5 the move is undone and the image stays at the snapshot.
				if(zoomValues[0] > 5.0f) {
					mMatrix.set(mSavedMatrix);		
					Log.d("ImgView", "scale: return");
				}
			}
		}
	}
	
	public void dragImage(MotionEvent event) {
		mMatrix.set(mSavedMatrix);

		//水平和竖直方向都到达屏幕边缘时，两个方向都可拖动
		if((mapState.left <= 0 || mapState.right >= dWidth) && 
				(mapState.top <= 0 || mapState.bottom >= dHeight)) {
			mMatrix.postTranslate(event.getX() - mStart.x, event.getY() - mStart.y);
		}
		else if(mapState.top <= 0 || mapState.bottom >= dHeight) {//只有竖直方向到达边缘，只能上下拖动
			mMatrix.postTranslate(0, event.getY() - mStart.y);
		}
		else if(mapState.left <= 0 || mapState.right >= dWidth){//只有水平方向到达边缘，只能左右拖动
			mMatrix.postTranslate(event.getX() - mStart.x, 0);
		}
	}
	
	//两点间距离
	private double spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return Math.sqrt(x * x + y * y);
	}
	
	//左边返回
	public boolean getNext() { 
		//Assuming the point x that is less than 0, it is meaning that image left beyond the screen. 
		//getNext means this function will get next image.
		//Right means the next image is on the right of the screen.
		//获取下一张，图片位于屏幕右边，
		if(mapState.right <= dWidth && mapState.left <= -2){
			// True when the right edge is within the screen and the left edge has moved at least 2
			// px past the left side.
			return true;
		}else{
			return false;
		}
	}

	//右边返回
	public boolean getBack() {
		if(mapState.left >= 0 && mapState.right >= dWidth) {
			// True when the left edge is at or right of the screen's left side and the right edge
			// reaches or passes the right side.
			return true;
		}
		return false;
	}
		
	static private String HyView_Tag = "Show Image";
	public void checkBounds(int runMode){
		// Each test uses mapState from before these translations, so several can apply; if the
		// image is wider than the screen the gap is closed (left 30 shifts by -30), else
		// initMatrix is restored.
		if(mapState.left >= 0 && mapState.right >= dWidth) {
			if(m_bWidth > dWidth)
				mMatrix.postTranslate(0 - mapState.left, 0);
			else 
				mMatrix.set(initMatrix);
		}
		if(mapState.right <= dWidth && mapState.left <= 0) {
			if(m_bWidth > dWidth)
				mMatrix.postTranslate(dWidth - mapState.right, 0);
			else 
				mMatrix.set(initMatrix);
		}
		if(mapState.top >= 0 && mapState.bottom >= dHeight) {
			if(m_bHeight > dHeight)
				mMatrix.postTranslate(0, 0 - mapState.top);
			else 
				mMatrix.set(initMatrix);
		}
		if(mapState.bottom <= dHeight && mapState.top <= 0) {
			if(m_bHeight > dHeight)
				mMatrix.postTranslate(0, dHeight - mapState.bottom);
			else 
				mMatrix.set(initMatrix);
		}
		
		// After a zoom, mapState is refreshed and the image returns home if it shrank below its
		// initial size on both axes or does not extend past the initial bounds in both directions.
		if(runMode == ZOOM){
			applyMatrix();

			//在缩小时，如果面积比原始面积小那就恢复原样
			if(m_bWidth < initWidth && m_bHeight < initHeight) {
				mMatrix.set(initMatrix);
			}	
			//没有在两个方向都超出原始范围时恢复原样
			if((mapState.left >= initLeft || mapState.right <= initRight) && 
					(mapState.top >= initTop || mapState.bottom <= initBottom)){
				mMatrix.set(initMatrix);
			}
		}
	}
	
	public void resetMatrix(){
		// Note: Must restore original size of picture in case of prior zoom
		mMatrix.set(initMatrix);
		applyMatrix();		
	}

	//核心方法
	@Override
	public boolean onTouch(View v, MotionEvent event) {	
		
		int action = event.getAction();
		PointF ptBmp;
		// While a shape kind is selected, touches drive the overlay instead of panning or zooming.
		if (m_overlay.getShapeKind() != ShapeDefs.ShapeKind.shape_null)
		{
			switch (action)
			{
				case MotionEvent.ACTION_DOWN:								
					downx = event.getX();
					downy = event.getY();
					ptBmp = toBitmapPoint(downx, downy);
					m_overlay.touchDown(ptBmp.x, ptBmp.y);
					break;
				case MotionEvent.ACTION_MOVE:
					upx = event.getX();
					upy = event.getY();
					ptBmp = toBitmapPoint(upx, upy);
					m_overlay.touchMove(ptBmp.x, ptBmp.y);
					break;
				case MotionEvent.ACTION_UP:
					upx = event.getX();
					upy = event.getY();
					ptBmp = toBitmapPoint(upx, upy);
					m_overlay.touchUp(ptBmp.x, ptBmp.y);
					break;
			}
		}
		else
		{
			switch (action) {
				case MotionEvent.ACTION_DOWN://第一根手指的动作
					//TODO:需要检测是否为最小图片，否则不能拖动
					mStartX = event.getRawX();
					beginDrag(event);
					mode = DRAG;
					break;
				case MotionEvent.ACTION_POINTER_DOWN://第二根手指的动作
				case MotionEvent.ACTION_POINTER_2_DOWN:
					//图片的当前缩放
					beginZoom(event);
					mode = ZOOM;
					break;
				case MotionEvent.ACTION_MOVE://移动的动作，实质是判断移动到的位置与上一次位置之间相对第一根手指按下位置移动距离
					if(mode == DRAG) {//拖的动作
						dragImage(event);
						applyMatrix();			
					} else if(mode == ZOOM){
						zoomImage(event);	
						applyMatrix();		
					}
					break;		
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_POINTER_UP:
				case MotionEvent.ACTION_POINTER_2_UP:
				{
					// Applying after the snap keeps the view and mapState in step with the
					// corrected matrix.
					checkBounds(mode);
					applyMatrix();
					mode = NONE;
					break;
				}
				default:
					mode = NONE;
					break;
			}			
		}
		// Consuming every event keeps the following move and up events coming to this listener.
		return true;
	}
	
	private PointF toBitmapPoint(float x, float y)
	{
		PointF ptBmp = new PointF();
		// Before any display size is known the point maps to (0,0).
		if (m_bWidth == 0 || m_bHeight == 0)
			return ptBmp;
		// Inverts the applyMatrix mapping: left 0, displayed width 1080 for a 2160 px bitmap, a
		// touch at x 300 maps to 600.
		ptBmp.x = (x - mapState.left) * (mBitmap.getWidth() / m_bWidth);
		ptBmp.y = (y - mapState.top) * (mBitmap.getHeight() / m_bHeight);
		return ptBmp;
		}
	
	float downx = 0, downy = 0, upx = 0, upy = 0;

	private class MapState{
        private float left, right, top, bottom;
	}

	/**
	 * A Handler built without a looper posts to the thread that created the view, so fitting and
	 * redrawing run there whatever thread calls showFrame.
	 */
	Handler handler  = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (m_bChangeSize) {
				fitBitmap();
				m_bChangeSize = false;
			}
			refreshImage();
		}
	};

	public void showFrame(Frame frame)
	{
		// Check if dimension changed
		if ((mBitmap != null)
		&& (frame.width != mBitmap.getWidth() || frame.height != mBitmap.getHeight()))
			m_bChangeSize = true;
		// Set bitmap
		mBitmap = frame.s_bmp;
		// Tagging the bitmap with the screen density sets how the view scales it when drawn.
		mBitmap.setDensity(dDensityDpi);

		handler.sendEmptyMessage(0);
	}

	private void refreshImage() {
		this.setImageBitmap(mBitmap);
		invalidate();
	}

	public void setGestureDetector(GestureDetector g){
		mGestureDetector = g;
	}
	public void setOverlay(ShapeOverlay overlay){
		m_overlay = overlay;
	}
}
