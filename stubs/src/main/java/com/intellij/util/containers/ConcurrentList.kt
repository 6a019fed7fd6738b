// Stand-in for the host platform's thread-safe list.
package com.intellij.util.containers

interface ConcurrentList<E> : MutableList<E>
