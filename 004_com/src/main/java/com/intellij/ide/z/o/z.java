package com.intellij.ide.z.o;

/** The event an {@link H} is told of. */
public class z {
}
