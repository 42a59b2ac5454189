/*
 * Edits a nickname and returns it to the caller. The save button follows isNameValid on every text
 * change. A tap either returns the text at once or sends it with updateNickNameOrPortrait on an io
 * thread, returning it only after the response is checked back on the main thread. Failures show a
 * toast and re-enable the button so the user can try again.
 */
package cc.dorrario.ui.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.request.PutNickNameOrPortrait;
import cc.dorrario.net.module.response.Status;
import cc.dorrario.ui.activity.base.InputValidateActivity;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Asks for a nickname and returns it under "extra_user_name" with RESULT_OK. Started with
 * "extra_just_return" (an sns type) it only hands the name back; otherwise it first saves it with
 * PUT users, and a taken name (error 2002) keeps the screen open for another one.
 */
public class NickNameActivity extends InputValidateActivity {

    private EditText nickEditView;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nick_name);
        nickEditView = (EditText) findViewById(R.id.nick_name);
        saveButton = (Button) findViewById(R.id.next_button);

        // Attached before the current name is filled in, so a valid current name enables the button.
        nickEditView.addTextChangedListener(new TextWatcher() {
            // Only the final text matters, so the before and during hooks do nothing.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                saveButton.setEnabled(isNameValid(s.toString()));
            }
        });
        // Disabled here so a missing or empty name starts with no way to save; setText below fires
        // afterTextChanged, which enables the button only if the passed name is valid.
        saveButton.setEnabled(false);
        String name = getIntent().getStringExtra("extra_user_name");
        if (name != null) {
            nickEditView.setText(name);
            // Puts the cursor after the last character so typing appends to the name.
            nickEditView.setSelection(name.length());
        }

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time and final so the subscriber can return exactly the text that
                // was sent.
                final String name = nickEditView.getText().toString();
                if (getIntent().hasExtra("extra_just_return")) {
                    returnName(name);
                    return;
                }
                // Stays disabled while the request is pending, so repeated taps send no second
                // PUT; onError turns it back on.
                saveButton.setEnabled(false);
                PutNickNameOrPortrait body = new PutNickNameOrPortrait();
                body.name = name;
                // The call runs on Schedulers.io() and its callbacks on the main thread, since
                // they touch the button, toasts and the activity result.
                ApiClient.getApiService().updateNickNameOrPortrait(body)
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Response<Status>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                showToast(ApiException.messageOf(e));
                                saveButton.setEnabled(true);
                            }

                            @Override
                            public void onNext(Response<Status> response) {
                                // An exception thrown here is passed by RxJava's subscriber
                                // wrapper to onError, so returnName runs only when the check
                                // passes.
                                ApiException.checkResponse(response);
                                returnName(name);
                            }
                        });
            }
        });
    }

    /**
     * Builds the result Intent under the same extra key the caller used to pass the current name,
     * then closes the screen.
     */
    private void returnName(String name) {
        Intent data = new Intent();
        data.putExtra("extra_user_name", name);
        setResult(RESULT_OK, data);
        finish();
    }
}
