// Stand-in for the Markdown plugin's language.
package org.intellij.plugins.markdown.lang;

import com.intellij.lang.Language;

public final class MarkdownLanguage extends Language {
  public static final MarkdownLanguage INSTANCE = new MarkdownLanguage();

  private MarkdownLanguage() {
    super("Markdown");
  }
}
