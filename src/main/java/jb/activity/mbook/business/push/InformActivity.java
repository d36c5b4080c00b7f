package jb.activity.mbook.business.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obvino.GlobalVar;

import jb.activity.mbook.pop_dialog.MultiPurposeDialog;
import jb.activity.mbook.pop_dialog.MultiPurposeDialogInfo;

/**
 * The popup the reading timer opens for a pop record: the picture it was sent ("bitmapByte", PNG
 * bytes) and its PopupWindowInfo ("WINDOW_INFO") go on to the app's popup screen,
 * MultiPurposeDialog, which shows them with the record's buttons and reports the clicks.
 */
public class InformActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        byte[] png = getIntent().getByteArrayExtra("bitmapByte");
        PopupWindowInfo info = getIntent().getParcelableExtra("WINDOW_INFO");
        if (png != null && info != null) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("imageBytes", png);
            bundle.putParcelable("MultiPurposeDialogInfo", new MultiPurposeDialogInfo(info, GlobalVar.getGGNum()));
            Intent intent = new Intent(this, MultiPurposeDialog.class);
            intent.putExtra("MultiPurposeDialog", bundle);
            startActivity(intent);
        }
        finish();
    }
}
