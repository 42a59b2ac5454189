/*
 * Request object describing the current device: manufacturer, model, a fixed platform label, OS
 * release, a device key from SystemUtils and the push client id from PushManager. The field
 * initializers run on every construction, so each getInstance call builds a new object with
 * freshly read values. toString leaves out CID.
 */
package cc.dorrario.net.module.request;

import android.os.Build;

import cc.dorrario.base.AppContext;
import cc.dorrario.utils.SystemUtils;

import com.igexin.sdk.PushManager;

public class Device {

  private String deviceType = Build.MANUFACTURER;
  private String name = Build.MODEL;
  private String platform = "android";
  private String OS = Build.VERSION.RELEASE;
  private String UUID = SystemUtils.getDeviceKey(AppContext.getInstance());
  private String CID = PushManager.getInstance().getClientid(AppContext.getInstance());


  /**
   * Returns a new Device on every call, not a shared one; synchronized only serializes
   * construction.
   */
  public synchronized static Device getInstance() {
    return new Device();
  }

  private Device() {
  }

  public String getOS() {
    return OS;
  }

  public void setOS(String OS) {
    this.OS = OS;
  }

  public String getPlatform() {
    return platform;
  }

  public void setPlatform(String platform) {
    this.platform = platform;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getDeviceType() {
    return deviceType;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public String getUUID() {
    return UUID;
  }


  public String getCID() {
    return CID;
  }

  public void setCID(String CID) {
    this.CID = CID;
  }

  @Override public String toString() {
    return "Device{" +
        "OS='" + OS + '\'' +
        ", platform='" + platform + '\'' +
        ", name='" + name + '\'' +
        ", deviceType='" + deviceType + '\'' +
        ", UUID='" + UUID + '\'' +
        '}';
  }
}
