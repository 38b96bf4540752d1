/*
 * Process-wide registry handing each feature module's API to callers. One lazily created instance
 * holds a nullable field per API. A setter installs an implementation, and the matching getter
 * returns it, or a new no-op Empty implementation while nothing is installed, so getters never
 * return null. Setters may run in any order and a later call replaces the earlier one. Only the
 * camera-parameter setter does more than store its argument.
 */
package com.lanreno.component;

import com.lanreno.component.sdk.autofinder.AutoFinderApi;
import com.lanreno.component.sdk.autofinder.EmptyAutoFinderApi;
import com.lanreno.component.sdk.calibration.CalibrateApi;
import com.lanreno.component.sdk.calibration.EmptyCalibrateApi;
import com.lanreno.component.sdk.camera.CameraSourceApi;
import com.lanreno.component.sdk.camera.EmptyCameraSourceApi;
import com.lanreno.component.sdk.chat.ChatApi;
import com.lanreno.component.sdk.chat.EmptyChatApiImpl;
import com.lanreno.component.sdk.cloud.CloudApi;
import com.lanreno.component.sdk.cloud.EmptyCloudApi;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.component.sdk.device.EmptyCameraDeviceApi;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.component.sdk.digilab.EmptyDigiLabApi;
import com.lanreno.component.sdk.experiment.EmptyExperimentApiImpl;
import com.lanreno.component.sdk.experiment.ExperimentApi;
import com.lanreno.component.sdk.file.EmptyFileTransferApi;
import com.lanreno.component.sdk.file.FileTransferApi;
import com.lanreno.component.sdk.parameter.CameraParameterApi;
import com.lanreno.component.sdk.parameter.EmptyCameraParameterApi;
import com.lanreno.component.sdk.qrcode.EmptyQRCodeScanApi;
import com.lanreno.component.sdk.qrcode.QRCodeScanApi;
import com.lanreno.component.sdk.report.EmptyMedicalReportApi;
import com.lanreno.component.sdk.report.MedicalReportApi;
import com.lanreno.component.sdk.serial.EmptySerialPortApi;
import com.lanreno.component.sdk.serial.SerialPortApi;
import com.lanreno.component.sdk.storage.EmptyStorageLowApi;
import com.lanreno.component.sdk.storage.StorageLowApi;
import com.lanreno.component.sdk.teaching.EmptyTeachingApiImpl;
import com.lanreno.component.sdk.teaching.TeachingApi;
import com.lanreno.component.sdk.yuv.EmptyYUVApi;
import com.lanreno.component.sdk.yuv.YUVApi;

public class ComponentManager {
  /**
   * Volatile so that a thread seeing a non-null reference in the unlocked check also sees a fully
   * constructed manager.
   */
  private static volatile ComponentManager mInstance = null;
  private DigiLabApi digiLabApi = null;
  private CameraDeviceApi cameraDeviceApi = null;
  private MedicalReportApi medicalReportApi = null;
  private SerialPortApi serialPortApi = null;
  private YUVApi yuvApi = null;
  private FileTransferApi fileTransferApi = null;
  private CameraParameterApi cameraParameterApi = null;
  private CalibrateApi calibrateApi = null;
  private CameraSourceApi cameraSourceApi = null;
  private QRCodeScanApi qrCodeScanApi = null;
  private AutoFinderApi autoFinderApi = null;
  private StorageLowApi storageApi = null;
  private CloudApi cloudApi = null;
  private ExperimentApi experimentApi = null;
  private TeachingApi teachingApi = null;
  private ChatApi chatApi = null;

  /**
   * Double-checked locking: the outer null test skips the class lock once the instance exists, so
   * only the earliest callers contend for it.
   */
  public static ComponentManager getInstance() {
    if (mInstance == null) {
      synchronized (ComponentManager.class) {
        // Checked again under the lock because another thread may have created the instance while
        // this one waited. Without it, two managers could be built and implementations set on one
        // would be lost.
        if (mInstance == null) {
          mInstance = new ComponentManager();
        }
      }
    }
    return mInstance;
  }


  /* ============================================ Getters and setters of components ============================================ */

  public DigiLabApi getDigiLabApi() {
    // While nothing is installed, a new EmptyDigiLabApi is built on every call, so two calls
    // return different objects. A caller that keeps the fallback goes on using it even after a
    // real implementation is set later.
    return null == digiLabApi ? new EmptyDigiLabApi() : digiLabApi;
  }

  /**
   * Passing null uninstalls the module, so later getDigiLabApi calls fall back to the empty
   * implementation again.
   */
  public void setDigiLabApi(DigiLabApi impl) {
    digiLabApi = impl;
  }

