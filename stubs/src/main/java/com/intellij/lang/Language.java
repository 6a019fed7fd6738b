// Stand-in for the host platform's language: a language the IDE knows by id; each instance is registered on creation.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> registered = new ConcurrentHashMap<>();
  private final String myID;

  protected Language(String id) {
    myID = id;
    registered.put(id, this);
  }

  public String getID() {
    return myID;
  }

  /** The file type of the language's files; a language registers none by itself. */
  public com.intellij.openapi.fileTypes.FileType getAssociatedFileType() {
    return null;
  }

  public static Language findLanguageByID(String id) {
    return id == null ? null : registered.get(id);
  }

  @Override
  public String toString() {
    return "Language: " + myID;
  }
}
