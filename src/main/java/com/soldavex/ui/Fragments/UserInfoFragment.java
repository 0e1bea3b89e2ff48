/*
 * Shows the account-information form: username, new password, and optional email and phone, with
 * live check-mark icons and a show-password toggle. onCreateView fills the form from the current
 * session and stores the account type in lvlUpdate, which decides whether the username stays
 * editable and whether Skip is offered. changeLanguage applies the saved language as the locale,
 * then detaches and reattaches the last created instance so its views are rebuilt with the new
 * strings. Update and Skip clicks are passed on instead of being handled here.
 */
package com.soldavex.ui.Fragments;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldavex.model.IGSession;
import com.soldavex.prefs.LanguagePrefs;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;
import com.soldavex.widget.IGButton;

import java.util.Locale;

/**
 * Edit fields are static and are rebound on each onCreateView. The Update and Skip clicks are
 * handed to static methods of InfoFragment.
 */
public class UserInfoFragment extends Fragment implements View.OnClickListener {


    public static EditText editUsername;
    public static EditText editPassword;
    public static EditText editEmail;
    public static EditText editPhone;
    private static UserInfoFragment m_Instance;
    /**
     * Account type from the session; 0 or less keeps the username editable and Skip visible, while
     * 1 or more locks the username and hides Skip.
     */
    int lvlUpdate;
    /**
     * Password visibility, flipped by doViewPass and by the view-pass branch of onClick.
     */
    private boolean isShowPass = false;
    private LinearLayout zone_username;

    private ImageView imgUser;
    private ImageView imgEmail;
    private ImageView imgPhone;
    private TextView textSuggestUpdate;
    private TextView update_password_question;
    private IGButton btnUpdate;
    private IGButton btnSkipUpdate;
    private ImageButton btnViewPass;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(SdkUtils.getResId(getActivity(), "layout_ingame_user_infor_tab_layout"), container, false);
        // Set first so the static changeLanguage can reach this instance.
        m_Instance = this;

        editUsername = (EditText) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_txtUsername"));
        editUsername.setHint(!SdkUtils.isVietnamese() ? "Username" : "Tài khoản");

        editPassword = (EditText) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_txtPassword"));
        editPassword.setHint(!SdkUtils.isVietnamese() ? "New password" : "Mật khẩu mới");

        editEmail = (EditText) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_txtEmail"));
        editEmail.setHint(!SdkUtils.isVietnamese() ? "Email (optional)" : "Email (Không bắt buộc)");

        editPhone = (EditText) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_txtphone"));
        editPhone.setHint(!SdkUtils.isVietnamese() ? "Phonenumber (optional)" : "Điện thoại (Không bắt buộc)");

        zone_username = (LinearLayout) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_box_username"));

