// Stand-in for the SSH plugin's stored SSH configuration; its secrets live apart in AuthData and the password safe.
package com.intellij.ssh.config.unified;

import com.intellij.credentialStore.Credentials;
import com.intellij.remote.AuthType;
import com.intellij.remote.SshConnectionConfigPatch;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class SshConfig implements Cloneable {
  /** The password safe, in memory: the saved secrets of each configuration by its id. */
  private static final Map<String, AuthData> PASSWORD_SAFE = Collections.synchronizedMap(new HashMap<>());

  private String id;
  private String host = "";
  private String literalPort = "22";
  private String username = "";
  private String keyPath = "";
  private AuthType authType = AuthType.PASSWORD;
  private boolean openSshConfigUsageForced;
  private boolean projectLevel;
  private SshConnectionConfigPatch connectionConfigPatch;

  public SshConfig(boolean generateId) {
    if (generateId) id = UUID.randomUUID().toString();
  }

  /** Reads "[user@]host[:port]" into the config. */
  public static void parseContent(String content, SshConfig config) {
    int at = content.lastIndexOf('@');
    if (at >= 0) config.setUsername(content.substring(0, at));
    int colon = content.lastIndexOf(':');
    if (colon > at) config.setLiteralPort(content.substring(colon + 1));
    config.setHost(content.substring(at + 1, colon > at ? colon : content.length()));
  }

  public String getName() {
    return (username.isEmpty() ? "" : username + "@") + host + ":" + literalPort;
  }

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public String getHost() { return host; }
  public void setHost(String host) { this.host = Objects.requireNonNullElse(host, ""); }
  public String getLiteralPort() { return literalPort; }
  public void setLiteralPort(String port) { this.literalPort = Objects.requireNonNullElse(port, ""); }
  public void setPort(int port) { this.literalPort = String.valueOf(port); }
  public String getUsername() { return username; }
  public void setUsername(String username) { this.username = Objects.requireNonNullElse(username, ""); }
  public String getKeyPath() { return keyPath; }
  public void setKeyPath(String keyPath) { this.keyPath = Objects.requireNonNullElse(keyPath, ""); }
  public AuthType getAuthType() { return authType; }
  public void setAuthType(AuthType authType) { this.authType = authType; }
  public boolean isOpenSshConfigUsageForced() { return openSshConfigUsageForced; }
  public void setOpenSshConfigUsageForced(boolean forced) { this.openSshConfigUsageForced = forced; }
  public void setProjectLevel(boolean projectLevel) { this.projectLevel = projectLevel; }
  public SshConnectionConfigPatch getConnectionConfigPatch() { return connectionConfigPatch; }
  public void setConnectionConfigPatch(SshConnectionConfigPatch patch) { this.connectionConfigPatch = patch; }

  /** The literal port as a number, -1 when it is not one. */
  public int getPort() {
    try {
      return Integer.parseInt(literalPort);
    }
    catch (NumberFormatException e) {
      return -1;
    }
  }

  /** The stand-in patch carries no secrets, so there is nothing to hand it. */
  public void setConnectionConfigPatchAuthData() {
  }

  public AuthData getAuthDataFromForPasswordSafe() {
    AuthData saved = PASSWORD_SAFE.get(id);
    return saved != null ? saved.clone() : new AuthData();
  }

  /**
   * Saves a copy into the in-memory map, so the secrets last only while the process runs, whereas
   * the platform's password safe can keep them across restarts.
   */
  public void saveAuthDataToPasswordSafe(AuthData data) {
    PASSWORD_SAFE.put(id, data.clone());
  }

  @Override
  public SshConfig clone() {
    try {
      return (SshConfig)super.clone();
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof SshConfig c && Objects.equals(id, c.id) && host.equals(c.host) && literalPort.equals(c.literalPort) &&
           username.equals(c.username) && keyPath.equals(c.keyPath) && authType == c.authType &&
           openSshConfigUsageForced == c.openSshConfigUsageForced && projectLevel == c.projectLevel &&
           Objects.equals(connectionConfigPatch, c.connectionConfigPatch);
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, host, literalPort, username, keyPath, authType);
  }

  /** The secrets of one configuration and whether each is to be saved. */
  public static class AuthData implements Cloneable {
    private String password;
    private String passphrase;
    private boolean savePassword;
    private boolean savePassphrase;

    /** The secret of the credentials goes to the password for PASSWORD, to the passphrase for KEY_PAIR. */
    public static AuthData create(AuthType authType, Credentials credentials, boolean save) {
      AuthData data = new AuthData();
      String secret = credentials != null ? credentials.getPasswordAsString() : null;
      if (authType == AuthType.PASSWORD) {
        data.password = secret;
        data.savePassword = save;
      }
      else if (authType == AuthType.KEY_PAIR) {
        data.passphrase = secret;
        data.savePassphrase = save;
      }
      return data;
    }

    /** True when the auth type needs a secret or key that has not been given. */
    public boolean hasNoCredentials(AuthType authType, String keyPath) {
      return switch (authType) {
        case PASSWORD -> password == null;
        case KEY_PAIR -> keyPath == null || keyPath.isEmpty() || passphrase == null;
        case OPEN_SSH -> false;
      };
    }

    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getPassphrase() { return passphrase; }
    public void setPassphrase(String passphrase) { this.passphrase = passphrase; }
    public boolean isSavePassword() { return savePassword; }
    public void setSavePassword(boolean savePassword) { this.savePassword = savePassword; }
    public boolean isSavePassphrase() { return savePassphrase; }
    public void setSavePassphrase(boolean savePassphrase) { this.savePassphrase = savePassphrase; }

    @Override
    public AuthData clone() {
      try {
        return (AuthData)super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }

    @Override
    public boolean equals(Object o) {
      return o instanceof AuthData d && Objects.equals(password, d.password) && Objects.equals(passphrase, d.passphrase) &&
             savePassword == d.savePassword && savePassphrase == d.savePassphrase;
    }

    @Override
    public int hashCode() {
      return Objects.hash(password, passphrase, savePassword, savePassphrase);
    }

    /** Tells which secrets are set, never the secrets themselves. */
    @Override
    public String toString() {
      return "AuthData{password " + (password != null ? "set" : "unset") + ", savePassword=" + savePassword +
             ", passphrase " + (passphrase != null ? "set" : "unset") + ", savePassphrase=" + savePassphrase + "}";
    }
  }
}
