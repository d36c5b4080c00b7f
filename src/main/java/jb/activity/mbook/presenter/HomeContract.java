/*
 * Defines the home screen's view, which shows raw request results, experience data and user info,
 * and its presenter. The presenter sends requests by receiver string, loads user info and
 * experience, checks a once-a-day flag and supplies a request code.
 */
package jb.activity.mbook.presenter;

import com.obvino.http.ApiRequest;
import com.obvino.protocol.control.BaseControl;

import jb.activity.mbook.bean.new1.NewExperienceBean;
import jb.activity.mbook.bean.new1.NewUserInfo;

public interface HomeContract {

    interface View extends BaseView<Presenter>{

        /**
         * 显示请求结果
         */
        void showResponse(ApiRequest request, BaseControl result);

        void showExperience(NewExperienceBean experience);

        void showUserInfo(NewUserInfo userInfo);
    }

    interface Presenter extends Detachable{

        boolean isDailyDue(boolean reset);

        void sendRequest(String funId);

        /**
         * 获取最新的用户信息
         */
        void loadUserInfo();

        int getRequestCode();
        /**
         * 从服务器获取体验历史
         * */
        void loadExperience();
    }
}
