/*
 * Static lookup tables keyed by string ids, filled in static initializer blocks when the class
 * loads. Two tables map category ids and channel ids to display names. The other three map a
 * shared set of five ids to a label color, a tab text color and a label icon resource. A key that
 * is not present returns null.
 */
package cc.garsatec.www.common;

import cc.garsatec.www.R;

import java.util.HashMap;

/**
 * 常量的封装类
 */
public final class Commons {

  /**
   * Private constructor, so the class only exposes its static tables and is never instantiated.
   */
  private Commons() {

  }

  /**
   * Category names for ids "1" through "8".
   */
  public static final HashMap<String, String> CATEGORY_ID_MAP = new HashMap<>();
  static {
    CATEGORY_ID_MAP.put("1", "塔塔报");
    CATEGORY_ID_MAP.put("2", "创意");
    CATEGORY_ID_MAP.put("3", "生活");
    CATEGORY_ID_MAP.put("4", "设计");
    CATEGORY_ID_MAP.put("5", "推荐");
    CATEGORY_ID_MAP.put("6", "视频");
    CATEGORY_ID_MAP.put("7", "段子");
    CATEGORY_ID_MAP.put("8", "漫画");
  }

  /**
   * Channel ids "1" through "37", with no "26". Some names repeat: "16" and "28" both map to 家居,
   * and "10" and "32" both map to 美食. A name therefore does not identify a single id.
   */
  public static final HashMap<String, String> CHANNEL_ID_MAP = new HashMap<>();
  static {
    CHANNEL_ID_MAP.put("1", "创意");
    CHANNEL_ID_MAP.put("2", "摄影");
    CHANNEL_ID_MAP.put("3", "趣味");
    CHANNEL_ID_MAP.put("4", "手工");
    CHANNEL_ID_MAP.put("5", "艺术");
    CHANNEL_ID_MAP.put("6", "插画");
    CHANNEL_ID_MAP.put("7", "生活");
    CHANNEL_ID_MAP.put("8", "盘点");
    CHANNEL_ID_MAP.put("9", "旅行");
    CHANNEL_ID_MAP.put("10", "美食");
    CHANNEL_ID_MAP.put("11", "异国");
    CHANNEL_ID_MAP.put("12", "萌物");
    CHANNEL_ID_MAP.put("13", "设计");
    CHANNEL_ID_MAP.put("14", "建筑");
    CHANNEL_ID_MAP.put("15", "汽车");
    CHANNEL_ID_MAP.put("16", "家居");
    CHANNEL_ID_MAP.put("17", "科技");
    CHANNEL_ID_MAP.put("18", "时尚");
    CHANNEL_ID_MAP.put("19", "塔塔报");
    CHANNEL_ID_MAP.put("20", "推荐");
    CHANNEL_ID_MAP.put("21", "电子");
    CHANNEL_ID_MAP.put("22", "文具");
    CHANNEL_ID_MAP.put("23", "日用");
    CHANNEL_ID_MAP.put("24", "母婴");
    CHANNEL_ID_MAP.put("25", "鞋包");
    CHANNEL_ID_MAP.put("27", "厨房");
    CHANNEL_ID_MAP.put("28", "家居");
    CHANNEL_ID_MAP.put("29", "女装");
    CHANNEL_ID_MAP.put("30", "男装");
    CHANNEL_ID_MAP.put("31", "配饰");
    CHANNEL_ID_MAP.put("32", "美食");
    CHANNEL_ID_MAP.put("33", "视频");
    CHANNEL_ID_MAP.put("34", "乐活段子");
    CHANNEL_ID_MAP.put("35", "百味人生");
    CHANNEL_ID_MAP.put("36", "无主情话");
    CHANNEL_ID_MAP.put("37", "漫画");
  }

  /**
   * Holds only keys "1", "2", "3", "4" and "6". Looking up any other id returns null, and unboxing
   * that null into an int throws NullPointerException.
   */
  public static final HashMap<String, Integer> LABEL_COLOR_MAP = new HashMap<>();
  static {
    LABEL_COLOR_MAP.put("1", R.color.orange);
    LABEL_COLOR_MAP.put("2", R.color.yellow);
    LABEL_COLOR_MAP.put("3", R.color.red);
    LABEL_COLOR_MAP.put("4", R.color.green);
    LABEL_COLOR_MAP.put("6", R.color.sapphire_blue);
  }

  /**
   * Uses the same five keys as LABEL_COLOR_MAP, so both lookups succeed or fail for the same id.
   */
  public static final HashMap<String, Integer> VIEWPAGER_TAB_TEXT_COLOR_MAP = new HashMap<>();
  static {
    VIEWPAGER_TAB_TEXT_COLOR_MAP.put("1", R.color.view_pager_tab_title_orange);
    VIEWPAGER_TAB_TEXT_COLOR_MAP.put("2", R.color.view_pager_tab_title_yellow);
    VIEWPAGER_TAB_TEXT_COLOR_MAP.put("3", R.color.view_pager_tab_title_red);
    VIEWPAGER_TAB_TEXT_COLOR_MAP.put("4", R.color.view_pager_tab_title_green);
    VIEWPAGER_TAB_TEXT_COLOR_MAP.put("6", R.color.view_pager_tab_title_sapphire_blue);
  }

  /**
   * Again uses the same five keys, so an id that has a color also has an icon.
   */
  public static final HashMap<String, Integer> LABEL_ICON_MAP = new HashMap<>();
  static {
    LABEL_ICON_MAP.put("1", R.mipmap.label_tatabao);
    LABEL_ICON_MAP.put("2", R.mipmap.label_chuangyi);
    LABEL_ICON_MAP.put("3", R.mipmap.label_shenghuo);
    LABEL_ICON_MAP.put("4", R.mipmap.label_sheji);
    LABEL_ICON_MAP.put("6", R.mipmap.label_shipin);
  }
}
