/*
 * Builds and runs an in-game account registration form. onCreateView inflates the layout, and
 * initViews binds the inputs and buttons, sets English or Vietnamese labels and wires the
 * listeners. Text watchers dim or brighten each clear icon as its field empties or fills, and the
 * eye icon switches the password between masked and plain. A click on the register button runs
 * register, which trims and checks the fields in a fixed order. Only when every check passes does
 * it send them through RequestManager, with the static channel and the reply handlers from a
 * LevelUpReporter; other clicks clear fields, open the terms dialog or return to the login screen.
 */
package com.soldavex.ui.Fragments;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.RequestManager;
import com.soldavex.widget.IGButton;
import com.soldavex.widget.IGTextView;

/**
 * One onClick serves the clear icons, the register button and the terms title by matching view
 * ids; the eye icon and the login link have their own listeners.
 */
public class RegisterFragment extends BaseFragment implements OnClickListener {
    private LinearLayout loginButtonLayout;
    private EditText nameInput, passwordInput, emailInput, phoneInput;
    private TextView sdkVersionView, captionView, loginLinkView;
    private IGButton registerButton;
    private ImageView clearNameButton, viewPasswordButton, clearPhoneButton, clearEmailButton;
    /**
     * Starts false, and each press of the eye icon flips it; togglePasswordVisibility maps it to
     * the mask and to the icon's alpha.
     */
    private boolean passwordVisible;
    private LevelUpReporter loginListener;
    /**
     * Set to the newest instance each time onCreateView runs, giving other code a static handle to
     * this fragment.
     */
    public static RegisterFragment instance;
    /**
     * Static and shared by every instance; it is sent unchanged as the channel argument of each
     * register request and stays empty until assigned.
     */
    public static String channel = "";
    /**
     * Hold the trimmed values from the last register call; after a successful check, email and
     * phone may be a single space.
     */
    String accountName, password, phone, email;

public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A non-null dialog means the fragment is shown as a dialog; the title feature must be
    // requested here, before the window gets its content.
    if (getDialog() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    }

    instance = this;
    // Resources are looked up by string name through SdkUtils.getResourceId; rootView must be set
    // here because initViews reads it.
    rootView = inflater.inflate(SdkUtils.getResourceId(getActivity(),"layout_ingame_register_layout"),null);
    return rootView;
}

@Override
protected void loadData() {

}

@Override
protected void initViews() {
    registerButton = (IGButton) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnRegister"));
    // Each label below uses English unless SdkUtils.isVietnamese returns true.
    registerButton.setText(!SdkUtils.isVietnamese() ? "Register" :  "Đăng ký");
    registerButton.setOnClickListener(this);

    // Its response and error listeners are handed to the register request, so server replies go to
    // this object rather than to the fragment.
    loginListener = new LevelUpReporter();

    nameInput = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtname"));
    nameInput.setHint(!SdkUtils.isVietnamese() ? "Username" : "Tài khoản");

    passwordInput = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtpassword"));
    passwordInput.setHint(!SdkUtils.isVietnamese() ? "Password" : "Mật khẩu");

    emailInput = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtEmail"));
    emailInput.setHint(!SdkUtils.isVietnamese() ? "Email (optional)" : "Email (Không bắt buộc)");

    phoneInput = (EditText) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_txtphone"));
    phoneInput.setHint(!SdkUtils.isVietnamese() ? "Phonenumber (optional)" : "Điện thoại (Không bắt buộc)");

    clearNameButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnClearName"));
    // Alpha 0.4 marks an icon as idle and 1.0 as active; each clear icon stays idle until its
    // watcher sees text.
    clearNameButton.setAlpha(0.4f);
    clearNameButton.setOnClickListener(this);

    viewPasswordButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnViewPass"));
    // Its click goes to the listener set near the end of this method, not to onClick.
    viewPasswordButton.setAlpha(0.4f);

    clearPhoneButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnClearPhone"));
    clearPhoneButton.setAlpha(0.4f);
    clearPhoneButton.setOnClickListener(this);

    clearEmailButton = (ImageView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnClearEmail"));
    clearEmailButton.setAlpha(0.4f);
    clearEmailButton.setOnClickListener(this);

    captionView = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_caption"));
    captionView.setText(!SdkUtils.isVietnamese() ? "Fill out your information" : "Điền thông tin của bạn");

    loginLinkView = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_tvLogin"));
    loginLinkView.setText(!SdkUtils.isVietnamese() ? "Login to your account" : "Đăng nhập vào tài khoản");

    sdkVersionView = (IGTextView) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_login_sdkversion"));
    sdkVersionView.setText(!SdkUtils.isVietnamese() ? "Version 2.0" : "Phiên bản 2.0");

    loginButtonLayout = (LinearLayout) rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_register_btnLogin"));
    // The login link uses its own listener from createLoginClickListener instead of the shared
    // onClick.
    loginButtonLayout.setOnClickListener(createLoginClickListener());
    rootView.findViewById(SdkUtils.getResourceId(getActivity(), "id_term_title")).setOnClickListener(this);


    // Each of the three watchers sets its clear icon to 1.0 when the field holds any character and
    // back to 0.4 when it is empty; the password field has no watcher.
    nameInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                clearNameButton.setAlpha(1.0f);
            } else {
                clearNameButton.setAlpha(0.4f);
            }
        }
    });

    emailInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                clearEmailButton.setAlpha(1.0f);
            } else {
                clearEmailButton.setAlpha(0.4f);
            }
        }
    });

    phoneInput.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!TextUtils.isEmpty(s)) {
                clearPhoneButton.setAlpha(1.0f);
            } else {
                clearPhoneButton.setAlpha(0.4f);
            }
        }
    });


    viewPasswordButton.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            togglePasswordVisibility();
        }
    });


}

