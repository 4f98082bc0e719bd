package com.rentato.qianbaocashloan;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
}
