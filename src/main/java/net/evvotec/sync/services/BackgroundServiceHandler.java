/*
 * Passes each message posted by BackgroundService on its worker looper to the service's
 * onHandleIntent, using the intent stored in obj; arg1 is not read.
 */
package net.evvotec.sync.services;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BackgroundServiceHandler extends Handler {
	final BackgroundService service;
	
	public BackgroundServiceHandler(BackgroundService service, Looper looper) {
		super(looper);
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message message) {
		Intent intent = (Intent) message.obj;
		service.onHandleIntent(intent);
	}
}
