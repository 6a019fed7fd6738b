// Stand-in for the stylesheet plugin's SCSS language: a dialect of CSS.
package org.jetbrains.plugins.scss;

import com.intellij.lang.Language;

public class SCSSLanguage extends Language {
  public static final SCSSLanguage INSTANCE = new SCSSLanguage();

  private SCSSLanguage() {
    super(com.intellij.lang.css.CSSLanguage.INSTANCE, "SCSS");
  }
}
