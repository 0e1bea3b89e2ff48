/*
 * Builds the in-game login screen and sends each of its taps to a login path: credential login,
 * quick or guest login, Facebook login, register, and forgot password. onCreateView inflates the
 * layout and records this object as the static instance that isActive checks. initViews binds the
 * widgets and sets their text in Vietnamese or English; onStart then pre-fills the username. Every
 * network action first checks connectivity and shows a message instead of sending a request when
 * the check fails. Login requests hand their results to LevelUpReporter listeners and show a
 * loading indicator right after sending.
 */
package com.soldavex.ui.Fragments;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.social.ActivityResultHub;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.SoldaVex;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGEditText;
import com.soldavex.widget.IGTextView;

public class LoginFragment extends BaseFragment implements View.OnClickListener{

	/**
	 * Captured when the object is built, so login() uses this singleton and never looks it up
	 * again.
	 */
	private SoldaVex sdk = SoldaVex.getInstance();

	private IGTextView captionText,
			 registerText,
			 quickLoginText,
			 versionText,
			 forgotPasswordText;
	private LinearLayout registerButton;
	private IGButton loginButton;
	private ImageView viewPasswordButton,
					clearUsernameButton,
					quickLoginButton, 
					facebookLoginButton;
	private IGEditText passwordField,
					 usernameField;

	/**
	 * Starts false, which matches the dimmed 0.4 alpha that initViews gives the view-password
	 * icon.
	 */
	private boolean passwordVisible;

	/**
	 * Holds the most recent instance from onCreateView, so isActive reports on the last login
	 * screen created.
	 */
	private static LoginFragment instance;
	
