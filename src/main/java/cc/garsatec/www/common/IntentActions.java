package cc.garsatec.www.common;

/**
 * Intent 的 Action
 */
public class IntentActions {

  /**
   * 登录状态发生改变
   */
  public static final String ACTION_LOGIN_STATE_CHANGED = "cc.garsatec.ACTION_LOGIN_STATE_CHANGED";
}
