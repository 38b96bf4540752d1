/*
 * A do-nothing FileTransferApi. Its navigation and config calls do nothing, hasUnread is always
 * false, and the storage directory comes back as an empty string rather than null.
 */
package com.lanreno.component.sdk.file;

public class EmptyFileTransferApi implements FileTransferApi {
    @Override
    public void toFileList() {

    }

    @Override
    public String getDocumentStorageDirectory() {
        return "";
    }

    @Override
    public boolean hasUnread() {
        return false;
    }

    @Override
    public void toUploadFiles() {

    }

    @Override
    public void config(String protectPasswd, String ssid) {

    }
}
