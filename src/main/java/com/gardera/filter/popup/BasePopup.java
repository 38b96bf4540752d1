/*
 * Base for popup panels: a subclass sets m_view, then createWindow wraps it in a
 * non-outside-touchable PopupWindow with a rounded background and dialog animation. showAt centres
 * the window horizontally on the parent, and dismissWindow calls the subclass hook before closing
 * it.
 */
package com.gardera.filter.popup;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.gardera.filter.FilterController;
import com.gardera.video.R;

public abstract class BasePopup
{
	protected FilterController m_filterManage;
	protected Activity m_context;
	protected View m_view;
	protected PopupWindow m_popWindow;

	public BasePopup(Activity act, FilterController fc)
	{
		m_context = act;
		m_filterManage = fc;
	}

	public void createWindow(int width, int height)
	{
		// m_view must be set first; each call builds a new window and replaces the previous one.
		m_popWindow = new PopupWindow(m_view, width, height);
		m_popWindow.setOutsideTouchable(false);
		styleWindow();
	}

	public void createWindowFromRect(Rect r)
	{
		createWindow(r.width(), r.height());
	}

	protected void styleWindow()
	{
		m_popWindow.setBackgroundDrawable(m_context.getResources().getDrawable(R.drawable.edit_rounded_popwindow));
		m_popWindow.setAnimationStyle(android.R.style.Animation_Dialog);
		m_popWindow.update();
	}

	public void showAt(View parent)
	{
		m_popWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	protected void dismissWindow()
	{
		// The hook runs while the window is still showing.
		onBeforeDismiss();
		m_popWindow.dismiss();
	}

	public abstract void onBeforeDismiss();
}
