// Stand-in for the host platform's tool window: a side panel of a project by id, shown or hidden, holding contents.
package com.intellij.openapi.wm;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.ActionCallback;
import com.intellij.ui.content.ContentManager;
import java.awt.Rectangle;
import java.util.List;
import java.util.function.Supplier;
import javax.swing.Icon;
import javax.swing.JComponent;

public interface ToolWindow {
  String getId();
  Project getProject();
  /** Disposed with the window. */
  Disposable getDisposable();
  boolean isDisposed();
  JComponent getComponent();
  ContentManager getContentManager();
  ContentManager getContentManagerIfCreated();
  boolean canCloseContents();

  ToolWindowAnchor getAnchor();
  void setAnchor(ToolWindowAnchor anchor, Runnable runnable);
  boolean isSplitMode();
  void setSplitMode(boolean split, Runnable runnable);
  ToolWindowType getType();
  void setType(ToolWindowType type, Runnable runnable);
  void setDefaultState(ToolWindowAnchor anchor, ToolWindowType type, Rectangle floatingBounds);
  ToolWindowContentUiType getContentUiType();
  void setContentUiType(ToolWindowContentUiType type, Runnable runnable);
  void setDefaultContentUiType(ToolWindowContentUiType type);
  boolean isAutoHide();
  void setAutoHide(boolean value);
  void setToHideOnEmptyContent(boolean hideOnEmpty);
  ActionCallback getReady(Object requestor);

  boolean isVisible();
  boolean isActive();
  boolean isAvailable();
  void setAvailable(boolean value);
  void setAvailable(boolean value, Runnable runnable);
  default void show() { show(null); }
  void show(Runnable runnable);
  default void hide() { hide(null); }
  void hide(Runnable runnable);
  /** Shows the window and gives it the focus, then runs [runnable]. */
  default void activate(Runnable runnable) { activate(runnable, true, true); }
  void activate(Runnable runnable, boolean autoFocusContents, boolean forced);
  void remove();

  Icon getIcon();
  void setIcon(Icon icon);
  String getTitle();
  void setTitle(String title);
  String getStripeTitle();
  void setStripeTitle(String title);
  Supplier<String> getStripeTitleProvider();
  void setStripeTitleProvider(Supplier<String> title);
  /** A window with no short title of its own ignores it. */
  default void setStripeShortTitleProvider(Supplier<String> title) {}
  boolean isShowStripeButton();
  void setShowStripeButton(boolean value);

  void setTitleActions(List<AnAction> actions);
  void setAdditionalGearActions(ActionGroup additionalGearActions);
  void setTabActions(AnAction... actions);
  void setTabDoubleClickActions(List<AnAction> actions);
}
