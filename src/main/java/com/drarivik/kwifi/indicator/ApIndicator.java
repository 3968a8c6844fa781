package com.drarivik.kwifi.indicator;

/**
 * Indicator stored under "mwifi_ap_ind". Setters exist only for show1 and show_free. The other
 * fields are only cleared or zeroed.
 */
public final class ApIndicator extends Indicator {
  public ApIndicator() {
    super("mwifi_ap_ind");
  }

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
    // All nine fields are zeroed here before the base reset runs.
    super.reset();
  }

  public final void setShow1(int paramInt) {
    set("show1", paramInt);
  }

  public final void clearShow2() {
    clear("show2");
  }

  public final void clearShow3() {
    clear("show3");
  }

  public final void setShowFree(int paramInt) {
    set("show_free", paramInt);
  }

  public final void clearShowFree2() {
    clear("show_free2");
  }

  public final void clearShowFree3() {
    clear("show_free3");
  }

  public final void clearShowFish() {
    clear("show_fish");
  }

  public final void clearShowFake() {
    clear("show_fake");
  }
}
