package com.intellij.ide.z.u;

/** A subject whose licence covers nothing here. */
public class od {
}
