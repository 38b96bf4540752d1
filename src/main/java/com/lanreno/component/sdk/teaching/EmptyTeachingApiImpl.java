/*
 * Implements the teaching interface so that both mode queries always return false and clearing
 * does nothing.
 */
package com.lanreno.component.sdk.teaching;

public class EmptyTeachingApiImpl implements TeachingApi {

    @Override
    public void clearTeachingMode() {
        //empty
    }

    @Override
    public boolean isForcedTeachingMode() {
        return false;
    }

    @Override
    public boolean isNonMandatoryTeachingMode() {
        return false;
    }
}
