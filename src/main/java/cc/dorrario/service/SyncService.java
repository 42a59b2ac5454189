/*
 * Runs queued intents one at a time on a worker thread named "fitness-sync" and routes them by an
 * action string carried in the "extra_action" extra. Only the post-day-plan action is dispatched,
 * to its own handler.
 */
package cc.dorrario.service;

import android.app.IntentService;
import android.content.Intent;

public class SyncService extends IntentService {

    public static String postDayPlanAction = "cc.dorrario.service.SyncService.PostDayPlan";

    public SyncService() {
        super("fitness-sync");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The action is read from an extra rather than from Intent.getAction, so senders must put
        // it under "extra_action".
        String action = intent.getStringExtra("extra_action");
        if (action.equals(postDayPlanAction)) {
            handlePostDayPlan(intent);
        }
    }

    private void handlePostDayPlan(Intent intent) {
        // The extras are read but not used.
        intent.getIntExtra("extra_src", -1);
        intent.getIntExtra("extra_src", -1);
        intent.getIntExtra("extra_affected", 0);
    }
}
