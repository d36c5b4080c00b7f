package jb.activity.mbook.business.push;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The popup the reading timer opens: the picture it was sent ("bitmapByte", PNG bytes) and the
 * two button texts of its PopupWindowInfo ("WINDOW_INFO"); either button closes it.
 */
public class InformActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(0xB5000000);

        byte[] png = getIntent().getByteArrayExtra("bitmapByte");
        if (png != null) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
            ImageView image = new ImageView(this);
            image.setImageBitmap(bitmap);
            image.setAdjustViewBounds(true);
            root.addView(image);
        }
        PopupWindowInfo info = getIntent().getParcelableExtra("WINDOW_INFO");
        if (info != null) {
            LinearLayout buttons = new LinearLayout(this);
            buttons.setGravity(Gravity.CENTER);
            buttons.addView(button(info.getLeftText()));
            buttons.addView(button(info.getRightText()));
            root.addView(buttons);
        }
        root.setOnClickListener(this);
        setContentView(root);
    }

    private TextView button(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextColor(0xFFFFFFFF);
        view.setTextSize(16);
        view.setPadding(32, 24, 32, 24);
        view.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
