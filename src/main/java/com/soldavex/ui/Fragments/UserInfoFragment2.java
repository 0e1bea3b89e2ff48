/*
 * Shows a two-tab panel: an account form and a transaction log. Views are looked up by resource
 * name through SdkUtils, and text is chosen between English and Vietnamese. initViews reads
 * contentView, so it depends on onCreateView having inflated the layout and created the listener
 * first. The Update button runs a chain of checks, then sends updateAccount through
 * RequestManager. The transaction tab requests the log, and updateTransaction stores parsed
 * results in PaymentTransaction's shared detail, which the item click handler reads back by
 * position. Static fields expose the last constructed instance and its widgets, so the static
 * updateAccount and skipAccountUpdate reach whichever instance was built most recently.
 */
package com.soldavex.ui.Fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.model.IGSession;
import com.soldavex.model.PaymentTransaction;
import com.soldavex.model.TransactionList;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;

import org.json.JSONObject;

public class UserInfoFragment2 extends BaseFragment implements View.OnClickListener {
	
	/**
	 * Set by every constructor call, so the static updateAccount and skipAccountUpdate act on the
	 * most recently built instance only.
	 */
	public static UserInfoFragment2 instance;
	
	public UserInfoFragment2() {
		instance = this;
	}
	
	public boolean retained = false;
    protected View contentView = null;

	/**
	 * Static so code outside the instance can read the form; they are reassigned each time
	 * setupInputFields runs.
	 */
	public static EditText usernameField;
	public static EditText passwordField;
	public static EditText emailField;
	public static EditText phoneField;
	
	private ImageView usernameIcon;
	private ImageView emailIcon;
	private ImageView phoneIcon;
	
	private TextView updateWarningText;
	private TextView passwordQuestionText;
	
	private TextView userTabTitle;
	private TextView transactionTabTitle;
	
	private LinearLayout usernameBox;
	private LinearLayout transactionContainer;
	
	private LinearLayout userTabButton;
	private LinearLayout transactionTabButton;
	
	private LinearLayout userLayoutContainer;
	
	private ScrollView userInfoScroll;
	
	private IGButton updateButton;
	private IGButton skipButton;
	private ImageButton viewPasswordButton;
	/**
	 * Flipped both by togglePasswordVisibility and by the view-password branch of onClick, so both
	 * paths share one state.
	 */
	private boolean passwordVisible = false;
	
	/**
	 * Provides the response and error listeners for both the update and transaction requests; it
	 * is null until onCreateView runs.
	 */
	private LevelUpReporter listener;
	/**
	 * Static list widgets assigned in setupTransactionList, reachable without the instance.
	 */
	public static ListView transactionList;
	public static ProgressBar loadingBar;
	public static TextView emptyTransactionText;
	
	/**
	 * Copied from the session in setupInputFields; a value of 0 or below leaves the username
	 * editable and validated, above 0 locks it.
	 */
	private int accountType;
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        contentView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_show_user_info_layout"), container, false);
        
        // Keeps this fragment instance across configuration changes such as rotation, so its
        // fields survive.
        setRetainInstance(true);     
        
