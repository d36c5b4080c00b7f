/*
 * Bottom-sheet dialog with two WeChat share targets: a chat session and the timeline. A caller
 * first calls setAction, and show does nothing unless that call marked the dialog ready. A click
 * picks the scene and shareType, checks that the WeChat client is installed, and then
 * requestShareUrl sends a GET with action, bookId and shareType, with this dialog as the callback.
 * onResult parses the reply into a ShareInfo and posts to the handler, which runs sendToWeixin to
 * build a webpage message with a thumbnail, send it through the WeChat API, and dismiss the
 * dialog.
 */
package jb.activity.mbook.business.share;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.http.ApiRequest;
import com.obvino.http.HttpRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.ProtocolType;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.util.ClientChecker;
import com.obvino.util.ExecutorImageLoader;
import com.obvino.util.ImageLoader;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.ToastUtils;
import com.jb.image.ImageUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.AppConfig;

public class ShareDialog extends Dialog implements View.OnClickListener,
		ResultCallback, ImageLoader.ImageLoadListener {

	private ImageLoader presenter;
	private TextView friendButton;
	private TextView momentsButton;

	private String bookId;
	private int shareAction;
	private int shareType;

	private boolean ready = false;
	private Bitmap coverBitmap;

	private ShareInfo shareInfo;
	/**
	 * Defaults to the chat session, the same scene the friend button picks; each click overwrites
	 * it.
	 */
	private int scene = SendMessageToWX.Req.WXSceneSession;

	public ShareDialog(Context context) {
		super(context, R.style.dialog_tran);

		getWindow().setGravity(Gravity.BOTTOM);
		// Called before setContentView below, since window features must be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		getWindow().setWindowAnimations(R.style.dialogWindowAnim);

		LayoutInflater layoutInflater = getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.layout_share_dialog, null);
		setContentView(view);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;

		friendButton = (TextView) view.findViewById(R.id.tv_share_friend);
		momentsButton = (TextView) view.findViewById(R.id.tv_share_moments);

		friendButton.setOnClickListener(this);
		momentsButton.setOnClickListener(this);

		presenter = ExecutorImageLoader.getInstance();
	}

	public void setAction(int shareAction, String... params) {
		// Action -1 or no params leaves the dialog not ready. Only action 1 sets bookId, so other
		// actions keep any bookId from an earlier call. For example, setAction(1, "123") sets
		// ready to true and bookId to "123".
		if (shareAction == -1 || params == null || params.length <= 0) {
			ready = false;
		} else {
			ready = true;
			this.shareAction = shareAction;
			if (shareAction == 1) {
				bookId = params[0];
			}
			Logger.info("Share2Dialog", "action = " + shareAction + " bookId = " + bookId);
		}

	}

	public void requestShareUrl() {
		HttpRequest request = new HttpRequest();
		request.setMethod(HttpRequest.HttpMethod.GET);
		request.setUrl(GlobalVar.host + GlobalVar.NEW_INTERFACE_FLAG + "/H5/shareUrl");
		request.addParam("action", shareAction);
		request.addParam("bookId", bookId);
		// shareType holds the value from the most recent click, and stays 0 until the first click.
		request.addParam("shareType", shareType);

		request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
		request.setCallback(this);
		Logger.info("Share2Dialog", "url : " + request.buildUrl());
		request.start();
	}

	private String buildTransaction(final String type) {
		// For example, "webpage" followed by the current millisecond count; a null type gives the
		// millisecond count alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	protected void sendToWeixin(ShareInfo info) {

		if (info != null) {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = info.getUrl();

			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = info.getSpecialTitle();
			msg.description = info.getBookDetail();

			byte[] thumbData = ImageUtils.readThumbBytes(info.getBookImgMid());
			// When no thumbnail bytes come back for bookImgMid, the bundled push drawable is
			// encoded and used instead.
			if (thumbData == null) {
				Bitmap defaultBitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.push);
				thumbData = ImageUtils.bitmapToBytes(defaultBitmap, true);
			}
			msg.thumbData = thumbData;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = scene;
			WXAPIFactory.createWXAPI(getContext(), AppConfig.getWxAppId())
					.sendReq(req);
		}


		// Dismisses even when info is null, so a failed parse still closes the dialog without
		// sending.
		dismiss();
	}


	@Override
	public void show() {
		if (!ready) return;
		super.show();
	}

	@Override
	public void onClick(View v) {

		if (v == friendButton) {
			scene = SendMessageToWX.Req.WXSceneSession;
			shareType = 1;
		} else if (v == momentsButton) {
			scene = SendMessageToWX.Req.WXSceneTimeline;
			shareType = 2;
		}

		// The request goes out only when the WeChat client is installed; otherwise the user gets a
		// long toast saying the client is needed to share.
		if (ClientChecker.isClientInstalled()) {
			requestShareUrl();
		} else {
			ToastUtils.showLongToast(getContext(), "要安装微信客户端才能进行分享哦！");
		}

	}


	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void onNoNetwork(ApiRequest request) {

	}

	@Override
	public void onResult(ApiRequest request, BaseControl data) {
		// Only NamedControl results are handled; the instanceof test is already false for null.
		if (data != null && data instanceof NamedControl) {
			NamedControl values = (NamedControl) data;
			shareInfo = new ShareInfo(values.getText());
			// Posting through the handler runs sendToWeixin on the looper of the thread that
			// created the dialog, whatever thread delivers onResult.
			handler.obtainMessage().sendToTarget();
			Logger.info("Share2Dialog", "data : " + shareInfo.toString());
		}
	}

	@Override
	public void onError(ApiRequest request) {
		Logger.info("Share2Dialog", "code : " + request.getStatusCode());
	}

	@Override
	public void onSuccess(ApiRequest request) {

	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String path) {
		if (bitmap != null) {
			coverBitmap = bitmap;
		}
	}

	/**
	 * Created during construction, so it binds to the constructing thread's looper; any message
	 * sends the current shareInfo.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			sendToWeixin(shareInfo);
		}
	};
}
