package com.evrotia.sms.reader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SmsReader
{
	/**
	 * Returns the highest _id in the inbox. Returns -1 if the inbox is empty, the cursor is null
	 * or the query throws.
	 */
	public static long getLatestSmsId(Context context)
	{
		Cursor cursor = null;
		try
		{
			// The row limit is passed inside the sort-order argument.
			cursor = context.getContentResolver().query(smsInboxUri, new String[] { "_id" }, null,
					null, "_id desc limit 1");
			if (cursor != null && cursor.moveToFirst())
			{
				return cursor.getLong(0);
			}
		} catch (Exception e)
		{
			
		} finally
		{
			if (cursor != null)
				cursor.close();
		}
		
		return -1;
	}
	
	public static final Uri smsInboxUri = Uri.parse("content://sms/inbox");
	
	/**
	 * Returns the received (type "1") inbox message whose _id equals newSmsId. The list is empty
	 * if the id is ≤ 0, nothing matches or the query fails.
	 */
	public static List<SmsMessage> queryNewMessages(Context context, long newSmsId)
	{
		List<SmsMessage> returnList = new ArrayList<SmsMessage>();
		
		if (newSmsId <= 0)
			return returnList;
		
		String[] smsProjection = {"_id",
                "thread_id",
                "date",
                "body",
                "read",
                "address"};

		Cursor cursor = null;
		try
		{
			cursor = context.getContentResolver().query(SmsReader.smsInboxUri,
					smsProjection, "type = ? AND _id = ? ", new String[]{"1", String.valueOf(newSmsId)}, "date asc");
			if (cursor != null)
			{
				while (cursor.moveToNext())
				{
					// Column indexes follow the order of smsProjection.
					long id = cursor.getLong(0);
					long threadId = cursor.getLong(1);
					long date = cursor.getLong(2);
					String body = cursor.getString(3);
					int read = cursor.getInt(4);
					String address = cursor.getString(5);
					SmsMessage message = new SmsMessage(context,
							id,
							threadId,
							date,
							body,
							read,
							0,
							address);
					returnList.add(message);
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			if (cursor != null)
				cursor.close();
		}

		return returnList;
	}
}
