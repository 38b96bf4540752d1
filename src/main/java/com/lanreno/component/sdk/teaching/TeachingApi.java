/*
 * Declares two boolean mode queries and one call that clears the mode.
 */
package com.lanreno.component.sdk.teaching;

public interface TeachingApi {
    boolean isForcedTeachingMode();

    boolean isNonMandatoryTeachingMode();

    void clearTeachingMode();

}
