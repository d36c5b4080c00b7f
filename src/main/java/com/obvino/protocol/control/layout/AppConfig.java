package com.obvino.protocol.control.layout;

import android.content.Context;
import android.graphics.Bitmap;

import com.obvino.protocol.control.BaseControl;
import com.obvino.protocol.data.BookEntry;
import com.obvino.protocol.data.StartLogo;

import java.util.ArrayList;
import java.util.List;

/**
 * The start config that the server sends when the app starts (funid -1, read by ResponseParser
 * into GlobalVar.startData). Unset text fields read as "", unset lists as empty.
 */
public class AppConfig implements BaseControl {

	/** The rank pages, shared by every config. */
	private static List<BookEntry> rankTabs = new ArrayList<BookEntry>();

	private List<String> searchBookNames = new ArrayList<String>();

	private String status = "";
	private String startMessage = "";
	private String startTitle = "";
	private String startExtra = "";
	private String iconUrl = "";
	private String packageName = "";
	private String searchKey = "";
	private String draftTitle = "";
	private String draftBody = "";
	private String lastKeyword = "";
	private String coverTitle = "";
	private String coverDesc = "";
	private String location = "";
	private String bio = "";
	private String website = "";
	private String birthday = "";
	private String gender = "";
	private String school = "";
	private String company = "";
	private String hobby = "";
	private String job = "";
	private String homeUrl = "";
	private String updateUrl = "";
	private String defaultTab = "";
	private String registerUrl = "";
	private String refUrl = "";
	private String smsUrl = "";
	private String payUrl = "";
	private String payGatewayUrl = "";
	private String errorPage = "";
	private String sign = "";
	private String cookie = "";
	private String token = "";
	private String promptTemplate = "";
	private String promptTemplateBackup = "";
	private String promptTemplateShort = "";
	private String codePattern = "";
	private String googlePayUrl = "";
	private int startFlag;
	private int appSwitch;
	private int pageIndex;
	private int pageCount;
	private boolean vibrateOn;
	private boolean notifyOn;
	private boolean autoUpdate;
	private boolean soundOn;
	private boolean vip;
	private boolean firstRun;
	private int adFlag;
	private int freeGetState;
	private String wxPayAppId = "";
	private String wxPartnerId = "";
	private String wxAppKey = "";
	private String wxPackageValue = "";
	private boolean showEndingPage = true;
	private StartLogo startLogo;
	private Bitmap avatarBitmap;
	private ArrayList<String> tabs = new ArrayList<String>();
	private ArrayList<String> tagList = new ArrayList<String>();

	/**
	 * The start config lives in memory for the run: there is nothing to read from the device.
	 */
	public static void initPrefs(Context context) {
	}

	public static void setRankTabs(List<BookEntry> tabs) {
		rankTabs = tabs;
	}

	public static List<BookEntry> getRankTabs() {
		return rankTabs;
	}

	@Override
	public int getType() {
		return 0;
	}

