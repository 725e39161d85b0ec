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

@v5.e_2(
		c = "net.evvotec.sync.services.ConfigCheckerWorker$updateConfig$2",
		f = "ConfigCheckerWorker.kt",
		l = {},
		m = "invokeSuspend"
)
final class UpdateConfigSuspendLambda extends v5.h_2 implements b6.p_2 {
	UpdateConfigSuspendLambda(t5.e_2 continuation) {
		super(2, continuation);
	}
	
	@Override
	public final Object j(Object scope, Object continuation) {
		return new UpdateConfigSuspendLambda((t5.e_2) continuation).v(p5.k_2.a);
	}
	
	@Override
	public final t5.e_2 s(Object value, t5.e_2 continuation) {
		return new UpdateConfigSuspendLambda(continuation);
	}
	
	@Override
	public final Object v(Object result) {
		// The result is checked first, so a failure passed in is raised here before any file work
		// starts.
		b0.j_2.k(result);
		// Config files are only read or written while external storage is mounted.
		if (c6.l_2.a("mounted", Environment.getExternalStorageState())) {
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
					// The file is created with this text, and later runs read it back as the first
					// line and scale it by 1024*1024.
					String contents = "262144000";
					byte[] bytes = contents.getBytes(i6.c_2.b);
					outStream.write(bytes);
					outStream.flush();
				} catch (IOException e) {
					// failing to write the default config is ignored
				}
			}
			
			// The temporary storage folder is only created when external storage is mounted.
			new File(FileUtils.getAppStorageDir()+File.separator+ "Temp_Storage").mkdirs();
		}
		
		return p5.k_2.a;
	}
}
