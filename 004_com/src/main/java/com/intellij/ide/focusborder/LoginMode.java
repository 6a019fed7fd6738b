package com.intellij.ide.focusborder;

/** How the login panel signs in; the modes are looked up by id through the reflection bridge. */
public enum LoginMode {
}
