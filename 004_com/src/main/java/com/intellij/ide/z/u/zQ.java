package com.intellij.ide.z.u;

/** A licence that does not cover this product. */
public class zQ extends RuntimeException {
}
