package com.tortetix.gomopay;

/**
 * The pay type that a third-party pay preorder names; getType is the value sent as "pay_type".
 */
public interface PayType {
    String getType();
}
