package com.intellij.ide.login.accessibility;

import com.intellij.ide.focusborder.LoginController;
import javax.swing.JPanel;

/** The bottom line of the login panel, for its controller. */
public class LoginFooter extends JPanel {
  final long key;
  final LoginController controller;

  /**
   * The key and controller are stored as given. Nothing here checks the controller for null.
   */
  public LoginFooter(long key, LoginController controller) {
    this.key = key;
    this.controller = controller;
  }
}
