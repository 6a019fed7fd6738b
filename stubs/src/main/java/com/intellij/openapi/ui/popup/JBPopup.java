// Stand-in for the host platform's popup: a Swing component and whether it takes the focus when shown.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.util.Disposer;
import org.jetbrains.annotations.NotNull;
import com.intellij.ui.awt.AnchoredPoint;
import com.intellij.ui.awt.RelativePoint;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import javax.swing.JComponent;
import javax.swing.JWindow;

public interface JBPopup {
  JComponent getContent();

  void setRequestFocus(boolean requestFocus);

  /** Shows the popup where [dataContext]'s component is. */
  default void showInBestPositionFor(DataContext dataContext) {
    show(JBPopupFactory.getInstance().guessBestPopupLocation(dataContext));
  }

  /** Whether the popup, when it is disposable, has been disposed. */
  default boolean isDisposed() {
    return this instanceof Disposable && Disposer.isDisposed((Disposable)this);
  }

  /** Shows the content in a window at [point] (nothing to show on a headless machine). */
  default void show(@NotNull RelativePoint point) {
    if (GraphicsEnvironment.isHeadless()) return;
    JWindow window = new JWindow();
    window.getContentPane().add(getContent());
    window.pack();
    window.setLocation(point.getScreenPoint());
    window.setVisible(true);
  }

  /** Shows the content at the component point of [options]. */
  default void show(@NotNull PopupShowOptionsBuilder options) {
    AnchoredPoint point = options.getComponentPoint();
    if (point != null) show(point.toRelativePoint());
  }

  /** Closes the window the content is shown in, if any. */
  default void cancel() {
    if (getContent().getTopLevelAncestor() instanceof Window window) window.dispose();
  }
}
