/*
 * Shows a dialog for giving a reward to a book: the user picks one of five preset amounts or types
 * a custom one, and sees the book's reward stats and their own balance. Building the dialog binds
 * the views and sends a 4644 info request; a 4642 request submits the reward. Both replies come
 * back through onResult and reach messageHandler, either as a RecInfo object or as a numeric
 * status code, and the handler updates views and shows toasts on the thread that created the
 * dialog. The selected amount lives in the views' selected flags and Integer tags. The action
 * button's tag, 0 or 1, decides between submitting and opening the recharge screen. show()
 * registers with UserInfoManager and dismiss() unregisters, so balance updates only arrive while
 * the dialog is open.
 */
package jb.activity.mbook.business.reward;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvino.GlobalVar;
import com.obvino.account.UserInfoListener;
import com.obvino.account.UserInfoManager;
import com.obvino.http.ApiRequest;
import com.obvino.http.ResultCallback;
import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.NamedControl;
import com.obvino.protocol.data.RecInfo;
import com.obvino.protocol.ProtocolType;
import com.obvino.recharge.RechargeActivity;
import com.obvino.util.AnimationUtil;
import com.obvino.util.AppUtils;
import com.obvino.util.CharUtils;
import com.obvino.util.ExecutorImageLoader;
import com.obvino.util.ImageLoader;
import jb.activity.mbook.utils.log.Logger;
import com.obvino.util.ToastUtils;
import com.obvino.view.dialog.BaseDialog;

import java.util.ArrayList;
import java.util.List;

