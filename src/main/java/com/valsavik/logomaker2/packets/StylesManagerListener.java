/*
 * Callbacks for fetchAvailablePackets, one with the parsed packet list and one with the failure.
 */
package com.valsavik.logomaker2.packets;

import java.util.List;

public interface StylesManagerListener
{
    void onPacketsReceived(List<Packet> packets);

    void onPacketsFailure(StylesException exception);
}
