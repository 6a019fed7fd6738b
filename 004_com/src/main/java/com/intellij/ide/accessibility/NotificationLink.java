package com.intellij.ide.accessibility;

/** A link of a notification: its address and text. */
class NotificationLink {
  final String uri;
  final String text;

  /**
   * Both values are stored as given, and null is not rejected.
   */
  NotificationLink(String uri, String text) {
    this.uri = uri;
    this.text = text;
  }
}