import jb.activity.mbook.R;
import jb.activity.mbook.utils.OverlayUtils;
import jb.activity.mbook.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardDialog extends BaseDialog implements TextWatcher , View.OnClickListener , UserInfoListener,
		ResultCallback, ImageLoader.ImageLoadListener{
	/**
	 * Used for resources, toasts, the soft keyboard and starting RechargeActivity.
	 */
	private Context context;
	private int bookId;
	private String sourceId;
	private String sourceTag;
	private LayoutInflater inflater;
	
	private TextView bookNameText;												//book name 
	private ImageView closeButton;										//close dialog button
	private ImageView coverImage;											//book cover 
	private TextView rankText;													//reward ranking
	private TextView countText;												//today reward , thisweek reward amount
	private TextView rewardItem1;
	private TextView rewardItem2;
	private TextView rewardItem3;
	private TextView rewardItem4;
	private TextView rewardItem5;
	private EditText customAmountInput;
	private TextView balanceText;
	private TextView rechargeLink;
	private Button actionButton;
	
	private ViewGroup rootLayout;
	/**
	 * Both are read from rootLayout only after layout has run; contentHeight + 3 sets the mask's
	 * height.
	 */
	private int contentWidth;
	private int contentHeight;
	/**
	 * Dimming overlay shown only in night mode. It is created once, in the runnable posted by
	 * bindViews, so it is null until that runnable runs.
	 */
	private View maskView;
	
	/**
	 * Holds the five presets in order, then customAmountInput. onClick uses contains() to
	 * recognise amount views, and selectItem and submitReward walk it to find the selected one.
	 */
	private List<TextView> itemViews;
	private ImageLoader coverLoader;
	private UserInfoManager userInfoManager;
	
	/**
	 * Set just before submitReward runs; only status messages 0 to 3 clear it, so other replies
	 * leave further submits blocked.
	 */
	private boolean submitting = false;
	
	/**
	 * Bound to the looper of the thread that builds the dialog. A RecInfo in obj fills the header.
	 * A null obj is read by what: 0 to 3 end a submit with a toast (1 also closes the dialog), 4
	 * redraws the balance, 5 warns that a submit is still running, and any other value is ignored.
	 */
	private Handler messageHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.obj != null && msg.obj instanceof RecInfo) {
				RecInfo recInfo = (RecInfo)msg.obj;
				// The book name takes no size argument, so it keeps normal size; the ranking below
				// passes a positive dimen id and is enlarged.
				setRewardLine(bookNameText, R.string.dialog_book_reward_tips3, recInfo.getBookName(),R.color._FF2891D0, -1);
				setRewardLine(rankText, R.string.dialog_book_reward_tips4, String.valueOf(recInfo.getRanking()),R.color._FFEA5D5C, R.dimen.font_size_16dp);
				loadCover(recInfo.getImgSrc());
				setRewardSummary(countText, recInfo.getTCount(), recInfo.getWCount(), recInfo.getMCount());
				setRewardLine(balanceText, R.string.dialog_book_reward_tips9, String.valueOf(userInfoManager.getUserInfo().getBalance()) + context.getResources().getString(R.string.guli),R.color._ff666666, -1);
			}else if (msg.obj == null && msg.what >= 0) {
				if (msg.what == 0) {
					submitting = false;
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_book_reward_tips11));
				}else if (msg.what == 1) {
					submitting = false;
					dismiss();
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_book_reward_tips10));
				}else if (msg.what == 2) {  //网络错误
					submitting = false;
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.net_error_tip));
				}else if (msg.what == 3) {  //打赏数量小于50谷粒
					submitting = false;
					ToastUtils.showShortToast(context, context.getResources().getString(R.string.dialog_book_reward_tips13));
				}else if (msg.what == 4) {
					setRewardLine(balanceText,R.string.dialog_book_reward_tips9, String.valueOf(userInfoManager.getUserInfo().getBalance()) + context.getResources().getString(R.string.guli), R.color._ff666666, -1);
				}else if (msg.what == 5) {
					ToastUtils.showShortToast(context, "正在处理你的上一次打赏动作,请稍后...");
				}
			}
		};
	};
	
	/**
	 * bindViews adds to itemViews and reads userInfoManager, both set in init, so init must have
	 * run before this body. The info request goes out at once, before show().
	 */
	public RewardDialog(Context context, int bookId, String sourceId , String sourceTag, int forceLandscape) {
		super(context, R.style.dialog_tran);
		this.context = context;
		this.bookId = bookId;
		this.sourceId = sourceId;
		this.sourceTag = sourceTag;
		
		Window window = getWindow();
		window.setGravity(Gravity.CENTER);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
		
		inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.mb_dialog_book_reward_layout,null);
		setContentView(view);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		bindViews(view);
		// 4644 asks for the book's reward info; its reply goes to postRewardInfo through onResult.
		sendRewardRequest(4644, String.valueOf(bookId), null);
	}
	
	@Override
	protected void init(Context context) {
		itemViews = new ArrayList<TextView>();
		
		coverLoader = new ExecutorImageLoader();
		// If getInstance returns null, userInfoManager stays null, yet updateActionButton and
		// messageHandler call it.
		if (UserInfoManager.getInstance() != null) {
			userInfoManager =UserInfoManager.getInstance();
		}
	}
	
	/**
	 * Builds one request with the given function id and bookid, with this dialog as callback. A
	 * null or empty bookid sends nothing, and amount is added only when non-empty, so the 4644
	 * info call passes null.
	 */
	private void sendRewardRequest(int protocolType ,String bookid, String amount){
		if (bookid == null || bookid.equals("")) {
			return;
		}
        ApiRequest request = new ApiRequest(protocolType);
        request.addBodyParam("bookid",bookid);
        request.setCallback(this);
        request.setParserType(ProtocolType.PROTOCOL_JSON_PARSRE);
        
        if (amount != null && !amount.equals("")) {
        	request.addBodyParam("amount",amount);
		}
        Logger.log("Reward", "打赏url:" + request.buildUrl());
    	request.start();
	}
	
	/**
	 * A reply that is not valid JSON is printed and dropped, so the header keeps its layout
	 * defaults.
	 */
	private void postRewardInfo(String info){
		try {
			RecInfo rewardInfo = new RecInfo(new JSONObject(info));
			// A new Message has what 0. The handler tests obj first, so this is never mistaken for
			// status code 0.
			Message message = new Message();
			message.obj = rewardInfo;
			messageHandler.sendMessage(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void bindViews(View view){
		bookNameText = (TextView)view.findViewById(R.id.dialog_book_reward_bookname);
		closeButton = (ImageView)view.findViewById(R.id.dialog_book_reward_close);
		coverImage = (ImageView)view.findViewById(R.id.dialog_book_reward_bookcover);
		rankText = (TextView)view.findViewById(R.id.dialog_book_reward_rewardrank);
		countText = (TextView)view.findViewById(R.id.dialog_book_reward_rewardcount);
		rewardItem1 = (TextView)view.findViewById(R.id.dialog_book_reward_item1);
		rewardItem2 = (TextView)view.findViewById(R.id.dialog_book_reward_item2);
		rewardItem3 = (TextView)view.findViewById(R.id.dialog_book_reward_item3);
		rewardItem4 = (TextView)view.findViewById(R.id.dialog_book_reward_item4);
		rewardItem5 = (TextView)view.findViewById(R.id.dialog_book_reward_item5);
		customAmountInput = (EditText)view.findViewById(R.id.dialog_book_reward_item6);
		balanceText = (TextView)view.findViewById(R.id.dialog_book_reward_userbalance);
		rechargeLink = (TextView)view.findViewById(R.id.dialog_book_reward_gorecharge);
		actionButton = (Button)view.findViewById(R.id.dialog_book_reward_btn);
		rootLayout = (ViewGroup)view.findViewById(R.id.root_layout);
		
		// Each label must contain a newline for setItemLabel to work.
		setItemLabel(rewardItem1, context.getResources().getString(R.string.dialog_book_reward_item1));
		setItemLabel(rewardItem2, context.getResources().getString(R.string.dialog_book_reward_item2));
		setItemLabel(rewardItem3, context.getResources().getString(R.string.dialog_book_reward_item3));
		setItemLabel(rewardItem4, context.getResources().getString(R.string.dialog_book_reward_item4));
		setItemLabel(rewardItem5, context.getResources().getString(R.string.dialog_book_reward_item5));
		
		// The tag is the amount sent as "amount" and checked against the balance. The label text
		// comes from string resources, so tag and label must be changed together.
		rewardItem1.setTag(100);
		rewardItem2.setTag(200);
		rewardItem3.setTag(500);
		rewardItem4.setTag(1000);
		rewardItem5.setTag(2000);
		
		itemViews.add(rewardItem1);
		itemViews.add(rewardItem2);
		itemViews.add(rewardItem3);
		itemViews.add(rewardItem4);
		itemViews.add(rewardItem5);
		// The custom input comes last and has no Integer tag until afterTextChanged sets one.
		itemViews.add(customAmountInput);
		
		closeButton.setOnClickListener(this);
		
		rewardItem1.setOnClickListener(this);
		rewardItem2.setOnClickListener(this);
		rewardItem3.setOnClickListener(this);
		rewardItem4.setOnClickListener(this);
		rewardItem5.setOnClickListener(this);
		customAmountInput.setOnClickListener(this);
		
		customAmountInput.addTextChangedListener(this);
		
		rechargeLink.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		
		// Selecting item 1 calls updateActionButton(100), which sets the button's first tag;
		// onClick casts that tag and needs it to be set.
		rewardItem1.setSelected(true);
		selectItem(rewardItem1);
		customAmountInput.setCursorVisible(false);
		
		// Posting waits until layout has run, so the measured size is real. The mask spans the
		// full width and contentHeight + 3 in height, covering the content.
		rootLayout.post(new Runnable() {
			public void run() {
				contentWidth = rootLayout.getMeasuredWidth();
				contentHeight = rootLayout.getMeasuredHeight();
				if (maskView == null) {
					maskView = new View(getContext());
					maskView.setBackgroundColor(getContext().getResources().getColor(R.color._B5000000));
					if (OverlayUtils.isNightMode(getContext())) {
						maskView.setVisibility(View.VISIBLE);
					}else {
						maskView.setVisibility(View.GONE);
					}
				}
				rootLayout.addView(maskView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, contentHeight + 3));
			}
		});
	}
	
    /**
     * Text after the first newline is scaled to 0.6. Without a newline indexOf returns -1, which
     * is not a valid span start.
     */
    private void setItemLabel(TextView textView, String content){
    	SpannableString spannableString = new SpannableString(content);
    	int startPoi = content.indexOf("\n");
    	spannableString.setSpan(new RelativeSizeSpan(0.6f), startPoi, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    	textView.setText(spannableString);
    }
    
    @Override
    public void show() {
    	// Each show asks for fresh account info. The mask check repeats here because night mode
    	// may have changed since the layout runnable ran; before that runnable, maskView is null
    	// and this is skipped.
    	super.show();
    	UserInfoManager.getInstance().addListener(this);  
		UserInfoManager.getInstance().requestUserInfo(false,PreferenceUtils.getCommentNotify(context));//获取用户账户信息  
		if (maskView != null) {
			if (OverlayUtils.isNightMode(context)) {
				maskView.setVisibility(View.VISIBLE);
			}else {
				maskView.setVisibility(View.GONE);
			}
		}
    }
    
    @Override
    public void dismiss() {
    	// Unregistering stops onUserInfoChanged from updating a dialog that is closed.
    	super.dismiss();
    	UserInfoManager.getInstance().removeListener(this);
    }
	
	/**
	 * Selects only currentView. A preset, or a custom input whose tag is an Integer, updates the
	 * button with that amount; for example, typing 80 gives updateActionButton(80). With a null or
	 * "" tag and empty text the button gets -1, which means recharge mode; non-empty non-numeric
	 * text leaves the button unchanged.
	 */
	private void selectItem(View currentView){
		for (View view : itemViews) {
			if (currentView == view) {
				currentView.setSelected(true);
				if (currentView.getTag() != null && !currentView.getTag().equals("")) {
					int n = (Integer)currentView.getTag();
					updateActionButton(n);
				}else {
					EditText editText = (EditText)currentView;
					if (editText.getText().toString().trim() == null || editText.getText().toString().trim().equals("")) {
						updateActionButton(-1);
					}
				}
			}else {
				view.setSelected(false);
			}
		}
	}
	
	/**
	 * Shared scratch buffer for setRewardLine and setRewardSummary. Each clears it first, and both
	 * run on the handler thread.
	 */
	StringBuilder builder = new StringBuilder(); 
	/**
	 * Builds "label  content". Colour starts at the label's length, so it also covers the two
	 * spaces. contentSize is only checked for being positive; the scale is always 1.3. Empty
	 * content leaves the old text.
	 */
	private void setRewardLine(TextView textView,int labelId, String labelContent , int contextColor, int contentSize){
		if (textView == null || labelContent == null || labelContent.equals("")) {
			return;
		}
		if (builder == null) {
			builder = new StringBuilder();
		}
		builder.delete(0, builder.length());
		String bookName = context.getResources().getString(labelId);
		builder.append(bookName).append("  ").append(labelContent);
		SpannableString spannableString = new SpannableString(builder.toString());
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(contextColor));
		spannableString.setSpan(colorSpan, bookName.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (contentSize > 0) {
			RelativeSizeSpan sizeSpan = new RelativeSizeSpan(1.3f);
			spannableString.setSpan(sizeSpan, bookName.length(), spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		textView.setText(spannableString);
	}
	
	/**
	 * Builds three parts, today, week and month, each followed by the unit string tips8 and
	 * separated by two spaces.
	 */
	private void setRewardSummary(TextView textView,int todayCount,int weekCount,int monthCount){
		if (builder == null) {
			builder = new StringBuilder();
		}
		builder.delete(0, builder.length());
		
		builder.append(context.getResources().getString(R.string.dialog_book_reward_tips5)).append(String.valueOf(todayCount)).append(context.getResources().getString(R.string.dialog_book_reward_tips8))
		.append("  ").append(context.getResources().getString(R.string.dialog_book_reward_tips6)).append(String.valueOf(weekCount)).append(context.getResources().getString(R.string.dialog_book_reward_tips8))
		.append("  ").append(context.getResources().getString(R.string.dialog_book_reward_tips7)).append(String.valueOf(monthCount)).append(context.getResources().getString(R.string.dialog_book_reward_tips8));
		
		textView.setText(builder);
		
	}
	
	/**
	 * On a cache hit the cover shows at once. On a miss the source is stored as the view's tag and
	 * the image loads in the background, then arrives in onImageLoaded.
	 */
	private void loadCover(String imgSrc){
		if (imgSrc == null || imgSrc.equals("")) {
			return;
		}
		Bitmap bitmap = coverLoader.getCachedBitmap(imgSrc);
		if (bitmap != null) {
			AnimationUtil.showBitmap(coverImage, bitmap);
		}else {
			coverImage.setTag(imgSrc);
			coverLoader.loadImage(GlobalVar.bookCoverPath, imgSrc, this,true);
		}
	}
	
	/**
	 * Reuses the dialog for another book. Clearing the text fires afterTextChanged first, and then
	 * performClick on item 1 runs onClick, which resets the selection, the button state and the
	 * keyboard. The stats are then fetched again.
	 */
	public void resetForBook(int bookId, String sourceId , String sourceTag, int forceLandscape){
		this.bookId = bookId;
		this.sourceId = sourceId;
		this.sourceTag = sourceTag;
		customAmountInput.setCursorVisible(false);
		customAmountInput.setText("");
		customAmountInput.setTag("");
		rewardItem1.performClick();
		sendRewardRequest(4644, String.valueOf(bookId), null);
	}
	
	@Override
	public void onClick(View v) {
		if (v == closeButton) {
			if (isShowing()) {
				dismiss();
			}
		}else if ((v instanceof TextView) && itemViews.contains(v)) {
			selectItem(v);
			// An empty custom field disables the button and shows the tips12 prompt until a number
			// is typed.
			if (v == customAmountInput) {
				if (customAmountInput.getText().toString().trim() != null && !customAmountInput.getText().toString().trim().equals("")) {
					selectItem(v);
				}else {
					actionButton.setText(context.getResources().getString(R.string.dialog_book_reward_tips12));
					actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_default_btn_no_work_shape));
					actionButton.setClickable(false);
				}
				customAmountInput.setCursorVisible(true);
				AppUtils.showSoftInput(context,v);
			}else {
				customAmountInput.setCursorVisible(false);
				AppUtils.hideSoftInput(context,v);
			}
		} else {
			if ((v instanceof TextView) && v == rechargeLink ){
				//进入充值页面
				Intent intent = new Intent(context, RechargeActivity.class);
				context.startActivity(intent);
				if (isShowing()) {
					dismiss();
				}
			}else if (v == actionButton) {
				// Tag 0 means the balance covers the amount and the reward is submitted; tag 1
				// opens recharge. Both come only from updateActionButton.
				if ((Integer)(v.getTag()) == 0) {   
					//发送打赏请求
					if (submitting) {  //正在处理上一次的打赏请求,防止快速点击
						// A click during a running submit only shows the wait toast; it sends no
						// second request.
						messageHandler.sendEmptyMessage(5);
					}else {
						submitting = true;
						submitReward();
					}
				}else if ((Integer)(v.getTag()) == 1) {
					//谷粒可用余额不够,需要充值提示
					Intent intent = new Intent(context, RechargeActivity.class);
					context.startActivity(intent);
					if (isShowing()) {
						dismiss();
					}
				}
			}
		}
	}
	
	//提交打赏请求
	private void submitReward(){
		for (View view : itemViews) {
			if (!view.isSelected()) {
				continue;
			}
			if (view instanceof EditText) {
				EditText editText = (EditText)view;
				String amount = editText.getText().toString().trim();
				if (amount == null || amount.equals("")) {
					continue;
				}
				int num = Integer.valueOf(amount);
				if (num < 50) {
					messageHandler.sendEmptyMessage(3);
					return;
				}else {
					sendRewardRequest(4642, String.valueOf(bookId), amount);
				}
			}else if (!(view instanceof EditText) && view instanceof TextView) {
				TextView textView = (TextView)view;
				int amount = (Integer)textView.getTag();
				sendRewardRequest(4642, String.valueOf(bookId), String.valueOf(amount));
			}
		}
	}
	
	//根据可用余额判断是多直接打赏还是跳转到充值界面
	private void updateActionButton(int amount){
		if (userInfoManager.getUserInfo().getBalance() >= amount && amount >= 0) {  //直接打赏
			actionButton.setText(context.getResources().getString(R.string.dialog_book_reward_btn_do));
			actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_dialog_book_reward_btn_do_selector));
			actionButton.setClickable(true);
			actionButton.setTag(0);
		}else {  //跳转到充值界面
			actionButton.setText(context.getResources().getString(R.string.dialog_book_reward_btn_notdo));
			actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_dialog_book_reward_btn_notdo_selector));
			actionButton.setClickable(true);
			actionButton.setTag(1);
		}
	}
	
	
	@Override
	public void onNoNetwork(ApiRequest request) {
		// Code 2 shows the network error tip and clears submitting.
		messageHandler.sendEmptyMessage(2);
	}

	@Override
	public void onSuccess(ApiRequest request) {
		messageHandler.sendEmptyMessage(2);
	}

	@Override
	public void onResult(ApiRequest request,BaseControl control) {
		if (control != null && control instanceof NamedControl) {
			NamedControl namedControl = (NamedControl)control;
			String text = namedControl.getText();
			if (request.getFunId() == 4644) {
				postRewardInfo(text);
			}else {   //返回的是操作是否打赏成功的提示
				if (text != null && !text.equals("") && CharUtils.isNumeric(text)) {
					messageHandler.sendEmptyMessage(Integer.valueOf(text));
				}
			}
		}
	}

	@Override
	public void onError(ApiRequest request) {
		
	}

	@Override
	public void onImageLoaded(Bitmap bitmap, String url) {
		   // A null bitmap leaves the current cover in place.
		   if (coverImage == null)
			   return;
           if (bitmap != null)
                  AnimationUtil.showBitmap(coverImage, bitmap);
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	
	@Override
	public void afterTextChanged(Editable s) {
		if (s.toString() == null || !CharUtils.isNumeric(String.valueOf(s))) {
			customAmountInput.setTag("");
			if (customAmountInput.getText().toString().trim() != null && !customAmountInput.getText().toString().trim().equals("")) {
				selectItem(customAmountInput);
			}else {
				actionButton.setText(context.getResources().getString(R.string.dialog_book_reward_tips12));
				actionButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.mb_default_btn_no_work_shape));
				actionButton.setClickable(false);
			}
			return;
		}
		customAmountInput.setTag(Integer.valueOf(s.toString()));
		int yourInputAmount = Integer.valueOf(s.toString());
		updateActionButton(yourInputAmount);
	}

	@Override
	public boolean isCancelled() {
		return false;
	}

	@Override
	public void onUserInfoChanged(Object data) {
		messageHandler.sendEmptyMessage(4);
	}
}
