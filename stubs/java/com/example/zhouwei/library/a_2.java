/*
 * Stand-in for CustomPopWindow (com.example.zhouwei.library), under the obfuscated names the app
 * calls: the builder a_3 takes the content view (cH) and creates the popup (zI); j(anchor, x, y)
 * shows it below the anchor and zH() dismisses it.
 */
package com.example.zhouwei.library;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class a_2 {
    private final PopupWindow mPopupWindow;

    private a_2(View contentView) {
        mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    public a_2 j(View anchor, int xOff, int yOff) {
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void zH() {
        mPopupWindow.dismiss();
    }

    public static class a_3 {
        private final Context mContext;
        private View mContentView;

        public a_3(Context context) {
            mContext = context;
        }

        public a_3 cH(View contentView) {
            mContentView = contentView;
            return this;
        }

        public a_2 zI() {
            return new a_2(mContentView);
        }
    }
}
