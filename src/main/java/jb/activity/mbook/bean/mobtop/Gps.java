/*
 * Plain holder for one location fix, with coordinates and timestamp kept as strings.
 */
package jb.activity.mbook.bean.mobtop;

public class Gps {
    public String longitude;
    public String latitude;
    public String timestamp;
    public int coordinate_type;
}
