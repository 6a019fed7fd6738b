package com.intellij.ide.z.u;

/** A licensed component. */
public class x {
}
