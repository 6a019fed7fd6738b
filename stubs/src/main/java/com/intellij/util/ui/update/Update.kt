// Stand-in for the host platform's queued update: runs once; a later one may take the place of an earlier equal one.
package com.intellij.util.ui.update

abstract class Update(val identity: Any) : Runnable {
  open fun canEat(update: Update): Boolean = false
}
