// Stand-in for the host platform's user name and secret pair.
package com.intellij.credentialStore;

public final class Credentials {
  private final String userName;
  private final String password;

  public Credentials(String userName, String password) {
    this.userName = userName;
    this.password = password;
  }

  public String getUserName() {
    return userName;
  }

  public String getPasswordAsString() {
    return password;
  }
}
