/*
 * Holds one mutable static tag string and nothing else.
 */
package jb.activity.mbook;

public class TinkerConfig {

    public static String tinkerBaseTag = "free_tinker_206_base";//备注分支名字

}
