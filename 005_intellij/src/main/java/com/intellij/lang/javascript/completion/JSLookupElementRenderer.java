package com.intellij.lang.javascript.completion;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInsight.lookup.LookupElementRenderer;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

/** Shows a JavaScript completion item: its name, with the icon of what it names. */
public class JSLookupElementRenderer extends LookupElementRenderer<LookupElement> {
  private final String myName;
  /**
   * Null until applyToBuilderWithIcon sets it; the item then shows no icon.
   */
  private Icon myIcon;

  /** The priority, whether the item was typed and where completion runs don't change how the stand-in item looks. */
  public JSLookupElementRenderer(@NotNull String name, @NotNull JSLookupPriority priority, boolean isTyped, @NotNull JSLookupContext lookupContext) {
    myName = name;
  }

  @Override
  public void renderElement(@Nullable LookupElement element, @NotNull LookupElementPresentation presentation) {
    // The text is the name given here, whatever element is rendered.
    presentation.setItemText(myName);
    presentation.setIcon(myIcon);
  }

  public @NotNull LookupElementBuilder applyToBuilder(@NotNull LookupElementBuilder builder) {
    return builder.withRenderer(this);
  }

  public @NotNull LookupElementBuilder applyToBuilderWithIcon(@NotNull LookupElementBuilder builder, @NotNull Icon icon) {
    // The icon belongs to this renderer, so every item built with it shows the last icon set.
    myIcon = icon;
    return applyToBuilder(builder);
  }
}
