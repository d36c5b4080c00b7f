package com.obvino.protocol;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.control.dataControl.DCGetCoupons;
import com.obvino.protocol.control.dataControl.DCCouponDetails;
import com.obvino.protocol.control.dataControl.DCResBrowse;
import com.obvino.protocol.control.dataControl.DCCoupon;
import com.obvino.protocol.control.dataControl.MessageControl;
import com.obvino.protocol.control.dataControl.DCUserNameCheck;
import com.obvino.protocol.control.dataControl.DCBrowseList;
import com.obvino.protocol.control.dataControl.DCUserPic;
import com.obvino.protocol.control.dataControl.DCHomeCount;
import com.obvino.protocol.control.dataControl.DCKeyword;
import com.obvino.protocol.control.dataControl.DCShopCar;
import com.obvino.protocol.control.dataControl.DCClassList;
import com.obvino.protocol.control.dataControl.DCOrderClass;
import com.obvino.protocol.control.dataControl.DCUser;
import com.obvino.protocol.control.dataControl.DCOrderStatus;
import com.obvino.protocol.control.dataControl.DCMyAccount;
import com.obvino.protocol.control.dataControl.DCSendCode;
import com.obvino.protocol.control.dataControl.DCLogout;
import com.obvino.protocol.control.dataControl.DCVersion;
import com.obvino.protocol.control.dataControl.DCRecharge;
import com.obvino.protocol.control.dataControl.DCRegister;
import com.obvino.protocol.control.dataControl.DCCollect;
import com.obvino.protocol.control.dataControl.DCOrder;
import com.obvino.protocol.control.dataControl.DCResBook;
import com.obvino.protocol.control.dataControl.DCFeeList;
import com.obvino.protocol.control.dataControl.DCGetData;
import com.obvino.protocol.control.dataControl.DCData;
import com.obvino.protocol.control.dataControl.DCAddShopCar;
import com.obvino.protocol.control.dataControl.DCLogin;
import com.obvino.protocol.control.dataControl.DCOrderData;
import com.obvino.protocol.control.dataControl.DCChangePassword;
import com.obvino.protocol.control.layout.BasicControl;
import com.obvino.protocol.control.layout.CommonPage;
import com.obvino.protocol.control.layout.TextBox;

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
		// Empty input returns null before the type is checked, so even an unknown type with no
		// data does not throw.
		if(data == null || data.length == 0) {
			return null;
		}
		// Codes in the 20000 range build data controls from a byte array. Each case returns, so
		// nothing falls through.
		switch(dataType) {
		case 20001:
			return new MessageControl(data);
		case 20002:
			return new DCData(data);
		case 20003:
			return new DCShopCar(data);
		case 20004:
			return new DCOrderClass(data);
		case 20005:
			return new DCResBrowse(data);
		case 20006:
			return new DCHomeCount(data);
		case 20007:
			return new DCGetData(data);
		case 20008:
			return new DCFeeList(data);
		case 20009:
			return new DCCollect(data);
		case 20010:
			return new DCBrowseList(data);
		case 20011:
			return new DCResBook(data);
		case 20012:
			return new DCRecharge(data);
		case 20013:
			return new DCUser(data);
		case 20015:
			return new DCAddShopCar(data);
		case 20017:
			return new DCLogin(data);
		case 20018:
			return new DCMyAccount(data);
		case 20019:
			return new DCVersion(data);
		case 20020:
			return new DCOrderData(data);
		case 20021:
			return new DCLogout(data);
		case 20022:
			return new DCRegister(data);
		case 20023:
			return new DCSendCode(data);
		case 20024:
			return new DCUserNameCheck(data);
		case 20025:
			return new DCChangePassword(data);
		case 20028:
			return new DCCouponDetails(data);
		case 20029:
			return new DCCoupon(data);
		case 20033:
			return new DCKeyword(data);
		case 20034:
			return new DCUserPic(data);
		case 20035:
			return new DCOrderStatus(data);
		case 20036:
			return new DCGetCoupons(data);
		case 20037:
			return new DCOrder(data);
		case 20038:
			return new DCClassList(data);
		// 20040 is parsed by the same class as 20008.
		case 20040:
			return new DCFeeList(data);
		// Codes without a case, such as 20014 or 20039, throw rather than return null, so callers
		// must handle the exception.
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
		// Layout controls are read from a stream. A null stream gives null before the type is
		// checked.
		if(in == null) {
			return null;
		}
		// Only 30001 to 30003 are accepted here. A 20000-range code passed here throws, as does a
		// 30000-range code passed to createControl.
		switch(dataType) {
		case 30001:
			return new BasicControl(in);
		case 30002:
			return new TextBox(in);
		case 30003:
			return new CommonPage(in);
		default:
			throw new Exception("!!!!!未知控件类型!!!!!");
		}
	}

}
