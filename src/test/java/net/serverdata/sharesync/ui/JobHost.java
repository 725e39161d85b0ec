package net.serverdata.sharesync.ui;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of JobScheduler, which Robolectric leaves out: work enqueued for a JobIntentService
 * is kept, and {@link #runPending()} creates the service and hands it each intent as the system would.
 * Use with @Config(shadows = JobHost.class).
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobHost extends ShadowJobScheduler.ShadowJobSchedulerImpl {
    /**
     * Each entry holds the JobInfo and the work's intent. The list is static, so it is shared by
     * all instances within the JVM.
     */
    private static final List<Object[]> pending = new ArrayList<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // Enqueue can come from worker threads while runPending drains the list.
        synchronized (pending) {
            pending.add(new Object[]{job, work.getIntent()});
        }
        // Super still records the job, as the plain shadow would.
        return super.enqueue(job, work);
    }

    /** Runs every enqueued piece of work, and what it enqueues in turn, then lets the main looper deliver the results. */
    public static void runPending() throws Exception {
        while (true) {
            Object[] next;
            synchronized (pending) {
                if (pending.isEmpty()) {
                    break;
                }
                // The work runs outside the lock, so work enqueued from other threads meanwhile is
                // not blocked.
                next = pending.remove(0);
            }
            Class<? extends Service> service = Class.forName(((JobInfo) next[0]).getService().getClassName()).asSubclass(Service.class);
            Service instance = Robolectric.buildService(service).create().get();
            // onHandleWork is protected in JobIntentService; invoking the base method runs the
            // subclass override. The service must be a JobIntentService.
            Method handle = JobIntentService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(instance, next[1]);
            // Idling after each item delivers its posted results before the next item runs,
            // keeping their order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Also runs when nothing was pending, so results posted earlier still arrive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Keyed by class name, so one instance takes every intent for its class and keeps its state
     * between calls, like a running service.
     */
    private static final java.util.Map<String, Service> services = new java.util.HashMap<>();

    /** The system's part for started services, which Robolectric only records: one created service per class takes each started intent. */
    public static void runStartedServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Service service = services.get(name);
            // A service cached under an earlier test's application is replaced, since each test
            // gets a new application.
            if (service == null || service.getApplication() != RuntimeEnvironment.getApplication()) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create().get();
                services.put(name, service);
            }
            // Every intent is passed with flags 0 and start id 1.
            service.onStartCommand(intent, 0, 1);
        }
    }
}
