package com.intellij.clouds.docker.gateway.utils;

/**
 * The helper images the deployment runs its own containers of.
 */
public enum HelperImage {
  GitClone("jetbrains/devcontainers-git-clone:1"),
  GitCloneLegacy("jetbrains/devcontainers-git-clone-legacy:1"),
  ExecuteCommandOnVolume("jetbrains/devcontainers-volume-command:1");

  /**
   * The tag is the image reference helper containers run from; the ":1" suffix is part of it.
   */
  private final String tag;

  HelperImage(String tag) {
    this.tag = tag;
  }

  public String getTag() {
    return tag;
  }
}
