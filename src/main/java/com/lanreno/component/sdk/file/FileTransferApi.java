/*
 * Contract for opening file list and upload views, checking unread state, locating stored
 * documents and configuring a password and SSID.
 */
package com.lanreno.component.sdk.file;

public interface FileTransferApi {
    void toFileList();
    String getDocumentStorageDirectory();
    boolean hasUnread();
    void toUploadFiles();
    void config(String protectPasswd, String ssid);
}
