package com.intellij.ide.accessibility;

/** The owner of a reflective action: the object its id-resolved target method is called on. */
interface ActionHost {
}
