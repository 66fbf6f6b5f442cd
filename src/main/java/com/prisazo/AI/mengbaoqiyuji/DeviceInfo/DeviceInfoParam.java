/*
 * Carries what the device check gathers: the system version, core counts, and the chosen camera's
 * id, facing, sensor rotation, output format and size, mirroring, and the rotation derived from
 * them. It is a plain mutable holder; each field is set and read through its own accessor with no
 * checks.
 */
package com.prisazo.AI.mengbaoqiyuji.DeviceInfo;

/**
 * What the device check learns of the system, the processor and the camera to use.
 */
public class DeviceInfoParam {
    private String deviceModel;
    private String platform;
    private int sysVersion;
    private int cpuCoreNum;
    /**
     * Stays 0 where the platform reports no GPU core count.
     */
    private int gpuCoreNum;
    private boolean vulkan;
    /**
     * When this is 0, every camera field below keeps its default.
     */
    private int cameraNum;
    private String cameraID;
    /**
     * A CameraCharacteristics LENS_FACING value.
     */
    private int cameraFacing;
    /**
     * Sensor orientation in degrees: 0, 90, 180 or 270.
     */
    private int sensorRotation;
    /**
     * Starts at -1 so a device with no supported format is told apart from one that set a format;
     * in that case width and height stay 0.
     */
    private int imgFormat = -1;
    private int imgWidth;
    private int imgHeight;
    /**
     * True for a front-facing camera, whose image is mirrored.
     */
    private boolean mirrorFlag;
    /**
     * Degrees in 0..359 that turn the image upright, derived from the sensor rotation and the
     * display rotation.
     */
    private int rotation;

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public int getSysVersion() {
        return sysVersion;
    }

    public void setSysVersion(int sysVersion) {
        this.sysVersion = sysVersion;
    }

    public int getCpuCoreNum() {
        return cpuCoreNum;
    }

    public void setCpuCoreNum(int cpuCoreNum) {
        this.cpuCoreNum = cpuCoreNum;
    }

    public int getGpuCoreNum() {
        return gpuCoreNum;
    }

    public void setGpuCoreNum(int gpuCoreNum) {
        this.gpuCoreNum = gpuCoreNum;
    }

    public boolean isVulkan() {
        return vulkan;
    }

    public void setVulkan(boolean vulkan) {
        this.vulkan = vulkan;
    }

    public int getCameraNum() {
        return cameraNum;
    }

    public void setCameraNum(int cameraNum) {
        this.cameraNum = cameraNum;
    }

    public String getCameraID() {
        return cameraID;
    }

    public void setCameraID(String cameraID) {
        this.cameraID = cameraID;
    }

    public int getCameraFacing() {
        return cameraFacing;
    }

    public void setCameraFacing(int cameraFacing) {
        this.cameraFacing = cameraFacing;
    }

    public int getSensorRotation() {
        return sensorRotation;
    }

    public void setSensorRotation(int sensorRotation) {
        this.sensorRotation = sensorRotation;
    }

    public int getImgFormat() {
        return imgFormat;
    }

    public void setImgFormat(int imgFormat) {
        this.imgFormat = imgFormat;
    }

    public int getImgWidth() {
        return imgWidth;
    }

    public void setImgWidth(int imgWidth) {
        this.imgWidth = imgWidth;
    }

    public int getImgHeight() {
        return imgHeight;
    }

    public void setImgHeight(int imgHeight) {
        this.imgHeight = imgHeight;
    }

    public boolean isMirrorFlag() {
        return mirrorFlag;
    }

    public void setMirrorFlag(boolean mirrorFlag) {
        this.mirrorFlag = mirrorFlag;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
