/*
 * Indicator holding AP display counters under the name given to the base class. Each method either
 * sets a key or calls the inherited increment on it, and reset zeroes the keys before the base
 * reset runs.
 */
package com.drarivik.kwifi.indicator;

/**
 * Indicator stored under "mwifi_ap_ind". Setters exist only for show1 and show_free. The other
 * fields are only counted up or zeroed.
 */
public final class ApIndicator extends Indicator {
  public ApIndicator() {
    super("mwifi_ap_ind");
  }

  /**
   * Nine keys are zeroed, including show_free1, which no other method here touches.
   */
  @Override
  public final void reset() {
    set("show1", 0);
    set("show2", 0);
    set("show3", 0);
    set("show_free", 0);
    set("show_free1", 0);
    set("show_free2", 0);
    set("show_free3", 0);
    set("show_fish", 0);
    set("show_fake", 0);
    super.reset();
  }

  public final void setShow1(int value) {
    set("show1", value);
  }

  public final void incrementShow2() {
    increment("show2");
  }

  public final void incrementShow3() {
    increment("show3");
  }

  public final void setShowFree(int value) {
    set("show_free", value);
  }

  public final void incrementShowFree2() {
    increment("show_free2");
  }

  public final void incrementShowFree3() {
    increment("show_free3");
  }

  public final void incrementShowFish() {
    increment("show_fish");
  }

  public final void incrementShowFake() {
    increment("show_fake");
  }
}
