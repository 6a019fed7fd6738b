// Stand-in for the Node.js plugin's workspace-model entities of package.json files (none are kept here).
package com.intellij.javascript.nodejs.packageJson.workspaceModel;

import com.intellij.openapi.components.Service;

@Service(Service.Level.PROJECT)
public final class PackageJsonEntityManager {
}
