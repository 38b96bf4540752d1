/*
 * No-op ChatApi: setters and clear ignore their arguments, and the getters return null or 0.
 */
package com.lanreno.component.sdk.chat;

import android.content.Context;

/**
 * ChatApi 空的实现类
 *
 */

public class EmptyChatApiImpl implements ChatApi {

    @Override
    public void configFileProviderAuthorities(String path) {
    }

    @Override
    public String getFileProviderAuthorities() {
        return null;
    }

    @Override
    public Class getChatActivityClass() {
        // Null class, so starting the chat screen from this result is not possible.
        return null;
    }

    @Override
    public void clear(Context context, String userName, String userNo) {
    }

    @Override
    public int numberOfUnreadMsg() {
        return 0;
    }

    /**
     * Values are discarded, so getUserName and getUserNo still return null afterwards.
     */
    @Override
    public void setUserInfo(String userName, String userNo) {
    }

    @Override
    public String getUserName() {
        return null;
    }

    @Override
    public String getUserNo() {
        return null;
    }
}
