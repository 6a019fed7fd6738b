package com.intellij.ide.focusborder;

/** Lays the login panel out again once its first state is shown. */
class InitialStateHandler implements Runnable {
  final LoginPanel owner;

  InitialStateHandler(LoginPanel owner) {
    this.owner = owner;
  }

  @Override
  public void run() {
    // This only queues a new layout of the panel. Nothing is repainted directly here.
    owner.revalidate();
  }
}
