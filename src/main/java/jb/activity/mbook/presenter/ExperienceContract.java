/*
 * Pairs the experience screen's view, which shows a countdown and experience data, with a
 * presenter that loads them.
 */
package jb.activity.mbook.presenter;

import jb.activity.mbook.bean.new1.NewExperienceBean;

public interface ExperienceContract {

    interface View extends BaseView<Presenter>{
        void showCountdown(String countdown);

        void showExperience(NewExperienceBean bean);
    }

    interface Presenter extends Detachable{

        void loadExperience();
    }
}
