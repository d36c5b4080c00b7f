/*
 * Subclass of DirList that adds nothing, giving a distinct type for the same data.
 */
package jb.activity.mbook.bean.rxbus;

import com.obvino.protocol.control.dataControl.DirList;

public class ExperienceEvent extends DirList  {


    public ExperienceEvent() {
        super();
    }
}