        listener = new LevelUpReporter();
        return contentView;
	}
	
	@Override
	public void onResume() {
		// accountType is still 0 here unless setupInputFields has run, so the white editable look
		// is the default.
		super.onResume();		
		if (accountType < 1)
			usernameBox.setBackgroundColor(Color.WHITE);
		else
			usernameBox.setEnabled(false);
	}

	@Override
	protected void loadData() {	
	}

	/**
	 * Finds the tab views before updateLayoutParams, because that method resizes them, and selects
	 * the user tab by default.
	 */
	@Override
	protected void initViews() {					
		userInfoScroll = (ScrollView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_userinfo_container"));
		transactionContainer = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_Transactioninfo_container"));		
		userLayoutContainer = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_UserlayoutContainer"));
		userTabButton = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_tab_UserInfo"));
		transactionTabButton = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btn_tab_Transaction"));
		userTabButton.setSelected(true);
		userTabButton.setOnClickListener(this);
		transactionTabButton.setOnClickListener(this);
		
		userTabTitle = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_tab_user_title"));
		userTabTitle.setText(!SdkUtils.isVietnamese() ? "User Information" : "Tài khoản");
		transactionTabTitle = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_tab_trans_title"));
		transactionTabTitle.setText(!SdkUtils.isVietnamese() ? "Transaction Log" : "Giao dịch");
		
		updateLayoutParams();
				
		setupInputFields();		
		setupTransactionList();
	}
	
	/**
	 * Sizes the panel to the screen. For example, a 1920 px wide landscape phone at density 2
	 * gives 1920 − 80 (40dp) − 400 (200dp) = 1440 px. A tablet subtracts 350dp instead, giving
	 * 1140 px. The height keeps the container's current value.
	 */
	private void updateLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		// Display.getWidth returns the screen width in pixels, so the dp margin is converted with
		// dpToPx before subtracting.
		int dialogWidth = SdkUtils.getDisplay(getActivity()).getWidth() - SdkUtils.dpToPx(getActivity(), 40);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			int offset = 200;
			if(SdkUtils.isTablet(getActivity()))
				offset = 350;
			dialogWidth = dialogWidth - SdkUtils.dpToPx(getActivity(), offset);
		}
		lp.width = dialogWidth;			
		lp.height = userLayoutContainer.getLayoutParams().height;
		
		if (userLayoutContainer != null) {
			userLayoutContainer.setLayoutParams(lp);
		}
		
		if (userTabButton != null) {
			// Each tab gets half the width so the two tabs together span the panel; integer
			// division drops an odd pixel, e.g. 1441 gives 720 each.
			userTabButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth / 2, userTabButton.getLayoutParams().height));
		}
		
		if (transactionTabButton != null) {
			transactionTabButton.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth / 2, transactionTabButton.getLayoutParams().height));
		}
	}
	
	/**
	 * Replaces the shared PaymentTransaction detail with a new TransactionList built from the
	 * parsed JSON; the item click handler indexes this same object.
	 */
	public void updateTransaction(JSONObject transactions) {
		PaymentTransaction.getInstance().detail = new TransactionList(getActivity(), PaymentTransaction.parseList(transactions));
	}
	
	/**
	 * Checks run in order and the first failure shows a localized toast and stops. For example, on
	 * an account of type 0, a username "abc" that passes isValidText fails the 5–16 length check.
	 * The request is sent only when every check passes.
	 */
	private void submitUpdate() {
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		String email = emailField.getText().toString().trim();
		String phone = phoneField.getText().toString().trim();
		IGSession session = SdkUtils.getSession();
		
		if (TextUtils.isEmpty(username)) {
			SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "The account can not blank." : "Tên tài khoản không được phép rỗng.");		
		} else if (TextUtils.isEmpty(password.trim()) && TextUtils.isEmpty(email.trim()) && TextUtils.isEmpty(phone.trim()) && session.getAccountType() == 1) {
			if (emailField.getText().length() > 0)
				emailField.requestFocus();
		    else if (passwordField.getText().length() > 0)
		    	passwordField.requestFocus();
		    else if (phoneField.getText().length() > 0)
		    	phoneField.requestFocus();
		} else if (session.getAccountType() == 0 && !username.trim().equals("") && !SdkUtils.isValidText(username)) {
			SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for account name." : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
		} else if (session.getAccountType() == 0 && !username.trim().equals("") && (username.length() < 5 || username.length() > 16)) {
			SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "The account name required length from 5 to 16 characters." : "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.");
		} else if (!password.equals("") && !SdkUtils.isValidText(password)) {
			SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for password." : "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");
		} else if (!password.equals("") && (password.length() < 5 || password.length() > 16)) {
			SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "The password required length from 5 to 16 characters." : "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.");									
		} else if (!email.equals("") && !SdkUtils.isValidEmail(email)) {
			SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Email is invalid." : "Email không hợp lệ.");
		} else if (!phone.equals("") && !SdkUtils.isValidPhone(phone)) {
			SdkUtils.showToast(getActivity(), !SdkUtils.isVietnamese() ? "Phone number is invalid." : "Số điện thoại không hợp lệ.");
		} else {	
			// The first check already rejects an empty username, so this condition holds whenever
			// this branch is reached.
			if ((!username.trim().equals("") || !password.trim().equals("") || !email.trim().equals("") || !phone.trim().equals(""))) {				
				
				// Empty values are sent as a single space
				if (username.equals(""))
					username = " ";
				if (password.equals(""))
					password = " ";
				if (email.equals(""))
					email = " ";
				if (phone.equals(""))
					phone = " ";
				// The request is queued before the loading indicator appears; its outcome is
				// delivered to the LevelUpReporter listeners.
				RequestManager.getInstance().updateAccount(username, password, email, phone, listener.getResponseListener(), listener.getErrorListener());
				SdkUtils.showLoading(getActivity());
			}
		}
	}
	
	/**
	 * Skipping sends nothing to the server and only calls UserInfoActivity.reportLevelUp.
	 */
	private void finishUpdate() {
		UserInfoActivity.reportLevelUp();
	}
	
	/**
	 * Static entry point used by onClick and outside callers; it dereferences instance, so it
	 * throws if no instance has been constructed.
	 */
	public static void updateAccount() {
		instance.submitUpdate();
	}
	
	public static void skipAccountUpdate() {
		instance.finishUpdate();
	}
		
	/**
	 * The empty-log text starts hidden, and the loading bar is only shown by the transaction tab
	 * click.
	 */
	private void setupTransactionList() {
		transactionList = (ListView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_log"));
		emptyTransactionText = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_transaction_text"));
		emptyTransactionText.setText(!SdkUtils.isVietnamese() ? "You have not made any payment" : "Bạn chưa có lịch sử thanh toán");
		emptyTransactionText.setVisibility(View.GONE);
		loadingBar = (ProgressBar) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_list_loading"));

		// Keep the parent from intercepting scroll gestures meant for the list
		transactionList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				contentView.getParent().requestDisallowInterceptTouchEvent(true);
				// Returning false leaves the event unconsumed, so the list still scrolls and
				// delivers item clicks itself.
				return false;
			}
		});
		
		// Copy the tapped transaction's details to the clipboard
		transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the shared list last set by updateTransaction.
				PaymentTransaction tran = PaymentTransaction.getInstance().detail.getItem(position);
				// Joins four fields with underscores, e.g. id T1, amount 10000, time t and type
				// card become "T1_10000_t_card".
				String copiedText = tran.getTransactionId() + "_" + tran.getAmount() + "_" + tran.getResponseTime() + "_" + tran.getPayType();
				ClipboardManager clipboard = (ClipboardManager) getActivity().getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Transaction Info", copiedText);
				clipboard.setPrimaryClip(clip);
				
				if (!SdkUtils.isVietnamese())
					SdkUtils.showToast(getActivity(), "Copied to clipboard.");
				else
					SdkUtils.showToast(getActivity(), "Đã sao chép.");
			}
		});
	}
	
	/**
	 * Finds the form widgets, sets localized hints and button labels, and prefills from the
	 * session. It locks the username for accounts of type above 0 and attaches live validation
	 * icons.
	 */
	private void setupInputFields() {
		usernameField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtUsername"));
		usernameField.setHint(!SdkUtils.isVietnamese() ? "Username" : "Tài khoản");
		
		passwordField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtPassword"));
		passwordField.setHint(!SdkUtils.isVietnamese() ? "New password" : "Mật khẩu mới");
		
		emailField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtEmail"));
		emailField.setHint(!SdkUtils.isVietnamese() ? "Email (optional)" : "Email (Không bắt buộc)");
		
		phoneField = (EditText) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_txtphone"));
		phoneField.setHint(!SdkUtils.isVietnamese() ? "Phonenumber (optional)" : "Điện thoại (Không bắt buộc)");
		
		usernameBox = (LinearLayout) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_box_username"));
		updateWarningText = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_suggest_update_info"));
		updateWarningText.setText(!SdkUtils.isVietnamese() ? "[Warning] You should change account information for the next login time" : "[Cảnh báo] Bạn nên thay đổi thông tin tài khoản cho lần đăng nhập sau này");
		
		passwordQuestionText = (TextView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_update_password_question"));
		passwordQuestionText.setText(!SdkUtils.isVietnamese() ? "Do you wanna change password?" : "Bạn có muốn thay đổi mật khẩu ?");
		
		usernameIcon = (ImageView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgUsername"));
		emailIcon = (ImageView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgEmail"));
		phoneIcon = (ImageView) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_imgPhone"));
		
		updateButton = (IGButton) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnInfoUpdate"));
		updateButton.setText(!SdkUtils.isVietnamese() ? "Update" : "Cập nhật");
		updateButton.setOnClickListener(this);
		
		skipButton = (IGButton) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_btnSkipUpdate"));
		skipButton.setText(!SdkUtils.isVietnamese() ? "Skip" : "Bỏ qua");
		skipButton.setOnClickListener(this);
		
		viewPasswordButton = (ImageButton) contentView.findViewById(SdkUtils.getResourceId(getActivity(), "id_info_btnViewPass"));
		
		// Defaults to empty strings so a null email or phone from the session never reaches
		// setHint; the checks below also skip the literal text "null" and whitespace-only values.
		String accountMail = "";
        String phone = "";
        IGSession session = SdkUtils.getSession();
        if (session.getEmail() != null)
        	accountMail = session.getEmail();
        
        if (session.getPhone() != null)
        	phone = session.getPhone();

        String username = session.getUsername();
        
        accountType = session.getAccountType();
        
        if (session != null) {
        	usernameField.setText(username);
        	if (accountMail != null && !accountMail.equals("null") && !TextUtils.isEmpty(accountMail.trim()))
        	{
        		// The stored email and phone become hints rather than text, so the fields stay
        		// empty and are only sent if the user types new values.
        		emailField.setHint(accountMail);
        	}
        	
        	if (phone != null && !phone.equals("null") && !TextUtils.isEmpty(phone.trim()))
        	{
        		phoneField.setHint(phone);
        	}
        	
        	// For accounts of type above 0: the username is fixed, the warning and Skip button are
        	// hidden, and the Update button is given fill-width, wrap-height layout params.
        	if (accountType > 0) {
        		usernameField.setEnabled(false);
				updateWarningText.setVisibility(View.GONE);
				skipButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				
				
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					updateButton.setLayoutParams(userLayoutContainer.getLayoutParams());
				}
				updateButton.setLayoutParams(lp);
        	}
		}
        
        // Clears the check icon on every edit and restores it only for 5–16 characters that pass
        // isValidText, and only when accountType < 1. For example, "player1" (7 characters) can
        // show it on a type 0 account but never on a type 1 account.
        usernameField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				usernameIcon.setImageDrawable(null);	
				if (s.length() >= 5 && s.length() <= 16 && SdkUtils.isValidText(s.toString()) && accountType < 1)
					usernameIcon.setImageDrawable(getResources().getDrawable(SdkUtils.getResourceId(getActivity(), "drawable_ingame_yes")));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // Same clear-then-set pattern as the username, decided only by isValidEmail.
        emailField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				emailIcon.setImageDrawable(null);
				if (SdkUtils.isValidEmail(s.toString()))
					emailIcon.setImageDrawable(getResources().getDrawable(SdkUtils.getResourceId(getActivity(), "drawable_ingame_yes")));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // Same pattern for the phone, decided only by isValidPhone.
        phoneField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {				
				phoneIcon.setImageDrawable(null);
				if (SdkUtils.isValidPhone(s.toString()))
					phoneIcon.setImageDrawable(getResources().getDrawable(SdkUtils.getResourceId(getActivity(), "drawable_ingame_yes")));
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // The eye button gets its own listener here instead of the fragment's onClick, so toggling
        // goes through togglePasswordVisibility.
        viewPasswordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				togglePasswordVisibility();
			}
		});
	}
	
	/**
	 * Shown state uses full alpha and no transformation, so the text is plain. Hidden state uses
	 * 0.4 alpha and PasswordTransformationMethod. The cursor is then moved to the end, because
	 * swapping the transformation method resets the selection.
	 */
	private void togglePasswordVisibility() {
		passwordVisible = !passwordVisible;
		if (passwordVisible) {
			viewPasswordButton.setAlpha(1);
			passwordField.setTransformationMethod(null);
		} else {
			viewPasswordButton.setAlpha(0.4f);
			passwordField.setTransformationMethod(new PasswordTransformationMethod());
		}
		passwordField.setSelection(passwordField.getText().length());
	}

	/**
	 * Dispatches by comparing the clicked id with ids resolved by name on each click; an id that
	 * matches none of them does nothing.
	 */
	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		if (btnId == SdkUtils.getResourceId(getActivity(), "id_btnInfoUpdate")) {
			updateAccount();
		} else if (btnId == SdkUtils.getResourceId(getActivity(), "id_btnSkipUpdate")) {
			skipAccountUpdate();
		} else if (btnId == SdkUtils.getResourceId(getActivity(), "id_info_btnViewPass")) {
			// This branch switches the text masking only and leaves the button's alpha unchanged.
			passwordVisible = !passwordVisible;
			if (passwordVisible) {
				passwordField.setTransformationMethod(null);
			} else
				passwordField.setTransformationMethod(new PasswordTransformationMethod());
		} else if (btnId == SdkUtils.getResourceId(getActivity(), "id_btn_tab_UserInfo")) {
			// The user tab shows the form scroll view and hides the transaction container; the
			// selected flags let the tab backgrounds reflect the choice.
			userTabButton.setSelected(true);
			transactionTabButton.setSelected(false);
			userInfoScroll.setVisibility(View.VISIBLE);
			transactionContainer.setVisibility(View.GONE);
		} else if (btnId == SdkUtils.getResourceId(getActivity(), "id_btn_tab_Transaction")) {
			userTabButton.setSelected(false);
			transactionTabButton.setSelected(true);
			// Every tap on the transaction tab resets the empty text, shows the loading bar and
			// sends a new transaction request.
			emptyTransactionText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			userInfoScroll.setVisibility(View.GONE);
			transactionContainer.setVisibility(View.VISIBLE);
			RequestManager.getInstance().loadTransactions(listener.getResponseListener(), listener.getErrorListener());
		}
	}
}
