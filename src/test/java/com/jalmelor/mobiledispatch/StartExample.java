package com.jalmelor.mobiledispatch;

import android.widget.GridView;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.shared.Statics;

import org.junit.Test;

/**
 * The start: opens the app's launcher under Robolectric against the ERP replacement, signs in
 * as the seed technician and prints the main menu. Not part of the test run; start it with
 * mvn -B -q test -Dtest=StartExample
 */
public class StartExample extends ErpTestBase {

    @Test
    public void start() {
        MenuUI menu = signIn();
        System.out.println("Signed in as " + Statics.CurrentUser.getEmployeeName()
                + ". Main menu, version " + ((TextView) menu.findViewById(R.id.LoginVersion)).getText() + ":");
        GridView grid = (GridView) menu.findViewById(R.id.gvMenu);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            System.out.println("  " + grid.getAdapter().getItem(i));
        }
    }
}
