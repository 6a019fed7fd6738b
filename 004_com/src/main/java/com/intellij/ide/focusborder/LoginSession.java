package com.intellij.ide.focusborder;

/** A sign-in in progress. */
public class LoginSession {
}