/**
 * Replaces this screen with the login screen and adds the change to the back stack, so Back
 * returns here. The exit animation of 0 means this fragment leaves without animating. Shown as a
 * dialog, it closes, uncovering the login screen beneath.
 */
private View.OnClickListener createLoginClickListener() {
    return new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (getShowsDialog()) {
                dismiss();
                return;
            }
            LoginFragment loginFragment = new LoginFragment();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.setCustomAnimations(SdkUtils.getResourceId(getActivity(), "animator_ingame_ani_up"), 0);
            transaction.replace(SdkUtils.getResourceId(getActivity(), "id_fragment_container"), loginFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    };
}

public void register(boolean loadOldInfoUser) {
    accountName = nameInput.getText().toString().trim();
    password = passwordInput.getText().toString().trim();
    phone = phoneInput.getText().toString().trim();
    email = emailInput.getText().toString().trim();
    // Checks run in this order, and only the first failure is shown. For example, a name of abcd
    // that passes isValidText still fails the 5 to 16 length check, so nothing is sent.
    if (accountName.equals("") || password.equals("")) {
        SdkUtils.showMessage(getActivity(), !SdkUtils.isVietnamese() ? "Must complete information." : "Phải điền đầy đủ các thông tin.");
    } else if (!SdkUtils.isValidText(accountName)) {
        SdkUtils.showMessage(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for account name." : "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.");
    } else if (!SdkUtils.isValidText(password)) {
        SdkUtils.showMessage(getActivity(), !SdkUtils.isVietnamese() ? "Only accept a-z, 0-9 characters for password." : "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.");

    } else if (accountName.length() < 5 || accountName.length() > 16) {
        SdkUtils.showMessage(getActivity(), !SdkUtils.isVietnamese() ? "The account name required length from 5 to 16 characters." : "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.");
    } else if (password.length() < 5 || password.length() > 16) {
        SdkUtils.showMessage(getActivity(), !SdkUtils.isVietnamese() ? "The password required length from 5 to 16 characters." : "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.");
    } else if (!phone.equals("") && !SdkUtils.isValidPhone(phone)) {
        SdkUtils.showMessage(getActivity(), !SdkUtils.isVietnamese() ? "Phone number is invalid." : "Số điện thoại không hợp lệ.");
    } else if (!email.equals("") && !SdkUtils.isValidEmail(email)) {
        SdkUtils.showMessage(getActivity(), !SdkUtils.isVietnamese() ? "Email is invalid." : "Email không hợp lệ.");
    } else {
        // Empty optional fields are sent as a single space instead of an empty string.
        if (email.equals("")) email = " ";
        if (phone.equals("")) phone = " ";

        RequestManager.getInstance().register(accountName, password, email, phone, channel, loginListener.getResponseListener(), loginListener.getErrorListener());
        // The loading indicator is shown only on this path, after the request call returns.
        SdkUtils.showLoading(getActivity());
    }
}


private void togglePasswordVisibility() {
    passwordVisible = !passwordVisible;
    if (passwordVisible) {
        viewPasswordButton.setAlpha(1.0f);
        // A null transformation shows the characters as typed, and a new
        // PasswordTransformationMethod masks them again.
        passwordInput.setTransformationMethod(null);
    } else {
        viewPasswordButton.setAlpha(0.4f);
        passwordInput.setTransformationMethod(new PasswordTransformationMethod());
    }
    // Puts the cursor back at the end of the text after the transformation changes.
    passwordInput.setSelection(passwordInput.getText().length());
}

private void showTermsDialog() {
    TermsDialogFragment termsDialog = new TermsDialogFragment();
    // Shown on the activity's fragment manager with an empty tag.
    termsDialog.show(getActivity().getFragmentManager(), "");
}

@Override
public void onClick(View v) {
    // Ids are resolved by name on each click and compared in turn; a view whose id matches none of
    // them is ignored.
    int id = v.getId();
    if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnClearName")) {
        nameInput.setText("");
        clearNameButton.setAlpha(0.4f);
    } else if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnClearPhone")) {
        phoneInput.setText("");
        clearPhoneButton.setAlpha(0.4f);
    } else if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnClearEmail")) {
        emailInput.setText("");
        clearEmailButton.setAlpha(0.4f);
    } else if (id == SdkUtils.getResourceId(getActivity(), "id_register_btnRegister")) {
        register(false);
    } else if (id == SdkUtils.getResourceId(getActivity(), "id_term_title")) {
        showTermsDialog();
    }
}
}
