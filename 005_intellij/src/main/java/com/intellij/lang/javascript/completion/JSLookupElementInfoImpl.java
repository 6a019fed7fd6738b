/*
 * Holds the parts that a completion item is built from and builds the item when asked.
 * toLookupElement keys a builder on the element when there is one, and on the name alone
 * otherwise. It then gives that builder to a new JSLookupElementRenderer, which sets itself as the
 * builder's renderer.
 */
package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.javascript.psi.resolve.BaseJSSymbolProcessor;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/** A completion item's element and name, its priority, and where completion runs. */
public class JSLookupElementInfoImpl implements JSLookupElementInfo {
  /**
   * May be null, and the item then rests on myName alone.
   */
  protected final PsiElement myElement;
  protected final String myName;
  protected final JSLookupPriority myPriority;
  protected final JSLookupContext myLookupContext;

  public JSLookupElementInfoImpl(@Nullable PsiElement element, @NotNull String name, @NotNull JSLookupPriority priority,
                                 @NotNull BaseJSSymbolProcessor.MatchType matchType, @NotNull JSLookupContext lookupContext) {
    myElement = element;
    myName = name;
    myPriority = priority;
    myLookupContext = lookupContext;
  }

  @Override public @Nullable PsiElement getElement() { return myElement; }
  @Override public @NotNull String getName() { return myName; }
  @Override public @NotNull JSLookupPriority getPriority() { return myPriority; }

  @Override
  public LookupElement toLookupElement() {
    // With no element, the item has no PSI object behind it. In both cases, the name is its lookup
    // string.
    LookupElementBuilder builder = myElement == null ? LookupElementBuilder.create(myName) : LookupElementBuilder.create(myElement, myName);
    // The renderer shows the name and no icon, since none is set here.
    return new JSLookupElementRenderer(myName, myPriority, false, myLookupContext).applyToBuilder(builder);
  }
}
