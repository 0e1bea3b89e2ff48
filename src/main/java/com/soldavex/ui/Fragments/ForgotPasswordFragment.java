/*
 * Shows a password-reset form with two tabs: a mail tab that sends the username and email to the
 * server, and an SMS tab that opens a messaging app with a prefilled reset message. initViews
 * looks up every view by resource name, sets the localized texts, and wires both tabs and both
 * buttons to onClick, which either switches tabs or starts one of the two reset paths.
 * updateLayout sizes the form container and splits its width between the tabs, and runs again on
 * configuration changes. The mail path passes validateInput before RequestManager is called with
 * callbacks from the reporter built in initViews.
 */
package com.soldavex.ui.Fragments;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

/**
 * Acts as the click listener for both tabs and both buttons; onClick tells them apart by resource
 * ID.
 */
@SuppressWarnings("deprecation")
public class ForgotPasswordFragment extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Supplies the response and error callbacks for the reset request; it is created in initViews,
	 * so submitReset must not run before that.
	 */
	private LevelUpReporter listener;

	/**
	 * The mail and SMS forms; onClick shows one and hides the other.
	 */
	private LinearLayout forgotLayoutMail;
	private LinearLayout forgotLayoutContainer;
	private IGTextView description;
	private LinearLayout forgotLayoutSms;
	private LinearLayout tabMail;
	private LinearLayout tabSms;

	private IGButton btnSubmit;

	private IGEditText txtUsername;
	private IGEditText txtEmailPhone;
	private IGButton btnSendSms;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// When shown as a dialog the title bar is removed here, because a window feature must be
		// requested before any content is set.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		}
		// The layout ID is found by name at runtime; inflating with a null parent drops the root's
		// layout_ attributes.
		rootView = inflater.inflate(
				SdkUtils.getResourceId(getActivity(), "layout_ingame_forgot_pass_layout"),
				null);
		return rootView;
	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void initViews() {
		listener = new LevelUpReporter();

		tabMail = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_btn_tab_Mail"));
		tabMail.setSelected(true);
		tabSms = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
				"id_btn_tab_SMS"));

		forgotLayoutMail = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_forgotlayoutMail"));
		forgotLayoutSms = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_forgotlayoutSMS"));
		forgotLayoutContainer = (LinearLayout) rootView.findViewById(SdkUtils
				.getResourceId(getActivity(), "id_forgotlayoutContainer"));
		// Must run after the container and both tabs are found, because updateLayout reads their
		// current layout params.
		updateLayout();
		tabMail.setOnClickListener(this);
		tabSms.setOnClickListener(this);
		
		description = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
				"id_decriptionSMS"));
		// This is the same text as the mail branch of onClick, so the two must be changed
		// together.
		description.setText(Html.fromHtml(SdkUtils.isVietnamese() ? "* Nhập email của bạn để cấp lại mật khẩu. <br>Bạn có thể phải check trong thư mục spam.</br>"
				: "* Enter your email address to reset your password. <br>You may need to check your spam folder.</br>"));

		btnSubmit = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
				"id_forget_btnSubmit"));
		btnSubmit.setText(SdkUtils.isVietnamese() ? "Gửi" : "Submit");
		btnSubmit.setOnClickListener(this);
		btnSendSms = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(),
				"id_forget_btnSendSMS"));
		btnSendSms.setText(SdkUtils.isVietnamese() ? "Gửi SMS" : "Send SMS");
		btnSendSms.setOnClickListener(this);

		txtUsername = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_forget_txtUsername"));
		txtUsername.setHint(SdkUtils.isVietnamese() ? "Tài khoản" : "Username");

		txtEmailPhone = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(
				getActivity(), "id_forget_txtEmailPhone"));
		txtEmailPhone
				.setHint(SdkUtils.isVietnamese() ? "Vui lòng nhập Email của bạn"
						: "Please enter your Email");
	}

	/**
	 * Called only when the hosting activity handles configuration changes itself; the form widths
	 * are then recomputed for the new screen size instead of the view being rebuilt.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateLayout();

	}

	private void updateLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;
		// Worked example, assuming dpToPx maps 1dp to 2px: a 1920px landscape phone gives 1920 -
		// 80 - 400 = 1440px for the form and 720px per tab, while in portrait only the 40dp is
		// removed.
		int formWidth = SdkUtils.getDisplay(getActivity())
				.getWidth()
				- SdkUtils.dpToPx(getActivity(), 40);
		// In landscape the form is narrowed by a side margin, wider on tablets
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (SdkUtils.isTablet(getActivity())) {
	    		formWidth = formWidth - SdkUtils.dpToPx(getActivity(), 400 * 2);
	    	}else{
	    		formWidth = formWidth - SdkUtils.dpToPx(getActivity(), 100 * 2);
	    	}
		}
		layoutParams.width = formWidth;
		// The container keeps whatever height it already had; only its width and centering change.
		layoutParams.height = forgotLayoutContainer.getLayoutParams().height;
		if (forgotLayoutContainer != null)
			forgotLayoutContainer.setLayoutParams(layoutParams);
		
		if(tabMail != null ){
			// Each tab gets half the form width, so the two tabs together span the form.
			tabMail.setLayoutParams(new LinearLayout.LayoutParams(formWidth/2, tabMail.getLayoutParams().height));
		}
		
		if(tabSms != null ){
			tabSms.setLayoutParams(new LinearLayout.LayoutParams(formWidth/2, tabMail.getLayoutParams().height));
		}


	}

	/**
	 * Returns false and shows a localized toast at the first failing check. Only a completely
	 * empty string counts as empty, so spaces pass. The email check applies only when the text
	 * contains '@', so text without '@' is accepted unchecked.
	 */
	private boolean validateInput(String username, String email) {
		if (username.equals("") || email.equals("")) {
			SdkUtils.showToast(getActivity(),
					SdkUtils.isVietnamese() ? "Phải điền đầy đủ các thông tin."
							: "Must complete information.");
			return false;
		}
		if (email.contains("@") && !SdkUtils.isValidEmail(email)) {
			SdkUtils.showToast(getActivity(),
					SdkUtils.isVietnamese() ? "Email không hợp lệ." : "Email is invalid.");
			return false;
		}
		return true;
	}

	private void submitReset() {
		// Both fields are read at click time; the request goes out only when validation passes,
		// and the loading indicator is shown right after it is issued.
		String account = txtUsername.getText().toString();
		String mail = txtEmailPhone.getText().toString();
		if (validateInput(account, mail)) {
			RequestManager.getInstance().forgotPassword(account,
					mail, listener.getResponseListener(), listener.getErrorListener());
			SdkUtils.showLoading(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		// IDs are looked up by name at runtime, so they cannot be switch constants. These names
		// must match the ones used in initViews.
		int viewId = v.getId();
		if (viewId == SdkUtils.getResourceId(getActivity(), "id_btn_tab_Mail")) {
			// Both tabs get their selected state set explicitly, so only the clicked tab looks
			// active.
			forgotLayoutMail.setVisibility(View.VISIBLE);
			forgotLayoutSms.setVisibility(View.GONE);
			tabMail.setSelected(true);
			tabSms.setSelected(false);
			description.setText(Html.fromHtml(SdkUtils.isVietnamese() ? "* Nhập email của bạn để cấp lại mật khẩu. <br>Bạn có thể phải check trong thư mục spam.</br>"
					: "* Enter your email address to reset your password. <br>You may need to check your spam folder.</br>"));

		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_btn_tab_SMS")) {
			forgotLayoutMail.setVisibility(View.GONE);
			forgotLayoutSms.setVisibility(View.VISIBLE);
			tabSms.setSelected(true);
			tabMail.setSelected(false);
			// These instructions give the message syntax and destination number; the sendSms call
			// below must use the same number and keyword for them to stay accurate.
			description.setText(Html.fromHtml(SdkUtils.isVietnamese() ? "* Soạn Tin nhắn với cú pháp: <br><b>Ingame MK</b> [<b>Tên_Tài_Khoản</b>] gửi đến <b>8698</b></br><br>* Chỉ hỗ trợ cho những nhà mạng:</br><br><b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br><br>* Phí 500 VND/sms</br>"
					: "* Compose a message with syntax: <br><b>Ingame MK</b> [<b>USERNAME</b>] send to <b>8698</b></br><br>* Support only to mobile network operators : </br><br><b>Viettel, Vinaphone, Mobiphone, VietnamMobi.</b></br><br>* Cost 500 VND/sms</br>"));
		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_forget_btnSubmit")) {
			submitReset();
		} else if (viewId == SdkUtils.getResourceId(getActivity(), "id_forget_btnSendSMS")) {
			// The SMS path needs only the username; an empty field shows the same toast as
			// validateInput and opens nothing.
			String account = txtUsername.getText().toString();
			if (!TextUtils.isEmpty(account))
				sendSms("8698", "INGAME MK " + account);
			else
				SdkUtils.showToast(getActivity(),
						SdkUtils.isVietnamese() ? "Phải điền đầy đủ các thông tin."
								: "Must complete information.");
		}
		
	}

	/**
	 * Hands the message to another app through the address and sms_body extras instead of sending
	 * it directly. For example, username abc gives the body INGAME MK abc.
	 */
	private void sendSms(String number, String content) {
		 Intent sendSMSIntent = new Intent(Intent.ACTION_VIEW);
		 sendSMSIntent.putExtra("address", number);
		 sendSMSIntent.putExtra("sms_body", content);
		 sendSMSIntent.setType("vnd.android-dir/mms-sms");
		 startActivity(sendSMSIntent);

	}
}
