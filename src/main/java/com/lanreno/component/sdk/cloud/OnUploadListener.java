/*
 * Callbacks for one slide upload: progress percent, success, or failure code.
 */
package com.lanreno.component.sdk.cloud;

/**
 * 上传电子切片监听接口
 *
 */
public interface OnUploadListener {
    void onUploading(int percent);
    void onSuccess();
    void onFailure(int code);
}
