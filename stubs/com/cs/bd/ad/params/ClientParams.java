/*
 * Stand-in for the cs ad SDK's client facts, which no registry serves.
 */
package com.cs.bd.ad.params;

public class ClientParams {

    public ClientParams(String buyChannel, long installTime, boolean upgrade) {
    }
}
