// Stand-in for the stylesheet plugin's Sass (indented syntax) language.
package org.jetbrains.plugins.sass;

import com.intellij.lang.Language;

public class SASSLanguage extends Language {
  public static final SASSLanguage INSTANCE = new SASSLanguage();

  private SASSLanguage() {
    super("SASS");
  }
}
