/*
 * Edits one visit of a service call and then saves the whole call. The caller hands in the call
 * and the visit through the two setters before the view is created, and onCreateView copies the
 * visit's values into the views and wires the buttons. Arrival, departure, parts and solutions go
 * into the visit object as soon as their button is pressed. Status, comment, mileage and meter
 * reads are copied from the views only in saveDispatchLog. Scans and catalog choices arrive from
 * other activities through the public setVendorProductID and addPart, reached through the fragment
 * stored in Statics, so both depend on the views built here.
 */
package com.jalmelor.mobiledispatch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmelor.mobiledispatch.datamodel.CatalogDB;
import com.jalmelor.mobiledispatch.datamodel.CodeValueDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogMeterReadDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogPartDB;
import com.jalmelor.mobiledispatch.datamodel.DispatchLogSolutionDB;
import com.jalmelor.mobiledispatch.shared.BarcodeReader;
import com.jalmelor.mobiledispatch.shared.DateFunction;
import com.jalmelor.mobiledispatch.shared.Statics;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One visit of a dispatch: travel, arrival and departure times, status, comment, mileage, parts,
 * solutions and meter reads. Save stores the dispatch locally, uploads it and returns to it.
 */
public class DispatchLogFragment extends Fragment {
    // Code groups of the service's code values.
    private static final int CODE_GROUP_VISIT_STATUS = 1;
    private static final int CODE_GROUP_SOLUTION = 2;
    private static final int CODE_GROUP_PART_CONDITION = 3;

    /**
     * The call that owns the visit. It is used only on save, where the whole call is stored and
     * uploaded, not just this visit.
     */
    private DispatchDB dispatchDB;
    /**
     * The visit being edited. onCreateView reads it at once, so setDispatchLogDB must be called
     * before the fragment's view is created.
     */
    private DispatchLogDB dispatchLogDB;

    private TextView tvArrival;
    private TextView tvDeparture;
    private Spinner spStatus;
    private EditText etComment;
    private EditText etMileageBegin;
    private EditText etMileageEnd;
    private Spinner spCondition;
    private EditText etVendorProductID;
    private LinearLayout llParts;
    private Spinner spSolution;
    private LinearLayout llSolutions;
    /**
     * Field i edits meter read i of the visit's list. saveDispatchLog pairs them by index, so that
     * list must keep its size and order while the screen is open.
     */
    private List<EditText> lstMeterReadFields;


    /**
     * Android recreates fragments through this constructor. The call and visit are not passed as
     * arguments, so they come only from the setters.
     */
    public DispatchLogFragment() {
        // Required empty public constructor
    }

    public void setDispatchDB(DispatchDB dispatchDB) {
        this.dispatchDB = dispatchDB;
    }

    public void setDispatchLogDB(DispatchLogDB dispatchLogDB) {
        this.dispatchLogDB = dispatchLogDB;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance across configuration changes such as rotation. The call and visit
        // given by the setters are not saved in the Bundle, so this is what keeps them set when
        // the view is rebuilt.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is not attached here (false); the fragment manager adds the returned view to
        // the container.
        ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dispatch_log_fragment, container, false);

        // BarcodeReader and CatalogItemSelectUI hand their result to this field.
        Statics.current_dispatch_log_fragment = this;

        ((TextView) v.findViewById(R.id.tvLogTravelBegin)).setText(DateFunction.getDateTime12HourDisplay(dispatchLogDB.getTravelBegin()));

