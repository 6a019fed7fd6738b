package com.intellij.ide.z.u;

/** The check of the marker of a licensed component. */
public class T {
}
