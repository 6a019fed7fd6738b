// Stand-in for the host platform's settings of an external build-system run: the project path and the tasks.
package com.intellij.openapi.externalSystem.model.execution;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps only path and tasks; the platform class also holds VM options and script parameters.
 */
public class ExternalSystemTaskExecutionSettings implements Cloneable {
  private String externalProjectPath;
  private List<String> taskNames = new ArrayList<>();

  public String getExternalProjectPath() { return externalProjectPath; }

  public void setExternalProjectPath(String externalProjectPath) { this.externalProjectPath = externalProjectPath; }

  public List<String> getTaskNames() { return taskNames; }

  public void setTaskNames(List<String> taskNames) { this.taskNames = taskNames; }

  @Override
  public ExternalSystemTaskExecutionSettings clone() {
    ExternalSystemTaskExecutionSettings copy = new ExternalSystemTaskExecutionSettings();
    copy.externalProjectPath = externalProjectPath;
    copy.taskNames = new ArrayList<>(taskNames);
    return copy;
  }
}