	/**
	 * Created in loadData and used only by quickLogin's guest request; quickLogin needs loadData
	 * to have run first.
	 */
	private LevelUpReporter quickLoginListener;
	/**
	 * Created in initViews and used by login(), so its response and error handlers exist once the
	 * views are bound.
	 */
	private LevelUpReporter loginListener;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored before inflation, so isActive can find this fragment while it is still being
		// added.
		instance = this;
		rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(), "layout_ingame_login_layout"), null);				

		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Lets a caller pre-fill an empty username field through the "username" argument, so a
		// name typed before the screen was left stays. A missing key leaves the field empty.
		Bundle bundle = getArguments();
		// usernameField is assigned in initViews, so this relies on initViews having run before
		// onStart.
		if (bundle != null && usernameField.getText().length() == 0) {
			String username = bundle.getString("username");
			usernameField.setText(username);
		}
	}

	/**
	 * Function to check if LoginFragment is active
	 */
	public static boolean isActive() {
		// Returns false before any login screen is created, and also while the last one is being
		// removed.
		if (instance == null)
			return false;
		else
			return instance.isAdded() && !instance.isRemoving();
	}

	public void loginWithFacebook() {
		if (!SdkUtils.isNetworkAvailable()) {
			String msg = (SdkUtils.isVietnamese()) ? "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G."
					: "Cannot connect to the server. Please check your Wifi/3G connection and try again.";
			SdkUtils.showMessage(getActivity(), msg);
			return;
		}
		ActivityResultHub.getInstance().loginWithFacebook();
	}

	/**
	 * Sends a guest login when no saved users exist; otherwise shows the saved-users dialog so one
	 * can be picked.
	 */
	public void quickLogin() {
		if (!SdkUtils.isNetworkAvailable()) {
			String msg = (SdkUtils.isVietnamese()) ? "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G."
					: "Cannot connect to the server. Please check your Wifi/3G connection and try again.";
			SdkUtils.showMessage(getActivity(), msg);
			return;
		}
		String uname = SdkUtils.getSavedUsers();
		// An empty saved-users string means nobody has logged in before, so a guest login is sent
		// with an empty first argument.
		if (uname.isEmpty()) {
			SoldaVex.getInstance().loginGuest("", quickLoginListener.getResponseListener(), quickLoginListener.getErrorListener());
			SdkUtils.showLoading(getActivity());
			return;
		}

		FragmentManager fm = getActivity().getFragmentManager(); 
		// The tag lookup stops a second tap from stacking another users dialog over one already
		// shown.
		if (fm.findFragmentByTag(UsersListFragment.TAG) == null) { 
			UsersListFragment fragment = new UsersListFragment(); 
			fragment.setShowsDialog(true); 
			fragment.setStyle(DialogFragment.STYLE_NORMAL, SdkUtils.getResourceId(getActivity(), "style_UserAlertDialog"));
			fragment.show(fm, UsersListFragment.TAG); 
		} 
	}

	/**
	 * Checks run in order: network, blank fields, username characters, then password characters.
	 * Only the first failure is shown, and no request is sent. Example: username "abc" with
	 * password "" shows the blank-field message.
	 */
	public void login() {

		if (!SdkUtils.isNetworkAvailable()) {
			String msg = (SdkUtils.isVietnamese()) ? "Không thể kết nối đến máy chủ. Vui lòng kiểm tra kết nối Wifi/3G."
					: "Cannot connect to the server. Please check your Wifi/3G connection and try again.";
			SdkUtils.showMessage(getActivity(), msg);
			return;
		}
		String username = usernameField.getText().toString();
		String password = passwordField.getText().toString();
		if (username.equals("") || password.equals("")) {

			String msg = (SdkUtils.isVietnamese()) ? "Tài khoản và mật khẩu không được phép để trống." : "The account and password can not blank.";
			SdkUtils.showMessage(getActivity(), msg);
			return;
		}else if (!SdkUtils.isValidText(username)) {
			String msg = (SdkUtils.isVietnamese()) ? "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9." : "Only accept a-z, 0-9 characters for account name.";
			SdkUtils.showMessage(getActivity(), msg);
			return;
		} else if (!SdkUtils.isValidText(password)) {
			String msg = (SdkUtils.isVietnamese()) ? "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9." : "Only accept a-z, 0-9 characters for password.";
			SdkUtils.showMessage(getActivity(), msg);
			return;
		}
		// Sent only after every check passes; the loading indicator follows, and the loginListener
		// handlers deal with the result.
		sdk.loginWithCredentials(usernameField.getText().toString(), passwordField.getText().toString(), loginListener.getResponseListener(), loginListener.getErrorListener());
		SdkUtils.showLoading(getActivity());
	}

	public void openRegister() {
		RegisterFragment registerFragment = new RegisterFragment();

		// When the activity is the task root, the register screen is shown as a dialog with an
		// empty tag. Otherwise it replaces the fragment container and goes on the back stack, so
		// Back returns to this screen.
		if (getActivity().isTaskRoot()) {
			registerFragment.show(getActivity().getFragmentManager(), "");
		} else {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// The 0 means no exit animation is set; only the entering fragment is animated.
			fragmentTransaction.setCustomAnimations(SdkUtils.getResourceId(getActivity(), "animator_ingame_ani_up"), 0);
			fragmentTransaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), registerFragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}

	@Override
	protected void loadData() {
		// Only the quick-login listener is created here; the credential-login listener is created
		// in initViews.
		quickLoginListener = new LevelUpReporter();
	}

	@Override
	protected void initViews(){
		loginListener = new LevelUpReporter();
		// Caption
		captionText = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_caption_id"));

		String captionString = "Login to your account";
		if(SdkUtils.isVietnamese()){
			captionString = "Đăng nhập vào tài khoản";
		}
		captionText.setText(captionString);

		loginButton = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnLogin"));
		String loginString;
		if (SdkUtils.isVietnamese()) {
			loginString = "Đăng nhập";
		} else {
			loginString = "Login";
		}
		loginButton.setText(loginString);
		loginButton.setOnClickListener(this);

		facebookLoginButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnFacebookLogin"));
		facebookLoginButton.setOnClickListener(this);

		// quick login
		quickLoginButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnQuickLogin"));
		quickLoginButton.setOnClickListener(this);
		quickLoginText = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_tvQuickLogin"));
		String quickLoginString = (SdkUtils.isVietnamese()) ? "Đăng nhập nhanh" : "Quick login";
		quickLoginText.setText(quickLoginString);


		// register button
		registerButton = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnRegister"));
		registerButton.setOnClickListener(this);
		registerText = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_lblRegister"));
		String registerString;
		if (SdkUtils.isVietnamese()) {
			registerString = "Tạo tài khoản mới";
		} else {
			registerString = "Register new account";
		}
		registerText.setText(registerString);

		// username
		usernameField = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_username"));
		String userTextHint = (SdkUtils.isVietnamese()) ? "Tài khoản" : "Username";

		usernameField.setHint(userTextHint);
		usernameField.addTextChangedListener(createUsernameWatcher());

		clearUsernameButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnClearUsername"));
		clearUsernameButton.setOnClickListener(this);
		// A dimmed 0.4 alpha marks the clear button inactive. The username watcher raises it to 1
		// once text exists.
		clearUsernameButton.setAlpha(0.4f);

		// password
		passwordField = (IGEditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_txtpassword"));
		String passTextHint = (SdkUtils.isVietnamese()) ? "Mật khẩu" : "Password";

		passwordField.setHint(passTextHint);
		viewPasswordButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_btnViewPass"));
		viewPasswordButton.setOnClickListener(this);
		viewPasswordButton.setAlpha(0.4f);

		forgotPasswordText = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_forgot_pass"));

		String forgot = (SdkUtils.isVietnamese()) ? "Quên mật khẩu" : "Forgot password";

		SpannableString ss = new SpannableString(forgot);
		StyleSpan italicSpan = new StyleSpan(Typeface.ITALIC);

		ss.setSpan(italicSpan, 0, ss.length(), 0);

		forgotPasswordText.setText(ss);
		forgotPasswordText.setOnClickListener(this);

		versionText = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_sdkversion"));

		// The version label is a fixed string, not read from the build.
		String versionString = (SdkUtils.isVietnamese()) ? "Phiên bản 2.0" : "Version 2.0";

		versionText.setText(versionString);
	}

	/**
	 * Only onTextChanged acts. It keeps the clear button's brightness in step with whether the
	 * username is empty.
	 */
	public TextWatcher createUsernameWatcher() {
		return new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3)
			{
				if (TextUtils.isEmpty(s)) {
					clearUsernameButton.setAlpha(0.4f);
				} else {
					clearUsernameButton.setAlpha(1f);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			@Override
			public void afterTextChanged(Editable s) { }
		};
	}

	@Override
	public void onClick(View v) {
		// Each branch resolves its id by name through SdkUtils.getResourceId on every click and
		// compares in order; the first match handles the tap.
		int id = v.getId();
		if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnLogin")) {
			login();
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnRegister")) {
			openRegister();
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnQuickLogin")) {
			quickLogin();
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnFacebookLogin")) {
			loginWithFacebook();
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_login_forgot_pass")) {
			openForgotPassword();
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnClearUsername")) {
			// Dims the button directly along with clearing the text; the watcher also dims it once
			// the text is empty.
			clearUsernameButton.setAlpha(0.4f);
			usernameField.setText("");
		} else if (id == SdkUtils.getResourceId(getActivity(), "id_login_btnViewPass")) {
			togglePasswordVisibility();
		}
	}

	private void togglePasswordVisibility() {
		passwordVisible = !passwordVisible;
		if (passwordVisible) {
			viewPasswordButton.setAlpha(1f);
			// A null transformation shows the password as plain text; a new
			// PasswordTransformationMethod masks it again.
			passwordField.setTransformationMethod(null);
		} else {
			viewPasswordButton.setAlpha(0.4f);
			passwordField.setTransformationMethod(new PasswordTransformationMethod());
		}
		// Changing the transformation method can move the cursor, so it is put back at the end of
		// the text.
		passwordField.setSelection(passwordField.getText().length());
	}

	/**
	 * Same dialog-or-replace choice as openRegister, but the replace path sets no custom
	 * animation.
	 */
	private void openForgotPassword() {
		ForgotPasswordFragment forgotfragment = new ForgotPasswordFragment();

		if (getActivity().isTaskRoot()) {
			forgotfragment.show(getActivity().getFragmentManager(), "");
		} else {
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), forgotfragment);
			fragmentTransaction.addToBackStack(null);
			fragmentTransaction.commit();
		}
	}
}
