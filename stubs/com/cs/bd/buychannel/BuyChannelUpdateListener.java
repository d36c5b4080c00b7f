package com.cs.bd.buychannel;

/**
 * Stand-in for the buy-channel SDK's listener, which no registry serves.
 */
public interface BuyChannelUpdateListener {

    void onBuyChannelUpdate(String buyChannel);
}
