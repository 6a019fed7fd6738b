// Stand-in for the host platform's kinds of highlighting: a severity and the colour key it is shown with.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.TextAttributesKey;

/**
 * A final class here, where the platform declares HighlightInfoType as an interface; each kind
 * holds only a severity and a colour key.
 */
public final class HighlightInfoType {
  public static final HighlightInfoType ERROR = new HighlightInfoType(HighlightSeverity.ERROR, CodeInsightColors.ERRORS_ATTRIBUTES);
  public static final HighlightInfoType WARNING = new HighlightInfoType(HighlightSeverity.WARNING, CodeInsightColors.WARNINGS_ATTRIBUTES);
  public static final HighlightInfoType INFORMATION = new HighlightInfoType(HighlightSeverity.INFORMATION, CodeInsightColors.INFORMATION_ATTRIBUTES);
  public static final HighlightInfoType WRONG_REF = new HighlightInfoType(HighlightSeverity.ERROR, CodeInsightColors.WRONG_REFERENCES_ATTRIBUTES);
  public static final HighlightSeverity SYMBOL_TYPE_SEVERITY = HighlightSeverity.SYMBOL_TYPE_SEVERITY;

  private final HighlightSeverity severity;
  private final TextAttributesKey attributesKey;

  public HighlightInfoType(HighlightSeverity severity, TextAttributesKey attributesKey) {
    this.severity = severity;
    this.attributesKey = attributesKey;
  }

  public HighlightSeverity getSeverity() {
    return severity;
  }

  public TextAttributesKey getAttributesKey() {
    return attributesKey;
  }
}
