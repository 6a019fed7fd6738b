// Stand-in for the host platform's list that is small while it holds one item: here a plain array list.
package com.intellij.util

class SmartList<E> : java.util.ArrayList<E> {
  constructor() : super()
  constructor(element: E) : super() { add(element) }
}
