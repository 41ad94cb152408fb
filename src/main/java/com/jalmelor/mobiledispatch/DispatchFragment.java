/*
 * Shows one dispatch call, taken from a DispatchDB handed in through setDispatchData, and drives
 * its visits through a popup menu. onCreateView binds the views and builds the menu.
 * loadDispatchData then writes the call's fields, adds a menu item for each visit that is not
 * open, and enables the menu button. mapLogVisitOrder links menu item ids to indexes in
 * dispatchDB.DispatchLogs, and selectMenuItem uses it to reopen a log, or else to create a new one
 * and pass it to the hosting DispatchUI. A java.util.Timer runs UpdateButtonText every second on
 * its own thread, and buttonHandler applies the result on the thread that created it.
 */
package com.jalmelor.mobiledispatch;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogMeterReadDB;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class DispatchFragment extends Fragment {
    private DispatchDB dispatchDB;
    /**
     * Set once onCreateView has bound the views. Before that, loadDispatchData has no effect.
     */
    private boolean blnViewInitialized;
    /**
     * One timer for the fragment's life, cancelled by onDestroy or CallContactWithDialer.
     */
    private Timer timer = new Timer();
    private MenuItem AddNewVisit;
    private PopupMenu popup;
    /**
     * Keys are menu item ids: R.id.miAddDispatchVisit for an open visit, or Menu.FIRST plus the
     * log index for any other visit. Values are indexes into dispatchDB.DispatchLogs. The map is
     * replaced on each loadDispatchData.
     */
    private HashMap<Integer, Integer> mapLogVisitOrder;
    private Button PopUpMenuButton;
    private DispatchUI dispatchUI;


    private TextView EquipmentId;
    private TextView CatalogDescription;
    private TextView DispatchID;
    private TextView CallOpened;
    private TextView CallType;
    private TextView ContactName;
    private TextView ContactPhone;
    private TextView Symptom;
    private TextView Comment;
    private TextView AccountName;
    private TextView ServicesCovered;



    public DispatchFragment() {
        // Required empty public constructor
    }

    /**
     * Used only by the close item. The other menu actions reach DispatchUI by casting
     * getActivity().
     */
    public void setDispatchUIReference(DispatchUI DispatchUI){
        this.dispatchUI = DispatchUI;
    }

    public void setDispatchData(DispatchDB dispatchDB){
        this.dispatchDB = dispatchDB;
    }

    public DispatchDB getDispatchData(){
        return this.dispatchDB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // With setRetainInstance(true), the fragment object, together with dispatchDB and the
        // timer, survives a configuration change while its views are rebuilt through onCreateView.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDestroy() {
        // The countdown stops with the screen whose button it changes.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only the id is written to the bundle, once dispatchDB is set: a screen turned before the
        // call arrives has none yet.
        if (dispatchDB != null) {
            outState.putString("DISPATCH", String.valueOf(dispatchDB.DispatchID));
        }
        super.onSaveInstanceState(outState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        ViewGroup rootView = (ViewGroup) inflater.inflate((R.layout.dispatch_fragment_layout), container, false);

        PopUpMenuButton = rootView.findViewById(R.id.popup_menu_id);
        PopUpMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // popup is assigned a few lines below, before any click can reach this listener.
                popup.show();
            }
        });

        popup = new PopupMenu(getContext(), PopUpMenuButton);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.dispatch_pop_menu_items, popup.getMenu());
        // Kept disabled until loadDispatchData has a non-null dispatch to show, so the menu is
        // never opened without data.
        PopUpMenuButton.setEnabled(false);

        // Positions 0 to 3 are the fixed items from the menu resource, and position 3 is
        // add-visit. Past visits are appended after them.
        AddNewVisit = popup.getMenu().getItem(3);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
            selectMenuItem(item);
            return true;
            }
        });

        EquipmentId = rootView.findViewById(R.id.ddEquipmentId);
        CatalogDescription = rootView.findViewById(R.id.ddEquipmentDescription);
        DispatchID = rootView.findViewById(R.id.ddDispatchID);
        CallOpened = rootView.findViewById(R.id.ddCallOpened);
        CallType = rootView.findViewById(R.id.ddCallType);
        Symptom = rootView.findViewById(R.id.ddSymptom);
        ServicesCovered = rootView.findViewById(R.id.ddServicesCovered);
        ContactName = rootView.findViewById(R.id.ddContactName);
        ContactPhone = rootView.findViewById(R.id.ddContactPhone);
        Comment = rootView.findViewById(R.id.ddComments);

        blnViewInitialized = true;

        loadDispatchData();

        return rootView;
    }

    public void CallContactWithDialer(){
        // Records the first-contact time, unless a dial or visit already did, and stops the
        // countdown timer. A cancelled java.util.Timer cannot schedule tasks again.
        if (dispatchDB.FirstContact == null) {
            dispatchDB.FirstContact = DateFunction.getToday();
        }
        timer.cancel();

        // The number is read back from the TextView, so it is whatever loadDispatchData last
        // displayed. ACTION_DIAL opens the dialer with the number filled in but does not place the
        // call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ContactPhone.getText().toString()));
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the base context
        // rather than from an Activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getActivity().getBaseContext().startActivity(callIntent);
    }

    public void selectMenuItem(MenuItem menuItem){

        Intent ToDispatchHistoryIntent;

        DispatchLogDB dispatchLogDB;
        int nIndex;
        switch (menuItem.getItemId()){
            case R.id.miDispatchContact:
                CallContactWithDialer();
                break;

            case R.id.miDispatchPartHistory:
                ToDispatchHistoryIntent = new Intent(getContext(), DispatchHistoryUI.class);
                ToDispatchHistoryIntent.putExtra("ContractEquipmentID", this.dispatchDB.ContractEquipmentID);
                ToDispatchHistoryIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(ToDispatchHistoryIntent);
                break;

            case R.id.miAddDispatchVisit:
                // This title, set in loadDispatchData, is what separates resuming an open visit
                // from adding a new one. The map entry for miAddDispatchVisit exists only when
                // that title was set.
                if (menuItem.getTitle().equals("Resume Open Visit")) {
                    // With several open visits, the map holds the last one's index, because each
                    // put on the same key replaces the one before.
                    nIndex = mapLogVisitOrder.get(menuItem.getItemId());
                    dispatchLogDB = this.dispatchDB.DispatchLogs.get(nIndex);

                    // Marks an existing log as edited, not added.
                    dispatchLogDB.setModify(true);
                    dispatchLogDB.setAdd(false);
                } else {
                    dispatchLogDB = new DispatchLogDB();
                    dispatchLogDB.setDispatchID(this.dispatchDB.DispatchID);
                    dispatchLogDB.setTravelBegin(DateFunction.getToday());
                    dispatchLogDB.setDate(DateFunction.getToday());
                    dispatchLogDB.setStatusID(Statics.DispatchLogStatusInProgress);
                    dispatchLogDB.setEmployeeID(Statics.CurrentUser.getEmployeeID());
                    dispatchLogDB.setAdd(true);
                    // Meter reads are copied from the first log in the list, without its keys, date
                    // or new reading. With no logs, the new visit starts without them.
                    if (this.dispatchDB.DispatchLogs.size() > 0) {
                        for (DispatchLogMeterReadDB meterRead : this.dispatchDB.DispatchLogs.get(0).getDispatchLogMeterReads()) {
                            DispatchLogMeterReadDB meterReadCopy = new DispatchLogMeterReadDB();
                            meterReadCopy.setContractEquipmentID(meterRead.getContractEquipmentID());
                            meterReadCopy.setMeterTypeID(meterRead.getMeterTypeID());
                            meterReadCopy.setMeterTypeDescription(meterRead.getMeterTypeDescription());
                            meterReadCopy.setLastMeterReading(meterRead.getLastMeterReading());
                            dispatchLogDB.getDispatchLogMeterReads().add(meterReadCopy);
                        }
                    }
                    // Starting a visit also counts as first contact when nothing has set it yet,
                    // and it uses the same travel-begin time.
                    if (this.dispatchDB.FirstContact == null) {
                        this.dispatchDB.FirstContact = dispatchLogDB.getTravelBegin();
                    }
                    // Appended at the end, so its index is the old list size. It gets no menu
                    // entry until loadDispatchData runs again.
                    this.dispatchDB.DispatchLogs.add(dispatchLogDB);
                }

                ((DispatchUI) getActivity()).loadDispatchLogVisit(dispatchLogDB);
                break;

                //Close Dispatch branch
            case R.id.miDispatchClose:
                dispatchUI.closeDispatch(null);
                break;


            default:
                // The visit items added in loadDispatchData land here. Their id, Menu.FIRST plus
                // the index, maps back to the log's position in DispatchLogs.
                nIndex = mapLogVisitOrder.get(menuItem.getItemId());
                dispatchLogDB = this.dispatchDB.DispatchLogs.get(nIndex);
                dispatchLogDB.setModify(true);
                dispatchLogDB.setAdd(false);
                ((DispatchUI) getActivity()).loadDispatchLogVisit(dispatchLogDB);
                break;
        }
        // Marks the chosen item as checked. This is visible only on items made checkable.
        menuItem.setChecked(true);
    }

    public void loadDispatchData(){
        int nIndex;
        if (blnViewInitialized) {
            if (dispatchDB != null){
                this.EquipmentId.setText(dispatchDB.EquipmentId);
                // Locale.ENGLISH keeps the digits ASCII whatever the device locale is.
                this.DispatchID.setText(String.format(Locale.ENGLISH, "%d", dispatchDB.DispatchID));
                this.ContactName.setText(dispatchDB.ContactName);
                this.ContactPhone.setText(dispatchDB.ContactPhone);
                this.ContactPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + ContactPhone.getText().toString()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().getBaseContext().startActivity(callIntent);
                    }
                });
                this.Symptom.setText(dispatchDB.Symptom);
                // %tr prints a 12-hour time with seconds and AM or PM, for example 02:05:09 PM,
                // and no date.
                this.CallOpened.setText(String.format(Locale.ENGLISH, "%tr", dispatchDB.Date));
                this.CallType.setText(dispatchDB.CallType);
                this.Comment.setText(dispatchDB.Comment);
                this.ServicesCovered.setText(dispatchDB.ServicesCovered);
                // The underline covers the full length of the description, which opens navigation
                // when tapped.
                SpannableString descriptionString = new SpannableString(dispatchDB.CatalogDescription);
                descriptionString.setSpan(new UnderlineSpan(), 0, descriptionString.length(), 0);
                this.CatalogDescription.setText(descriptionString);
                this.CatalogDescription.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dispatchDB.Address != null && dispatchDB.ZipCode != null) {
                            // Each space in the address becomes '+' and other reserved characters,
                            // such as '#' or '&', are encoded, so the query is a single token in the URI.
                            String Uristring = String.format(Locale.ENGLISH, "google.navigation:q=%s,%s", Uri.encode(dispatchDB.Address.replace(" ", "+"), "+"), dispatchDB.ZipCode);
                            Intent MapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Uristring));
                            // setClassName sends the intent straight to that Maps activity. If
                            // that activity is not installed, startActivity throws
                            // ActivityNotFoundException.
                            MapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            MapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().getBaseContext().startActivity(MapIntent);
                        }else {
                            Toast.makeText(getContext(), "Address for the equipment was incomplete.", Toast.LENGTH_LONG).show();
                        }
                    }
                });

                // A new map is built on each load, so ids always point at the current DispatchLogs
                // order.
                this.mapLogVisitOrder = new HashMap<>();

                nIndex=0;
                for (DispatchLogDB dblog: this.dispatchDB.DispatchLogs){
                    // An in-progress log with no departure counts as an open visit. It relabels
                    // the add-visit item instead of getting an item of its own.
                    if(dblog.getStatusID() == (Statics.DispatchLogStatusInProgress) && dblog.getDeparture() == null){
                        this.AddNewVisit.setTitle("Resume Open Visit");
                        this.mapLogVisitOrder.put(R.id.miAddDispatchVisit, nIndex);
                    } else {
                        // Each entry gets its own item id, Menu.FIRST plus the log index, so the map
                        // leads every entry to its own log.
                        this.popup.getMenu().add(0, Menu.FIRST + nIndex, 0, String.format(Locale.ENGLISH, "Visit - %tD", dblog.getDate())).setIcon(R.drawable.ic_menu_manage);
                        this.mapLogVisitOrder.put(Menu.FIRST + nIndex, nIndex);
                    }
                    nIndex++;
                }


            // Reached only after a non-null dispatch has been shown. Each further call adds the
            // visit items again and schedules another task, so it is meant to run once per created
            // view. The countdown task runs at once and then every 1000 ms, measured from
            // dispatchDB.Date.
            PopUpMenuButton.setEnabled(true);

            // Until the contact is called, the button counts down the hour to first contact.
            if (dispatchDB.FirstContact == null)
                timer.schedule(new UpdateButtonText(PopUpMenuButton, dispatchDB.Date), 0, 1000);

            }
        }

    }


    /**
     * Built inside UpdateButtonText's constructor through Handler's no-argument constructor, so it
     * is bound to the Looper of the thread running loadDispatchData. Messages posted from the
     * timer thread are handled there, where views can be changed.
     */
    private class buttonHandler extends Handler {
        private Button bButtonToChange;
        private String sButtonText;
        private final String CLR_OKAY = "#0d0d0d";
        private final String CLR_WARNING = "#ffb31a";
        private final String CLR_URGENT = "#ff1a1a";
        private UpdateButtonText ButtonUpdater;

        public buttonHandler(Button b, Date d, UpdateButtonText u){
            bButtonToChange = b;
            // The label is captured once, with a trailing space, so each tick writes the label
            // plus the new time instead of appending to the previous text. For example, label L
            // with 12:30 left shows "L 12:30".
            sButtonText = bButtonToChange.getText().toString() + " ";
            ButtonUpdater = u;
        }

        @Override
        public void handleMessage(Message msg) {
            bButtonToChange.setText(sButtonText + ButtonUpdater.getTimer());
            // Colors are chosen by whole minutes left: above 35 uses the normal label color, 16 to
            // 35 LemonChiffon, and 15 or less red, including Overdue at 0. For example, 35:59 left
            // gives 35, which is not above 35, so the text is LemonChiffon.
            if (ButtonUpdater.getMinutesRemaining() > 35) {
                bButtonToChange.setTextColor(ContextCompat.getColor(getContext(), R.color.dispatch_label_foreground));
            } else if (ButtonUpdater.getMinutesRemaining() > 15) {
                bButtonToChange.setTextColor(ContextCompat.getColor(getContext(), R.color.LemonChiffon));
            } else {
                bButtonToChange.setTextColor(Color.RED);
            }
        }
    }

    /**
     * Runs on the Timer's thread, so it only computes the text and the minutes left, then posts a
     * message for buttonHandler to apply them.
     */
    private class UpdateButtonText extends TimerTask{
        private Calendar cal;
        private String sTimer;
        private int nMinutesRemaining;
        private NumberFormat format;
        private Handler mHandler;
        private Date dtDeadline;

        protected UpdateButtonText(Button b, Date d) {
            cal = Calendar.getInstance();
            cal.setTime(d);
            // The deadline is d plus 60 minutes.
            cal.add(Calendar.MINUTE, 60);
            dtDeadline = cal.getTime();
            format = NumberFormat.getNumberInstance();
            // Pads each part to two digits, so 5 seconds prints as 05.
            format.setMinimumIntegerDigits(2);
            mHandler = new buttonHandler(b, dispatchDB.Date, this);
        }

        public void setTimer(String sTime) {
            sTimer = sTime;
        }

        public String getTimer(){
            return sTimer;
        }

        public void setMinutesRemaining(int nMinutes){
            nMinutesRemaining = nMinutes;
        }

        public int getMinutesRemaining(){
            return nMinutesRemaining;
        }

        public void run(){
            Date now = new Date();
            long diff = dtDeadline.getTime() - now.getTime();
            // Example: diff = 125,500 ms gives 2.0917 minutes, so nMinutes = 2 and nSeconds = (0.0917
            // × 60) truncated = 5, shown as "02:05".
            double decimalMinutes = diff/((double)60*1000);
            int nMinutes = (int)decimalMinutes;
            int nSeconds = (int)((decimalMinutes - nMinutes)*60);

            // At or past the deadline, the text becomes Overdue and the task cancels itself, so
            // the message posted below is its last.
            if (diff > 0) {
                setTimer(format.format(nMinutes) + ":" + format.format(nSeconds));
                setMinutesRemaining(nMinutes);
            } else {
                setTimer("Overdue");
                setMinutesRemaining(0);
                this.cancel();
            }

            // handleMessage does not read the what value of 1. Any message makes it refresh from
            // this task's current text and minutes.
            mHandler.obtainMessage(1).sendToTarget();

        }
    }
}
