package com.jalmelor.mobiledispatch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.jalmelor.mobiledispatch.shared.Statics;

import erpservice.ErpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Runs the app under Robolectric against the ERP replacement, with fresh data for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ErpTestBase {
    // the app's AsyncTasks run one after another on this thread, counted so that settle() can wait
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();
    private static final AtomicInteger running = new AtomicInteger();

    @BeforeClass
    public static void startService() {
        System.setProperty("ksoap2.endpoint", ErpServer.startShared());
    }

    @Before
    public void resetState() throws Exception {
        ErpServer.reset();
        ShadowPausedAsyncTask.overrideExecutor(ErpTestBase::execute);
        Statics.CurrentUser = null;
        Statics.CarStock = new ArrayList<>();
        Statics.MasterCatalog = new HashMap<>();
        Statics.lstDispatchListUI = new ArrayList<>();
        Statics.lstCatalogSelectionListUI = new ArrayList<>();
        Statics.DispatchTransfers = new ArrayList<>();
        Statics.LunchTimer = new Timer();
        Statics.current_dispatch_log_fragment = null;
        // the device's part: the package was installed now
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .lastUpdateTime = System.currentTimeMillis();
    }

    private static void execute(Runnable task) {
        running.incrementAndGet();
        worker.execute(() -> {
            try {
                task.run();
            } finally {
                running.decrementAndGet();
            }
        });
    }

    /** Opens the screen and takes the step after its AsyncTasks' background work but before their answers. */
    protected static <T> void beforeTheAnswers(Supplier<T> open, Consumer<T> step) throws InterruptedException {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        T screen = open.get();
        ShadowPausedAsyncTask.overrideExecutor(ErpTestBase::execute);
        held.forEach(ErpTestBase::execute);
        while (running.get() > 0) {
            Thread.sleep(5);
        }
        step.accept(screen);
        settle();
    }

    /** Signs the seed technician in through the launcher and returns the main menu it opens. */
    protected MenuUI signIn() {
        return signIn("tech1", "service1");
    }

    protected MenuUI signIn(String loginID, String password) {
        attempt(loginID, password);
        MenuUI menu = startNext(MenuUI.class);
        // the first start opens the catalog and car stock screens on its own
        startedIntents(null);
        return menu;
    }

    /** Types the pair into the launcher and taps Sign In. */
    protected LoginUI attempt(String loginID, String password) {
        LoginUI login = Robolectric.buildActivity(LoginUI.class).setup().get();
        ((EditText) login.findViewById(R.id.txtLoginID)).setText(loginID);
        ((EditText) login.findViewById(R.id.txtPassword)).setText(password);
        login.findViewById(R.id.btnSignIn).performClick();
        settle();
        return login;
    }

    /** Starts the last activity of that class the app asked for, as the system would. */
    protected <T extends Activity> T startNext(Class<T> cls) {
        Intent intent = startedIntents(cls);
        if (intent == null) {
            throw new AssertionError("nothing started " + cls.getSimpleName());
        }
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return activity;
    }

    /** Takes every started intent off the queue; returns the last one for that class. */
    protected static Intent startedIntents(Class<?> cls) {
        Intent found = null;
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (cls != null && next.getComponent() != null && next.getComponent().getClassName().equals(cls.getName())) {
                found = next;
            }
        }
        return found;
    }

    /** Lets the app's AsyncTasks finish and runs what they posted to the main thread. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 20000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (running.get() == 0) {
                quiet++;
            } else {
                quiet = 0;
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }
}