        textSuggestUpdate = (TextView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_suggest_update_info"));
        textSuggestUpdate.setText(!SdkUtils.isVietnamese() ? "[Warning] You should change account information for the next login time" : "[Cảnh báo] Bạn nên thay đổi thông tin tài khoản cho lần đăng nhập sau này");

        update_password_question = (TextView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_update_password_question"));
        update_password_question.setText(!SdkUtils.isVietnamese() ? "Do you wanna change password?" : "Bạn có muốn thay đổi mật khẩu ?");

        imgUser = (ImageView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_imgUsername"));
        imgEmail = (ImageView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_imgEmail"));
        imgPhone = (ImageView) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_imgPhone"));


        btnUpdate = (IGButton) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_btnInfoUpdate"));
        btnUpdate.setText(!SdkUtils.isVietnamese() ? "Update" : "Cập nhật");
        btnUpdate.setOnClickListener(this);
        btnSkipUpdate = (IGButton) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_btnSkipUpdate"));
        btnSkipUpdate.setText(!SdkUtils.isVietnamese() ? "Skip" : "Bỏ qua");
        btnSkipUpdate.setOnClickListener(this);
        btnViewPass = (ImageButton) rootView.findViewById(SdkUtils.getResId(getActivity(), "id_info_btnViewPass"));

        // Start empty so a null email or phone in the session leaves the default hint in place.
        String email = "", phone = "";
        IGSession igSession = SdkUtils.getSession();
        if (igSession.getEmail() != null)
            email = igSession.getEmail();
        if (igSession.getPhone() != null)
            phone = igSession.getPhone();
        String username = igSession.getUsername();
        lvlUpdate = igSession.getAccountType();

        if (igSession != null) {
            editUsername.setText(username);
            // The default hints are set again here, then replaced below by the saved email or
            // phone when one is present.
            if (!SdkUtils.isVietnamese()) {
                editEmail.setHint("Email (optional)");
                editPhone.setHint("Phonenumber (optional)");
            } else {
                editEmail.setHint("Email (Không bắt buộc)");
                editPhone.setHint("Điện thoại (Không bắt buộc)");
            }
            // Saved values are shown as hints, not text, so the fields start empty; a literal
            // "null" or a whitespace-only value counts as absent, e.g. " " keeps the default hint.
            if (email != null && !email.equals("null") && !TextUtils.isEmpty(email.trim())) {
                editEmail.setHint(email);
            }
            if (phone != null && !phone.equals("null") && !TextUtils.isEmpty(phone.trim())) {
                editPhone.setHint(phone);
            }
            if (lvlUpdate > 0) {
                // account already updated: lock the username and hide the skip option
                editUsername.setEnabled(false);
                textSuggestUpdate.setVisibility(View.GONE);
                btnSkipUpdate.setVisibility(View.GONE);
                // With Skip gone, Update is given full width through new match-parent layout
                // params.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                btnUpdate.setLayoutParams(params);
            }
        }

        editUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imgUser.setImageDrawable(null);
                // The icon is cleared first on every change, then shown only for 5 to 16
                // characters that pass isValidText while lvlUpdate is below 1; "abcd" (4
                // characters) shows none, while a valid "abcde" (5) shows it.
                if (s.length() >= 5 && s.length() <= 16 && SdkUtils.isValidText(s.toString()) && lvlUpdate < 1) {
                    imgUser.setImageDrawable(getResources().getDrawable(SdkUtils.getResId(getActivity(), "drawable_ingame_yes")));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imgEmail.setImageDrawable(null);
                // As with the username, the icon is cleared and shown again only while the whole
                // text passes isValidEmail; the phone field works the same way below.
                if (SdkUtils.isValidEmail(s.toString()))
                    imgEmail.setImageDrawable(getResources().getDrawable(SdkUtils.getResId(getActivity(), "drawable_ingame_yes")));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        editPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                imgPhone.setImageDrawable(null);
                if (SdkUtils.isValidPhone(s.toString()))
                    imgPhone.setImageDrawable(getResources().getDrawable(SdkUtils.getResId(getActivity(), "drawable_ingame_yes")));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        // The eye button toggles through doViewPass, which also updates the button's alpha.
        btnViewPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doViewPass();
            }
        });

        return rootView;
    }

    /**
     * Flips isShowPass; a null transformation shows plain text and a PasswordTransformationMethod
     * masks it, with button alpha 1.0 for shown and 0.4 for hidden.
     */
    private void doViewPass() {
        isShowPass = !isShowPass;
        if (isShowPass) {
            btnViewPass.setAlpha(1.0f);
            editPassword.setTransformationMethod(null);
        } else {
            btnViewPass.setAlpha(0.4f);
            editPassword.setTransformationMethod(new PasswordTransformationMethod());
        }
        // Set con trỏ textPassword về cuối textPassword
        editPassword.setSelection(editPassword.getText().length());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the same lvlUpdate threshold as onCreateView: editable usernames get a white box,
        // locked ones a disabled box.
        if (lvlUpdate < 1) {
            // Username still editable: white background
            zone_username.setBackgroundColor(Color.WHITE);
        } else {
            zone_username.setEnabled(false);
        }
    }

    /**
     * Static and works on m_Instance, so it needs an instance that has been created and is still
     * attached to an activity; getActivity returns null otherwise.
     */
    public static void changeLanguage() {
        String language = LanguagePrefs.getInstance().getLanguage();
        Locale locale;
        // With no saved language, SdkConstants.DEFAULT_LANGUAGE is used.
        if (language == null) locale = new Locale(SdkConstants.DEFAULT_LANGUAGE);
        else locale = new Locale(language);

        // setDefault changes the locale for the whole process, while updateConfiguration puts it
        // into the activity's resources so strings loaded from resources use it.
        Locale.setDefault(locale);
        Configuration config = m_Instance.getActivity().getResources().getConfiguration();
        config.locale = locale;
        m_Instance.getActivity().getResources().updateConfiguration(config, m_Instance.getActivity().getResources().getDisplayMetrics());

        // Detaching and attaching in one transaction tears down and recreates this fragment's
        // view, which runs onCreateView again and sets every hint and label afresh.
        FragmentTransaction ft = m_Instance.getActivity().getSupportFragmentManager().beginTransaction();
        ft.detach(m_Instance);
        ft.attach(m_Instance);
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        // Ids are compared against the same named resources the buttons were found by.
        int id = v.getId();
        if (id == SdkUtils.getResId(getActivity(), "id_btnInfoUpdate")) {
            // call updateAccount
            InfoFragment.doUpdateInfo();
        } else if (id == SdkUtils.getResId(getActivity(), "id_btnSkipUpdate")) {
            InfoFragment.doSkipUpdate();
        } else if (id == SdkUtils.getResId(getActivity(), "id_info_btnViewPass")) {
            // Xử lý show password
            isShowPass = !isShowPass;
            // Flips the same flag as doViewPass but leaves the button alpha unchanged.
            if (isShowPass) {
                editPassword.setTransformationMethod(null);
            } else {
                editPassword.setTransformationMethod(new PasswordTransformationMethod());
            }
        }
    }
}
