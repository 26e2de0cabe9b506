/*
 * Wraps a map from integer keys to strings. LinkedHashMap iterates in insertion order; the field
 * is null until set.
 */
package com.solranor.dic.bean;

import java.util.LinkedHashMap;

public class Options {
  private LinkedHashMap<Integer, String> options;

  public LinkedHashMap<Integer, String> getOptions() {
    return options;
  }

  public void setOptions(LinkedHashMap<Integer, String> options) {
    this.options = options;
  }
}
