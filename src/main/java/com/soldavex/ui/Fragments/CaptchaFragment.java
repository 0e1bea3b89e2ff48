/*
 * Shows a captcha image, takes the typed code, and on submit attaches the code to RequestManager's
 * pending request and puts that request back on the request queue. Layout and view ids are looked
 * up by name at runtime through SdkUtils.getResourceId, so loadIds must fill the id fields before
 * initViews binds the views. The first captcha is requested as soon as the views are bound, and
 * again on every refresh. A static field keeps the most recently created fragment for other code
 * to reach through getInstance.
 */
package com.soldavex.ui.Fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldavex.Listener.LevelUpReporter;
import com.soldavex.manager.RequestManager;
import com.soldavex.util.SdkUtils;

public class CaptchaFragment extends BaseFragment implements View.OnClickListener {

    private EditText captchaInput;
    public ImageView captchaImage;
    private Button submitButton;
    private Button refreshButton;
    public ImageView closeButton;
    private TextView captionText;

    /**
     * Set in onCreateView and never cleared here, so getInstance returns null only before the
     * first onCreateView and afterwards the latest fragment, even once it is dismissed.
     */
    private static CaptchaFragment instance = null;

    /**
     * The id fields stay 0 until loadIds first runs; onCreateView calls it before returning the
     * view.
     */
    private int layoutId;
    private int inputId;
    private int captchaImageId;
    private int refreshId;
    private int submitId;
    private int closeId;
    private int captionId;

    private String errorMessage;

    /**
     * Created again in each onCreateView; both the initial captcha request and every refresh use
     * its listeners.
     */
    private LevelUpReporter captchaListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getDialog() != null) {
            // A window feature has to be requested before the dialog's content is set, so it is
            // done here, before the view is inflated and returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        layoutId = SdkUtils.getResourceId(getActivity(), "layout_ingame_captcha_layout");
        rootView = inflater.inflate(layoutId, null);
        captchaListener = new LevelUpReporter();
        loadIds();
        instance = this;
        return rootView;
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs loadIds again on each resume, so errorMessage follows the current language, while
        // the captions set in initViews keep the text they got when bound.
        loadIds();
    }

    public static CaptchaFragment getInstance() {
        return instance;
    }

    /**
     * Resolves every view id the fragment uses and chooses the English or Vietnamese validation
     * message from SdkUtils.isVietnamese.
     */
    public void loadIds() {
        inputId = SdkUtils.getResourceId(getActivity(), "id_capcha_txtInput");
        captchaImageId = SdkUtils.getResourceId(getActivity(), "id_capcha_imgCapcha");
        refreshId = SdkUtils.getResourceId(getActivity(), "id_capcha_btnRefresh");
        submitId = SdkUtils.getResourceId(getActivity(), "id_capcha_btnOK");
        closeId = SdkUtils.getResourceId(getActivity(), "id_captcha_btnClose");
        captionId = SdkUtils.getResourceId(getActivity(),"id_caption_captcha_input");
        errorMessage = !SdkUtils.isVietnamese() ? "Enter the correct characters in the image above"
                : "Nh\u1eadp \u0111\u00fang c\u00e1c k\u00fd t\u1ef1 trong h\u00ecnh tr\u00ean";

    }

    @Override
    protected void initViews() {

        captionText = (TextView) rootView.findViewById(captionId);
        captionText.setText(!SdkUtils.isVietnamese() ? "Input captcha" : "Nh\u1eadp m\u00e3 x\u00e1c nh\u1eadn");

        captchaInput = (EditText) rootView.findViewById(inputId);
        captchaInput.setHint(!SdkUtils.isVietnamese() ? "captcha" : "M\u00e3 x\u00e1c nh\u1eadn");
        captchaImage = (ImageView) rootView.findViewById(captchaImageId);

        refreshButton = (Button) rootView.findViewById(refreshId);
        refreshButton.setText(!SdkUtils.isVietnamese() ? "Refresh" : "T\u1ea3i l\u1ea1i");

        submitButton = (Button) rootView.findViewById(submitId);
        submitButton.setText(!SdkUtils.isVietnamese() ? "Submit" : "X\u00e1c nh\u1eadn");

        closeButton = (ImageView) rootView.findViewById(closeId);

        submitButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        // The first captcha is fetched as soon as the views are bound, and the result goes to the
        // listeners held by captchaListener.
        RequestManager.getInstance().requestCaptcha(captchaListener.getResponseListener(), captchaListener.getErrorListener());

    }

    /**
     * Example: "ab12" is accepted, sent and the dialog closes; "abc" or an empty field shows
     * errorMessage and leaves the dialog open.
     */
    public void onSubmit(View view) {
        String captchaCode = captchaInput.getText().toString();
        // Captcha codes are exactly four characters long
        if (!TextUtils.isEmpty(captchaCode) && captchaCode.length() == 4) {
            // setCaptcha comes before updateParams so the rebuilt parameters carry the code; the
            // same pending request object is then enqueued, so it must exist when the user
            // submits.
            RequestManager.getInstance().getPendingRequest().setCaptcha(captchaCode);
            RequestManager.getInstance().getPendingRequest().updateParams();
            RequestManager.getInstance().getRequestQueue().add(RequestManager.getInstance().getPendingRequest());
            dismiss();
        } else {
            SdkUtils.showMessage(getActivity(), errorMessage);
        }
    }

    /**
     * Asks for a new captcha with the same listeners as the first request.
     */
    public void onRefresh(View view) {
        RequestManager.getInstance().requestCaptcha(captchaListener.getResponseListener(), captchaListener.getErrorListener());
    }

    public void onClose(View view) {

        dismiss();
    }


    /**
     * Views are told apart by the ids from loadIds; a click from any other view does nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == submitId) {
            onSubmit(v);
        } else if (v.getId() == refreshId) {
            onRefresh(v);
        } else if(v.getId() == closeId) {
            onClose(v);
        }
    }
}
