package com.intellij.lang.javascript.service.protocol;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.lang.javascript.service.JSLanguageServiceQueue;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** One JSON line the service printed in answer to a command: {"seq": n, ...}, with "error" when it failed. */
public class JSLanguageServiceAnswer {
  private final JsonObject myElement;

  public JSLanguageServiceAnswer(@NotNull CharSequence text) {
    this(JsonParser.parseString(text.toString()).getAsJsonObject());
  }

  public JSLanguageServiceAnswer(@NotNull JsonObject element) {
    myElement = element;
  }

  public @NotNull JsonObject getElement() {
    return myElement;
  }

  public @Nullable JsonElement getProperty(@NotNull String name) {
    return myElement.get(name);
  }

  public @Nullable Integer getSeq() {
    JsonElement seq = myElement.get("seq");
    return seq == null || !seq.isJsonPrimitive() ? null : seq.getAsInt();
  }

  public @Nullable String getError() {
    JsonElement error = myElement.get("error");
    return error == null || error.isJsonNull() ? null : error.isJsonPrimitive() ? error.getAsString() : error.toString();
  }

  /** An answer that carries nothing but its sequence number. */
  public boolean isEmpty() {
    return myElement.size() == 0 || myElement.size() == 1 && myElement.has("seq");
  }

  public void logIfError() {
    String error = getError();
    if (error != null) JSLanguageServiceQueue.Holder.LOGGER.warn("Language service answered with an error: " + error);
  }
}
