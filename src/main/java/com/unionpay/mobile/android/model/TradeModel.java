/*
 * A mutable holder for one trade's state. Every field is public, with no accessors and no
 * validation. The constructor fills each field with a fixed default: null, an empty string, false
 * or zero for most of them, with a few set values. The only logic is getChannelType, which maps
 * the plugin type to a channel code.
 */
package com.unionpay.mobile.android.model;

import com.unionpay.mobile.android.plugin.PluginInfo;
import com.unionpay.mobile.android.views.order.OrderStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * A model of trade
 */
public final class TradeModel
{
	/**
	 * Static and shared by every instance, unlike the per-instance isDebugOn flag.
	 */
	static public boolean isDebug = false;

	public String version;
	public String transactionId;
	public boolean loading;
	public String message;
	public JSONArray trades;
	public JSONObject jsonData;
	public JSONObject jsonResult;
	public String url;
	public String token;
	public String title;
	public HashMap params;
	public List paymentList;
	public String serverUrl;
	public String phone;
	public JSONArray cardList;
	public String cardNo;
	public JSONObject bankInfo;
	public JSONObject cardInfo;
	public JSONObject authInfo;
	public String sessionId;
	public JSONArray appList;
	public String mode;
	public String signature;
	public JSONObject extraInfo;
	public JSONArray promotions;
	public String language;
	public boolean needSms;
	public JSONObject protocolInfo;
	public JSONArray menuList;
	public PluginInfo pluginInfo;
	public boolean needVerify;
	public boolean isSecure;
	public boolean isDebugOn;
	public String payType;
	public int retryCount;
	public String errorMsg;
	public String bankName;
	public String bankCode;
	public String cardType;
	public String maskedCardNumber;
	public JSONArray bankItems;
	public boolean isAuthed;
	public String smsCode;
	public String extraCode;
	public JSONArray supportBanks;
	public JSONObject riskInfo;
	public JSONObject userInfo;
	public JSONObject merchantInfo;
	public List records;
	public JSONArray cardInfos;
	public JSONArray areas;
	public String reserved;
	public String tokenType;
	public String payAmount;
	public int pageIndex;
	public String currency;
	public String expDate;
	public String validDate;
	public JSONObject bindInfo;
	public JSONObject settings;
	public String bankLogo;
	public int viewState;
	public String hint;
	public String prompt;
	public String notice;
	public String footer;
	public String redirect;
	public JSONObject pinInfo;
	public JSONObject uiConfig;
	public boolean isSwitchOn;
	public boolean isRemembered;
	public boolean isSelected;
	public boolean isEnabled;
	public JSONObject cardConfig;
	public String cardHolder;
	public String idNumber;
	public String phoneNumber;
	public String verifyCode;
	public String avatarUrl;
	public String accountName;
	public boolean isAgreed;
	public int step;
	public int count;
	public int orderStyleStart;
	public int orderStyleEnd;
	public String fallbackUrl;
	public String returnUrl;
	public String notifyUrl;
	public JSONObject extra;
	public boolean isHandled;
	public String tradeDate;
	public String tradeTime;
	public String tradeStatus;
	public boolean isPending;

	public TradeModel()
	{
		// Most strings start as null, but the ones set to "" below (title, mode, signature,
		// language, errorMsg and others) can be read without a null check right after
		// construction.
		version = "1.8";
		transactionId = null;
		loading = false;
		message = null;
		trades = null;
		jsonData = null;
		jsonResult = null;
		url = null;
		token = null;
		title = "";
		params = null;
		paymentList = null;
		serverUrl = null;
		phone = null;
		cardList = null;
		cardNo = null;
		bankInfo = null;
		cardInfo = null;
		authInfo = null;
		sessionId = null;
		appList = null;
		mode = "";
		signature = "";
		extraInfo = null;
		promotions = null;
		language = "";
		needSms = false;
		protocolInfo = null;
		menuList = null;
		// A fresh PluginInfo per instance, so getChannelType never sees null unless a caller
		// replaces this field.
		pluginInfo = new PluginInfo();
		needVerify = false;
		isSecure = false;
		isDebugOn = false;
		// payType starts as the string "0", not as null or empty.
		payType = "0";
		retryCount = 0;
		errorMsg = "";
		bankName = null;
		bankCode = null;
		cardType = "";
		maskedCardNumber = "";
		bankItems = null;
		isAuthed = false;
		smsCode = null;
		extraCode = null;
		supportBanks = null;
		riskInfo = null;
		userInfo = null;
		merchantInfo = null;
		records = null;
		cardInfos = null;
		areas = null;
		reserved = null;
		tokenType = "";
		payAmount = "";
		pageIndex = 0;
		currency = "";
		expDate = "";
		validDate = "";
		bindInfo = null;
		settings = null;
		bankLogo = null;
		viewState = 0;
		hint = "";
		prompt = null;
		notice = null;
		footer = null;
		redirect = null;
		pinInfo = null;
		uiConfig = null;
		isSwitchOn = false;
		isRemembered = false;
		isSelected = false;
		isEnabled = false;
		cardConfig = null;
		cardHolder = null;
		idNumber = null;
		phoneNumber = null;
		verifyCode = null;
		avatarUrl = null;
		accountName = null;
		isAgreed = false;
		step = 0;
		count = 0;
		// The current OrderStyle.start and OrderStyle.end values are copied as ints, so later
		// changes to them do not reach an existing TradeModel.
		orderStyleStart = OrderStyle.start;
		orderStyleEnd = OrderStyle.end;
		fallbackUrl = null;
		returnUrl = null;
		notifyUrl = null;
		extra = null;
		isHandled = false;
		tradeDate = null;
		tradeTime = null;
		tradeStatus = null;
		isPending = false;
		// This replaces the null set earlier, so paymentList starts as an empty list with initial
		// capacity 1 and is not null after construction.
		paymentList = new ArrayList(1);
	}

	public final String getChannelType()
	{
		// Plugin types 2 and 3 map to "2". Any other type, or a null pluginInfo, maps to "1". For
		// example, type 3 gives "2" and type 0 gives "1".
		return pluginInfo != null && (pluginInfo.type == 2 || pluginInfo.type == 3) ? "2" : "1";
	}
}
