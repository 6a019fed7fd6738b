// Stand-in for the host platform's dialog: a Swing dialog around the center panel, with its OK and Cancel actions.
// Java, as the host's is, so that Kotlin callers may use both `title = ...` and `setTitle(...)`.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.*;
import java.awt.*;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Objects;

public abstract class DialogWrapper {
  public static final int OK_EXIT_CODE = 0;
  public static final int CANCEL_EXIT_CODE = 1;
  public static final int NEXT_USER_EXIT_CODE = 2;
  private int exitCode = CANCEL_EXIT_CODE;
  private final Project project;
  private String title = "";
  private boolean ok;
  private JComponent centerPanel;
  private JDialog window;
  private boolean modal = true;
  private final com.intellij.openapi.Disposable disposable = com.intellij.openapi.util.Disposer.newDisposable("DialogWrapper");
  private final Action okAction = new AbstractAction("OK") {
    @Override
    public void actionPerformed(ActionEvent e) { doOKAction(); }
  };
  private final Action cancelAction = new AbstractAction("Cancel") {
    @Override
    public void actionPerformed(ActionEvent e) { doCancelAction(); }
  };

  protected DialogWrapper(Project project) { this.project = project; }

  public Project getProject() { return project; }

  public String getTitle() { return title; }

  public void setTitle(String title) {
    this.title = title;
    if (window != null) window.setTitle(title);
  }

  public boolean isOK() { return ok; }

  public JComponent getCenterPanel() { return centerPanel; }

  /** The dialog's window; made (not shown) on first call. */
  public JDialog getWindow() { return createWindow(); }

  /** The component the dialog's content sits in: its window's content pane once shown, else the center panel. */
  public JComponent getContentPane() { return window != null ? (JComponent)window.getContentPane() : centerPanel; }

  public Action getOkAction() { return okAction; }

  public Action getCancelAction() { return cancelAction; }

  protected abstract JComponent createCenterPanel();

  protected Action[] createActions() { return new Action[]{okAction, cancelAction}; }

  protected void init() { centerPanel = createCenterPanel(); }

  /** Applies what the center panel binds, then closes. */
  public void doOKAction() {
    if (centerPanel instanceof DialogPanel panel) panel.apply();
    ok = true;
    exitCode = OK_EXIT_CODE;
    // Only the window closes; the dialog's disposable is disposed only by dispose(), unlike the
    // platform's, where closing disposes it.
    if (window != null) window.dispose();
  }

  public void doCancelAction() {
    ok = false;
    exitCode = CANCEL_EXIT_CODE;
    if (window != null) window.dispose();
  }

  public void show() { show(modal); }

  public void setModal(boolean modal) { this.modal = modal; }

  /** Disposed when the dialog is. */
  public com.intellij.openapi.Disposable getDisposable() { return disposable; }

  public JComponent getPreferredFocusedComponent() { return centerPanel; }

  protected javax.swing.border.Border createContentPaneBorder() { return BorderFactory.createEmptyBorder(8, 8, 8, 8); }

  /** The buttons of the dialog's actions; null for none. */
  protected JComponent createSouthPanel() {
    JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
    Arrays.stream(createActions()).filter(Objects::nonNull).forEach(a -> buttons.add(new JButton(a)));
    return buttons;
  }

  /** Closes the window and disposes what the dialog holds. */
  protected void dispose() {
    if (window != null) window.dispose();
    com.intellij.openapi.util.Disposer.dispose(disposable);
  }

  public void validate() {
    if (window != null) window.validate();
  }

  /** Shows the dialog in a window; a modal one returns when it closes. Without a display nothing is shown. */
  public void show(boolean modal) {
    if (GraphicsEnvironment.isHeadless()) return;
    createWindow().setModal(modal);
    window.setLocationRelativeTo(null);
    window.setVisible(true);
  }

  /** The window of the dialog, laid out, made on first need (before it is shown, when the caller sizes it). */
  private JDialog createWindow() {
    if (window != null) return window;
    window = new JDialog((Frame)null, title, true);
    ((JComponent)window.getContentPane()).setBorder(createContentPaneBorder());
    window.getContentPane().add(centerPanel != null ? centerPanel : new JPanel(), BorderLayout.CENTER);
    JComponent south = createSouthPanel();
    if (south != null) window.getContentPane().add(south, BorderLayout.SOUTH);
    window.pack();
    return window;
  }

  public void pack() { createWindow().pack(); }

  public void setSize(int width, int height) {
    if (!GraphicsEnvironment.isHeadless()) createWindow().setSize(width, height);
  }

  /** How the dialog was closed: OK_EXIT_CODE, CANCEL_EXIT_CODE or a code of the dialog's own actions. */
  public int getExitCode() { return exitCode; }

  /** Closes the dialog with [exitCode]. */
  public void close(int exitCode) {
    this.exitCode = exitCode;
    ok = exitCode == OK_EXIT_CODE;
    // As in doOKAction, the disposable stays undisposed here.
    if (window != null) window.dispose();
  }

  /** Shows the dialog and waits until it is closed; true if closed with OK. */
  public boolean showAndGet() {
    show();
    return ok;
  }
}
