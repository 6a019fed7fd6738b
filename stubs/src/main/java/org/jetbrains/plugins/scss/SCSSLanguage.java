// Stand-in for the stylesheet plugin's SCSS language.
package org.jetbrains.plugins.scss;

import com.intellij.lang.Language;

public class SCSSLanguage extends Language {
  public static final SCSSLanguage INSTANCE = new SCSSLanguage();

  private SCSSLanguage() {
    super("SCSS");
  }
}
