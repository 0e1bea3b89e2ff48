/*
 * Builds the account screen: a header with the user name, game icon and game name, plus tabs
 * hosted in a FragmentTabHost. Accounts of type 0 get a single user-info tab, while other accounts
 * also get a transaction-log tab. updateInfo validates the fields of UserInfoFragment and sends an
 * account update, and other classes reach it through the static doUpdateInfo, which uses the most
 * recently constructed instance. The language icons save a choice, reset the locale and swap in a
 * new InfoFragment so the texts are rebuilt.
 */
package com.soldavex.ui.Fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.prefs.LanguagePrefs;
import com.soldavex.util.SdkConstants;
import com.soldavex.util.SdkUtils;
import com.soldavex.manager.RequestManager;
import com.soldavex.model.IGSession;
import com.soldavex.model.TransactionList;
import com.soldavex.model.PaymentTransaction;
import com.soldavex.ui.UserInfoActivity;
import com.soldavex.widget.IGTextView;

import java.util.Locale;

import org.json.JSONObject;

public class InfoFragment extends Fragment implements View.OnClickListener{

    protected View m_ParentView;
    /**
     * Set by each constructor call, so it points at the newest InfoFragment, including the ones
     * made by isOpened and setLanguage.
     */
    public static InfoFragment instance;
    /**
     * Static, so it is shared by all instances; each onCreateView call overwrites it with the tab
     * host from its own layout.
     */
    private static FragmentTabHost mTabHost;
    private static int m_INDEX_TAB_USERINFO = 0;
    private static int m_INDEX_TAB_TRANSACTIONINFO = 1;
    private IGTextView tvUsername;
    private IGTextView textGameName;
    private LevelUpReporter m_RequestListener;
    private ImageView imageIcon;
    private ImageView imgLanguage_EN, imgLanguage_VI;
    public boolean state = false;


    public InfoFragment(){
        instance = this;
    }

    /**
     * If no instance exists yet, one is constructed just to read its state flag, which starts out
     * false.
     */
    public static boolean isOpened(){
        if (instance == null) instance = new InfoFragment();
        return instance.state;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflate the layout for this fragment

        m_ParentView = inflater.inflate(SdkUtils.getResId(getActivity(), "layout_ingame_show_user_info_layout"), container, false);
        // Retaining the instance keeps this fragment object across configuration changes, so the
        // static instance still points at the fragment on screen.
        setRetainInstance(true);

        tvUsername = (IGTextView) m_ParentView.findViewById(SdkUtils.getResId(getActivity(), "id_payment_username"));
        IGSession currentSession = SdkUtils.getSession();
        if (currentSession != null) {
            tvUsername.setText(currentSession.getUsername());
        }
        mTabHost = (FragmentTabHost) m_ParentView.findViewById(android.R.id.tabhost);
        // Tab fragments are placed as children of this fragment inside the container resolved by
        // the name id_realtabcontent.
        mTabHost.setup(this.getActivity(), getChildFragmentManager(), SdkUtils.getResId(getActivity(),
                "id_realtabcontent"));

        // When there is a session and its account type is 0, only the user-info tab is built, and
        // its title asks the user to update their details.
        if (currentSession != null && currentSession.getAccountType() == 0) {
            String userinfotitle = "Vui lòng cập nhật thông tin của bạn";
            if(SdkUtils.isEnglish()) userinfotitle = "Please update your information";
          setUpTab(new TextView(getActivity()), userinfotitle, m_INDEX_TAB_USERINFO);
        } else {
            String userinfo = "Thông tin tài khoản";
            String transactioninfo = "Lịch sử thanh toán";
            if(SdkUtils.isEnglish()) {
                userinfo = "User Information";
                transactioninfo = "Transaction Log";
            }
            setUpTab(new TextView(getActivity()), userinfo, m_INDEX_TAB_USERINFO);
            setUpTab(new TextView(getActivity()), transactioninfo, m_INDEX_TAB_TRANSACTIONINFO);
        }

        // A single listener serves every account update sent from this fragment.
        m_RequestListener = new LevelUpReporter();

        imageIcon = (ImageView) m_ParentView.findViewById(SdkUtils.getResId(getActivity(), "id_img_game_icon"));
        imageIcon.setImageDrawable(SdkUtils.getAppIcon(getActivity()));

        textGameName = (IGTextView) m_ParentView.findViewById(SdkUtils.getResId(getActivity(), "id_game_name"));
        textGameName.setText(SdkUtils.getGameName(getActivity().getApplicationContext()));

        imgLanguage_EN = (ImageView)m_ParentView.findViewById(SdkUtils.getResId(getActivity(), "id_img_lang_en"));
        imgLanguage_VI = (ImageView)m_ParentView.findViewById(SdkUtils.getResId(getActivity(), "id_img_lang_vi"));
        imgLanguage_EN.setOnClickListener(this);
        imgLanguage_VI.setOnClickListener(this);
        return m_ParentView;
    }

