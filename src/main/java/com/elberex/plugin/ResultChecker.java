/*
 * Parses a payment result string of the form resultStatus={...};memo={...};result={...} and
 * decides whether the payment succeeded. The constructor splits out the three values. isPayOK then
 * requires three things: the result's success field is true, an RSA signature over the result
 * verifies against a configured public key, and the status is 9000.
 */
package com.elberex.plugin;

import android.text.TextUtils;
import android.util.Log;

import org.json.JSONObject;

public class ResultChecker
{
  String mContent;
  String mResultStatus;
  String mResult;
  String mMemo;
  public static final int RESULT_INVALID_PARAM = 0;
  public static final int RESULT_CHECK_SIGN_FAILED = 1;
  public static final int RESULT_CHECK_SIGN_SUCCEED = 2;
  public static final int PAY_SUCCESS_STATUS_CODE = 9000;
  public static final int PAY_FAIL_STATUS_CODE = 4000;
  public static final int PAY_CANCEL_STATUS_CODE = 6001;

  public ResultChecker(String content)
  {
    this.mContent = content;
    try {
      // A segment starting with resultStatus also starts with result, so mResult is set from it as
      // well; the result segment must come later so its value is the one kept.
      String[] resultParams = content.split(";");
      for (String resultParam : resultParams) {
        if (resultParam.startsWith("resultStatus")) {
          this.mResultStatus = getValue(resultParam, "resultStatus");
        }
        if (resultParam.startsWith("result")) {
          this.mResult = getValue(resultParam, "result");
        }
        if (resultParam.startsWith("memo"))
          this.mMemo = getValue(resultParam, "memo");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Takes the text between "key={" and the segment's last "}", so "memo={ok}" gives "ok". A
   * segment without "}" throws, which ends parsing of the remaining segments.
   */
  private String getValue(String content, String key)
  {
    String prefix = key + "={";
    return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
  }

  private String getSuccess()
  {
    JSONObject objResult = null;
    String success = null;
    try {
      Log.d("ResultChecker", "result : " + this.mResult);
      // The result is read as &-separated fields, and quotes around the success value are removed
      // below.
      objResult = BaseHelper.string2JSON(this.mResult, "&");
      success = objResult.getString("success");
      success = success.replace("\"", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return success;
  }

  /**
   * Returns RESULT_CHECK_SIGN_SUCCEED only for an RSA-signed result whose signature verifies. An
   * empty result or other sign type gives FAILED, and any exception, including a result without
   * "&sign_type=", gives INVALID_PARAM.
   */
  int checkSign()
  {
    int retVal = RESULT_CHECK_SIGN_SUCCEED;
    try {
      if (TextUtils.isEmpty(this.mResult)) {
        retVal = RESULT_CHECK_SIGN_FAILED;
        return retVal;
      }

      // Signed content is everything before "&sign_type=", e.g.
      // a=1&success="true"&sign_type="RSA"&sign="x" gives a=1&success="true".
      int iSignContentEnd = this.mResult.indexOf("&sign_type=");
      String signContent = this.mResult.substring(0, iSignContentEnd);

      JSONObject objResult = BaseHelper.string2JSON(this.mResult, "&");

      String signType = objResult.getString("sign_type");
      String sign = objResult.getString("sign");

      signType = signType.replace("\"", "");
      sign = sign.replace("\"", "");

      if (signType.equalsIgnoreCase("RSA"))
      {
        boolean doCheck = SignUtils.doCheck(signContent, sign, PartnerConfig.RSA_ALIPAY_PUBLIC);

        if (!doCheck)
          retVal = RESULT_CHECK_SIGN_FAILED;
      }
      else
      {
        retVal = RESULT_CHECK_SIGN_FAILED;
      }
    }
    catch (Exception e)
    {
      retVal = RESULT_INVALID_PARAM;
      e.printStackTrace();
    }
    return retVal;
  }

  public int getResultStatus()
  {
    // 4001 is returned when the status is missing or not a number, so it never matches
    // PAY_SUCCESS_STATUS_CODE.
    int ret = 4001;
    try {
      ret = Integer.parseInt(this.mResultStatus);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  public boolean isPayOK()
  {
    boolean isPayOk = false;

    // getSuccess() returns null when the result carries no success field
    if (("true".equalsIgnoreCase(getSuccess())) && (checkSign() == RESULT_CHECK_SIGN_SUCCEED) && (PAY_SUCCESS_STATUS_CODE == getResultStatus()))
    {
      isPayOk = true;
    }

    return isPayOk;
  }

  public String toString()
  {
    // Rebuilds the segment format the constructor parses, with null for any missing value.
    return "resultStatus={" + this.mResultStatus + "};memo={" + this.mMemo + "};result={" + this.mResult + "}";
  }
}
