/*
 * Collects, for one client session, the options for showing a popup as plain fields with getters
 * and setters, plus a copy-on-write list of popup listeners and a nested holder for the title
 * icons. Most options start false or null. Request focus, focusable, cancel on click outside, the
 * cancel key and cancel on window deactivation start true. getBeModel builds the client model from
 * a content provider and copies the effective focusability into it. A popup counts as focusable
 * only while it also requests focus.
 */
package com.jetbrains.rdserver.ui.popup.settings;

import com.intellij.openapi.client.ClientAppSession;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.util.Computable;
import com.intellij.ui.ActiveComponent;
import com.intellij.util.Processor;
import com.jetbrains.rd.ide.model.BeAbstractPopup;
import com.jetbrains.rd.ide.model.BePopupPositionContext;
import com.jetbrains.rd.util.lifetime.Lifetime;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;
import javax.swing.JComponent;

/** How a popup is shown on a client: its title, size, position, options and listeners, and its model for the client. */
public class BePopupSettings {
  /** The title's icon, and the one shown while the popup is inactive. */
  public static final class TitleIcon {
    /**
     * Both icons start null and are exposed through getters only.
     */
    private Icon regular;
    private Icon inactive;

    public Icon getRegular() { return regular; }
    public Icon getInactive() { return inactive; }
  }

  /**
   * The session is fixed at construction and is handed to the content provider when the model is
   * built.
   */
  private final ClientAppSession session;
  /**
   * Copy-on-write, so the live list returned by getPopupListeners can be added to while another
   * thread iterates it. Each add copies the backing array.
   */
  private final List<JBPopupListener> popupListeners = new CopyOnWriteArrayList<>();
  private final TitleIcon titleIcon = new TitleIcon();
  /**
   * The title and the ad text are null until set.
   */
  private String title;
  private String adText;
  private boolean modal;
  /**
   * requestFocus and focusable both default to true, so by default the model is focusable.
   * Clearing either one makes getFocusable return false.
   */
  private boolean requestFocus = true;
  private boolean focusable = true;
  private boolean ok;
  /**
   * Of the cancel options, click outside, the cancel key and window deactivation default to true,
   * while cancel on other window open defaults to false.
   */
  private boolean cancelOnClickOutside = true;
  private boolean cancelOnOtherWindowOpen;
  private BePopupPositionContext context;
  private Dimension minimumSize;
  private Dimension size;
  private Component owner;
  /**
   * The footer and toolbar components are kept as plain references. The right one must be an
   * ActiveComponent, while the left may be any AWT Component.
   */
  private JComponent footer;
  private Processor<? super JBPopup> pinCallback;
  private boolean resizable;
  private boolean movable;
  private String dimensionServiceKey;
  private boolean useKeyForXYLocation;
  private ActiveComponent rightToolbarComponent;
  private Component leftToolbarComponent;
  private boolean cancelKeyEnabled = true;
  private Computable<Boolean> cancelCallback;
  private boolean cancelOnWindowDeactivation = true;

  public BePopupSettings(ClientAppSession session) { this.session = session; }

  public ClientAppSession getSession() { return session; }
  public List<JBPopupListener> getPopupListeners() { return popupListeners; }
  public TitleIcon getTitleIcon() { return titleIcon; }
  public String getTitle() { return title; }
  public void setTitle(String title) { this.title = title; }
  public String getAdText() { return adText; }
  public void setAdText(String adText) { this.adText = adText; }
  public boolean isModal() { return modal; }
  public void setModal(boolean modal) { this.modal = modal; }
  public boolean getRequestFocus() { return requestFocus; }
  public void setRequestFocus(boolean requestFocus) { this.requestFocus = requestFocus; }
  /** Whether the popup's window takes the focus on the client: one that asks for the focus. */
  public boolean getFocusable() { return focusable && requestFocus; }
  public boolean getOk() { return ok; }
  public void setOk(boolean ok) { this.ok = ok; }
  public boolean getCancelOnClickOutside() { return cancelOnClickOutside; }
  public void setCancelOnClickOutside(boolean cancel) { cancelOnClickOutside = cancel; }
  public boolean getCancelOnOtherWindowOpen() { return cancelOnOtherWindowOpen; }
  public void setCancelOnOtherWindowOpen(boolean cancel) { cancelOnOtherWindowOpen = cancel; }
  public BePopupPositionContext getContext() { return context; }
  public void setContext(BePopupPositionContext context) { this.context = context; }
  public Dimension getMinimumSize() { return minimumSize; }
  public void setMinimumSize(Dimension minimumSize) { this.minimumSize = minimumSize; }
  public Dimension getSize() { return size; }
  public void setSize(Dimension size) { this.size = size; }
  public Component getOwner() { return owner; }
  public void setOwner(Component owner) { this.owner = owner; }

  public JComponent getFooter() { return footer; }
  public void setFooter(JComponent footer) { this.footer = footer; }
  public Processor<? super JBPopup> getPinCallback() { return pinCallback; }
  public void setPinCallback(Processor<? super JBPopup> pinCallback) { this.pinCallback = pinCallback; }
  public boolean isResizable() { return resizable; }
  public void setResizable(boolean resizable) { this.resizable = resizable; }
  public boolean isMovable() { return movable; }
  public void setMovable(boolean movable) { this.movable = movable; }
  public String getDimensionServiceKey() { return dimensionServiceKey; }
  public void setDimensionServiceKey(String key) { dimensionServiceKey = key; }
  public boolean getUseKeyForXYLocation() { return useKeyForXYLocation; }
  public void setUseKeyForXYLocation(boolean use) { useKeyForXYLocation = use; }
  public ActiveComponent getRightToolbarComponent() { return rightToolbarComponent; }
  public void setRightToolbarComponent(ActiveComponent component) { rightToolbarComponent = component; }
  public Component getLeftToolbarComponent() { return leftToolbarComponent; }
  public void setLeftToolbarComponent(Component component) { leftToolbarComponent = component; }
  public boolean isCancelKeyEnabled() { return cancelKeyEnabled; }
  public void setCancelKeyEnabled(boolean enabled) { cancelKeyEnabled = enabled; }
  public Computable<Boolean> getCancelCallback() { return cancelCallback; }
  public void setCancelCallback(Computable<Boolean> callback) { cancelCallback = callback; }
  public boolean getCancelOnWindowDeactivation() { return cancelOnWindowDeactivation; }
  public void setCancelOnWindowDeactivation(boolean cancel) { cancelOnWindowDeactivation = cancel; }

  /** The popup's model for the client, with [provider]'s content, while [lifetime] lasts. */
  public BeAbstractPopup getBeModel(Lifetime lifetime, Object popup, BePopupContentProvider provider) {
    // The content model is built first, under the same lifetime, through the provider's
    // createContent. For the default provider, createContent converts its component in the POPUP
    // conversion context.
    BeAbstractPopup model = new BeAbstractPopup(provider.createContent(session, lifetime));
    // The value is copied when the model is built and combines both flags. For example,
    // requestFocus false with focusable true sets false here.
    model.getFocusable().set(getFocusable());
    return model;
  }
}
