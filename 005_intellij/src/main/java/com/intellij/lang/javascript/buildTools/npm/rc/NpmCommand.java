package com.intellij.lang.javascript.buildTools.npm.rc;

import org.jetbrains.annotations.NotNull;

/**
 * A command of a package manager, with its option for npm and for Yarn.
 */
public enum NpmCommand {
  INSTALL("install", "install"),
  /**
   * Yarn's command for this is upgrade, so this is the only entry whose two options differ.
   */
  UPDATE("update", "upgrade"),
  RUN_SCRIPT("run", "run"),
  TEST("test", "test"),
  PUBLISH("publish", "publish"),
  SEARCH("search", "search"),
  CONFIG("config", "config"),
  INFO("info", "info"),
  NPM("npm", "npm");

  private final String myNpmOption;
  private final String myYarnOption;

  NpmCommand(@NotNull String npmOption, @NotNull String yarnOption) {
    myNpmOption = npmOption;
    myYarnOption = yarnOption;
  }

  /**
   * Callers pick the package manager; the same constant serves both.
   */
  public @NotNull String getCliOption(boolean yarn) {
    return yarn ? myYarnOption : myNpmOption;
  }
}
