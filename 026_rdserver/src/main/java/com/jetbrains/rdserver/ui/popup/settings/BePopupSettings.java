package com.jetbrains.rdserver.ui.popup.settings;

import com.intellij.openapi.client.ClientAppSession;
import com.intellij.openapi.ui.popup.JBPopupListener;
import com.jetbrains.rd.ide.model.BeAbstractPopup;
import com.jetbrains.rd.ide.model.BePopupPositionContext;
import com.jetbrains.rd.util.lifetime.Lifetime;
import java.awt.Component;
import java.awt.Dimension;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.swing.Icon;

/** How a popup is shown on a client: its title, size, position, options and listeners, and its model for the client. */
public class BePopupSettings {
  /** The title's icon, and the one shown while the popup is inactive. */
  public static final class TitleIcon {
    private Icon regular;
    private Icon inactive;

    public Icon getRegular() { return regular; }
    public Icon getInactive() { return inactive; }
  }

  private final ClientAppSession session;
  private final List<JBPopupListener> popupListeners = new CopyOnWriteArrayList<>();
  private final TitleIcon titleIcon = new TitleIcon();
  private String title;
  private String adText;
  private boolean modal;
  private boolean requestFocus = true;
  private boolean focusable = true;
  private boolean ok;
  private boolean cancelOnClickOutside = true;
  private boolean cancelOnOtherWindowOpen;
  private BePopupPositionContext context;
  private Dimension minimumSize;
  private Dimension size;
  private Component owner;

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

  /** The popup's model for the client, with [provider]'s content, while [lifetime] lasts. */
  public BeAbstractPopup getBeModel(Lifetime lifetime, Object popup, BePopupContentProvider provider) {
    BeAbstractPopup model = new BeAbstractPopup(provider.createContent(session, lifetime));
    model.getFocusable().set(getFocusable());
    return model;
  }
}
