// Stand-in for the host platform's path into a Linux subsystem of Windows: \\wsl$\<distribution>\<linux path>.
package com.intellij.execution.wsl;

import org.jetbrains.annotations.Nullable;

public record WslPath(WSLDistribution distribution, String linuxPath) {
  public static @Nullable WslPath parseWindowsUncPath(String path) {
    String normalized = path.replace('\\', '/');
    for (String prefix : new String[]{"//wsl$/", "//wsl.localhost/"}) {
      if (normalized.startsWith(prefix)) {
        String rest = normalized.substring(prefix.length());
        int slash = rest.indexOf('/');
        return slash <= 0 ? null : new WslPath(new WSLDistribution(rest.substring(0, slash)), rest.substring(slash));
      }
    }
    return null;
  }

  public WSLDistribution getDistribution() {
    return distribution;
  }

  public String getLinuxPath() {
    return linuxPath;
  }
}
