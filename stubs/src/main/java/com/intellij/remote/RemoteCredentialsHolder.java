// Stand-in for the host platform's plain holder of remote connection credentials.
package com.intellij.remote;

public class RemoteCredentialsHolder implements MutableRemoteCredentials {
  private String host;
  private int port;
  private String literalPort;
  private String userName;
  private String password;
  private boolean storePassword;
  private String privateKeyFile;
  private String passphrase;
  private boolean storePassphrase;
  private AuthType authType = AuthType.PASSWORD;
  private boolean openSshConfigUsageForced;
  private SshConnectionConfigPatch connectionConfigPatch;

  public void copyFrom(RemoteCredentials from) {
    copyRemoteCredentials(from, this);
  }

  public static void copyRemoteCredentials(RemoteCredentials from, MutableRemoteCredentials to) {
    to.setHost(from.getHost());
    to.setPort(from.getPort());
    to.setLiteralPort(from.getLiteralPort());
    to.setUserName(from.getUserName());
    to.setPassword(from.getPassword());
    to.setStorePassword(from.isStorePassword());
    to.setPrivateKeyFile(from.getPrivateKeyFile());
    to.setPassphrase(from.getPassphrase());
    to.setStorePassphrase(from.isStorePassphrase());
    to.setAuthType(from.getAuthType());
    to.setOpenSshConfigUsageForced(from.isOpenSshConfigUsageForced());
    to.setConnectionConfigPatch(from.getConnectionConfigPatch());
  }

  @Override public String getHost() { return host; }
  @Override public void setHost(String host) { this.host = host; }
  @Override public int getPort() { return port; }
  @Override public void setPort(int port) { this.port = port; }
  @Override public String getLiteralPort() { return literalPort; }
  @Override public void setLiteralPort(String literalPort) { this.literalPort = literalPort; }
  @Override public String getUserName() { return userName; }
  @Override public void setUserName(String userName) { this.userName = userName; }
  @Override public String getPassword() { return password; }
  @Override public void setPassword(String password) { this.password = password; }
  @Override public boolean isStorePassword() { return storePassword; }
  @Override public void setStorePassword(boolean storePassword) { this.storePassword = storePassword; }
  @Override public String getPrivateKeyFile() { return privateKeyFile; }
  @Override public void setPrivateKeyFile(String privateKeyFile) { this.privateKeyFile = privateKeyFile; }
  @Override public String getPassphrase() { return passphrase; }
  @Override public void setPassphrase(String passphrase) { this.passphrase = passphrase; }
  @Override public boolean isStorePassphrase() { return storePassphrase; }
  @Override public void setStorePassphrase(boolean storePassphrase) { this.storePassphrase = storePassphrase; }
  @Override public AuthType getAuthType() { return authType; }
  @Override public void setAuthType(AuthType authType) { this.authType = authType; }
  @Override public boolean isOpenSshConfigUsageForced() { return openSshConfigUsageForced; }
  @Override public void setOpenSshConfigUsageForced(boolean forced) { this.openSshConfigUsageForced = forced; }
  @Override public SshConnectionConfigPatch getConnectionConfigPatch() { return connectionConfigPatch; }
  @Override public void setConnectionConfigPatch(SshConnectionConfigPatch patch) { this.connectionConfigPatch = patch; }
}
