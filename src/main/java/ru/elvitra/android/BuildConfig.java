package ru.elvitra.android;

public final class BuildConfig {
  /** Whether to log debugging messages. */
  public static final boolean DEBUG = false;
}
