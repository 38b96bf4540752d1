/*
 * Chat contract: file-provider authorities, the Activity class to open, clearing a user's
 * messages, the unread count, and a user name and number stored by setUserInfo and read back by
 * the getters.
 */
package com.lanreno.component.sdk.chat;

import android.content.Context;

/**
 * ChatApi 聊天接口
 *
 */

public interface ChatApi {

    /**
     * 配置 Authorities
     */
    void configFileProviderAuthorities(String path);

    String getFileProviderAuthorities();

    Class getChatActivityClass();

    /**
     * 清聊天信息
     */
    void clear(Context context, String userName, String userNo);

    /**
     * 未读信息数量
     */
    int numberOfUnreadMsg();

    /**
     * 设置用户信息
     */
    void setUserInfo(String accountUserName, String lastUserNo);

    String getUserName();

    String getUserNo();
}
