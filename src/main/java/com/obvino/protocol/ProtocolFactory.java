/*
 * Turns a numeric control-type code from a protocol reply into a parsed control object.
 * createControl covers the 20xxx codes and hands a raw byte array to each constructor, and
 * readControl covers the 30xxx codes and passes an open DataInputStream, so each control class
 * parses its own input. Both return null when there is no input at all and throw a generic
 * Exception for a code they do not list, so callers have to handle a null result and an unknown
 * type separately.
 */
package com.obvino.protocol;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.DCRecordList;
import com.obvino.protocol.control.dataControl.DCDataList;
import com.obvino.protocol.control.dataControl.DCTopicList;
import com.obvino.protocol.control.dataControl.DCTypefaceList;
import com.obvino.protocol.control.dataControl.TypeList;
import com.obvino.protocol.control.dataControl.DataList;
import com.obvino.protocol.control.dataControl.UserInfoControl;
import com.obvino.protocol.control.dataControl.DCUserPic;
import com.obvino.protocol.control.dataControl.BookSummary;
import com.obvino.protocol.control.dataControl.ChapterIndex;
import com.obvino.protocol.control.dataControl.CommentList;
import com.obvino.protocol.control.dataControl.BookComments;
import com.obvino.protocol.control.dataControl.BookDirList;
import com.obvino.protocol.control.dataControl.OrderIdInfo;
import com.obvino.protocol.control.dataControl.LevelGuide;
import com.obvino.protocol.control.dataControl.MessageList;
import com.obvino.protocol.control.dataControl.BundleInfo;
import com.obvino.protocol.control.dataControl.MonthlyDataPage;
import com.obvino.protocol.control.dataControl.NewestList;
import com.obvino.protocol.control.dataControl.OrderIdInfo2;
import com.obvino.protocol.control.dataControl.PersonalMonthlyList;
import com.obvino.protocol.control.dataControl.RecItem;
import com.obvino.protocol.control.dataControl.RecListAndBookList;
import com.obvino.protocol.control.dataControl.RecordList;
import com.obvino.protocol.control.dataControl.DCFeeList;
import com.obvino.protocol.control.dataControl.BookContent;
import com.obvino.protocol.control.dataControl.BookList2;
import com.obvino.protocol.control.dataControl.BookList;
import com.obvino.protocol.control.dataControl.BookBagList;
import com.obvino.protocol.control.dataControl.DCAccountList;
import com.obvino.protocol.control.dataControl.ActionResult;
import com.obvino.protocol.control.layout.ToastMessage;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.protocol.control.layout.PopupPage;

import java.io.DataInputStream;

/**
 * Protocol factory class
 * 
 */
public class ProtocolFactory {

	/**
	 * Create object according to the protocol return data
	 * 
	 * @param dataType Type of data of return
	 * @param data Byte data of return
	 * @return the created control, or null when there is no data
	 */
	public static BaseControl createControl(int dataType, byte[] data) throws Exception {
		// An empty array is treated like null, and this check runs before the type is looked at,
		// so an unknown code with no data returns null instead of throwing.
		if(data == null || data.length == 0) {
			return null;
		}
		// Only the codes listed below are accepted; gaps such as 20014, 20016, 20026, 20027, 20030
		// to 20032 and 20039 fall through to the default branch and throw.
		switch(dataType) {
		case 20001:
			return new TypeList(data);
		case 20002:
			return new BookList2(data);
		case 20003:
			return new CommentList(data);
		case 20004:
			return new BookDirList(data);
		case 20005:
			return new DCTopicList(data);
		case 20006:
			return new BookSummary(data);
		case 20007:
			return new BookContent(data);
		case 20008:
			return new DCFeeList(data);
		case 20009:
			return new RecItem(data);
		case 20010:
			return new UserInfoControl(data);
		case 20011:
			return new RecordList(data);
		case 20012:
			return new OrderIdInfo2(data);
		case 20013:
			return new OrderIdInfo(data);
		case 20015:
			return new BookList(data);
		case 20017:
			return new BookBagList(data);
		case 20018:
			return new MessageList(data);
		case 20019:
			return new NewestList(data);
		case 20020:
			return new DCAccountList(data);
		case 20021:
			return new MonthlyDataPage(data);
		case 20022:
			return new PersonalMonthlyList(data);
		case 20023:
			return new BundleInfo(data);
		case 20024:
			return new DataList(data);
		case 20025:
			return new ActionResult(data);
		case 20028:
			return new DCDataList(data);
		case 20029:
			return new DCTypefaceList(data);
		case 20033:
			return new ChapterIndex(data);
		case 20034:
			return new DCUserPic(data);
		case 20035:
			return new LevelGuide(data);
		case 20036:
			return new DCRecordList(data);
		case 20037:
			return new RecListAndBookList(data);
		case 20038:
			return new BookComments(data);
		// Code 20040 builds the same DCFeeList class as code 20008, so both reply types are parsed
		// by one constructor.
		case 20040:
			return new DCFeeList(data);
		// Unknown codes raise a plain Exception with a fixed message, so the caller cannot tell
		// which code failed from the exception alone.
		default:
			throw new Exception("!!!!!未知控件类型!!!!!");
		}
	}

	/**
	 * 通过信息与资源直接生成展示控件
	 * 
	 * @param dataType 控件类型
	 * @param in 文件读取
	 * @return 控件
	 */
	public static BaseControl readControl(int dataType, DataInputStream in) throws Exception {
		// Only a null stream is rejected here; an empty or already exhausted stream still reaches
		// the chosen constructor, which does the reading.
		if(in == null) {
			return null;
		}
		// Only 30001 to 30003 are accepted, each mapped to one layout control read straight from
		// the stream.
		switch(dataType) {
		case 30001:
			return new ToastMessage(in);
		case 30002:
			return new PopupPage(in);
		case 30003:
			return new CommonPage(in);
		default:
			throw new Exception("!!!!!未知控件类型!!!!!");
		}
	}

}
