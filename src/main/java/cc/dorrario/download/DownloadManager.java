/*
 * Turns lists of training actions into batches of file downloads, tracks their progress and checks
 * each finished file against an expected MD5. The load methods and prepareDownloadList gather
 * actions and pass them to prepareDownloads, which builds a DownloadInfo holding the pending
 * tasks, their matching checksums and byte counters. The caller sets a callback on that
 * DownloadInfo and passes it to startDownload. The startDownload method either reports at once,
 * when nothing is left to fetch, or runs the tasks together under a TaskListener that updates the
 * same DownloadInfo and calls the callback on each progress, completion or error event.
 */
package cc.dorrario.download;

import android.content.Context;
import android.util.SparseArray;

import cc.dorrario.base.StoragePaths;
import cc.dorrario.db.ColumnKeys;
import cc.dorrario.db.entity.Action;
import cc.dorrario.db.entity.ActionLog;
import cc.dorrario.db.entity.DayPlan;
import cc.dorrario.training.presenter2.TrainingItem;
import cc.dorrario.utils.DateUtils;
import cc.dorrario.utils.Encryption;
import cc.dorrario.utils.FileUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadQueueSet;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public final class DownloadManager {
	private Context context;
	public DownloadManager(Context context) {
		this.context = context;
	}

	/**
	 * 加载全部视频
	 */
	public Observable<DownloadInfo> loadAllActions(){
		// Observable.just takes a value that is already built, so Action.listAll runs on the
		// calling thread when this method is called; only the flatMap work moves to the io
		// scheduler.
		return Observable.just(Action.listAll(Action.class))
				.flatMap(new Func1<List<Action>, Observable<DownloadInfo>>() {
					@Override
					public Observable<DownloadInfo> call(List<Action> actions) {
						return prepareDownloads(actions);
					}
				}).subscribeOn(Schedulers.io());
	}

	/**
	 * 加载每日视频(包含测试动作)
     */
	public Observable<DownloadInfo> loadDayPlanActions(){
		// The exam-action query also runs eagerly on the caller's thread, before subscription.
		return Observable.just(Select.from(Action.class).where(
				Condition.prop(ColumnKeys.isExamAliasColumn)
				.eq(1)).list())
				.flatMap(new Func1<List<Action>, Observable<DownloadInfo>>() {
					@Override
					public Observable<DownloadInfo> call(List<Action> actions) {
						//加入每日动作
						int day = DateUtils.currentDay();
						DayPlan today = PlanRepository.getInstance().findDayPlan(day);
						if (today != null) {
							List<ActionLog> logs = new ArrayList<>();
							logs.addAll(today.getWarmUp());
							logs.addAll(today.getStretch());
							for(ActionLog log : logs){
								// Today's warm-up and stretch actions are appended to the queried
								// list; any repeated URLs are dropped later in prepareDownloads.
								actions.add(log.getAction());
							}
						}
						return prepareDownloads(actions);
					}
				}).subscribeOn(Schedulers.io());
	}

	/**
	 * 重复的action保留一个,确保不会并发下载同一个文件
     */
	public Observable<DownloadInfo> prepareDownloads(final List<Action> actions){
		return Observable.create(new Observable.OnSubscribe<DownloadInfo>() {
			@Override
			public void call(Subscriber<? super DownloadInfo> subscriber) {
				DownloadInfo info = new DownloadInfo();
				if (actions != null){
					//瞬时数据，只是临时使用去重数据
					Set<String> urls = new HashSet<>();

					String bgmMd5 = "";
					BaseDownloadTask bgmTask = null;
					String nameMd5 = "";
					BaseDownloadTask nameTask = null;
					String loopMd5 = "";
					BaseDownloadTask loopTask = null;
					for(Action action : actions){
						if (urls.add(action.getBgmUrl())){
							bgmMd5 = action.getBgmMd5();
							bgmTask = createDownloadTask(action.getBgmUrl(), action.getBgmSize(), info, bgmMd5);
						}

						if (urls.add(action.getNameUrl())){
							nameMd5 = action.getNameMd5();
							nameTask = createDownloadTask(action.getNameUrl(), action.getNameSize(), info, nameMd5);
						}

						if (urls.add(action.getLoopVideo())){
							loopMd5 = action.getLoopVideoMd5();
							loopTask = createDownloadTask(action.getLoopVideo(), action.getLoopVideoSize(), info, loopMd5);
						}

						// Tasks and checksums are appended in the same order, so md5List.get(i) is
						// the checksum for tasks.get(i); TaskListener.completed relies on this
						// pairing.
						if (bgmTask != null || nameTask != null || loopTask != null){
							//初始化task列表
							if (info.tasks == null){
								info.tasks = new ArrayList<>();
							}
							if (info.md5List == null){
								info.md5List = new ArrayList<>();
							}

							if (bgmTask != null){
								info.tasks.add(bgmTask);
								info.md5List.add(bgmMd5);
							}
							if (nameTask != null){
								info.tasks.add(nameTask);
								info.md5List.add(nameMd5);
							}
							if (loopTask != null){
								info.tasks.add(loopTask);
								info.md5List.add(loopMd5);
							}
						}

						// Reset so that a task from this action is not added again while handling
						// the next one.
						bgmTask = null;
						nameTask = null;
						loopTask = null;
					}

					urls.clear();
					// A value is emitted only when the list is not null; a null list completes
					// with no value.
					subscriber.onNext(info);
				}

				subscriber.onCompleted();
			}
		}).subscribeOn(Schedulers.io());
	}

	public <T extends TrainingItem> Observable<DownloadInfo> prepareDownloadList(List<T> items){
		return Observable.just(items).flatMap(new Func1<List<T>, Observable<DownloadInfo>>() {
			@Override
			public Observable<DownloadInfo> call(List<T> items) {
				List<Action> uniques = extractUniqueActions(items);
				return prepareDownloads(uniques);
			}
		}).subscribeOn(Schedulers.io());
	}

	/**
	 * Returns null either when there is no media directory or when the file is already present.
	 * Totals are counted for every resolvable file, including files already present, so that
	 * completed can reach totalTask without downloading.
	 */
	private BaseDownloadTask createDownloadTask(String url, long size, DownloadInfo info, final String md5){
		BaseDownloadTask task = null;
		File file = getDownloadFile(url);
		FileDownloader down = FileDownloader.getImpl();
		if (file != null) {
			info.totalTask++;
			info.totalBytes += size;
			int taskId = getTaskId(url);
			// A file counts as present only if the downloader's status for this id and path is -3,
			// the file exists and its length equals the expected size.
			boolean downloaded = down
					.getStatus(taskId, file.getPath()) == -3
					&& file.exists()
					&& file.length() == size;
			if (downloaded) {
				info.completed++;
				info.finishedBytes += size;
			} else {
				task = down
						.create(url)
						.setCallbackProgressTimes(0)
						.setPath(file.getPath())
						.setTag(Encryption.md5(url));
			}
		}
		return task;
	}

	private int getTaskId(String url){
		int id = -1;
		File file = getDownloadFile(url);
		if (file != null) id = FileDownloadUtils.generateId(url, file.getPath());
		return id;
	}

	public void startDownload(DownloadInfo info){
		// Finishes at once when every counted file is already present or accounted for as
		// completed or failed. For example, 3 files already on disk give completed 3 of totalTask
		// 3.
		if (info.completed == info.totalTask || info.completed + info.error == info.totalTask){
			if (info.callback != null) info.callback.onFinished(info);
		} else {
			FileDownloadQueueSet download = new FileDownloadQueueSet(new TaskListener(info));
			download.downloadTogether(info.tasks);
			download.start();
		}
	}

	public final void pauseAll() {
		FileDownloader.getImpl().pauseAll();
	}

	public <T extends TrainingItem> List<Action> extractUniqueActions(List<T> items){
		List<Action> actions = null;
		if (items != null){
			actions = new ArrayList<>();
			Action prev = null;
			Action curr;
			for(T item : items){
				curr = item.getAction();
				if (prev == null || !prev.getIdentify().equals(curr.getIdentify())){
					actions.add(item.getAction());
				}
				prev = item.getAction();
			}
		}
		return actions;
	}

	/**
	 * @param url
	 * @return 获取下载地址
	 */
	public static File getDownloadFile(String url) {
		File file = null;
		File dir = StoragePaths.getMediaDir();
		if (dir != null){
			file = new File(dir, FileUtils.getFileName(url));
		}

		return file;
	}

	/**
	 * Keeps the last byte count seen for each task id so that repeated progress reports only add
	 * the new bytes to the shared total.
	 */
	private static class TaskListener extends FileDownloadSampleListener {
		DownloadInfo info;
		SparseArray<Integer> lastProgress;
		public TaskListener(DownloadInfo info){
			this.info = info;
		}

		@Override
		protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
			if (lastProgress == null) lastProgress = new SparseArray<>();
			//默认情况下只会发生增量，处理重复调用
			int preBytes = lastProgress.get(task.getId(), 0);
			// For example, reports of 100 and then 250 bytes for one task add 100 and then 150.
			info.finishedBytes += (soFarBytes - preBytes);
			if (info.finishedBytes > info.totalBytes){
				//修复进度大于100%
				info.finishedBytes = info.totalBytes;
			}
			info.callback.onFinished(info);
			lastProgress.put(task.getId(), soFarBytes);
		}

		@Override
		protected void completed(BaseDownloadTask task) {
			super.completed(task);
			//校验md5
			int index = info.tasks.indexOf(task);
			if (index > -1 && index < info.md5List.size()) {
				String md5 = info.md5List.get(index);
				if (DownloadManager.verifyMd5(task.getPath(), md5)){
					info.completed++;
				}else {
					//删除该文件
					File file = DownloadManager.getDownloadFile(task.getUrl());
					if (file != null && file.exists()){
						file.delete();
					}
					info.error++;
				}
			} else {
				info.error++;
			}
			info.callback.onFinished(info);
		}

		@Override
		protected void error(BaseDownloadTask task, Throwable e) {
			super.error(task, e);
			info.error++;
			info.callback.onFinished(info);
		}
	}

	public static boolean verifyMd5(String file, String md5){
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			File f = new File(file);
			InputStream fis =new FileInputStream(f);
			try {
				byte[] buffer =new byte[4096];
				int length;
				long size =0;
				long countSize =f.length();
				// Reads until the byte count reaches the file's length or the thread is
				// interrupted; any exception, such as a missing file, makes the method return
				// false.
				while (size<countSize && !Thread.interrupted()){
					length = fis.read(buffer);
					size=length+size;
					md.update(buffer , 0 , length);
				}
			} finally {
				fis.close();
			}
			byte[] digestArray = md.digest();
			// Both sides are lowercased, so the comparison ignores letter case.
			return toHex(digestArray).toLowerCase().equals(md5.toLowerCase());
		} catch (Exception ignore) {
		}
		return false;
	}

	/**
	 * 传入二进制数组返回十六进制字符串
	 */
	public static String toHex(byte[] buffer) {
		StringBuilder s = new StringBuilder("");;
		if (buffer != null && buffer.length > 0) {
			for (int i = 0; i < buffer.length; i++) {
				// Each byte becomes two hex digits, high nibble first; for example, a byte of -1
				// gives "ff". An empty or null array returns null.
				s.append(Integer.toHexString((buffer[i] >> 4) & 0xF));
				s.append(Integer.toHexString(buffer[i] & 0xF));
			}
			return s.toString();
		}
		return null;
	}


	/**
	 * Holds the state of one download batch, shared and updated by prepareDownloads,
	 * createDownloadTask and TaskListener.
	 */
	public static class DownloadInfo {
		public int totalTask;
		public long totalBytes;
		public int completed;
		public long finishedBytes;
		public int error;
		public DownloadCallback callback;
		List<BaseDownloadTask> tasks;
		List<String> md5List;

		@Override
		public String toString() {
			return "DownloadInfo{" +
					"totalTask=" + totalTask +
					", completed=" + completed +
					", error=" + error +
					", totalBytes=" + totalBytes +
					", finishedBytes=" + finishedBytes+
					'}';
		}
	}

	public interface DownloadCallback {
		void onFinished(DownloadInfo info);
	}
}
