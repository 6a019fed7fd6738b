/*
 * Single-method interface; implementations receive a z argument that must not be null.
 */
package com.intellij.ide.z.o;

import org.jetbrains.annotations.NotNull;

public interface H {
    void o(@NotNull z event);
}
