package com.cs.bd.buychannel;

/**
 * Stand-in for the buy-channel SDK's (name-obfuscated) channel record, which no registry serves.
 * It always describes an organic install.
 */
public class BuyChannelBean {

    /**
     * The buy channel.
     */
    public String e() {
        return "organic";
    }

    /**
     * The user-type code; 0 stands for an organic user.
     */
    public Integer b() {
        return 0;
    }
}
