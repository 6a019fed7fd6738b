/*
 * Runs the supplied Runnable when the application is about to close, whether or not it is
 * restarting.
 */
package com.intellij.ide.accessibility;

import com.intellij.ide.AppLifecycleListener;

class AppCloseListener implements AppLifecycleListener {
  final Runnable action;

  AppCloseListener(Runnable action) { this.action = action; }

  @Override
  public void appWillBeClosed(boolean isRestart) {
    action.run();
  }
}
