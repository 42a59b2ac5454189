/*
 * Callback with separate success and error notifications.
 */
package cc.dorrario.download;

public interface LoadCallback {
	void onSuccess();
	void onError();
}