    /**
     * Parses the JSON into a list of transactions and stores it on the PaymentTransaction
     * singleton, bound to the current activity.
     */
    public void updateTransaction(JSONObject transactions) {
        PaymentTransaction.getInstance().detail = new TransactionList(getActivity(), PaymentTransaction.parseList(transactions));

    }

    private boolean isShowPass;
    /**
     * Checks run in a fixed order, and the first failing rule shows its message and stops. Only
     * when every check passes is the update request sent. The values are trimmed copies of the
     * static edit fields of UserInfoFragment.
     */
    private void updateInfo() {
        final String userName = UserInfoFragment.editUsername.getText().toString().trim();
        final String passWord = UserInfoFragment.editPassword.getText().toString().trim();
        final String email = UserInfoFragment.editEmail.getText().toString().trim();
        final String phone = UserInfoFragment.editPhone.getText().toString().trim();
        IGSession currentSession = SdkUtils.getSession();

        if (TextUtils.isEmpty(userName)) {
            String message = "Tên tài khoản không được phép rỗng.";
            if(SdkUtils.isEnglish())
                message = "The account can not blank.";
            SdkUtils.showMessage(getActivity(), message);
            return;
        } else if(TextUtils.isEmpty(passWord.trim()) && TextUtils.isEmpty(email.trim()) && TextUtils.isEmpty(phone.trim()) && currentSession.getAccountType() == 1){
            if(UserInfoFragment.editEmail.getText().length() > 0){
                UserInfoFragment.editEmail.requestFocus();
            }
            else if(UserInfoFragment.editPassword.getText().length() > 0){
                UserInfoFragment.editPassword.requestFocus();
            }else if(UserInfoFragment.editPhone.getText().length() > 0){
                UserInfoFragment.editPhone.requestFocus();
            }
            return;
        } else if (currentSession.getAccountType() == 0 && !userName.trim().equals("") && !SdkUtils.isValidText(userName)) {
            String messagerequest = "Tên tài khoản chỉ đồng ý các ký tự a-z, 0-9.";
            if(SdkUtils.isEnglish()) messagerequest = "Only accept a-z, 0-9 characters for account name.";
            SdkUtils.showMessage(getActivity(), messagerequest);
            return;
        }else if (currentSession.getAccountType() == 0 && (!userName.trim().equals(""))&&(userName.length()<5||userName.length()>16)){
            String messagerequest = "Tên tài khoản cần phải có chiều dài từ 5 đến 16 ký tự.";
            if(SdkUtils.isEnglish()) messagerequest = "The account name required length from 5 to 16 characters.";
            SdkUtils.showMessage(getActivity(), messagerequest);
            return;
        } else if (!passWord.equals("") && !SdkUtils.isValidText(passWord)) {
            String messagerequest = "Mật khẩu chỉ đồng ý các ký tự a-z, 0-9.";
            if(SdkUtils.isEnglish()) messagerequest = "Only accept a-z, 0-9 characters for password.";
            SdkUtils.showMessage(getActivity(),messagerequest);
            return;
        } else if (!passWord.equals("") && (passWord.length() < 5 || passWord.length() > 16)) {
            String messagerequest = "Mật khẩu cần phải có chiều dài từ 5 đến 16 ký tự.";
            if(SdkUtils.isEnglish()) messagerequest = "The password required length from 5 to 16 characters.";
            SdkUtils.showMessage(getActivity(),messagerequest);
            return;
        } else if (!email.equals("") && !SdkUtils.isValidEmail(email)) {
            String messagerequest = "Email không hợp lệ.";
            if(SdkUtils.isEnglish()) messagerequest = "Email is invalid.";
            SdkUtils.showMessage(getActivity(),messagerequest);
            return;
        } else if (!phone.equals("") && !SdkUtils.isValidPhone(phone)) {
            String messagerequest = "Số điện thoại không hợp lệ.";
            if(SdkUtils.isEnglish()) messagerequest = "Phone number is invalid.";
            SdkUtils.showMessage(getActivity(),messagerequest);
            return;
        } else {

            if(userName.trim().equals("") && passWord.trim().equals("") && email.trim().equals("") && phone.trim().equals("")){
                return;
            }
            else {
                // Empty fields are sent as a single space.
                String regUserName = (userName.equals("")) ? " " : userName;
                String regPassWord = (passWord.equals("")) ? " " : passWord;
                String regEmail = (email.equals("")) ? " " : email;
                String regPhone = (phone.equals("")) ? " " : phone;
                // The loading indicator is shown before the request; the listener callbacks are
                // left to deal with the response.
                SdkUtils.showLoading(getActivity());
                RequestManager.getInstance().updateAccount(regUserName, regPassWord,regEmail,regPhone,
                        m_RequestListener.getResponseListener(),
                        m_RequestListener.getErrorListener());
            }
        }


    }

