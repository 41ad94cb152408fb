/*
 * Checks signing in from the launcher. A good login moves from LoginUI to MenuUI, which shows the
 * user, the version and the menu grid, and a refused login stays on LoginUI with a toast. The
 * tests rely on inherited helpers such as signIn, attempt, settle and startedIntents, and on
 * static state in Statics and CodeValueDB that carries from one screen to the next.
 */
package com.jalmelor.mobiledispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.CodeValueDB;
import com.jalmelor.mobiledispatch.shared.Statics;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

public class SignInTest extends ErpTestBase {

    @Test
    public void launcherSignsInAndOpensTheMenu() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginUI.class.getName(), launch.getComponent().getClassName());

        MenuUI menu = signIn();
        assertEquals(101, (int) Statics.CurrentUser.getEmployeeID());
        assertEquals("1.37", ((TextView) menu.findViewById(R.id.LoginVersion)).getText().toString());
        GridView grid = (GridView) menu.findViewById(R.id.gvMenu);
        assertEquals("Service Calls", grid.getAdapter().getItem(0));
        assertEquals("Exit", grid.getAdapter().getItem(grid.getAdapter().getCount() - 1));
        // No upgrade dialog is expected with the package's own lastUpdateTime;
        // newerVersionMustBeInstalledFirst shows that setting it to 0 brings the dialog up.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void firstStartOpensCatalogAndCarStockAndLoadsCodeValues() {
        LoginUI login = attempt("tech1", "service1");
        // the menu's only task at its start is the code-value download, which runs once
        CodeValueDB.loaded = false;
        AtomicInteger tasks = new AtomicInteger();
        // Each task runs inline on the calling thread, so the count is final by the time settle
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            tasks.incrementAndGet();
            task.run();
        });
        // startedIntents gives the Intent that LoginUI started for MenuUI, or null when none was
        // started, which the refused-login test relies on.
        Robolectric.buildActivity(MenuUI.class, startedIntents(MenuUI.class)).setup();
        settle();
        assertEquals(1, tasks.get());
        // the latest first
        Intent last = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MasterCatalogUI.class.getName(), first.getComponent().getClassName());
        assertEquals(InventoryUI.class.getName(), last.getComponent().getClassName());
        assertEquals("In Progress", CodeValueDB.getCodeValueDescription(Statics.DispatchLogStatusInProgress));
        // After handing off to the menu, LoginUI closes itself.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordOrEmptyFieldIsRefused() {
        LoginUI login = attempt("tech1", "wrong");
        assertEquals("The login ID or password is not valid.", ShadowToast.getTextOfLatestToast());
        assertNull(startedIntents(MenuUI.class));
        // A refused attempt leaves the login screen open so the user can try again.
        assertTrue(!login.isFinishing());

        // An empty password gets its own message, different from the one for a wrong password.
        attempt("tech1", "");
        assertEquals("Please enter your login ID and password.", ShadowToast.getTextOfLatestToast());
        assertNull(startedIntents(MenuUI.class));
    }

    @Test
    public void newerVersionMustBeInstalledFirst() {
        Context context = RuntimeEnvironment.getApplication();
        // The menu is built only after this edit, so its version check sees lastUpdateTime 0.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .lastUpdateTime = 0;
        MenuUI menu = signIn();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(shadowOf(dialog).getMessage().toString().contains("You must upgrade your version."));
        // The neutral button closes the menu only once the posted work has run, hence the settle
        // before the check.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        settle();
        assertTrue(menu.isFinishing());
    }

    @Test
    public void exitClosesTheMenu() {
        MenuUI menu = signIn();
        GridView grid = (GridView) menu.findViewById(R.id.gvMenu);
        // Exit is the grid's last entry, as the launcher test also checks.
        int exit = grid.getAdapter().getCount() - 1;
        grid.performItemClick(null, exit, 0);
        assertTrue(menu.isFinishing());
    }
}
