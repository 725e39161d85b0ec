/*
 * Runs each start request of a subclass on one private HandlerThread, one at a time in arrival
 * order. onCreate starts the thread and a handler on its looper, onStartCommand and onStart post a
 * message carrying the intent and start id, and the handler calls onHandleIntent; binding is
 * refused.
 */
package net.evvotec.sync.services;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class BackgroundService extends Service {
	
	private volatile Looper looper;
	private volatile BackgroundServiceHandler handler;
	private String threadName = "FilesDownloadService";
	
	protected abstract void onHandleIntent(final Intent intent);
	
	@Override
	public final IBinder onBind(final Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		HandlerThread thread = new HandlerThread("BackgroundService[" + threadName + "]");
		thread.start();
		
		looper = thread.getLooper();
		handler = new BackgroundServiceHandler(this, looper);
	}
	
	@Override
	public void onDestroy() {
		// Quitting the looper drops any messages not yet handled, so queued intents are lost.
		looper.quit();
	}
	
	@Override
	public final void onStart(final Intent intent, final int startId) {
		Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.obj = intent;
		
		handler.sendMessage(msg);
	}
	
	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		onStart(intent, startId);
		return START_NOT_STICKY;
	}
}
