/*
 * Shows the user's avatar, nickname and id from UserModel's static fields, and opens the
 * nickname-edit or mobile-binding screen when its row is tapped. The fields are read again on
 * every onResume, so values changed on those screens appear on return.
 */
package jb.activity.mbook.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.obvino.BaseActivity;
import com.obvino.view.CircularImage;

import jb.activity.mbook.R;
import jb.activity.mbook.UserModel;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{

    CircularImage avatarView;
    TextView nickNameView;
    TextView ggIdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mvp_layout_user_info);
        avatarView = (CircularImage) findViewById(R.id.civ_avatar);
        nickNameView = (TextView) findViewById(R.id.tv_nick_name);
        ggIdView = (TextView) findViewById(R.id.tv_gg_id);
        findViewById(R.id.back_icon).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Glide shows first_head_default until the avatar image is loaded.
        Glide.with(this).load(UserModel.avatarurl).placeholder(R.drawable.first_head_default).into(avatarView);
        // An empty value leaves the view's current text in place.
        if (!TextUtils.isEmpty(UserModel.nickname)) {
            nickNameView.setText(UserModel.nickname);
        }
        if (!TextUtils.isEmpty(UserModel.ggid)) {
            ggIdView.setText(UserModel.ggid);
        }

        // The row listeners are set again on every resume.
        findViewById(R.id.rl_nickname).setOnClickListener(this);
        findViewById(R.id.rl_mobile).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_mobile://手机账户

                startActivity(new Intent(this, BindMobileActivity.class));
                break;
            case R.id.rl_nickname:
                startActivity(new Intent(this, ModifyNameActivity.class));
                break;
            case R.id.back_icon:
                finish();
                break;
        }
    }
}
