/*
 * Keeps AR gift sticker packages on local storage and passes ready ones to a playback queue.
 * initData builds the set of sticker items from the gift config. On the io scheduler it then
 * checks each item's unpacked folder against a stored MD5, and downloads and unzips the package
 * when the folder is missing or has changed. openFaceStickerWithInfo records a play request in
 * waitForPlay and runs the same check; the callback from prepareToPlayOrRetryIfFail sends one
 * ArEntity per pending request to the ARQueueManager once the item is READY. Each item's status is
 * guarded by locking on the item itself.
 */
package com.teldafen.mobile.yyanchor.revenue.argift;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.annotation.GuardedBy;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.yy.mobile.config.BasicConfig;
import com.yy.mobile.http.ProgressInfo;
import com.yy.mobile.http.ProgressListener;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.RequestManager;
import com.yy.mobile.http.ResponseErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.pref2.SharedPreferencesUtils;
import com.yy.mobile.util.FP;
import com.yy.mobile.util.FileUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.yymobile.core.gift.GiftConfigParser;
import com.yymobile.core.gift.GiftStickerItem;
import com.yymobile.core.mobilelive.MobileLiveFileUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ARGiftManager {

	private static final String TAG = "ARQueueManager";

	private static final String PREFERENCE_KEY_RES_MD5_PRE_FIX = "res_md5_";
	private static final String NOMEDIA = ".nomedia";
	private static final int MAX_RETRY_TIMES = 3;
	
	/**
	 * Root folder for all sticker data: each item's zip is downloaded to its filePath under this
	 * folder and unpacked into a subfolder named by its id.
	 */
	private static final File StickerPath = new File(BasicConfig.getInstance().getRootDir() + File.separator + "giftstickers");

	private final SharedPreferences mARGiftManagerPreferences;
	private final ARQueueManager mQueueManager;
	/**
	 * A LinkedHashSet keeps config order and drops items already present, so addAll returns true
	 * only when initData meets an item that is not yet in the set.
	 */
	private final Set<GiftStickerItem> mGiftStickerItems = new LinkedHashSet<>();
	/**
	 * Filled on the main thread and drained on io threads, so every access locks the list itself;
	 * it holds one entry per play request, so the same item can appear several times.
	 */
	@GuardedBy("waitForPlay")
	private final List<GiftStickerItem> waitForPlay = new LinkedList<>();

	public ARGiftManager(ARQueueManager queueManager) {
		this.mQueueManager = queueManager;
		this.mARGiftManagerPreferences = SharedPreferencesUtils.getSharedPreferences(BasicConfig.getInstance().getAppContext(), "ARGiftManagerPreferences", Context.MODE_PRIVATE);
	}
	
	/**
	 * The result of mkdirs is ignored; a folder that is still missing shows up later, when
	 * listFiles returns null.
	 */
	protected File getOrMkdirStickerPath() {
		if (!StickerPath.exists()) {
			StickerPath.mkdirs();
		}
		return StickerPath;
	}

	@WorkerThread
	private void downloadAndDecompressIfNeed(@NonNull final GiftStickerItem item, @Nullable final Runnable onFinish) {
		synchronized (item) {
			if (item.giftStickerStatus == GiftStickerItem.GiftStickerStatus.UNDOWNLOAD) {
				MLog.info(TAG, "download item = " + item);
				item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.DOWNLOADING;
				this.downloadStickerFile(item, new ResponseListener<String>() {
					@Override
					public void onResponse(String response) {
						// No item lock is taken here; decompress takes it itself.
						decompress(item);
						if (onFinish != null) {
							onFinish.run();
						}
					}
				}, new ResponseErrorListener() {
					@Override
					public void onErrorResponse(RequestError error) {
						synchronized (item) {
							// 下载失败了
							MLog.error(TAG, "download fail item = " + item);
							// Resetting to UNDOWNLOAD lets the retry callback start another
							// download.
							item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.UNDOWNLOAD;
							if (onFinish != null) {
								onFinish.run();
							}
						}
					}
				}, null);
			} else {
				MLog.info(TAG, "no need to download item = " + item);
				if (onFinish != null) {
					onFinish.run();
				}
			}
		}
	}

	@MainThread
	public void initData() {
		// When called off the main thread it re-posts itself there, so mGiftStickerItems is only
		// touched from one thread; the other public methods use the same pattern.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
				@Override
				public void run() {
					initData();
				}
			});
			return;
		}
		checkPathAndNoMedia();
		boolean arItemChanged = false;
		final List<GiftConfigParser.VRGiftConfigItem> arGiftConfigItems = GiftConfigParser.getInstance().getVrPropsList();
		for (GiftConfigParser.VRGiftConfigItem arItem : arGiftConfigItems) {
			// A config entry without all three level sources is skipped entirely.
			if (StringUtils.isEmpty(arItem.lv1Src) || StringUtils.isEmpty(arItem.lv2Src) || StringUtils.isEmpty(arItem.lv3Src)) {
				continue;
			}
			final List<GiftStickerItem> items = GiftStickerItem.fromArGiftConfigItem(arItem);
			arItemChanged |= mGiftStickerItems.addAll(items);
		}

		// When anything changed, work is scheduled for every item, not only the new ones; a repeat
		// call with the same config does nothing.
		if (arItemChanged) {
			for (final GiftStickerItem item : mGiftStickerItems) {
				Schedulers.io().scheduleDirect(new Runnable() {
					@Override
					public void run() {
						updateItemStatus(item);
						// Each item gets its own new callback, and with it its own retry counter.
						downloadAndDecompressIfNeed(item, prepareToPlayOrRetryIfFail(item));
					}
				});
			}
		}
	}

	@MainThread
	public void openFaceStickerWithInfo(final int type, final int grade) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
				@Override
				public void run() {
					openFaceStickerWithInfo(type, grade);
				}
			});
			return;
		}
		// Returns null until initData has loaded the config; in that case the request is logged
		// and dropped, not queued.
		final GiftStickerItem item = getGiftStickerItemByid(type, grade);
		if (item == null) {
			MLog.error(TAG, "No GiftStickerItem found for type = " + type + " grade = " + grade);
			return;
		}

		MLog.info(TAG, "openFaceStickerWithInfo item = " + item);
		synchronized (waitForPlay) {
			// Queued before the status check so the READY callback will find it; two calls made
			// before the item is ready give two shows.
			waitForPlay.add(item);
		}
		Schedulers.io().scheduleDirect(new Runnable() {
			@Override
			public void run() {
				updateItemStatus(item);
				downloadAndDecompressIfNeed(item, prepareToPlayOrRetryIfFail(item));
			}
		});
	}

	/**
	 * The returned runnable is both the finish callback and the retry loop. On READY it removes
	 * every waiting entry equal to the item and shows the gift that many times. It retries when
	 * the status is neither READY nor DOWNLOADING, passing itself along so retryTimes counts
	 * across attempts. DOWNLOADING means another download owns the item, and that download will
	 * call its own callback.
	 */
	private Runnable prepareToPlayOrRetryIfFail(final GiftStickerItem item) {
		return new Runnable() {
			private int retryTimes = 0;

			@Override
			public void run() {
				GiftStickerItem.GiftStickerStatus status;
				synchronized (item) {
					status = item.giftStickerStatus;
				}
				MLog.info(TAG, "prepareToPlayAndRetryIfFail status = " + status);
				if (status == GiftStickerItem.GiftStickerStatus.READY) {
					int howManyItemWaiting = 0;
					if (waitForPlay.size() > 0) {
						synchronized (waitForPlay) {
							for (Iterator<GiftStickerItem> itr = waitForPlay.iterator(); itr.hasNext(); ) {
								if (itr.next().equals(item)) {
									itr.remove();
									++howManyItemWaiting;
								}
							}
						}
					}
					// Example: two waiting entries give howManyItemWaiting 2, so showArGift runs
					// twice, outside the waitForPlay lock.
					while (howManyItemWaiting-- > 0) {
						showArGift(item);
					}
				} else if (status != GiftStickerItem.GiftStickerStatus.DOWNLOADING && retryTimes++ < MAX_RETRY_TIMES) {
					updateItemStatus(item);
					downloadAndDecompressIfNeed(item, this);
				}
			}
		};
	}

	@MainThread
	public void onDispose() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
				@Override
				public void run() {
					onDispose();
				}
			});
			return;
		}
		// After clearing, openFaceStickerWithInfo finds no items until initData runs again.
		mGiftStickerItems.clear();
		mQueueManager.destroy();
		synchronized (waitForPlay) {
			waitForPlay.clear();
		}
	}

	@WorkerThread
	private void updateItemStatus(GiftStickerItem item) {
		synchronized (item) {
			MLog.info(TAG, "updateItemStatus " + item);
			if (item.giftStickerStatus == GiftStickerItem.GiftStickerStatus.DECOMPRESSING ||
					item.giftStickerStatus == GiftStickerItem.GiftStickerStatus.DOWNLOADING) {
				return;
			}

			boolean fileBroken = false;
			final File stickerFileDir = new File(getOrMkdirStickerPath(), item.id);
			final File[] resourceFiles = stickerFileDir.listFiles();
			if (!stickerFileDir.exists()) {
				MLog.info(TAG, "stickerFileDir is not exists. " + item);
				fileBroken = true;
			}
			if (resourceFiles == null) {
				MLog.info(TAG, "resourceFiles is not exists. " + item);
				fileBroken = true;
			}
			String fileEffect = getAREffectName(item);
			if (TextUtils.isEmpty(fileEffect)) {
				MLog.info(TAG, "can not get file \".oeffect\" path. " + item);
				fileBroken = true;
			} else {
				File effectFile = new File(stickerFileDir, fileEffect);
				if (!effectFile.exists()) {
					MLog.info(TAG, "file \".oeffect\" not found. " + item);
					fileBroken = true;
				}
			}

			final String verifyMd5 = getPreferenceResourceMd5(item);
			final String cacheMd5 = cacheMd5(item);
			// An empty stored MD5, as before the first unzip, counts as broken even if files are
			// present.
			if (TextUtils.isEmpty(verifyMd5) || !verifyMd5.equals(cacheMd5)) {
				MLog.info(TAG, "Md5 verify failed. " +
						"id = " + item.id + " verifyMd5 = " + verifyMd5 + " cacheMd5 = " + cacheMd5);
				fileBroken = true;
			}

			if (fileBroken) {
				FileUtil.delete(stickerFileDir);
				item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.UNDOWNLOAD;
			} else {
				item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.READY;
			}
		}
	}

	private void checkPathAndNoMedia() {
		// An empty .nomedia file in the root keeps the Android media scanner from indexing the
		// sticker files.
		File file = new File(this.getOrMkdirStickerPath(), NOMEDIA);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				MLog.info(TAG, "Face checkPathAndNoMedia error  " + e.toString());
			}
		}

	}

	/**
	 * Deletes any leftover zip first so the download writes a fresh file; null listeners are
	 * replaced with no-op ones.
	 */
	private void downloadStickerFile(@NonNull final GiftStickerItem item,
	                                 @NonNull final ResponseListener<String> responseListener,
	                                 @Nullable final ResponseErrorListener errorListener,
	                                 @Nullable final ProgressListener progressListener) {
		File file = new File(getOrMkdirStickerPath(), item.filePath);
		if (file.exists()) {
			FileUtil.delete(file);
		}
		final ResponseErrorListener emptyError = new ResponseErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
			}
		};
		final ProgressListener emptyProgress = new ProgressListener() {
			@Override
			public void onProgress(ProgressInfo progressInfo) {
			}
		};

		ResponseErrorListener error = errorListener != null ? errorListener : emptyError;
		ProgressListener progress = progressListener != null ? progressListener : emptyProgress;

		RequestManager.instance().submitDownloadRequest(item.url,
				file.getAbsolutePath(),
				responseListener,
				error,
				progress,
				false,
				false
		);
	}

	@MainThread
	private GiftStickerItem getGiftStickerItemByid(final int type, final int grade) {
		for (GiftStickerItem info : mGiftStickerItems) {
			if (info.type == type && grade == info.grade) {
				return info;
			}
		}
		return null;
	}

	/**
	 * Builds the entity from the first effect file in the item's folder and the item's grade; it
	 * does nothing if the folder has no effect file.
	 */
	private void showArGift(GiftStickerItem info) {
		final File itemDir = new File(getOrMkdirStickerPath(), info.id);
		final File[] files = itemDir.listFiles(new AREffectFilter());
		final String effectName = getAREffectName(info);

		if (FP.empty(files) || FP.empty(effectName)) {
			return;
		}
		final File effectFile = new File(itemDir, effectName);
		final ArEntity entity = new ArEntity(effectFile, itemDir, info.grade);

		MLog.info(TAG, "show ar now: " + info);
		mQueueManager.add(entity);
	}

	/**
	 * Returns null when the folder has no effect file; if several files match, the one listFiles
	 * returns first is used.
	 */
	private String getAREffectName(GiftStickerItem item) {
		final File itemDir = new File(getOrMkdirStickerPath(), item.id);
		final File[] files = itemDir.listFiles(new AREffectFilter());

		if (FP.empty(files)) {
			return null;
		}
		return files[0].getName();
	}

	@WorkerThread
	private void decompress(GiftStickerItem item) {
		synchronized (item) {
			MLog.info(TAG, "decompressStickResource item = " + item);
			final String zipPath = new File(getOrMkdirStickerPath(), item.id).getAbsolutePath();
			final File zipFile = new File(getOrMkdirStickerPath(), item.filePath);
			if (item.giftStickerStatus == GiftStickerItem.GiftStickerStatus.DECOMPRESSING) {
				MLog.info(TAG, "already compressing: " + item);
				return;
			}
			if (item.giftStickerStatus == GiftStickerItem.GiftStickerStatus.READY) {
				MLog.info(TAG, "No need to decompress again: " + item);
				return;
			}
			if (!zipFile.exists()) {
				MLog.info(TAG, "method decompressStickResource ops. zip file not exists. " + item);
				item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.UNDOWNLOAD;
				return;
			}
			try {
				item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.DECOMPRESSING;
				FileUtil.unzip(zipFile, zipPath, "");
				final String md5 = cacheMd5(item);
				// The stored MD5 is taken from whatever was unpacked, so later checks in
				// updateItemStatus detect changed or missing files, not a bad download.
				setPreferenceResourceMd5(item, md5);
				item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.READY;
				MLog.info(TAG, "decompressStickResource done item = " + item + " md5 = " + md5);
			} catch (IOException e) {
				item.giftStickerStatus = GiftStickerItem.GiftStickerStatus.UNDOWNLOAD;
				MLog.error(TAG, e.toString());
			} finally {
				zipFile.delete();
			}
		}
	}

	/**
	 * Returns "" when the folder is missing or empty, or when hashing throws; in every such case
	 * updateItemStatus treats the item as broken.
	 */
	protected String cacheMd5(GiftStickerItem item) {
		try {
			File[] resourceFiles = new File(getOrMkdirStickerPath(), item.id).listFiles();
			return FP.empty(resourceFiles) ? "" : MobileLiveFileUtil.filesMd5(resourceFiles);
		} catch (Exception e) {
			MLog.error(TAG, e.getMessage());
			return "";
		}
	}

	private String getPreferenceResourceMd5(GiftStickerItem item) {
		return this.mARGiftManagerPreferences.getString(this.getPreferenceResourceMd5Key(item), "");
	}

	private void setPreferenceResourceMd5(GiftStickerItem item, String md5) {
		this.mARGiftManagerPreferences.edit().putString(this.getPreferenceResourceMd5Key(item), md5).apply();
	}

	/**
	 * Example: an item with id "abc" is stored under "res_md5_abc".
	 */
	private String getPreferenceResourceMd5Key(GiftStickerItem item) {
		return PREFERENCE_KEY_RES_MD5_PRE_FIX + item.id;
	}

	/**
	 * Accepts only regular files whose name ends with ".ofeffect"; the same filter both validates
	 * an item and picks the effect to play.
	 */
	static class AREffectFilter implements FileFilter {
		@Override
		public boolean accept(File file) {
			if (file.isDirectory()) {
				return false;
			}
			String name = file.getName();
			return name.endsWith(".ofeffect");
		}
	}
}
