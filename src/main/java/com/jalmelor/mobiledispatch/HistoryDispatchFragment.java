/*
 * Shows a closed dispatch read-only: its ID, call type, symptom and closer's name, plus a
 * horizontal strip with one entry per dispatch log, labelled by arrival date and time. The host
 * sets the DispatchDB and then calls loadDispatchData, which does nothing until onCreateView has
 * found the views and set the initialized flag. Tapping an entry stores that log and hands it to
 * the host, which must be a DispatchHistoryUI, through loadHistoryLogFragment.
 */
package com.jalmelor.mobiledispatch;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.shared.DateFunction;

public class HistoryDispatchFragment extends Fragment {

    private TextView tvDispatchID;
    private TextView tvCallType;
    private TextView tvSymptom;
    private TextView tvClosedBy;
    private DispatchDB dispatchDB;
    private DispatchLogDB dispatchLogDB;
    /**
     * Set once onCreateView has found the views, so loadDispatchData does nothing when called
     * before the view exists instead of writing to null fields.
     */
    private boolean blnViewInitialized;
    private RecyclerView recyclerView;

    public void setDispatchDB(DispatchDB dispatchDB) {
        this.dispatchDB = dispatchDB;
    }

    public DispatchDB getDispatchDB() {
        return this.dispatchDB;
    }

    private TextView getCallType() {
        return tvCallType;
    }

    private void setCallType(TextView tvCallType) {
        this.tvCallType = tvCallType;
    }

    private TextView getSymptom() {
        return tvSymptom;
    }

    private void setSymptom(TextView tvSymptom) {
        this.tvSymptom = tvSymptom;
    }

    public TextView getClosedBy() {
        return tvClosedBy;
    }

    public void setClosedBy(TextView tvClosedBy) {
        this.tvClosedBy = tvClosedBy;
    }

    public TextView getDispatchID() {
        return tvDispatchID;
    }

    public void setDispatchID(TextView tvDispatchID) {
        this.tvDispatchID = tvDispatchID;
    }

    public boolean isViewInitialized() {
        return blnViewInitialized;
    }

    public void setViewInitialized(boolean blnViewInitialized) {
        this.blnViewInitialized = blnViewInitialized;
    }

    public DispatchLogDB getDispatchLogDB() {
        return dispatchLogDB;
    }

    public void setDispatchLogDB(DispatchLogDB dispatchLogDB) {
        this.dispatchLogDB = dispatchLogDB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A retained instance keeps its dispatch and log fields across activity recreation, while
        // onCreateView runs again and picks up the new views.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.history_dispatch_fragment, parent, false);

        setDispatchID((TextView) v.findViewById(R.id.tvHistoryDispatchID));
        setCallType((TextView) v.findViewById(R.id.tvHistoryCallType));
        setSymptom((TextView) v.findViewById(R.id.tvHistorySymptom));
        setClosedBy((TextView) v.findViewById(R.id.tvHistoryClosedBy));

        recyclerView = (RecyclerView) v.findViewById(R.id.HistoryLogRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

        setViewInitialized(true);

        return v;
    }

    public void loadDispatchData() {
        // Both the views and the data must be present; if either is missing the call returns
        // without effect and must be repeated later.
        if (isViewInitialized() && getDispatchDB() != null) {
            getDispatchID().setText(String.valueOf(getDispatchDB().DispatchID));
            getCallType().setText(getDispatchDB().CallType);
            getSymptom().setText(getDispatchDB().Symptom);
            getClosedBy().setText(getDispatchDB().getCloseEmployeeName());

            // A new adapter on every load, so the strip reflects the DispatchLogs list of the
            // dispatch held at this moment.
            recyclerView.setAdapter(new MyRecyclerAdapter());
        }
    }

    private class MyRecyclerAdapter extends RecyclerView.Adapter<MyRecyclerAdapter.MyHolder> {

        /**
         * One listener serves every row; it works out which row was tapped from the view it
         * receives.
         */
        private final View.OnClickListener mOnClickListener = new MyOnClickListener();

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.history_log_selector, null);
            v.setOnClickListener(mOnClickListener);

            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyRecyclerAdapter.MyHolder holder, final int position) {
            // Positions index DispatchLogs directly, the same list getItemCount sizes; the arrival
            // value is formatted twice, once as a date and once as a time.
            final DispatchLogDB dispatchLogDB = getDispatchDB().DispatchLogs.get(position);
            holder.tvLogDate.setText(DateFunction.getDateDisplay(dispatchLogDB.getArrival()));
            holder.tvLogTime.setText(DateFunction.getTime(dispatchLogDB.getArrival()));
        }

        @Override
        public int getItemCount() {
            return getDispatchDB().DispatchLogs.size();
        }


        public class MyHolder extends RecyclerView.ViewHolder {
            protected TextView tvLogDate;
            protected TextView tvLogTime;

            private MyHolder(View itemView) {
                super(itemView);
                this.tvLogDate = (TextView) itemView.findViewById(R.id.HistoryLogDate);
                this.tvLogTime = (TextView) itemView.findViewById(R.id.HistoryLogTime);

            }

        }

        public class MyOnClickListener implements View.OnClickListener {

            @Override
            public void onClick(final View v) {
                // The position comes from the tapped row's layout position, so it indexes the same
                // DispatchLogs list the adapter bound from.
                int itemPosition = recyclerView.getChildLayoutPosition(v);
                // The chosen log is stored here first, and the host is then passed that same
                // object.
                setDispatchLogDB(getDispatchDB().DispatchLogs.get(itemPosition));

                ((DispatchHistoryUI) getActivity()).loadHistoryLogFragment(getDispatchLogDB());

            }
        }
    }
}
