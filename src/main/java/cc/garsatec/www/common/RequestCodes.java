/*
 * Request codes for activity results, offset from a shared base of 0x100.
 */
package cc.garsatec.www.common;

/**
 * 请求码
 */
public class RequestCodes {

  /**
   * With this base, CAMERA through EDIT_DEVICE take the values 0x101 to 0x104.
   */
  private static final int BASE_CODE = 0x100;
  public static final int CAMERA = BASE_CODE + 0x1;
  public static final int GALLERY = BASE_CODE + 0x2;
  public static final int SDCARD = BASE_CODE + 0x3;
  public static final int EDIT_DEVICE = BASE_CODE + 0x4;
}
