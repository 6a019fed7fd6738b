// Stand-in for the host platform's language: a language the IDE knows by id; each instance is registered on creation.
package com.intellij.lang;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Language {
  private static final Map<String, Language> registered = new ConcurrentHashMap<>();
  /** The language every language is a kind of: the one asked about what applies to all. */
  public static final Language ANY = new Language("") {};

  private final String myID;
  private final Language myBaseLanguage;

  protected Language(String id) {
    this(null, id);
  }

  /** A dialect of [baseLanguage]. */
  protected Language(Language baseLanguage, String id) {
    myID = id;
    myBaseLanguage = baseLanguage;
    // A repeated id replaces the earlier language here; the platform throws instead.
    registered.put(id, this);
  }

  public Language getBaseLanguage() {
    return myBaseLanguage;
  }

  public String getDisplayName() {
    return myID;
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
