package com.prinovio.AsistenteVentas;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.prinovio.AsistenteVentas";
  public static final String BUILD_TYPE = "unsignedRelease";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 107;
  public static final String VERSION_NAME = "107";
}
