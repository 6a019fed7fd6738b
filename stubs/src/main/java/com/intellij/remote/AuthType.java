// Stand-in for the host platform's kinds of remote authentication.
package com.intellij.remote;

public enum AuthType {
  PASSWORD, KEY_PAIR, OPEN_SSH
}
