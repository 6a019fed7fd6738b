// Stand-in for the host platform's read view of remote connection credentials.
package com.intellij.remote;

public interface RemoteCredentials {
  String getHost();

  int getPort();

  String getLiteralPort();

  String getUserName();

  String getPassword();

  boolean isStorePassword();

  String getPrivateKeyFile();

  String getPassphrase();

  boolean isStorePassphrase();

  AuthType getAuthType();

  boolean isOpenSshConfigUsageForced();

  SshConnectionConfigPatch getConnectionConfigPatch();
}
