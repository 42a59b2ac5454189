/*
 * Handles row status messages on its looper's thread, taking the row from obj: what 0 is success,
 * 1 error, 2 progress with arg1.
 */
package cc.dorrario.widgets;

import android.os.Handler;
import android.os.Message;

class ChatRowHandler extends Handler {

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ChatRowView row = (ChatRowView) msg.obj;
		switch (msg.what) {
			case 0:
				row.onMessageSuccess();
				break;
			case 1:
				row.onMessageError(msg.arg1, null);
				break;
			case 2:
				row.onMessageProgress(msg.arg1, null);
				break;
		}
	}
}
