// Stand-in for the host platform's stack: a list pushed and popped at its end.
package com.intellij.util.containers

/**
 * Lacks the platform Stack's push, pop and peek; only the ArrayList methods are here.
 */
class Stack<T> : java.util.ArrayList<T>()
