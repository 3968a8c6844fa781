package com.drarivik.kwifi.indicator;

import com.drarivik.common.kinfoc.KInfocReporter;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A set of named counters reported together as one row of a usage table.
 */
public abstract class Indicator {
  private final String table;
  private final Map<String, Integer> values = new LinkedHashMap<String, Integer>();

  public Indicator(String table) {
    this.table = table;
    reset();
  }

  public final void set(String name, int value) {
    values.put(name, value);
  }

  /**
   * Counts one more for the field.
   */
  public final void increment(String name) {
    Integer value = values.get(name);
    values.put(name, value == null ? 1 : value + 1);
  }

  /**
   * Subclasses set their fields to the start values here.
   */
  public void reset() {
  }

  public final void report() {
    Map<String, String> map = new HashMap<String, String>();
    for (Map.Entry<String, Integer> entry : values.entrySet()) {
      map.put(entry.getKey(), Integer.toString(entry.getValue()));
    }
    KInfocReporter.report(map, table, false);
  }
}
