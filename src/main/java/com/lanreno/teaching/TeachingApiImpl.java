package com.lanreno.teaching;

import com.lanreno.component.sdk.teaching.TeachingApi;

public class TeachingApiImpl implements TeachingApi {

    @Override
    public void clearTeachingMode() {
        // Mode 0 is also the stored default, so clearing equals never set.
        TeachingModeStore.setMode(0);
    }

    @Override
    public boolean isForcedTeachingMode() {
        return TeachingModeStore.getMode() == 1;
    }

    @Override
    public boolean isNonMandatoryTeachingMode() {
        // Mode 2 is teaching the user may leave.
        return TeachingModeStore.getMode() == 2;
    }
}