        tvArrival = v.findViewById(R.id.tvLogArrival);
        tvArrival.setText(DateFunction.getDateTime12HourDisplay(dispatchLogDB.getArrival()));
        v.findViewById(R.id.btnLogArrival).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current time goes straight into the visit object. Pressing again overwrites
                // it, and nothing reaches the database until Save.
                dispatchLogDB.setArrival(DateFunction.getToday());
                tvArrival.setText(DateFunction.getDateTime12HourDisplay(dispatchLogDB.getArrival()));
            }
        });

        tvDeparture = v.findViewById(R.id.tvLogDeparture);
        tvDeparture.setText(DateFunction.getDateTime12HourDisplay(dispatchLogDB.getDeparture()));
        v.findViewById(R.id.btnLogDeparture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dispatchLogDB.setDeparture(DateFunction.getToday());
                tvDeparture.setText(DateFunction.getDateTime12HourDisplay(dispatchLogDB.getDeparture()));
            }
        });

        // Preselects the visit's stored status; saveDispatchLog reads the selection back.
        spStatus = loadCodeSpinner(v, R.id.spLogStatus, CODE_GROUP_VISIT_STATUS, dispatchLogDB.getStatusID());

        etComment = v.findViewById(R.id.etLogComment);
        etComment.setText(dispatchLogDB.getComment());
        etMileageBegin = v.findViewById(R.id.etLogMileageBegin);
        // Numbers are shown as text, so a mileage of 0 shows as "0". getNumber turns the edited
        // text back into an int.
        etMileageBegin.setText(String.valueOf(dispatchLogDB.getMileageBegin()));
        etMileageEnd = v.findViewById(R.id.etLogMileageEnd);
        etMileageEnd.setText(String.valueOf(dispatchLogDB.getMileageEnd()));

        v.findViewById(R.id.btnLogScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No activity result is awaited; the scanner passes its number to
                // setVendorProductID on the fragment registered in Statics.
                startActivity(new Intent(getContext(), BarcodeReader.class));
            }
        });
        // Parts are added in the condition chosen here.
        spCondition = loadCodeSpinner(v, R.id.spLogCondition, CODE_GROUP_PART_CONDITION, -1);
        etVendorProductID = v.findViewById(R.id.etLogVendorProductID);
        v.findViewById(R.id.btnLogAddPart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Typed numbers take the same path as scanned ones. trim drops surrounding spaces,
                // and an empty field is refused in setVendorProductID.
                setVendorProductID(etVendorProductID.getText().toString().trim());
            }
        });
        llParts = v.findViewById(R.id.llLogParts);

        spSolution = loadCodeSpinner(v, R.id.spLogSolution, CODE_GROUP_SOLUTION, -1);
        v.findViewById(R.id.btnLogAddSolution).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each press appends the solution selected now, even one already listed.
                addSolution(CodeValueDB.getSpinnerCodeValueID(spSolution));
            }
        });
        llSolutions = v.findViewById(R.id.llLogSolutions);

        // One field per meter read of the visit, in the order of its list.
        LinearLayout llMeterReads = v.findViewById(R.id.llLogMeterReads);
        lstMeterReadFields = new ArrayList<>();
        for (DispatchLogMeterReadDB meterRead : dispatchLogDB.getDispatchLogMeterReads()) {
            TextView tvMeterType = new TextView(getContext());
            // Builds a label such as "Total (last 1520)". Locale.ENGLISH keeps the digits in ASCII
            // whatever the device language.
            tvMeterType.setText(String.format(Locale.ENGLISH, "%s (last %d)", meterRead.getMeterTypeDescription(), meterRead.getLastMeterReading()));
            llMeterReads.addView(tvMeterType);
            EditText etMeterRead = new EditText(getContext());
            etMeterRead.setInputType(InputType.TYPE_CLASS_NUMBER);
            // A new reading of 0 or less shows as an empty field, which getNumber reads back as 0.
            // An untouched field therefore saves the reading as 0.
            etMeterRead.setText(meterRead.getNewMeterReading() > 0 ? String.valueOf(meterRead.getNewMeterReading()) : "");
            llMeterReads.addView(etMeterRead);
            lstMeterReadFields.add(etMeterRead);
        }

        v.findViewById(R.id.btnLogSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveDispatchLog();
            }
        });

        // Draws the parts and solutions already on the visit, for example on a reopened visit or
        // on a view rebuilt after rotation.
        showParts();
        showSolutions();

        return v;
    }

    /**
     * Fills the spinner with the code values of the group and selects nCodeValueID; -1 selects
     * the first.
     */
    private Spinner loadCodeSpinner(View v, int nSpinnerID, int nCodeGroupID, int nCodeValueID) {
        // CodeValueDB picks the entries from CodeGroupID and the selection from ID, so both are
        // set before loadSpinner.
        Spinner spinner = v.findViewById(nSpinnerID);
        CodeValueDB codes = new CodeValueDB();
        codes.setBaseContext(getContext());
        codes.CodeGroupID = nCodeGroupID;
        codes.ID = nCodeValueID;
        codes.loadSpinner(spinner);
        return spinner;
    }

    /**
     * Looks the number up in the local catalog. Found once, the item becomes a part of the visit;
     * found several times, CatalogItemSelectUI lets the technician choose and hands the choice to
     * addPart. A null number comes from a scan closed without a barcode.
     */
    public void setVendorProductID(String vendorProductID) {
        // An empty number would match every catalog row.
        if (vendorProductID == null || vendorProductID.isEmpty()) {
            Toast.makeText(getContext(), "No vendor product number was given.", Toast.LENGTH_LONG).show();
            return;
        }

        // Zero, one or several catalog rows can share the number; the branches below handle each
        // count.
        List<CatalogDB> lstCatalog = CatalogDB.getCatalogItem(vendorProductID);

        if (lstCatalog.size() == 1) {
            addPart(lstCatalog.get(0));
        } else if (lstCatalog.size() > 1) {
            // A copy of the matches is parked in Statics for CatalogItemSelectUI to read; the
            // chosen item comes back through addPart.
            Statics.lstCatalogSelectionListUI = new ArrayList<>(lstCatalog);
            startActivity(new Intent(getContext(), CatalogItemSelectUI.class));
        } else {
            Toast.makeText(getContext(), "Vendor product number " + vendorProductID + " was not found in the catalog.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Turns a catalog item into a new part of the visit with quantity 1, in the condition selected
     * at that moment, and marks it as added. It is appended to the visit in memory and shown at
     * once, and stored only on Save. Adding the same item twice gives two rows, each with quantity
     * 1.
     */
    public void addPart(CatalogDB catalogDB) {
        DispatchLogPartDB dispatchLogPartDB = new DispatchLogPartDB();
        // The part points to the visit's service key, not to its local row id.
        dispatchLogPartDB.setDispatchLogID(dispatchLogDB.getFastTrackID());
        dispatchLogPartDB.setCatalogID(catalogDB.getID());
        dispatchLogPartDB.setVendorProductID(catalogDB.getVendorProductID());
        dispatchLogPartDB.setCatalogDescription(catalogDB.getDescription());
        dispatchLogPartDB.setConditionID(CodeValueDB.getSpinnerCodeValueID(spCondition));
        // The description is kept on the part so that the list and the uploaded XML carry text,
        // not only the code.
        dispatchLogPartDB.setConditionDescription(CodeValueDB.getCodeValueDescription(dispatchLogPartDB.getConditionID()));
        dispatchLogPartDB.setQuantity(1);
        dispatchLogPartDB.setAdd(true);
        dispatchLogDB.getDispatchLogParts().add(dispatchLogPartDB);
        showParts();
    }

    /**
     * Follows the same steps as addPart for a solution code: keyed to the visit's service key,
     * described from the code values, appended and redrawn, and stored only on Save.
     */
    private void addSolution(int nSolutionID) {
        DispatchLogSolutionDB dispatchLogSolutionDB = new DispatchLogSolutionDB();
        dispatchLogSolutionDB.setDispatchLogID(dispatchLogDB.getFastTrackID());
        dispatchLogSolutionDB.setSolutionID(nSolutionID);
        dispatchLogSolutionDB.setSolutionDescription(CodeValueDB.getCodeValueDescription(nSolutionID));
        dispatchLogSolutionDB.setAdd(true);
        dispatchLogDB.getDispatchLogSolutions().add(dispatchLogSolutionDB);
        showSolutions();
    }

    /**
     * Rebuilds the rows from the visit each time, so the screen matches getDispatchLogParts. A row
     * reads like "(1) 12345 Fuser unit".
     */
    private void showParts() {
        llParts.removeAllViews();
        for (DispatchLogPartDB dispatchLogPartDB : dispatchLogDB.getDispatchLogParts()) {
            TextView tvPart = new TextView(getContext());
            tvPart.setText(String.format(Locale.ENGLISH, "(%d) %s %s", dispatchLogPartDB.getQuantity(),
                    dispatchLogPartDB.getVendorProductID(), dispatchLogPartDB.getCatalogDescription()));
            llParts.addView(tvPart);
        }
    }

    /**
     * Rebuilds the solution rows from the visit, one description per row.
     */
    private void showSolutions() {
        llSolutions.removeAllViews();
        for (DispatchLogSolutionDB dispatchLogSolutionDB : dispatchLogDB.getDispatchLogSolutions()) {
            TextView tvSolution = new TextView(getContext());
            tvSolution.setText(dispatchLogSolutionDB.getSolutionDescription());
            llSolutions.addView(tvSolution);
        }
    }

    /**
     * Copies the edited views into the visit, then writes and uploads the whole call. The copy
     * must come first, because saveToLocalDatabase and uploadToService read the visit object, not
     * the views.
     */
    private void saveDispatchLog() {
        dispatchLogDB.setStatusID(CodeValueDB.getSpinnerCodeValueID(spStatus));
        dispatchLogDB.setComment(etComment.getText().toString());
        dispatchLogDB.setMileageBegin(getNumber(etMileageBegin));
        dispatchLogDB.setMileageEnd(getNumber(etMileageEnd));
        // Field i belongs to meter read i, the order in which onCreateView built the fields.
        for (int i = 0; i < lstMeterReadFields.size(); i++) {
            dispatchLogDB.getDispatchLogMeterReads().get(i).setNewMeterReading(getNumber(lstMeterReadFields.get(i)));
        }

        // The visit is already one of dispatchDB.DispatchLogs: DispatchFragment adds a new one
        // before it opens this screen.
        dispatchDB.saveToLocalDatabase();
        // The upload runs in the background, and its answer arrives after this screen has closed.
        // A failed upload leaves the call marked for upload, as saveToLocalDatabase set it.
        dispatchDB.uploadToService();

        // Back closes this visit and returns to the dispatch.
        getActivity().onBackPressed();
    }

    /**
     * The fields take digits only, so an empty field is the one case that is not a number.
     */
    private int getNumber(EditText field) {
        String sNumber = field.getText().toString();
        return sNumber.isEmpty() ? 0 : Integer.parseInt(sNumber);
    }
}
