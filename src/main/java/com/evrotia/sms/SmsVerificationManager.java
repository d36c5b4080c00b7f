package com.evrotia.sms;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.widget.Toast;

import com.evrotia.sms.reader.SmsMessage;
import com.evrotia.sms.reader.SmsReader;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jb.activity.mbook.R;

/**
 * Watches the SMS provider on a background thread. The first new inbox message accepted by
 * matches goes to the listener.
 */
public class SmsVerificationManager
{
	private static SmsVerificationManager instance = null;

	private static String senderFilter = "";

	private static String bodyRegex = "";

	private HandlerThread workerThread = null;
	private SmsHandler smsHandler = null;
	private SmsObserver observer = null;
	private SmsListener listener = null;

	private static String senderAddress = "";
	private static String messageBody = "";
	
	public static boolean debugMode = false;
	/**
	 * Evaluated once at class load, so setting debugMode later leaves testCode null.
	 */
	public static String testCode = debugMode ? "123456" : null;
	
	public static SmsVerificationManager getInstance()
	{
		if (instance == null)
			instance = new SmsVerificationManager();

		return instance;
	}
	
	Handler handler;

	private class SmsHandler extends Handler
	{
		/**
		 * Id of the newest inbox message when the handler was created. It is -1 if the inbox was
		 * empty or the query failed.
		 */
		long lastSmsId = -1;
		private Context context;

		public SmsHandler(Looper looper, Context context)
		{
			super(looper);
			lastSmsId = SmsReader.getLatestSmsId(context);
			this.context = context;
		}

		@Override
		public void handleMessage(Message message)
		{
			boolean foundMatch = false;
			SmsMessage matchingMsg = null;

			long newSmsId = SmsReader.getLatestSmsId(context);

			// only query when a newer message than the last known one exists
			if (newSmsId > lastSmsId)
			{
				// Fetches only the message whose id is newSmsId, so this yields at most one entry.
				List<SmsMessage> newSms = SmsReader.queryNewMessages(context, newSmsId);

				for (SmsMessage msg : newSms)
				{
					if (matches(msg))
					{
						matchingMsg = msg;
						foundMatch = true;
						break;
					}
				}
				if (!foundMatch)
				{
					listener.onFallback(1, null, null);
				}
			}

			if (foundMatch)
			{
				String senderNumber = matchingMsg.senderAddress;
				String messageBody = matchingMsg.messageBody;
				senderAddress = senderNumber;
				SmsVerificationManager.messageBody = messageBody;
				// A matched message can still have an empty body. It is reported as a fallback
				// instead of a code.
				if (messageBody == null || messageBody.length() == 0)
				{
					listener.onFallback(1, null, null);
				}
				else
				{
					listener.onCodeReceived(senderNumber, messageBody);
				}
			}
		}
	}

	// shows a toast via the handler
	private void showToast(final Context context, String messageBody, String senderAddress)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				Toast.makeText(context, R.string.sms_1, Toast.LENGTH_LONG).show();
			}
		});
	}

	private class SmsObserver extends ContentObserver
	{
		private Handler handler;
		private Context context;

		public SmsObserver(Handler handler, Context context)
		{
			super(handler);
			this.handler = handler;
			this.context = context;
		}

		@Override
		public void onChange(boolean selfChange)
		{
			super.onChange(selfChange);

			// Provider changes are ignored while airplane mode is on ("1").
			if ("1".equals(Settings.System.getString(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON)))
			{
				return;
			}

			// The message carries no data. handleMessage rereads the provider on the worker
			// thread.
			Message message = handler.obtainMessage();
			handler.sendMessage(message);
		}
	}

	/**
	 * A non-empty bodyRegex wins: the whole body must match, and senderFilter is ignored. A null
	 * body never matches. With both filters empty, nothing matches.
	 */
	private boolean matches(SmsMessage message)
	{
		if (message.messageBody != null)
		{
			if (bodyRegex.length() > 0)
			{
				// A malformed bodyRegex throws PatternSyntaxException here, on the worker thread.
				Pattern pattern = Pattern.compile(bodyRegex);
				Matcher matcher = pattern.matcher(message.messageBody);

				return matcher.matches();
			} else if (senderFilter.length() > 0)
			{
				if (message.senderAddress.equals(senderFilter))
					return true;
			}
		}
		return false;
	}

	/**
	 * The filters are stored even when this returns false. It returns false if the listener is
	 * null or a watch is already running. If the listener is disabled, it returns true without
	 * watching. In debug mode, it then reports the last stored sender and body instead.
	 */
	public boolean start(Context context, String senderFilter, String bodyRegex, SmsListener listener)
	{
		SmsVerificationManager.bodyRegex = bodyRegex;
		SmsVerificationManager.senderFilter = senderFilter;

		if (listener == null)
			return false;

		if (workerThread != null)
		{
			Toast.makeText(context,
					context.getString(R.string.sgl_opr_tip7),
					Toast.LENGTH_LONG).show();
			
			return false;
		} else
		{
			this.listener = listener;
			if (debugMode && !listener.isEnabled()) {
				this.listener.onCodeReceived(senderAddress, messageBody);

				return true;
			}
			
			
			if(listener.isEnabled()){
				workerThread = new HandlerThread("SmsContentObserverHandler", Process.THREAD_PRIORITY_BACKGROUND);
				workerThread.start();

				// Created before the observer, so messages already in the inbox are below
				// lastSmsId and are not reported.
				smsHandler = new SmsHandler(workerThread.getLooper(), context);

				observer = new SmsObserver(smsHandler, context);
				// true: changes under descendant URIs such as the inbox also notify.
				context.getContentResolver().registerContentObserver(Uri.parse("content://sms"),
						true, observer);
			}

		}

		return true;
	}
	
	/**
	 * Does nothing unless start created the worker thread. Checks still queued are dropped when
	 * the looper quits.
	 */
	public void stop(Context context)
	{
		if (workerThread != null)
		{
			workerThread.getLooper().quit();
			workerThread = null;
			smsHandler = null;

			context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}
}
