/*
 * Opens activated links of the pane in the browser.
 */
package com.intellij.ide.focusborder;

import com.intellij.ide.BrowserUtil;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/** Opens the links of the login panel's text in the browser. */
class HyperlinkHandler implements HyperlinkListener {
  final LoginPanel owner;
  final JEditorPane pane;

  HyperlinkHandler(LoginPanel owner, JEditorPane pane) {
    this.owner = owner;
    this.pane = pane;
  }

  @Override
  public void hyperlinkUpdate(HyperlinkEvent e) {
    // Only ACTIVATED events open a link; hover enter and exit events are ignored. An event with no
    // URL is skipped, because toString is never reached on null.
    if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) BrowserUtil.browse(e.getURL().toString());
  }
}
