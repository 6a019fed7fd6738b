// Stand-in for the web plugins' JSON helpers over gson trees.
package com.intellij.webcore.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import org.jetbrains.annotations.Nullable;

public final class JsonUtil {
  private JsonUtil() {}

  public static @Nullable String getString(@Nullable JsonElement element) {
    return element instanceof JsonPrimitive primitive && primitive.isString() ? primitive.getAsString() : null;
  }

  public static @Nullable String getChildAsString(JsonObject object, String name) {
    return getString(object.get(name));
  }

  public static @Nullable JsonObject getChildAsObject(JsonObject object, String name) {
    return object.get(name) instanceof JsonObject child ? child : null;
  }
}
