/*
 * Stand-in for FlycoDialog's NormalDialog (obfuscated com.flyco.dialog.d.b_2): a title, a content
 * text and a left and a right button. aK sets the title, aL the content, d the button texts, k their
 * colours, and a(left, right) their click listeners; a button without a listener dismisses.
 */
package com.flyco.dialog.d;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.dialog.d.a.a_2;

public class b_2 extends a_2<b_2> {
    private String mTitle = "";
    private String mContent = "";
    private String mLeftText = "Cancel";
    private String mRightText = "OK";
    private int mLeftColor = Color.BLACK;
    private int mRightColor = Color.BLACK;
    private com.flyco.dialog.b.a_2 mLeftListener;
    private com.flyco.dialog.b.a_2 mRightListener;

    private TextView mTitleView;
    private TextView mContentView;
    private TextView mLeftButton;
    private TextView mRightButton;

    public b_2(Context context) {
        super(context);
    }

    public b_2 aK(String title) {
        mTitle = title;
        return this;
    }

    public b_2 aL(String content) {
        mContent = content;
        return this;
    }

    public b_2 d(String left, String right) {
        mLeftText = left;
        mRightText = right;
        return this;
    }

    public b_2 k(int leftColor, int rightColor) {
        mLeftColor = leftColor;
        mRightColor = rightColor;
        return this;
    }

    public void a(com.flyco.dialog.b.a_2 left, com.flyco.dialog.b.a_2 right) {
        mLeftListener = left;
        mRightListener = right;
    }

    @Override
    public View zL() {
        // This always builds exactly two buttons, unlike FlycoDialog's NormalDialog, which can
        // show one, two or three buttons through its btnNum setting.
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(com.flyco.dialog.c.a_2.e(Color.WHITE, I(5)));
        int pad = I(15);
        mTitleView = new TextView(mContext);
        mTitleView.setPadding(pad, pad, pad, 0);
        mTitleView.setTextSize(18);
        mContentView = new TextView(mContext);
        mContentView.setPadding(pad, pad, pad, pad);
        root.addView(mTitleView);
        root.addView(mContentView);

        LinearLayout buttons = new LinearLayout(mContext);
        mLeftButton = newButton();
        mRightButton = newButton();
        buttons.addView(mLeftButton, new LinearLayout.LayoutParams(0, I(45), 1));
        buttons.addView(mRightButton, new LinearLayout.LayoutParams(0, I(45), 1));
        root.addView(buttons);
        return root;
    }

    private TextView newButton() {
        TextView button = new TextView(mContext);
        button.setGravity(Gravity.CENTER);
        return button;
    }

    @Override
    public void zM() {
        mTitleView.setText(mTitle);
        mTitleView.setVisibility(mTitle == null || mTitle.isEmpty() ? View.GONE : View.VISIBLE);
        mContentView.setText(mContent);
        mLeftButton.setText(mLeftText);
        mLeftButton.setTextColor(mLeftColor);
        mRightButton.setText(mRightText);
        mRightButton.setTextColor(mRightColor);
        mLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(mLeftListener);
            }
        });
        mRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(mRightListener);
            }
        });
    }

    private void click(com.flyco.dialog.b.a_2 listener) {
        if (listener != null) {
            listener.zJ();
        } else {
            dismiss();
        }
    }
}
