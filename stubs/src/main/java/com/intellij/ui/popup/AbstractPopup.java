// Stand-in for the host platform's popup: its content in a panel of the popup's own, shown in a window of its own,
// with its caption, size, listeners and the runnable run when it closes.
package com.intellij.ui.popup;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;
import com.intellij.openapi.ui.popup.PopupShowOptionsBuilder;
import com.intellij.openapi.ui.popup.StackingPopupDispatcher;
import com.intellij.ui.CaptionPanel;
import com.intellij.ui.TitlePanel;
import com.intellij.ui.awt.AnchoredPoint;
import com.intellij.ui.awt.RelativePoint;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JWindow;
import org.jetbrains.annotations.NotNull;

/**
 * Shows its content in a plain JWindow at the given point, or in no window at all on a headless
 * machine, where it still counts as shown. Several members do less than the platform's popup:
 * getProject always gives null, setAdText and setShowHints do nothing, isModalContext,
 * isNativePopup and isPersistent are fixed at false, pack ignores its two flags, showUnderneathOf
 * ignores useAlignment and getCurrentWindow ignores its project. cancel closes the window, tells
 * the listeners and runs the final runnable but does not dispose the popup, so it may be shown
 * again, whereas the platform's cancel also disposes it.
 */
public class AbstractPopup implements com.intellij.openapi.ui.popup.JBPopup, Disposable {
  /** The panel a popup's content sits in. */
  public static class MyContentPanel extends JPanel {
    public MyContentPanel() { super(new BorderLayout()); }
  }

  private final MyContentPanel content = new MyContentPanel();
  private final List<JBPopupListener> listeners = new CopyOnWriteArrayList<>();
  private String caption;
  private boolean requestFocus = true;
  private boolean ok;
  private boolean shown;
  private boolean disposed;
  private Runnable finalRunnable;
  private Dimension minimumSize;
  private Dimension size;
  private JWindow window;

  public AbstractPopup() {}

  public AbstractPopup(JComponent component, String title) {
    content.add(component);
    caption = title;
  }

  @Override public JComponent getContent() { return content; }
  public JComponent getComponent() { return content; }
  /** The project of the focused window, if any. */
  public Project getProject() { return null; }
  public boolean isRequestFocus() { return requestFocus; }
  @Override public void setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; }
  public void setCaption(String title) { caption = title; }
  public void setAdText(String s, int alignment) {}
  public void setFinalRunnable(Runnable finalRunnable) { this.finalRunnable = finalRunnable; }
  public void setShowHints(boolean show) {}
  public void setMinimumSize(Dimension size) { minimumSize = size; }
  public void setOk(boolean ok) { this.ok = ok; }
  public boolean isModalContext() { return false; }
  public boolean isNativePopup() { return false; }
  public boolean isPersistent() { return false; }
  public boolean isFocused() { return window != null && window.isFocused(); }
  public boolean isVisible() { return shown && !disposed; }
  public boolean canShow() { return !shown && !disposed; }

  public void addListener(JBPopupListener listener) { listeners.add(listener); }
  public void removeListener(JBPopupListener listener) { listeners.remove(listener); }

  /** The caption panel: a title panel with the caption, if there is one. */
  public CaptionPanel getTitle() {
    if (caption == null) return new CaptionPanel();
    TitlePanel title = new TitlePanel(null, null);
    title.setText(caption);
    return title;
  }

  public Dimension getSize() { return window != null ? window.getSize() : size; }

  public void setSize(Dimension size) {
    this.size = size;
    if (window != null) window.setSize(size);
  }

  public void pack(boolean width, boolean height) {
    if (window != null) window.pack();
  }

  public void moveToFitScreen() {
    if (window == null) return;
    java.awt.Rectangle screen = window.getGraphicsConfiguration().getBounds();
    window.setLocation(Math.max(screen.x, Math.min(window.getX(), screen.x + screen.width - window.getWidth())),
                       Math.max(screen.y, Math.min(window.getY(), screen.y + screen.height - window.getHeight())));
  }

  /** The popup goes on the stack of popups shown. */
  public void beforeShow() { StackingPopupDispatcher.getInstance().onPopupShown(this); }

  public Point getBestPositionFor(DataContext dataContext) {
    return JBPopupFactory.getInstance().guessBestPopupLocation(dataContext).getScreenPoint();
  }

  @Override public void showInBestPositionFor(DataContext dataContext) { show(JBPopupFactory.getInstance().guessBestPopupLocation(dataContext)); }
  public void showInBestPositionFor(Editor editor) { showInCenterOf(editor.getContentComponent()); }
  public void showInCenterOf(Component component) { show(new RelativePoint(component, new Point(component.getWidth() / 2, component.getHeight() / 2))); }
  public void showUnderneathOf(Component component) { showUnderneathOf(component, true); }
  public void showUnderneathOf(Component component, boolean useAlignment) { show(new RelativePoint(component, new Point(0, component.getHeight()))); }
  public void showInScreenCoordinates(Component owner, Point point) { show(new RelativePoint(point)); }
  public void show(@NotNull Component owner) { showInCenterOf(owner); }

  public void showCenteredInCurrentWindow(Project project) {
    Window current = getCurrentWindow(project);
    if (current != null) showInCenterOf(current); else showInFocusCenter();
  }

  public void showInFocusCenter() {
    Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
    if (focused != null) showInCenterOf(focused); else show(new RelativePoint(new Point(0, 0)));
  }

  @Override public void show(@NotNull PopupShowOptionsBuilder options) { showImpl(options); }

  public void showImpl(PopupShowOptionsBuilder options) {
    AnchoredPoint point = options.getComponentPoint();
    if (point != null) show(point.toRelativePoint());
  }

  /** Shows the content in a window at [point] (no window on a headless machine). */
  @Override public void show(@NotNull RelativePoint point) {
    if (!canShow()) return;
    for (JBPopupListener listener : listeners) listener.beforeShown(new LightweightWindowEvent(this));
    beforeShow();
    shown = true;
    if (GraphicsEnvironment.isHeadless()) return;
    window = new JWindow();
    window.getContentPane().add(content);
    window.pack();
    if (size != null) window.setSize(size);
    if (minimumSize != null) window.setMinimumSize(minimumSize);
    window.setLocation(point.getScreenPoint());
    window.setVisible(true);
  }

  @Override public void cancel() { cancel(null); }

  /** Closes the window, tells the listeners, then runs the final runnable. */
  public void cancel(InputEvent e) {
    if (!shown) return;
    shown = false;
    if (window != null) window.dispose();
    window = null;
    StackingPopupDispatcher.getInstance().onPopupHidden(this);
    for (JBPopupListener listener : listeners) listener.onClosed(new LightweightWindowEvent(this, ok));
    if (finalRunnable != null) finalRunnable.run();
  }

  @Override public void dispose() {
    if (disposed) return;
    cancel(null);
    disposed = true;
  }

  @Override public boolean isDisposed() { return disposed; }

  /** The active window, if any. */
  public static Window getCurrentWindow(Project project) {
    return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
  }
}
