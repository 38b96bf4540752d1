/*
 * Registers a BufferedYuvApi with the ComponentManager singleton when the component is built.
 */
package com.lanreno.yuv;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

public class YUVComponent implements Component {
    @Override
    public void onBuild(Application application) {
        ComponentManager.getInstance().setYuvApi(new BufferedYuvApi());
    }
}
