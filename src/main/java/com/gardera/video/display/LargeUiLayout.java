/*
 * Same as DefaultUiLayout, except that it uses the 7-inch right menu layout.
 */
package com.gardera.video.display;

import com.gardera.video.R;

public class LargeUiLayout extends DefaultUiLayout implements UiLayout {

    @Override
    public int getRightMenuLayout() {
        return R.layout.apple_edit_rightmenu_7;
    }
}
