package com.cyveto.yjs;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
