/*
 * Main menu hub: a grid of nine labeled icons where each click position either launches a screen
 * or finishes the menu. On creation it schedules a queue pass every five minutes, shows a blocking
 * upgrade dialog when the installed package is older than the current user's app version date, and
 * resets the persisted daily login stamp when its calendar day is not today. onPostCreate, when
 * the car stock list exists but is empty, opens the catalog screen if the catalog file is null or
 * was not modified today, then opens car stock. The lunch alarm runs a timer task on a background
 * thread that plays a ringtone and posts to a main-thread handler, which shows a dialog whose OK
 * stops the ringtone.
 */
package com.jalmelor.mobiledispatch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.CodeValueDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.db.DispatchDBHelper;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.DispatcherApp;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class MenuUI extends Activity {
    private Uri notification;
    /**
     * A daemon timer, so it does not keep the process alive; onDestroy cancels it.
     */
    private final Timer queueTimer = new Timer(true);
    private Ringtone rLunchAlarm;
    /**
     * Created with the activity on the main thread, so handleMessage runs there and may show a
     * dialog that the timer thread cannot show itself.
     */
    private Handler alarmHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LunchBreakDialog("By law, you should stop for lunch now");
        }
    };

    @Override
    public void onBackPressed() {
        // Any exception from the default back handling ends in finishing the menu instead.
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            exitApplication();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        GridView GViewDispatchMenu = (GridView) findViewById(R.id.gvMenu);
        TextView tvVersion = (TextView) findViewById(R.id.LoginVersion);
        tvVersion.setText("1.37");
        MenuGridAdapter mga = new MenuGridAdapter(this, this);
        GViewDispatchMenu.setAdapter(mga);
        GViewDispatchMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Positions follow the order of MenuLabels: position 5, "Lunch Break", opens
                // LunchBreakUI through openEmployeeBreakUI.
                switch (position) {
                    case 0:
                        openDispatchListUI();
                        break;
                    case 1:
                        openMasterCatalogUI();
                        break;
                    case 2:
                        openCarStockUI();
                        break;
                    case 3:
                        openInventorySearchUI();
                        break;
                    case 4:
                        openInventoryLocatorUI();
                        break;
                    case 5:
                        openEmployeeBreakUI();
                        break;
                    case 6:
                        openTechnicianDailyLogUI();
                        break;
                    case 7:
                        openDispatchTransferUI();
                        break;
                    case 8:
                        exitApplication();
                        break;
                }
            }
        });
        // 300000 ms is five minutes, both for the first run and between runs.
        queueTimer.schedule(new QueueTimer(), 300000, 300000);
        // getLoadedVersionDate returns 0 on failure, and the epoch is earlier than any real
        // version date, so the upgrade dialog then appears.
        Date VersionDate = new Date(getLoadedVersionDate());

        // Its OK button finishes the menu, so an outdated install cannot go past this screen.
        if (VersionDate.before(Statics.CurrentUser.getAppVersionDate())) {
            AlertDialog.Builder downloadDialog = new AlertDialog.Builder(this);
            downloadDialog.setTitle("New Version Available");
            downloadDialog.setMessage(String.format(Locale.ENGLISH, "The App was updated %tD. You must upgrade your version.", Statics.CurrentUser.getAppVersionDate()));
            downloadDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    MenuUI.this.finish();
                }
            });
            downloadDialog.show();
        }

        // Only calendar days are compared: a stamp from yesterday at 23:50 against today at 08:00
        // gives different strings, so the stamp becomes now and is committed to preferences.
        CharSequence strLoginDate = DateFormat.format("MM/dd/yyyy", new Date(Statics.USER_DAILY_LOGIN));
        CharSequence strCurrentDate = DateFormat.format("MM/dd/yyyy", new Date());
        if (!strLoginDate.equals(strCurrentDate)) {
            SharedPreferences settings = this.getSharedPreferences("MobileDispatcher", android.content.Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            Statics.USER_DAILY_LOGIN = Calendar.getInstance().getTimeInMillis();
            editor.putLong("UserDailyLogin", Statics.USER_DAILY_LOGIN);
            editor.commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops further queue passes; a pass already running still completes.
        queueTimer.cancel();
        super.onDestroy();
    }

    private long getLoadedVersionDate() {
        long versionDate = 0;
        try{
            PackageInfo packageInfo = getPackageManager().getPackageInfo("com.jalmelor.mobiledispatch", 0);
            // lastUpdateTime is the time of the package's last install or update, in epoch
            // milliseconds.
            versionDate = packageInfo.lastUpdateTime;
        } catch (Exception exception){};
        return versionDate;
    }

    /**
     * rLunchAlarm is assigned only here, and both LunchBreakTimer and the dialog's OK button use
     * it; the task fires once after 20000 ms on the shared Statics.LunchTimer.
     */
    protected void LunchBreakDemo() {
        notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        rLunchAlarm = RingtoneManager.getRingtone(getApplicationContext(), notification);
        Toast.makeText(this, "Lunch Break Demo is set for 20 seconds.", Toast.LENGTH_LONG).show();
        Statics.LunchTimer.schedule(new LunchBreakTimer(), 20000);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Runs only when the car stock list exists and is empty; a null list skips the whole
        // block.
        if (Statics.CarStock != null && Statics.CarStock.size() == 0) {
            if (Statics.catalogDatabase == null) {
                openMasterCatalogUI();
            } else {
                String dateFormat = "MM/dd/yyyy";
                SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
                // The catalog's modification date and today are both reduced to MM/dd/yyyy
                // strings, so a catalog written earlier the same day is not synced again.
                String CatalogLastModified = sdf.format(new Date(Statics.catalogDatabase.lastModified()));
                String Today = sdf.format(DateFunction.getToday());

                if (!Today.equals(CatalogLastModified)) {
                    openMasterCatalogUI();
                }
            }
            new CodeValueDB();
            // Both screens are started as new tasks, the catalog one first when it is needed.
            openCarStockUI();
        }
    }

    private void openDispatchListUI() {
        // The dispatch list requires the catalog database file to exist.
        if (Statics.catalogDatabase.exists()) {
            Intent intDispatchUI = new Intent(getBaseContext(), DispatchListUI.class);
            // Starting an activity from a non-Activity context such as the base context requires
            // FLAG_ACTIVITY_NEW_TASK.
            intDispatchUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getBaseContext().startActivity(intDispatchUI);
        } else {
            Toast.makeText(MenuUI.this, "You must load the Master Catalog before continuing.", Toast.LENGTH_LONG).show();
        }
    }

    private void openInventorySearchUI() {
        Intent intInventorySearchUI = new Intent(this.getBaseContext(), InventorySearchUI.class);
        intInventorySearchUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getBaseContext().startActivity(intInventorySearchUI);
    }

    private void openMasterCatalogUI() {
        Intent intMasterCatalog = new Intent(this.getBaseContext(), MasterCatalogUI.class);
        intMasterCatalog.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intMasterCatalog);
    }

    private void openCarStockUI() {
        Intent intInventoryUI = new Intent(this.getBaseContext(), InventoryUI.class);
        intInventoryUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getBaseContext().startActivity(intInventoryUI);
    }

    private void openDispatchTransferUI() {
        Intent intTransferUI = new Intent(this.getBaseContext(), TeamMemberListUI.class);
        intTransferUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The extras tell TeamMemberListUI to begin a transfer and give it its direction label,
        // and the shared transfer list starts empty.
        intTransferUI.putExtra("InitiateTransfer", true);
        intTransferUI.putExtra("TransferDirection", "Transfer From:");
        Statics.DispatchTransfers = new ArrayList<>();
        getBaseContext().startActivity(intTransferUI);
    }

    private void openInventoryLocatorUI() {
        Intent intInventoryLocatorUI = new Intent(this.getBaseContext(), InventoryLocatorUI.class);
        intInventoryLocatorUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getBaseContext().startActivity(intInventoryLocatorUI);
    }

    private void openTechnicianDailyLogUI() {
        Intent intTechnicianDailyLogUI = new Intent(this.getBaseContext(), TechnicianDailyLogUI.class);
        intTechnicianDailyLogUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getBaseContext().startActivity(intTechnicianDailyLogUI);

    }

    private void openEmployeeBreakUI() {
        Intent intLunchBreakUI = new Intent(this.getBaseContext(), LunchBreakUI.class);
        intLunchBreakUI.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getBaseContext().startActivity(intLunchBreakUI);

    }

    /**
     * Shown from the handler on the main thread; OK stops the alarm that LunchBreakTimer started.
     */
    private void LunchBreakDialog(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Lunch Break");
        alertDialog.setMessage(msg);
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                rLunchAlarm.stop();
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    private void exitApplication() {
        MenuUI.this.finish();
    }

    protected class LunchBreakTimer extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread; the posted message is empty because the handler ignores
            // its content.
            rLunchAlarm.play();
            alarmHandler.obtainMessage().sendToTarget();
        }
    }

    private class MenuGridAdapter extends BaseAdapter {
        /**
         * Parallel arrays of nine entries each; their order must match the switch cases in
         * onItemClick.
         */
        String[] MenuLabels = {"Service Calls", "Master Catalog", "Car Stock", "Car Stock Search", "Inventory Locator", "Lunch Break", "End of Day Log", "Transfer Call", "Exit"};
        int[] MenuIcons = {R.drawable.dispatch_icon, R.drawable.catalog_icon, R.drawable.inventory_icon, R.drawable.search_icon, R.drawable.global_search_icon, R.drawable.lunch_box, R.drawable.car_stock_icon, R.drawable.transfer_icon, R.drawable.exit_icon};
        Context context;
        LayoutInflater inflater;
        Activity activity;

        MenuGridAdapter(Context context, Activity activity) {
            this.context = context;
            this.activity = activity;
            inflater = activity.getLayoutInflater();
        }

        public int getCount() {
            return MenuLabels.length;
        }

        public Object getItem(int position) {
            return MenuLabels[position];
        }

        public long getItemId(int position) {
            // Every id is 0; the click handler relies only on position.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;

            LayoutInflater inflater = activity.getLayoutInflater();

            // A freshly inflated cell stores its views in a ViewHolder tag, and recycled cells
            // reuse those lookups instead of searching again.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.main_menu_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.imgMenuItem = (ImageView) convertView.findViewById(R.id.MenuItemIcon);
                viewHolder.lblMenuItem = (TextView) convertView.findViewById(R.id.MenuItemLabel);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.imgMenuItem.setImageResource(MenuIcons[position]);
            viewHolder.lblMenuItem.setText(MenuLabels[position]);

            return convertView;
        }

        private class ViewHolder {
            private ImageView imgMenuItem;
            private TextView lblMenuItem;
        }
    }

    /**
     * Runs every five minutes on the timer's thread, using the application context; it collects
     * the IDs of Dispatch rows whose Closed or UploadReady column is 1, then loads each one
     * through DispatchDB.
     */
    protected class QueueTimer extends TimerTask {
        @Override
        public void run() {
            List<Integer> QueueDispatch = new ArrayList<>();

            DispatchDBHelper dbHelperWritable = new DispatchDBHelper(DispatcherApp.getContext());
            SQLiteDatabase database = dbHelperWritable.getWritableDatabase();
            Cursor DispatchLocator = database.query("Dispatch", new String[]{"_id", "Closed", "UploadReady"}, null, null, null, null, null);

            // On an empty table the cursor is already after the last row, so the loop does not
            // run.
            DispatchLocator.moveToFirst();
            while (!DispatchLocator.isAfterLast()) {
                if (DispatchLocator.getInt(1) == 1 || DispatchLocator.getInt(2) == 1) {
                    QueueDispatch.add(DispatchLocator.getInt(0));
                }
                DispatchLocator.moveToNext();
            }
            // The cursor is closed before any dispatch is loaded, which is why the IDs are
            // gathered into a list first.
            DispatchLocator.close();

            for (int DispatchID : QueueDispatch) {
                DispatchDB dispatchDB = new DispatchDB();
                dispatchDB.DispatchID = DispatchID;
                dispatchDB.loadFromLocalDatabase(true);
            }
        }
    }


}
