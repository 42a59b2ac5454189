/*
 * Shows a coach's avatar, name and description in a dialog with a close button. The avatar comes
 * from the URL passed in and is shown at once. The name and description are fetched by coachId on
 * the io scheduler and filled in on the main thread. If the fetch fails, nothing is shown or
 * reported, and the text views keep their layout contents.
 */
package cc.dorrario.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.dorrario.R;
import cc.dorrario.net.ApiClient;
import cc.dorrario.net.ApiException;
import cc.dorrario.net.module.response.GetCoachInfo;
import cc.dorrario.utils.DeepLinkParser;

import com.facebook.drawee.view.SimpleDraweeView;

import retrofit2.Response;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class CoachInfoDialog extends Dialog {

    private ImageView closeButton;

    private TextView coachInfoView;

    private TextView coachNameView;

    private String avatarUrl;

    private String coachId;

    /**
     * Uses the DialogTheme_Feedback style, the same default that FeedbackDialog uses.
     */
    public CoachInfoDialog(Context context, String avatarUrl, String coachId) {
        this(context, avatarUrl, coachId, R.style.DialogTheme_Feedback);
    }

    public CoachInfoDialog(Context context, String avatarUrl, String coachId, int theme) {
        super(context, theme);
        this.avatarUrl = avatarUrl;
        this.coachId = coachId;
    }


    /**
     * Dialog calls onCreate on first show, so the views are looked up and the coach request is
     * sent then, not at construction.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_coach_info);

        final SimpleDraweeView avatarView = (SimpleDraweeView) findViewById(R.id.coach_avatar);
        coachInfoView = (TextView) findViewById(R.id.coach_info);
        closeButton = (ImageView) findViewById(R.id.dialog_close_button);
        coachNameView = (TextView) findViewById(R.id.coach_name);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The URL is passed through DeepLinkParser.encodeUrl before Fresco loads it.
        avatarView.setImageURI(DeepLinkParser.encodeUrl(avatarUrl));
        ApiClient.getApiService().getCoachInfo(coachId).subscribeOn(Schedulers.io())
                 .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Response<GetCoachInfo>>() {
            @Override public void onCompleted() {

            }

            // Errors are swallowed here, so a failed request leaves the dialog showing only the
            // avatar.
            @Override public void onError(Throwable e) {

            }

            @Override public void onNext(Response<GetCoachInfo> response) {
                ApiException.checkResponse(response);
                GetCoachInfo info = response.body();
                coachNameView.setText(info.name);
                coachInfoView.setText(info.description);
            }
        });

    }
}
