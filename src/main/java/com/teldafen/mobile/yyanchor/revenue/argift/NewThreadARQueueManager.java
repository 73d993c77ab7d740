/*
 * Plays queued AR gift effects one at a time on a single worker thread. add puts an entity into a
 * priority queue and starts the worker if none is running. The worker takes the first entity,
 * passes its path to the video filter, then waits on a condition until the filter listener reports
 * status 5, which clears playingEffect and signals. destroy interrupts the worker and drops
 * pending entities, so the next add starts a new thread.
 */
package com.teldafen.mobile.yyanchor.revenue.argift;

import com.yy.mediaframework.facedetection.IPreProcessListener;
import com.yy.mobile.pluginstartlive.component.cover.preview.utils.VideoFilterManager;
import com.yy.mobile.util.log.MLog;
import com.yy.yylivekit.anchor.Publisher;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

/**
 * 新建线程播放礼物特效，线程是同步播放的
 */
public class NewThreadARQueueManager implements ARQueueManager {

	private static final String TAG = "ArQueueManager";

	private static final ARQueueManager instance = new NewThreadARQueueManager();
	public static ARQueueManager getInstance() {
		return instance;
	}

	private final BlockingQueue<ArEntity> messages;
	private volatile boolean runFlag = false;
	private Thread arThread;

	private final Lock playEffectLock = new ReentrantLock();
	private final Condition stopEffect = playEffectLock.newCondition();
	private volatile boolean playingEffect = false;

	private NewThreadARQueueManager() {
		// A PriorityBlockingQueue with no comparator orders ArEntity by its natural ordering.
		this.messages = new PriorityBlockingQueue<>();
		VideoFilterManager.getInstance().addListener(new IPreProcessListener() {
			@Override
			public void onPreProcessStatus(int status) {
				// 5: the gift effect has stopped playing
				if (status == 5) {
					MLog.info(TAG, "onPreProcessStatus stop  = " + status);
					playEffectLock.lock();
					try {
						playingEffect = false;
						stopEffect.signal();
					} finally {
						playEffectLock.unlock();
					}
				}
			}

			@Override
			public void animationCallbackBlock(String name, int type, int cycle) {
			}
		});
	}

	@Override
	public void add(@NotNull final ArEntity entity) {
		this.messages.add(entity);
		this.start();
	}

	/**
	 * Synchronized together with destroy so runFlag and arThread always change as a pair.
	 */
	private synchronized void start() {
		if (!this.runFlag) {
			this.runFlag = true;
			this.arThread = new Thread(this.showArRunnable);
			this.arThread.start();
		}
	}

	private Runnable showArRunnable = new Runnable() {
		@Override
		public void run() {
			while (runFlag && !Thread.interrupted()) {
				try {
					ArEntity entity = messages.take();
					final String effectFilePath = entity.getPath().getAbsolutePath();
					MLog.debug(TAG, "showArRunnable loop entity = " + effectFilePath);
					// Set before setGiftEffect; a stop that arrives before the lock is taken
					// clears the flag, so the wait loop is skipped and the signal is not lost.
					playingEffect = true;
					Publisher.getInstance().getVideoFilter().setGiftEffect(effectFilePath);
					playEffectLock.lockInterruptibly();
					try {
						// The loop re-checks the flag after every wake-up, so only a real stop
						// ends the wait.
						while (playingEffect) {
							stopEffect.await();
						}
					} finally {
						playEffectLock.unlock();
					}
				} catch (InterruptedException e) {
					// only destroy() interrupts, and it resets runFlag itself: a worker started since keeps running
					return;
				}
			}
		}
	};

	@Override
	public synchronized void destroy() {
		if (this.runFlag) {
			if (this.arThread != null) {
				// Interrupting ends a blocked take or await; clearing arThread and runFlag lets
				// start create a new thread.
				this.arThread.interrupt();
				this.arThread = null;
			}
			this.messages.clear();
			this.runFlag = false;
		}
	}
}
