// Stand-in for the host platform's writable remote connection credentials.
package com.intellij.remote;

public interface MutableRemoteCredentials extends RemoteCredentials {
  void setHost(String host);

  void setPort(int port);

  void setLiteralPort(String port);

  void setUserName(String userName);

  void setPassword(String password);

  void setStorePassword(boolean storePassword);

  void setPrivateKeyFile(String privateKeyFile);

  void setPassphrase(String passphrase);

  void setStorePassphrase(boolean storePassphrase);

  void setAuthType(AuthType authType);

  void setOpenSshConfigUsageForced(boolean openSshConfigUsageForced);

  void setConnectionConfigPatch(SshConnectionConfigPatch patch);
}
