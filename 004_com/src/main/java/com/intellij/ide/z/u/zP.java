package com.intellij.ide.z.u;

/** The check that a value was applied. */
public class zP {
}
