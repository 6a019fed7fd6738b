package com.intellij.ide.focusborder;

/** The licence dialog's side of the login panel: it starts and cancels sign-ins. */
public interface LoginController {
}
