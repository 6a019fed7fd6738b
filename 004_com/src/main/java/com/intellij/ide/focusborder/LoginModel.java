package com.intellij.ide.focusborder;

/** The state of the login panel's form. */
public class LoginModel {
}
