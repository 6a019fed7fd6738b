/*
 * Exercises the SSH configuration's UI data. It covers how a connection string splits into fields,
 * how saved authentication data merges with values already set, deep copies, and which secret
 * becomes the credentials for each auth type. It also covers publishing on the application message
 * bus and lookups in a list. Each test starts from createData with a host string, an optional id
 * and Project visibility, except the copy test, which uses Application. Building new SshUiData
 * from getConfig() shows what reached the underlying configuration.
 */
package com.intellij.ssh.ui.unified;

import com.intellij.credentialStore.Credentials;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Pair;
import com.intellij.remote.AuthType;
import com.intellij.ssh.config.unified.SshConfig.AuthData;
import com.intellij.ssh.config.unified.SshConfigManager;
import com.intellij.util.messages.MessageBusConnection;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SshUiDataTest {
  /**
   * Builds the saved side of a merge: a password and a passphrase, each with its own save flag.
   */
  private static AuthData authData(String password, boolean savePassword, String passphrase, boolean savePassphrase) {
    AuthData data = new AuthData();
    data.setPassword(password);
    data.setSavePassword(savePassword);
    data.setPassphrase(passphrase);
    data.setSavePassphrase(savePassphrase);
    return data;
  }

  @Test
  void createdDataMapsFieldsAndSavesMergedPassword() {
    SshUiData data = SshUiData.createData("alice@h1:2222", null, SshConfigVisibility.Project);
    // alice@h1:2222 splits into user, host and port, and the whole string becomes the name. A
    // string without a port gets 22, as the name u@a:22 in the lookup test shows.
    assertEquals(List.of("alice", "h1", 2222, "alice@h1:2222"), List.of(data.getUserName(), data.getHost(), data.getPort(), data.getName()));
    data.setPassword("a");
    // Local a with store off, merged with saved b with save on, yields b, and the reload shows
    // that both the password and the store flag were written.
    data.mergeAndSaveAuthData(authData("b", true, null, false), false, false);
    SshUiData reloaded = new SshUiData(data.getConfig());
    assertEquals("b", reloaded.getPassword());
    assertTrue(reloaded.isStorePassword());
  }

  @Test
  void mergeKeepsSavedOrSetValueAndMergesPassphraseOnlyForRetainedKeyPaths() {
    // Each row holds the local password, the local store flag, the saved password and the saved
    // save flag, then the expected password and store flag. For example, a/true against b/false
    // keeps a/true, and a null local password takes the saved b.
    Object[][] cases = {
      {"a", true, "b", false, "a", true}, {"a", false, "b", false, "a", false},
      {"a", false, null, true, "a", false}, {null, false, "b", false, "b", false}, {"", false, null, true, "", true}};
    for (Object[] c : cases) {
      SshUiData data = SshUiData.createData("h", null, SshConfigVisibility.Project);
      data.setPassword((String)c[0]);
      data.setStorePassword((Boolean)c[1]);
      data.mergeAndSaveAuthData(authData((String)c[2], (Boolean)c[3], null, false), false, false);
      assertEquals(c[4] + "/" + c[5], data.getPassword() + "/" + data.isStorePassword());
    }
    List<String> passphrases = new ArrayList<>();
    // Each pair is the two retained flags passed to the merge. The saved passphrase new, with save
    // on, replaces old in both pairs whose second flag is true, while true/false keeps old with
    // store off.
    for (boolean[] retained : new boolean[][]{{true, true}, {false, true}, {true, false}}) {
      SshUiData data = SshUiData.createData("h", null, SshConfigVisibility.Project);
      data.setPassphrase("old");
      data.mergeAndSaveAuthData(authData(null, false, "new", true), retained[0], retained[1]);
      passphrases.add(data.getPassphrase() + "/" + data.isStorePassphrase());
    }
    assertEquals(List.of("new/true", "new/true", "old/false"), passphrases);
  }

  @Test
  void cloneAndCopyAreDeep() {
    SshUiData original = SshUiData.createData("bob@h2", "id-2", SshConfigVisibility.Application);
    original.setPassword("p");
    for (SshUiData copy : List.of(original.clone(), original.copy())) {
      // Each copy first equals the original. Changing the copy's host and password leaves the
      // original's h2 and p, and the copy then differs.
      assertEquals(original, copy);
      copy.setHost("other");
      copy.setPassword("q");
      assertEquals("h2", original.getHost());
      assertEquals("p", original.getPassword());
      assertNotEquals(original, copy);
    }
  }

  @Test
  void credentialsAndMemoryOnlyFollowAuthType() {
    SshUiData data = SshUiData.createData("carol@h3", null, SshConfigVisibility.Project);
    data.setPassword("pw");
    data.setPassphrase("pp");
    data.setStorePassphrase(true);
    List<String> answers = new ArrayList<>();
    for (AuthType type : List.of(AuthType.OPEN_SSH, AuthType.PASSWORD, AuthType.KEY_PAIR)) {
      data.setAuthType(type);
      Pair<Credentials, Boolean> pair = data.getCredentialsAndMemoryOnly();
      answers.add(pair.first.getUserName() + "/" + pair.first.getPasswordAsString() + "/" + pair.second);
    }
    // OPEN_SSH gives no password and false. PASSWORD gives pw and true, though store password was
    // never set. KEY_PAIR gives the passphrase pp and false, with store passphrase on.
    assertEquals(List.of("carol/null/false", "carol/pw/true", "carol/pp/false"), answers);
  }

  @Test
  void setCredentialsPublishesAfterSavingOnlyWhenApplied() {
    SshUiData data = SshUiData.createData("h4", null, SshConfigVisibility.Project);
    data.setAuthType(AuthType.KEY_PAIR);
    data.setPassword("stale");
    List<String> seen = new ArrayList<>();
    MessageBusConnection connection = ApplicationManager.getApplication().getMessageBus().connect();
    // Each auth publication records the passphrase read back from the published configuration.
    connection.subscribe(SshConfigManager.SSH_CONFIG_AUTH, config -> seen.add(new SshUiData(config).getPassphrase()));
    try {
      // Under KEY_PAIR the credentials' password becomes the passphrase and the stale password is
      // cleared. The listener already reads secret, so the publication follows the save.
      data.setCredentials(new Credentials("dave", "secret"), true, true);
      assertEquals(List.of("secret"), seen);
      assertEquals(List.of("dave", "secret"), List.of(data.getUserName(), data.getPassphrase()));
      assertNull(data.getPassword());
      // Null credentials with apply off publish nothing, empty the user name and clear the
      // passphrase to null.
      data.setCredentials(null, false, false);
      assertEquals(List.of("secret"), seen);
      assertEquals("", data.getUserName());
      assertNull(data.getPassphrase());
    }
    finally {
      connection.disconnect();
    }
  }

  @Test
  void enforceEmptyCredentialsFillsOnlyNullSecretOfAuthType() {
    SshUiData data = SshUiData.createData("h5", null, SshConfigVisibility.Project);
    // With the auth type createData sets, the null password becomes an empty string that survives
    // a reload. A blank passphrase under KEY_PAIR is left as it is, and under OPEN_SSH a null
    // password stays null.
    data.enforceEmptyCredentials();
    assertEquals("", new SshUiData(data.getConfig()).getPassword());
    data.setAuthType(AuthType.KEY_PAIR);
    data.setPassphrase(" ");
    data.enforceEmptyCredentials();
    assertEquals(" ", data.getPassphrase());
    data.setAuthType(AuthType.OPEN_SSH);
    data.setPassword(null);
    data.enforceEmptyCredentials();
    assertNull(data.getPassword());
  }

  @Test
  void findByIdAndNameAnswerNullWhenMissing() {
    List<SshUiData> items = List.of(SshUiData.createData("u@a", "id-a", SshConfigVisibility.Project),
                                    SshUiData.createData("u@b:23", "id-b", SshConfigVisibility.Project));
    // findByName compares full names, including the default port 22, so u@a alone finds nothing;
    // an unknown id gives null.
    assertSame(items.get(1), SshUiData.findById(items, "id-b"));
    assertSame(items.get(0), SshUiData.findByName(items, "u@a:22"));
    assertNull(SshUiData.findById(items, "id-c"));
    assertNull(SshUiData.findByName(items, "u@a"));
  }
}
