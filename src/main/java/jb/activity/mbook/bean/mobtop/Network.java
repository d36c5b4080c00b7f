/*
 * Network details: an IPv4 address string plus numeric connection and operator type codes.
 */
package jb.activity.mbook.bean.mobtop;

public class Network {
    public String ipv4;
    public int connection_type;
    public int operator_type;
}
