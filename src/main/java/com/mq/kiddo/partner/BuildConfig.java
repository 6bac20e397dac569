package com.mq.kiddo.partner;

/**
 * 当前模块数据预定义类
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.mq.kiddo.partner";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "addol";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "1.3.2";
  public static final boolean API_DEBUG_ENT = false;
  public static final boolean LOG_DEBUG = false;
}
