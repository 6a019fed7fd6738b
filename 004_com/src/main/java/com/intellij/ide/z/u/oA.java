package com.intellij.ide.z.u;

/** The check that a value is there. */
public class oA {
}
