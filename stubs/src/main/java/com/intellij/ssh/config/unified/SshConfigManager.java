// Stand-in for the SSH plugin's manager of SSH configurations; here only its topic for changed secrets.
package com.intellij.ssh.config.unified;

import com.intellij.util.messages.Topic;

public final class SshConfigManager {
  public static final Topic<AuthListener> SSH_CONFIG_AUTH = new Topic<>("SSH config auth data", AuthListener.class);

  private SshConfigManager() {
  }

  /** Told when the secrets of a configuration were written to the password safe. */
  public interface AuthListener {
    void sshConfigAuthDataChanged(SshConfig config);
  }
}