  public CameraDeviceApi getCameraDeviceApi(){
    return null == cameraDeviceApi ? new EmptyCameraDeviceApi() : cameraDeviceApi;
  }

  public void setCameraDeviceApi(CameraDeviceApi impl){
    cameraDeviceApi = impl;
  }

  public MedicalReportApi getMedicalReportApi() {
    return null == medicalReportApi ? new EmptyMedicalReportApi() : medicalReportApi;
  }

  public void setMedicalReportApi(MedicalReportApi impl) {
    medicalReportApi = impl;
  }

  public SerialPortApi getSerialPortApi() {
    return null == serialPortApi ? new EmptySerialPortApi() : serialPortApi;
  }

  public void setSerialPortApi(SerialPortApi impl) {
    serialPortApi = impl;
  }

  public YUVApi getYuvApi() {
    return yuvApi == null ? new EmptyYUVApi() : yuvApi;
  }

  public void setYuvApi(YUVApi impl) {
    yuvApi = impl;
  }

  public FileTransferApi getFileTransferApi() {
    return fileTransferApi == null ? new EmptyFileTransferApi() : fileTransferApi;
  }

  public void setFileTransferApi(FileTransferApi impl) {
    fileTransferApi = impl;
  }

  public CameraParameterApi getCameraParameterApi() {
    return cameraParameterApi == null ? new EmptyCameraParameterApi() : cameraParameterApi;
  }

  /**
   * Stores the implementation and then sets its red, green and blue gains to 1.0, so each newly
   * installed parameter API starts from unit gains whatever state it had before.
   */
  public void setCameraParameterApi(CameraParameterApi impl) {
    cameraParameterApi = impl;
    // The gains are set through the stored field, so a null argument throws NullPointerException
    // here with the field already null, whereas the other setters simply accept null.
    cameraParameterApi.setRedGain(1.0f);
    cameraParameterApi.setGreenGain(1.0f);
    cameraParameterApi.setBlueGain(1.0f);
  }

  public CalibrateApi getCalibrateApi() {
    return calibrateApi == null ? new EmptyCalibrateApi() : calibrateApi;
  }

  public void setCalibrateApi(CalibrateApi calibrateApi) {
    this.calibrateApi = calibrateApi;
  }

  public CameraSourceApi getCameraSourceApi() {
    return cameraSourceApi == null ? new EmptyCameraSourceApi() : cameraSourceApi;
  }

  public void setCameraSourceApi(CameraSourceApi cameraSourceApi) {
    this.cameraSourceApi = cameraSourceApi;
  }

  public QRCodeScanApi getQrCodeScanApi() {
    return qrCodeScanApi == null ? new EmptyQRCodeScanApi() : qrCodeScanApi;
  }

  public void setQrCodeScanApi(QRCodeScanApi qrCodeScanApi) {
    this.qrCodeScanApi = qrCodeScanApi;
  }

  public AutoFinderApi getAutoFinderApi() {
    return autoFinderApi == null ? new EmptyAutoFinderApi() : autoFinderApi;
  }

  public void setAutoFinderApi(AutoFinderApi autoFinderApi) {
    this.autoFinderApi = autoFinderApi;
  }

  public StorageLowApi getStorageApi() {
    return storageApi == null ? new EmptyStorageLowApi() : storageApi;
  }

  public void setStorageApi(StorageLowApi storageApi) {
    this.storageApi = storageApi;
  }

  public CloudApi getCloudApi() {
    return cloudApi == null ? new EmptyCloudApi() : cloudApi;
  }

  public void setCloudApi(CloudApi cloudApi) {
    this.cloudApi = cloudApi;
  }

  public ExperimentApi getExperimentApi() {
    // As with every fallback here, a new EmptyExperimentApiImpl is returned per call, so an
    // instanceof test against that class tells a caller that no experiment module is installed.
    return experimentApi == null ? new EmptyExperimentApiImpl() : experimentApi;
  }

  public void setExperimentApi(ExperimentApi experimentApi) {
    this.experimentApi = experimentApi;
  }

  public TeachingApi getTeachingApi() {
    return teachingApi == null ? new EmptyTeachingApiImpl() : teachingApi;
  }

  public void setTeachingApi(TeachingApi teachingApi) {
    this.teachingApi = teachingApi;
  }

  public ChatApi getChatApi() {
    // Returns the installed ChatApi, or a new EmptyChatApiImpl until setChatApi receives a
    // non-null value.
    return chatApi == null ? new EmptyChatApiImpl() : chatApi;
  }

  public void setChatApi(ChatApi chatApi) {
    // Replacement only reassigns the field, so callers still holding the previous ChatApi keep
    // using it.
    this.chatApi = chatApi;
  }
}
