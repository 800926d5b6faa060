/*
 * Feedback screen. A tap on submit checks the trimmed content, then posts the content and contact
 * to the feedback URL on the HTTP pool with the application's common headers. The submit button
 * stays disabled while the request is out. The callback re-enables it on error, or shows thanks
 * and finishes the screen on success.
 */
package com.valmevex.app.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.valmevex.app.application.MosApplication;
import com.valmevex.app.store.R;
import com.valmevex.app.util.ApiUrls;
import com.valmevex.app.util.ToastUtil;
import com.valmevex.app.widget.TitleBar;
import com.valmevex.common.http.HttpCallback;
import com.valmevex.common.http.HttpRequest;
import com.valmevex.common.http.HttpTask;
import com.valmevex.common.pool.ThreadManager;

import java.util.HashMap;

/**
 * Sends the user's feedback (and a contact, if given) to the server.
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

    private EditText contentText;
    private EditText contactText;
    private View submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ((TitleBar) findViewById(R.id.iw_title_panel)).setCenterTitle(getString(R.string.settings_feedback));
        contentText = (EditText) findViewById(R.id.et_content);
        contactText = (EditText) findViewById(R.id.et_contact);
        submitButton = findViewById(R.id.bt_submit);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentText.getText().toString().trim();
        // Blank or whitespace-only content stops here with a toast, before any request is built or
        // the button changes.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, getString(R.string.feedback_empty), Toast.LENGTH_SHORT);
            return;
        }
        // Disabling the button keeps repeated taps from sending the same feedback twice while a
        // request is out.
        submitButton.setEnabled(false);
        HttpRequest request = new HttpRequest();
        // The request holds the application context, not the activity.
        request.context = getApplicationContext();
        request.headers = MosApplication.getInstance().getHeaders();
        request.url = ApiUrls.FEEDBACK;
        request.method = 1;
        request.params = new HashMap<String, String>();
        request.params.put("content", content);
        // The contact is always sent, as an empty string when the field is blank.
        request.params.put("contact", contactText.getText().toString().trim());
        ThreadManager.getInstance().getHttpPool().execute(new HttpTask(this, request, feedbackCallback));
    }

    /**
     * The callback reads submitButton, which onCreate assigns before any click can send a request.
     */
    private HttpCallback feedbackCallback = new HttpCallback() {
        @Override
        public void onSuccess(Object obj) {
            // The toast uses the application context because the activity finishes right after it
            // is shown.
            ToastUtil.show(getApplicationContext(), getString(R.string.feedback_thanks), Toast.LENGTH_SHORT);
            finish();
        }

        @Override
        public void onError(int errorNo, String errorMsg) {
            // Re-enabling the button lets the user retry with the same text still in the fields.
            submitButton.setEnabled(true);
            ToastUtil.show(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
        }
    };
}