	public List<String> getSearchBookNames() {
		return searchBookNames;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setStartMessage(String startMessage) {
		this.startMessage = startMessage;
	}

	public void setStartTitle(String startTitle) {
		this.startTitle = startTitle;
	}

	public void setStartExtra(String startExtra) {
		this.startExtra = startExtra;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getSearchKey() {
		return searchKey;
	}

	public void setDraftTitle(String draftTitle) {
		this.draftTitle = draftTitle;
	}

	public void setDraftBody(String draftBody) {
		this.draftBody = draftBody;
	}

	public void setLastKeyword(String lastKeyword) {
		this.lastKeyword = lastKeyword;
	}

	public String getLastKeyword() {
		return lastKeyword;
	}

	public void setCoverTitle(String coverTitle) {
		this.coverTitle = coverTitle;
	}

	public void setCoverDesc(String coverDesc) {
		this.coverDesc = coverDesc;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public void setJob(String job) {
		this.job = job;
	}

	public void setHomeUrl(String homeUrl) {
		this.homeUrl = homeUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public void setDefaultTab(String defaultTab) {
		this.defaultTab = defaultTab;
	}

	public void setRegisterUrl(String registerUrl) {
		this.registerUrl = registerUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	/** Config 19: the account service the password change goes to. */
	public String getRefUrl() {
		return refUrl;
	}

	public void setSmsUrl(String smsUrl) {
		this.smsUrl = smsUrl;
	}

	/** Config 20: the SMS code request. */
	public String getSmsUrl() {
		return smsUrl;
	}

	public void setPayUrl(String payUrl) {
		this.payUrl = payUrl;
	}

	/** Config 21: the top-up page. */
	public String getPayUrl() {
		return payUrl;
	}

	public void setPayGatewayUrl(String payGatewayUrl) {
		this.payGatewayUrl = payGatewayUrl;
	}

	public void setErrorPage(String errorPage) {
		this.errorPage = errorPage;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return sign;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setPromptTemplate(String promptTemplate) {
		this.promptTemplate = promptTemplate;
	}

	/** Config 28: the SMS sender whose code is read; 29 and 30 the same on the first and second network operator. */
	public String getPromptTemplate() {
		return promptTemplate;
	}

	public void setPromptTemplateBackup(String promptTemplateBackup) {
		this.promptTemplateBackup = promptTemplateBackup;
	}

	/** Config 29. */
	public String getPromptTemplateBackup() {
		return promptTemplateBackup;
	}

	public void setPromptTemplateShort(String promptTemplateShort) {
		this.promptTemplateShort = promptTemplateShort;
	}

	/** Config 30. */
	public String getPromptTemplateShort() {
		return promptTemplateShort;
	}

	public void setCodePattern(String codePattern) {
		this.codePattern = codePattern;
	}

	/** Config 31: the pattern of the code in the SMS text. */
	public String getCodePattern() {
		return codePattern;
	}

	public void setGooglePayUrl(String googlePayUrl) {
		this.googlePayUrl = googlePayUrl;
	}

	public void setStartFlag(int startFlag) {
		this.startFlag = startFlag;
	}

	public void setAppSwitch(int appSwitch) {
		this.appSwitch = appSwitch;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	public void setVibrateOn(boolean vibrateOn) {
		this.vibrateOn = vibrateOn;
	}

	public void setNotifyOn(boolean notifyOn) {
		this.notifyOn = notifyOn;
	}

	public void setAutoUpdate(boolean autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public void setSoundOn(boolean soundOn) {
		this.soundOn = soundOn;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public void setFirstRun(boolean firstRun) {
		this.firstRun = firstRun;
	}

	public void setStartLogo(StartLogo startLogo) {
		this.startLogo = startLogo;
	}

	/**
	 * The start logo: its time window, image version and images.
	 */
	public StartLogo getStartLogo() {
		return startLogo;
	}

	public void setAvatarBitmap(Bitmap avatarBitmap) {
		this.avatarBitmap = avatarBitmap;
	}

	public void setTabs(ArrayList<String> tabs) {
		this.tabs = tabs;
	}

	/**
	 * The first entry is the web host (without "http://").
	 */
	public List<String> getTabs() {
		return tabs;
	}

	public void setTagList(ArrayList<String> tagList) {
		this.tagList = tagList;
	}

	public List<String> getTagList() {
		return tagList;
	}

	/** Nothing in the start config sets it: 0 opens the app center. */
	public int getAdFlag() {
		return adFlag;
	}

	/** Nothing in the start config sets it. */
	public int getFreeGetState() {
		return freeGetState;
	}

	/** Nothing in the start config sets it. */
	public String getWxPayAppId() {
		return wxPayAppId;
	}

	/** WeChat pay's partner id, app key and package value: the start config sends none. */
	public String getWxPartnerId() {
		return wxPartnerId;
	}

	public String getWxAppKey() {
		return wxAppKey;
	}

	public String getWxPackageValue() {
		return wxPackageValue;
	}

	/** Nothing in the start config sets it, so the ending page shows. */
	public boolean isShowEndingPage() {
		return showEndingPage;
	}
}
