/*
 * Holds the version list of a package read from registry metadata JSON, as an immutable list that
 * is empty when none are given.
 */
package com.intellij.javascript.nodejs.npm;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The versions a registry offers of a package, as `npm info --json` lists them.
 */
public final class AvailablePackageVersions {
  private final List<String> myVersions;

  private AvailablePackageVersions(@NotNull List<String> versions) {
    // An unmodifiable copy, so later changes to the passed list don't show through getVersions.
    myVersions = List.copyOf(versions);
  }

  public static @NotNull AvailablePackageVersions createEmpty() {
    return new AvailablePackageVersions(List.of());
  }

  public static @NotNull AvailablePackageVersions parseFromPackageMetadata(@NotNull JsonObject metadata) {
    List<String> versions = new ArrayList<>();
    JsonElement element = metadata.get("versions");
    // An array keeps only its primitive entries, so ["1.0.0", {}, "2.0.0"] gives 1.0.0 and 2.0.0;
    // a lone primitive is the one version, and a missing or other field gives no versions.
    if (element instanceof JsonArray array) {
      for (JsonElement version : array) if (version.isJsonPrimitive()) versions.add(version.getAsString());
    }
    else if (element != null && element.isJsonPrimitive()) {
      versions.add(element.getAsString());
    }
    return new AvailablePackageVersions(versions);
  }

  public @NotNull List<String> getVersions() {
    return myVersions;
  }
}
