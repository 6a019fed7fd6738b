// Stand-in for the host platform's extra SSH connection settings; no setting of it is read here.
package com.intellij.remote;

public class SshConnectionConfigPatch {
}