    private void skipUpdate() {
        UserInfoActivity.reportLevelUp();

    }
    /**
     * Static entry points that run on whatever instance was constructed last.
     */
    public static void doUpdateInfo() {
        instance.updateInfo();
    }
    public static void doSkipUpdate() {
        instance.skipUpdate();
    }
    /**
     * The tab tag is the visible title text, so tags change with the chosen language.
     */
    private void setUpTab(View view, String content, int index) {
        View tabview = createTabView(mTabHost.getContext(), content);
        TabHost.TabSpec setContent = mTabHost.newTabSpec(content).setIndicator(tabview)
                .setContent(new TabHost.TabContentFactory() {

                    // The tab's content comes from the fragment class passed to addTab, not from
                    // this factory.
                    @Override
                    public View createTabContent(String tag) {
                        return null;
                    }
                });
        // Any index other than the user-info index maps to the transaction tab.
        if (index == m_INDEX_TAB_USERINFO)
            mTabHost.addTab(setContent, UserInfoFragment.class, null);
        else
            mTabHost.addTab(setContent, TransactionInfoFragment.class, null);

    }

    private static View createTabView(final Context context, final String text) {
        // The indicator view is inflated from a layout resolved by name, and its text view
        // receives the tab title.
        View view = LayoutInflater.from(context).inflate(SdkUtils.getResId(context,"layout_ingame_tabs_bg"),
                null);
        TextView tv = (TextView) view.findViewById(SdkUtils.getResId(context, "id_tabsText"));
        tv.setText(text);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The clicked view's id is compared against ids resolved by resource name, since no
        // generated ids are used here.
        if(id == (SdkUtils.getResId(getActivity(), "id_img_lang_en"))){
            LanguagePrefs.getInstance().saveLanguage(SdkConstants.LANG_EN);
            setLanguage();
        }else if(id == (SdkUtils.getResId(getActivity(), "id_img_lang_vi"))){
            LanguagePrefs.getInstance().saveLanguage(SdkConstants.LANG_VI);
            setLanguage();
        }
    }

    private void setLanguage(){
        //init language
        String language = LanguagePrefs.getInstance().getLanguage();
        Locale mLocale;
        // With no saved language, English is used.
        if(language == null){
            mLocale = new Locale(SdkConstants.LANG_EN);
        }else{
            mLocale = new Locale(language);
        }
        Locale.setDefault(mLocale);
        Configuration configuration = getActivity().getResources().getConfiguration();
        configuration.locale=mLocale;
        // Updating the activity's resources makes later resource lookups use the new locale.
        getActivity().getResources().updateConfiguration(configuration,getActivity().getResources().getDisplayMetrics());
        // A fresh fragment replaces this one so that all texts are built again in the new
        // language.
        Fragment fragment = new InfoFragment();
        FragmentTransaction fragmentTransaction = this.getFragmentManager().beginTransaction();
        fragmentTransaction.replace(SdkUtils.getResId(getActivity(), "id_fragment_container"), fragment);
        // Adding the swap to the back stack means a back press returns to the previous fragment.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
