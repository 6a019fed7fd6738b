package com.intellij.ide.focusborder;

/** A resource a sign-in waits for (a provider's icon, the consent text). */
public class LoginResource {
}
