// Stand-in for the host platform's builder of a command line to run on a target (here this machine).
package com.intellij.execution.target;

import com.intellij.execution.target.value.TargetValue;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TargetedCommandLineBuilder {
  private String myExePath;
  private String myWorkingDirectory;
  private final List<String> myParameters = new ArrayList<>();
  private final Map<String, String> myEnvironment = new LinkedHashMap<>();

  private java.nio.charset.Charset myCharset = java.nio.charset.StandardCharsets.UTF_8;

  public void setCharset(java.nio.charset.Charset charset) {
    myCharset = charset;
  }

  public java.nio.charset.Charset getCharset() {
    return myCharset;
  }

  public void setExePath(String exePath) {
    myExePath = exePath;
  }

  public String getExePath() {
    return myExePath;
  }

  public void setWorkingDirectory(TargetValue<String> directory) {
    myWorkingDirectory = directory.getValue();
  }

  public String getWorkingDirectory() {
    return myWorkingDirectory;
  }

  public void addParameter(String parameter) {
    myParameters.add(parameter);
  }

  public void addParameter(TargetValue<String> parameter) {
    myParameters.add(parameter.getValue());
  }

  public List<String> getParameters() {
    return myParameters;
  }

  public void addEnvironmentVariable(String name, String value) {
    myEnvironment.put(name, value);
  }

  public void addEnvironmentVariable(String name, TargetValue<String> value) {
    myEnvironment.put(name, value.getValue());
  }

  public Map<String, String> getEnvironment() {
    return myEnvironment;
  }
}
