/*
 * Turns the flow type fixed at construction into one analytics name for each of four events:
 * screen shown, feedback click, send click and resend click. Every method switches on the same
 * codes 1, 3, 4, 5 and 6 to 10, and any other code, including 0 and 2, logs nothing. Codes 4 and 5
 * share one social-account name. The shown event goes through trackScreen and the other three
 * through trackClick, so a new flow code has to be added to all four switches.
 */
package com.solnevel.android.usercenter.login.ui;

import com.solnevel.living.base.analytics.AnalyticsTracker;

// Reports OTP screen views and clicks; the event names depend on the login flow type.
public class OtpEventTracker {
  /**
   * Set only by the constructor; nothing in this class changes it afterwards, so a changed flow
   * needs a new tracker.
   */
  private int flowType;

  public OtpEventTracker(int flowType) {
    this.flowType = flowType;
  }

  /**
   * For codes 6 and 7 the screen name has no -OTP suffix, e.g. 6 logs "VerifyPhone" here while its
   * clicks log names such as "VerifyPhone-OTP-feedback".
   */
  public void logOtpShown() {
    switch (flowType) {
      case 1:
        AnalyticsTracker.trackScreen("SignUp-OTP");
        break;
      case 3:
        AnalyticsTracker.trackScreen("RecoverPassword-OTP");
        break;
      // Case 4 falls through to case 5, so both report the same event name.
      case 4:
      case 5:
        AnalyticsTracker.trackScreen("SocialAccount-verify-OTP");
        break;
      case 6:
        AnalyticsTracker.trackScreen("VerifyPhone");
        break;
      case 7:
        AnalyticsTracker.trackScreen("VerifyEmail");
        break;
      case 8:
        AnalyticsTracker.trackScreen("ChangePhone-OTP");
        break;
      case 9:
        AnalyticsTracker.trackScreen("ChangeEmail-OTP");
        break;
      case 10:
        AnalyticsTracker.trackScreen("ChangePassword-OTP");
        break;
    }
  }

  /**
   * Mirrors logOtpShown's codes, with a -feedback suffix on every name.
   */
  public void logOtpFeedback() {
    switch (flowType) {
      case 1:
        AnalyticsTracker.trackClick("SignUp-OTP-feedback");
        break;
      case 3:
        AnalyticsTracker.trackClick("RecoverPassword-OTP-feedback");
        break;
      case 4:
      case 5:
        AnalyticsTracker.trackClick("SocialAccount-verify-OTP-feedback");
        break;
      case 6:
        AnalyticsTracker.trackClick("VerifyPhone-OTP-feedback");
        break;
      case 7:
        AnalyticsTracker.trackClick("VerifyEmail-OTP-feedback");
        break;
      case 8:
        AnalyticsTracker.trackClick("ChangePhone-OTP-feedback");
        break;
      case 9:
        AnalyticsTracker.trackClick("ChangeEmail-OTP-feedback");
        break;
      case 10:
        AnalyticsTracker.trackClick("ChangePassword-OTP-feedback");
        break;
    }
  }

  /**
   * Mirrors logOtpShown's codes, with a -sendOTP suffix on every name.
   */
  public void logOtpSendOtp() {
    switch (flowType) {
      case 1:
        AnalyticsTracker.trackClick("SignUp-OTP-sendOTP");
        break;
      case 3:
        AnalyticsTracker.trackClick("RecoverPassword-OTP-sendOTP");
        break;
      case 4:
      case 5:
        AnalyticsTracker.trackClick("SocialAccount-verify-OTP-sendOTP");
        break;
      case 6:
        AnalyticsTracker.trackClick("VerifyPhone-OTP-sendOTP");
        break;
      case 7:
        AnalyticsTracker.trackClick("VerifyEmail-OTP-sendOTP");
        break;
      case 8:
        AnalyticsTracker.trackClick("ChangePhone-OTP-sendOTP");
        break;
      case 9:
        AnalyticsTracker.trackClick("ChangeEmail-OTP-sendOTP");
        break;
      case 10:
        AnalyticsTracker.trackClick("ChangePassword-OTP-sendOTP");
        break;
    }
  }

  /**
   * Mirrors logOtpShown's codes, with a -resendOTP suffix on every name.
   */
  public void logOtpResend() {
    switch (flowType) {
      case 1:
        AnalyticsTracker.trackClick("SignUp-OTP-resendOTP");
        break;
      case 3:
        AnalyticsTracker.trackClick("RecoverPassword-OTP-resendOTP");
        break;
      case 4:
      case 5:
        AnalyticsTracker.trackClick("SocialAccount-verify-OTP-resendOTP");
        break;
      case 6:
        AnalyticsTracker.trackClick("VerifyPhone-OTP-resendOTP");
        break;
      case 7:
        AnalyticsTracker.trackClick("VerifyEmail-OTP-resendOTP");
        break;
      case 8:
        AnalyticsTracker.trackClick("ChangePhone-OTP-resendOTP");
        break;
      case 9:
        AnalyticsTracker.trackClick("ChangeEmail-OTP-resendOTP");
        break;
      case 10:
        AnalyticsTracker.trackClick("ChangePassword-OTP-resendOTP");
        break;
    }
  }
}
