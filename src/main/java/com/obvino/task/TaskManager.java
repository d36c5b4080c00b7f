package com.obvino.task;

import jb.activity.mbook.UserModel;
import jb.activity.mbook.net.Api;
import jb.activity.mbook.net.BaseHttp;
import jb.activity.mbook.net.ResponseCallback;
import jb.activity.mbook.utils.log.Logger;

/**
 * The user's daily reading tasks: asks the server for their state when the shelf shows.
 */
public class TaskManager {

    private static TaskManager instance;

    public static TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }
        return instance;
    }

    /** Does nothing while logged out. */
    public void init() {
        if (!UserModel.isLogin()) {
            return;
        }
        new BaseHttp().create(Api.class, new ResponseCallback() {
            @Override
            public void onSuccess(Object result, int id) {
                Logger.log("task:" + result);
            }
        }).getTaskInfo(UserModel.ggid);
    }
}
