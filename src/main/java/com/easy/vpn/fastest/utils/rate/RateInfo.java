/*
 * Serializable rating state: both times start at -1, the last value at 0, and residueTimes at 3.
 */
package com.easy.vpn.fastest.utils.rate;

import java.io.Serializable;

public class RateInfo implements Serializable {
    public long lastUpdateTime = -1;
    public long lastRateTime = -1;
    public int lastRateValue = 0;
    public int residueTimes = 3;
}
