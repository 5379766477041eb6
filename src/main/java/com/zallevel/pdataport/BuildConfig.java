package com.zallevel.pdataport;

public final class BuildConfig {
  public final static boolean DEBUG = Boolean.parseBoolean("true");
}
