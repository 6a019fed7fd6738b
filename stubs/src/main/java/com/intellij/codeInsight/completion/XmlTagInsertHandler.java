// Stand-in for the host platform's insert handler of XML tag names: the tag completed gets its closing tag after the caret.
package com.intellij.codeInsight.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import org.jetbrains.annotations.NotNull;

public final class XmlTagInsertHandler implements InsertHandler<LookupElement> {
  public static final XmlTagInsertHandler INSTANCE = new XmlTagInsertHandler();

  @Override
  public void handleInsert(@NotNull InsertionContext context, @NotNull LookupElement item) {
    // Only adds the closing tag, unlike the platform's handler, which also fills in required
    // attributes.
    context.getDocument().insertString(context.getTailOffset(), "></" + item.getLookupString() + ">");
  }
}
