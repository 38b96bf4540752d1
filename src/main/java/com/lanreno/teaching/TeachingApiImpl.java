package com.lanreno.teaching;

import com.lanreno.component.sdk.teaching.TeachingApi;
import com.lanreno.digilab.protocol.ProtocolCodec;

public class TeachingApiImpl implements TeachingApi {

    @Override
    public void clearTeachingMode() {
        // TEACHING_MODE_NONE is also the stored default, so clearing equals never set.
        TeachingModeStore.setMode(ProtocolCodec.TEACHING_MODE_NONE);
    }

    @Override
    public boolean isForcedTeachingMode() {
        return TeachingModeStore.getMode() == ProtocolCodec.TEACHING_MODE_MANDATORY;
    }

    @Override
    public boolean isNonMandatoryTeachingMode() {
        // TEACHING_MODE_NOT_MANDATORY is teaching the user may leave.
        return TeachingModeStore.getMode() == ProtocolCodec.TEACHING_MODE_NOT_MANDATORY;
    }
}
