// Stand-in for the host platform's names of settings files.
package com.intellij.openapi.components;

public final class StoragePathMacros {
  private StoragePathMacros() {}

  /** The project's cache file, kept outside the project folder. */
  public static final String CACHE_FILE = "$CACHE_FILE$";

  /** The project's file of settings that are not shared. */
  public static final String WORKSPACE_FILE = "$WORKSPACE_FILE$";
}
