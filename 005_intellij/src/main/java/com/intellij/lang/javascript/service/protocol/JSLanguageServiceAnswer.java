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
    // Throws when the text isn't JSON, or is JSON but not an object (an array, say).
    this(JsonParser.parseString(text.toString()).getAsJsonObject());
  }

  public JSLanguageServiceAnswer(@NotNull JsonObject element) {
    myElement = element;
  }

  public @NotNull JsonObject getElement() {
    return myElement;
  }

  /** The text of a top-level property; null when it is absent or not a primitive. */
  public @Nullable String getProperty(@NotNull String name) {
    JsonElement value = myElement.get(name);
    // A number or boolean comes back as its text, so 5 gives "5".
    return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
  }

  /** "response" or "event". */
  public @Nullable String getType() {
    return getProperty("type");
  }

  public @Nullable Integer getSeq() {
    JsonElement seq = myElement.get("seq");
    // A string seq such as "3" parses to 3; a non-numeric string throws.
    return seq == null || !seq.isJsonPrimitive() ? null : seq.getAsInt();
  }

  public @Nullable String getError() {
    JsonElement error = myElement.get("error");
    // A JSON null counts as no error; an object or array error comes back as its JSON text.
    return error == null || error.isJsonNull() ? null : error.isJsonPrimitive() ? error.getAsString() : error.toString();
  }

  /** An answer that carries nothing but its sequence number. */
  public boolean isEmpty() {
    // {} and {"seq": 4} are empty; any other property, "error" included, makes the answer
    // non-empty.
    return myElement.size() == 0 || myElement.size() == 1 && myElement.has("seq");
  }

  public void logIfError() {
    String error = getError();
    // Logs only; the answer itself isn't changed and nothing is thrown.
    if (error != null) JSLanguageServiceQueue.Holder.LOGGER.warn("Language service answered with an error: " + error);
  }
}
