/*
 * Shows one dispatch log read-only: its status and comment, then three vertical lists for the
 * parts, the solutions and the meter reads. onCreateView finds the views and sets the initialized
 * flag. loadDispatchLogData then stores the log and attaches a fresh adapter to each list, and
 * each adapter reads its rows from the matching list of the stored log when binding.
 * clearLogScreen drops the held view references until onCreateView sets them again.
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

import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogMeterReadDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogPartDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogSolutionDB;

import java.text.DecimalFormat;
import java.util.Locale;

public class HistoryLogFragment extends Fragment {

    /**
     * Set by onCreateView; loadDispatchLogData checks it before touching any view.
     */
    private boolean blnViewInitialized;
    private RecyclerView recyclerViewParts = null;
    private RecyclerView recyclerViewSolutions = null;
    private RecyclerView recyclerViewMeterReads = null;
    private TextView tvStatus;
    private TextView tvComment;
    private DispatchLogDB dispatchLogDB;

    private TextView getComment() {
        return tvComment;
    }

    private void setComment(TextView tvComment) {
        this.tvComment = tvComment;
    }

    private TextView getStatus() {
        return tvStatus;
    }

    private void setStatus(TextView tvStatus) {
        this.tvStatus = tvStatus;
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
        // A retained instance keeps the stored log across activity recreation, while onCreateView
        // runs again and finds the new views.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
                             Bundle savedInstanceState) {
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.history_log_fragment, parent, false);

        setComment((TextView) v.findViewById(R.id.tvHistoryLogComment));
        setStatus((TextView) v.findViewById(R.id.tvHistoryLogStatus));

        recyclerViewParts = (RecyclerView) v.findViewById(R.id.rvLogParts);
        recyclerViewParts.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerViewSolutions = (RecyclerView) v.findViewById(R.id.rvLogSolutions);
        recyclerViewSolutions.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        recyclerViewMeterReads = (RecyclerView) v.findViewById(R.id.rvLogMeterReads);
        recyclerViewMeterReads.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));

        setViewInitialized(true);

        return v;
    }

    /**
     * Only the view references are dropped; the initialized flag and the stored log keep their
     * values.
     */
    public void clearLogScreen() {
        setStatus(null);
        setComment(null);
        recyclerViewParts = null;
        recyclerViewSolutions = null;
        recyclerViewMeterReads = null;
    }

    /**
     * Before the views exist the call does nothing, and the given log is not stored either.
     * Afterwards it stores the log, fills the two text fields and gives each list a new adapter
     * bound to that log.
     */
    public void loadDispatchLogData(DispatchLogDB dispatchLogDB) {
        if (isViewInitialized()) {
            setDispatchLogDB(dispatchLogDB);
            getComment().setText(getDispatchLogDB().getComment());
            getStatus().setText(getDispatchLogDB().getStatusDescription());
            // Fresh adapters on every call, so each list shows the rows of the log just stored
            // rather than those of an earlier one.
            recyclerViewParts.setAdapter(new PartsRecyclerAdapter());
            recyclerViewSolutions.setAdapter(new SolutionsRecyclerAdapter());
            recyclerViewMeterReads.setAdapter(new MeterReadsRecyclerAdapter());
        }
    }


    private class PartsRecyclerAdapter extends RecyclerView.Adapter<PartsRecyclerAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getActivity()).inflate(R.layout.history_part_list_item, null);
            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            // Rows index the stored log's parts list, the same list getItemCount sizes.
            final DispatchLogPartDB dispatchLogPartDB = getDispatchLogDB().getDispatchLogParts().get(position);
            // %s uses the value's string form, so a quantity of 2 shows as "(2) " in front of the
            // description.
            holder.tvQuantity.setText(String.format(Locale.ENGLISH, "(%s) ", dispatchLogPartDB.getQuantity()));
            if (dispatchLogPartDB.isOnOrder()) {
                holder.tvOnOrder.setText("[On Order] ");
            } else {
                // recycled holders may still show the marker of an earlier item
                holder.tvOnOrder.setText("");
            }
            holder.tvDescription.setText(dispatchLogPartDB.getCatalogDescription());
        }

        @Override
        public int getItemCount() {
            return getDispatchLogDB().getDispatchLogParts().size();
        }

        protected class MyHolder extends RecyclerView.ViewHolder {
            private TextView tvQuantity;
            protected TextView tvOnOrder;
            private TextView tvDescription;

            private MyHolder(View itemView) {
                super(itemView);
                this.tvQuantity = (TextView) itemView.findViewById(R.id.HistoryPartItemQuantity);
                this.tvOnOrder = (TextView) itemView.findViewById(R.id.HistoryPartItemOnOrder);
                this.tvDescription = (TextView) itemView.findViewById(R.id.HistoryPartItemDescription);
            }
        }
    }

    private class SolutionsRecyclerAdapter extends RecyclerView.Adapter<SolutionsRecyclerAdapter.MyHolder> {

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.history_solution_list_item, null);
            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(SolutionsRecyclerAdapter.MyHolder holder, int position) {
            // Each row shows only the solution's description, indexed into the stored log's
            // solutions list.
            final DispatchLogSolutionDB dispatchLogSolutionDB = getDispatchLogDB().getDispatchLogSolutions().get(position);
            holder.tvSolution.setText(dispatchLogSolutionDB.getSolutionDescription());
        }

        @Override
        public int getItemCount() {
            return getDispatchLogDB().getDispatchLogSolutions().size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            protected TextView tvSolution;

            private MyHolder(View itemView) {
                super(itemView);
                this.tvSolution = (TextView) itemView.findViewById(R.id.HistorySolutionDescriptionItem);
            }
        }
    }

    private class MeterReadsRecyclerAdapter extends RecyclerView.Adapter<MeterReadsRecyclerAdapter.MyHolder> {

        /**
         * Groups digits in threes with the default locale's separator, so a reading of 1234567
         * shows as 1,234,567 where that separator is a comma.
         */
        DecimalFormat formatter = new DecimalFormat("##,###,###");

        @Override
        public MyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.history_meter_read_list_item, null);
            return new MyHolder(v);
        }

        @Override
        public void onBindViewHolder(MyHolder holder, int position) {
            final DispatchLogMeterReadDB dispatchLogMeterReadDB = getDispatchLogDB().getDispatchLogMeterReads().get(position);
            // %tD prints the meter date as month/day/year with two-digit fields, and requires
            // getMeterDate to return a date-like type such as Date, Calendar or long, or
            // formatting throws; the reading then follows, and the meter type is added in
            // parentheses.
            String strMessage = String.format(Locale.ENGLISH, "%tD - %s (%s)", dispatchLogMeterReadDB.getMeterDate(),
                    formatter.format(dispatchLogMeterReadDB.getLastMeterReading()), dispatchLogMeterReadDB.getMeterTypeDescription());
            holder.tvMeterRead.setText(strMessage);
        }

        @Override
        public int getItemCount() {
            // Sized from the same meter-read list onBindViewHolder indexes, so every bound
            // position exists.
            return getDispatchLogDB().getDispatchLogMeterReads().size();
        }

        public class MyHolder extends RecyclerView.ViewHolder {
            protected TextView tvMeterRead;

            private MyHolder(View itemView) {
                super(itemView);
                this.tvMeterRead = (TextView) itemView.findViewById(R.id.HistoryMeterReadDescriptionItem);
            }
        }
    }
}
