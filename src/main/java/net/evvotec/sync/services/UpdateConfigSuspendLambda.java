package net.evvotec.sync.services;

import android.os.Environment;
import android.text.TextUtils;

import app.files.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

import net.evvotec.sync.SyncAppManager;

@kotlin.coroutines.jvm.internal.DebugMetadata(
		c = "net.evvotec.sync.services.ConfigCheckerWorker$updateConfig$2",
		f = "ConfigCheckerWorker.kt",
		l = {},
		m = "invokeSuspend"
)
final class UpdateConfigSuspendLambda extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
	UpdateConfigSuspendLambda(kotlin.coroutines.Continuation continuation) {
		super(2, continuation);
	}
	
	@Override
	public final Object invoke(Object scope, Object continuation) {
		return new UpdateConfigSuspendLambda((kotlin.coroutines.Continuation) continuation).invokeSuspend(kotlin.Unit.INSTANCE);
	}
	
	@Override
	public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation continuation) {
		return new UpdateConfigSuspendLambda(continuation);
	}
	
	@Override
	public final Object invokeSuspend(Object result) {
		// The result is checked first, so a failure passed in is raised here before any file work
		// starts.
		kotlin.ResultKt.throwOnFailure(result);
		// Config files are only read or written while external storage is mounted.
		if (kotlin.jvm.internal.Intrinsics.areEqual("mounted", Environment.getExternalStorageState())) {
			final File createFolder = new File(FileUtils.getAppStorageDir());
			createFolder.mkdirs();
			final File file = new File(createFolder, "app_config.txt");
			
			if (file.exists()) {
				try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
					final String readLine = reader.readLine();
					
					if (!TextUtils.isEmpty(readLine)) {
						// The first line is a size in megabytes; for example "100" becomes
						// 104857600 bytes.
						long maxCacheSize = Long.parseLong(readLine) * (1024*1024);
						SyncAppManager.getInstance().setMaxCacheSize(maxCacheSize);
					}
				} catch (NumberFormatException e) {
					// a malformed config leaves the cache size unchanged
				} catch (IOException e) {
					// an unreadable config leaves the cache size unchanged
				}
			} else {
				// a new config file gets the default size in megabytes
				try (FileOutputStream outStream = new FileOutputStream(file)) {
					// The default of 250 MB (262144000 bytes) is written in megabytes, as later runs
					// read the first line back and scale it by 1024*1024.
					String contents = "250";
					byte[] bytes = contents.getBytes(kotlin.text.Charsets.UTF_8);
					outStream.write(bytes);
					outStream.flush();
				} catch (IOException e) {
					// failing to write the default config is ignored
				}
			}
			
			// The temporary storage folder is only created when external storage is mounted.
			new File(FileUtils.getAppStorageDir()+File.separator+ "Temp_Storage").mkdirs();
		}
		
		return kotlin.Unit.INSTANCE;
	}
}
