/*
 * SshUiData is an editable SSH connection entry that joins an SshConfig, which holds host, port,
 * user, key path, auth type and connection patch, with an AuthData that holds the password,
 * passphrase and their save flags. The MutableRemoteCredentials getters and setters send each
 * field to whichever of the two objects owns it. Secrets move between the AuthData and the
 * password safe only through the config's load and save methods. They are written back only when
 * mergeAndSaveAuthData, setCredentials, enforceEmptyCredentials or saveAuthDataToPasswordSafe is
 * called, so setters alone change only the in-memory state.
 */
package com.intellij.ssh.ui.unified;

import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.remote.AuthType;
import com.intellij.remote.MutableRemoteCredentials;
import com.intellij.remote.RemoteCredentials;
import com.intellij.remote.RemoteCredentialsHolder;
import com.intellij.remote.SshConnectionConfigPatch;
import com.intellij.ssh.config.unified.SshConfig;
import com.intellij.ssh.config.unified.SshConfig.AuthData;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.util.SlowOperations;
import com.intellij.util.containers.ContainerUtil;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SshUiData implements MutableRemoteCredentials, Cloneable {
  /**
   * Owns every non-secret connection setting; equals, hashCode and clone all cover it.
   */
  private @NotNull SshConfig myConfig;
  /**
   * In-memory secrets and their save flags; setCredentials and reloadAuthDataFromPasswordSafe
   * replace this object outright instead of mutating it.
   */
  private @NotNull AuthData myAuthData;

  public SshUiData(@NotNull SshConfig config) {
    // By default the secrets are read from the password safe at construction.
    this(config, true);
  }
  
  public SshUiData(@NotNull SshConfig config, boolean initAuthDataFromPasswordSafe) {
    this(config, getAuthData(config, initAuthDataFromPasswordSafe));
  }
  
  private static @NotNull AuthData getAuthData(@NotNull SshConfig config, boolean initAuthDataFromPasswordSafe) {
    AuthData authData;
    // The password safe read is wrapped in a SlowOperations token, which marks it as an allowed
    // slow call.
    try (AccessToken ignore = SlowOperations.knownIssue("IJPL-162828")) {
      // When the flag is false the entry starts with a fresh AuthData, as createData does for new
      // entries.
      authData = initAuthDataFromPasswordSafe ? config.getAuthDataFromForPasswordSafe() : new AuthData();
    }
    return authData;
  }

  public SshUiData(@NotNull SshConfig config, @NotNull AuthData data) {
    myConfig = config;
    myAuthData = data;
    // Both public constructors end here, so this config call runs once for each new instance,
    // after both fields are assigned.
    myConfig.setConnectionConfigPatchAuthData();
  }

  public String getName() {
    return myConfig.getName();
  }

  public @NotNull SshConfig getConfig() {
    return myConfig;
  }

  @Override
  public SshUiData clone() {
    try {
      // super.clone copies only the field references, so both fields are replaced with their own
      // clone() results.
      SshUiData clone = (SshUiData)super.clone();
      clone.myConfig = myConfig.clone();
      clone.myAuthData = myAuthData.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Builds its result exactly as clone() does.
   */
  public SshUiData copy() {
    try {
      SshUiData clone = (SshUiData)super.clone();
      clone.myConfig = myConfig.clone();
      clone.myAuthData = myAuthData.clone();
      return clone;
    }
    catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void setHost(@Nullable String host) {
    myConfig.setHost(host);
  }

  @Override
  public void setPort(int port) {
    myConfig.setPort(port);
  }

  @Override
  public void setLiteralPort(@Nullable String port) {
    myConfig.setLiteralPort(port);
  }

  @Override
  public void setAuthType(@NotNull AuthType authType) {
    myConfig.setAuthType(authType);
  }

  @Override
  public boolean isOpenSshConfigUsageForced() {
    return myConfig.isOpenSshConfigUsageForced();
  }

  @Override
  public void setOpenSshConfigUsageForced(boolean useOpenSSHConfig) {
    myConfig.setOpenSshConfigUsageForced(useOpenSSHConfig);
  }

  @Override
  public @NotNull String getHost() {
    return myConfig.getHost();
  }

  @Override
  public int getPort() {
    return myConfig.getPort();
  }

  @Override
  public @NotNull String getLiteralPort() {
    return myConfig.getLiteralPort();
  }

  @Override
  public @NotNull AuthType getAuthType() {
    return myConfig.getAuthType();
  }

  @Override
  public @Nullable String getPassword() {
    return myAuthData.getPassword();
  }

  @Override
  public void setPassword(@Nullable String password) {
    myAuthData.setPassword(password);
  }

  @Override
  public boolean isStorePassword() {
    return myAuthData.isSavePassword();
  }

  @Override
  public void setStorePassword(boolean savePassword) {
    myAuthData.setSavePassword(savePassword);
  }

  @Override
  public @NotNull String getPrivateKeyFile() {
    // The key path lives in the config, while the passphrase for that key lives in the auth data.
    return myConfig.getKeyPath();
  }

  @Override
  public void setPrivateKeyFile(@Nullable String privateKeyFile) {
    myConfig.setKeyPath(privateKeyFile);
  }

  @Override
  public @Nullable String getPassphrase() {
    return myAuthData.getPassphrase();
  }

  @Override
  public void setPassphrase(@Nullable String passphrase) {
    myAuthData.setPassphrase(passphrase);
  }

  @Override
  public boolean isStorePassphrase() {
    return myAuthData.isSavePassphrase();
  }

  @Override
  public void setStorePassphrase(boolean savePassphrase) {
    myAuthData.setSavePassphrase(savePassphrase);
  }

  @Override
  public void setUserName(@Nullable String userName) {
    myConfig.setUsername(userName);
  }

  @Override
  public @NotNull String getUserName() {
    return myConfig.getUsername();
  }


  @Override
  public @Nullable SshConnectionConfigPatch getConnectionConfigPatch() {
    return myConfig.getConnectionConfigPatch();
  }

  @Override
  public void setConnectionConfigPatch(@Nullable SshConnectionConfigPatch patch) {
    myConfig.setConnectionConfigPatch(patch);
  }

  public void mergeAndSaveAuthData(AuthData authData,
                                   boolean retainedExistingKeyPath,
                                   boolean retainedRegisteredKeyPath) {
    // The password always goes through the merge, whatever the key path flags are.
    Pair<String, Boolean> passwordAndSave = findDataToSave(getPassword(), isStorePassword(), authData.getPassword(), authData.isSavePassword());
    setPassword(passwordAndSave.first);
    setStorePassword(passwordAndSave.second);

    // If both key path flags are true the passphrases are merged. If only the registered one is
    // true the incoming passphrase wins outright. Otherwise the current passphrase is kept
    // unchanged.
    if (retainedExistingKeyPath && retainedRegisteredKeyPath) {
      Pair<String, Boolean> passphraseAndSave =
        findDataToSave(getPassphrase(), isStorePassphrase(), authData.getPassphrase(), authData.isSavePassphrase());
      setPassphrase(passphraseAndSave.first);
      setStorePassphrase(passphraseAndSave.second);
    }
    else if (retainedRegisteredKeyPath) {
      setPassphrase(authData.getPassphrase());
      setStorePassphrase(authData.isSavePassphrase());
    }

    // The merged result is written to the password safe in every case, even when nothing changed.
    saveAuthDataToPasswordSafe();
  }

  public @NotNull RemoteCredentials copyToCredentials() {
    RemoteCredentialsHolder holder = new RemoteCredentialsHolder();
    // The holder is filled through this object's getters, so it holds the values as they are at
    // the moment of the call.
    holder.copyFrom(this);
    return holder;
  }

  /**
   * Picks one of two secrets and its save flag. A non-empty value beats an empty one. When both
   * are non-empty, a saved value wins, the current one first. For example, a current "a" that is
   * not saved and an incoming "b" that is saved give ("b", true).
   */
  private static @NotNull Pair<String, Boolean> findDataToSave(String defaultAuthData,
                                                               boolean defaultIsSave,
                                                               String authData,
                                                               boolean isSave) {
    if (StringUtil.isEmpty(defaultAuthData) && StringUtil.isEmpty(authData)) {
      boolean save = defaultIsSave || isSave;
      // Both are empty, so the current value, null or "", is kept, and it is saved if either side
      // asked for saving.
      return new Pair<>(defaultAuthData, save);
    }
    else if (!StringUtil.isEmpty(defaultAuthData) && StringUtil.isEmpty(authData)) {
      return new Pair<>(defaultAuthData, defaultIsSave);
    }
    else if (StringUtil.isEmpty(defaultAuthData) && !StringUtil.isEmpty(authData)) {
      return new Pair<>(authData, isSave);
    }
    else {
      if (defaultIsSave) {
        return new Pair<>(defaultAuthData, true);
      }
      else if (isSave) {
        return new Pair<>(authData, true);
      }
      else {
        // Neither side is saved, so the current value is kept and stays unsaved.
        return new Pair<>(defaultAuthData, false);
      }
    }
  }


  public boolean hasNoCredentials() {
    // The auth type and key path come from the config, because what counts as a credential depends
    // on them.
    return myAuthData.hasNoCredentials(myConfig.getAuthType(), myConfig.getKeyPath());
  }

  @Override
  public String toString() {
    // Only the config name is printed; the auth data contributes whatever its own toString prints.
    return "SshUiData{" +
           " myConfig='" + myConfig.getName() + '\'' +
           ", myAuthData=" + myAuthData +
           '}';
  }

  public static @Nullable SshUiData findById(List<SshUiData> items, @NotNull String id) {
    // Returns the first match or null, so among duplicate ids only the earliest entry is found.
    return ContainerUtil.find(items, (it) -> id.equals(it.getConfig().getId()));
  }

  public static @Nullable SshUiData findByName(List<SshUiData> items, @NotNull String name) {
    return ContainerUtil.find(items, (it) -> name.equals(it.getName()));
  }

  /**
   * The Boolean is true when the secret in use is kept in memory only. OPEN_SSH carries no secret
   * and always reports false.
   */
  public @NotNull Pair<@NotNull Credentials, @NotNull Boolean> getCredentialsAndMemoryOnly() {
    switch (getAuthType()) {
      case OPEN_SSH:
        return Pair.create(new Credentials(getUserName(), (String)null), false);
      case PASSWORD:
        return Pair.create(new Credentials(getUserName(), getPassword()), !isStorePassword());
      case KEY_PAIR:
        return Pair.create(new Credentials(getUserName(), getPassphrase()), !isStorePassphrase());
      default:
        // Reached only for an AuthType constant not listed above.
        throw new IncompatibleClassChangeError();
    }
  }

  public void setCredentials(@Nullable Credentials authCredentials,
                             boolean saveCredentialsInPermanentStore,
                             boolean applyToPasswordSafe) {
    // A null credentials object or a null user name leaves an empty user name, never null.
    myConfig.setUsername(authCredentials != null && authCredentials.getUserName() != null ? authCredentials.getUserName() : "");
    // The whole auth data is rebuilt for the current auth type, so a secret belonging to the other
    // auth type is dropped.
    myAuthData = AuthData.create(getAuthType(), authCredentials, saveCredentialsInPermanentStore);
    if (applyToPasswordSafe) {
      // The save must come before the publish, so listeners on SSH_CONFIG_AUTH see the stored
      // data. Neither happens unless applyToPasswordSafe is true.
      myConfig.saveAuthDataToPasswordSafe(myAuthData);
      ApplicationManager.getApplication().getMessageBus().syncPublisher(SshConfigManager.SSH_CONFIG_AUTH).sshConfigAuthDataChanged(myConfig);
    }
  }

  public void loadFromCredentials(@NotNull RemoteCredentials remoteCredentials) {
    // Copies in the opposite direction to copyToCredentials, from the given credentials into this
    // entry through its setters.
    RemoteCredentialsHolder.copyRemoteCredentials(remoteCredentials, this);
  }

  public void reloadAuthDataFromPasswordSafe() {
    // Any unsaved in-memory change to the secrets is discarded.
    myAuthData = myConfig.getAuthDataFromForPasswordSafe();
  }

  public void enforceEmptyCredentials() {
    switch (getAuthType()) {
      case OPEN_SSH -> {
        // ignore
      }
      case PASSWORD -> {
        // Only a null secret becomes "" and is saved; an empty string that is already set is left
        // alone and not saved again.
        if (getPassword() == null) {
          setPassword("");
          saveAuthDataToPasswordSafe();
        }
      }
      case KEY_PAIR -> {
        if (getPassphrase() == null) {
          setPassphrase("");
          saveAuthDataToPasswordSafe();
        }
      }
      default -> throw new IllegalStateException("Unexpected auth type " + getAuthType());
    }
  }

  public void saveAuthDataToPasswordSafe() {
    myConfig.saveAuthDataToPasswordSafe(myAuthData);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Exact class comparison, so only another SshUiData can be equal.
    if (o == null || getClass() != o.getClass()) return false;
    SshUiData data = (SshUiData)o;
    return myConfig.equals(data.myConfig) && myAuthData.equals(data.myAuthData);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, keeping the two consistent.
    return Objects.hash(myConfig, myAuthData);
  }

  public static @NotNull SshUiData createData(@NotNull String name, @Nullable String id, @NotNull SshConfigVisibility visibility) {
    SshConfig config = new SshConfig(true);
    // With a null id the config keeps whatever id it was constructed with.
    if (id != null) {
      config.setId(id);
    }
    // Any visibility other than Project makes the config non-project-level.
    config.setProjectLevel(visibility == SshConfigVisibility.Project);
    SshConfig.parseContent(name, config);
    // Passing false skips the password safe lookup, so the new entry starts with empty secrets.
    return new SshUiData(config, false);
  }
}
