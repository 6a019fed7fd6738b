// Stand-in for the host platform's intention action that says how its menu item looks.
package com.intellij.codeInsight.intention;

public interface CustomizableIntentionAction extends IntentionAction {
  boolean isShowIcon();
  boolean isSelectable();
  boolean isShowSubmenu();
  String getTooltipText();
}
