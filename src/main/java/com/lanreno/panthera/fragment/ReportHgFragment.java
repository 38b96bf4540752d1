/*
 * Collects fifty text inputs on one form, refills them from a JSON string held by ReportHgStore
 * when the view appears, and on save writes them back to that store and exports them as a
 * spreadsheet. onViewCreated runs bindViews, then restoreData, then attaches the preview and save
 * click handlers. Save builds a JSON object keyed by field name and stores its text, replaces the
 * file at a fixed Download path, writes a one-cell header row, and then exports the table built by
 * buildReportRows. Preview asks for confirmation and then navigates up without storing anything.
 * The fifty EditText fields are the shared state, so binding must come before any method that
 * reads or writes them.
 */
package com.lanreno.panthera.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.lanreno.panthera.R;
import com.lanreno.panthera.config.ReportHgStore;
import com.lanreno.panthera.helper.ExcelUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each field dataN appears in four places that must stay in step: its view id in bindViews, its
 * JSON key in the save handler, the same key in restoreData, and its fixed cell in
 * buildReportRows. Adding or renaming a field means changing all four.
 */
public class ReportHgFragment extends Fragment {

    /**
     * Keys under which onCreate looks up two optional string arguments in the fragment's argument
     * bundle.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled in onCreate from the argument bundle; they stay null when the fragment was created
     * without arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Each field is null until bindViews assigns the view with the matching id. restoreData,
     * buildReportRows and the save handler call getText or setText on these fields without checks,
     * so they need bindViews to have run first.
     */
    private EditText data1 = null;
    private EditText data2 = null;
    private EditText data3 = null;
    private EditText data4 = null;
    private EditText data5 = null;
    private EditText data6 = null;
    private EditText data7 = null;
    private EditText data8 = null;
    private EditText data9 = null;
    private EditText data10 = null;
    private EditText data11 = null;
    private EditText data12 = null;
    private EditText data13 = null;
    private EditText data14 = null;
    private EditText data15 = null;
    private EditText data16 = null;
    private EditText data17 = null;
    private EditText data18 = null;
    private EditText data19 = null;
    private EditText data20 = null;
    private EditText data21 = null;
    private EditText data22 = null;
    private EditText data23 = null;
    private EditText data24 = null;
    private EditText data25 = null;
    private EditText data26 = null;
    private EditText data27 = null;
    private EditText data28 = null;
    private EditText data29 = null;
    private EditText data30 = null;
    private EditText data31 = null;
    private EditText data32 = null;
    private EditText data33 = null;
    private EditText data34 = null;
    private EditText data35 = null;
    private EditText data36 = null;
    private EditText data37 = null;
    private EditText data38 = null;
    private EditText data39 = null;
    private EditText data40 = null;
    private EditText data41 = null;
    private EditText data42 = null;
    private EditText data43 = null;
    private EditText data44 = null;
    private EditText data45 = null;
    private EditText data46 = null;
    private EditText data47 = null;
    private EditText data48 = null;
    private EditText data49 = null;
    private EditText data50 = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; with no bundle both parameters keep their default null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * attachToRoot is false because the fragment host adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_report_hg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews runs first because restoreData calls setText on the fields and would hit null
        // references otherwise. Binding here rather than in onCreateView also works because
        // getView already returns the inflated layout at this point.
        bindViews();
        restoreData();
        // Preview does not save. The user leaves the screen only after confirming, and any edits
        // that were not saved are not written to ReportHgStore.
        view.findViewById(R.id.btnPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's title, message and button labels all come from string resources, so
                // their wording is set in the resource files.
                new AlertDialog.Builder(getContext()).setTitle(getResources().getText(R.string.tip)).setMessage(getResources().getText(R.string.report_tip)).setPositiveButton(getResources().getText(R.string.tip_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming pops this destination off the navigation back stack and
                        // returns to the previous screen.
                        NavHostFragment.findNavController(ReportHgFragment.this).navigateUp();
                    }
                }).setNegativeButton(getResources().getText(R.string.tip_no), new DialogInterface.OnClickListener() {
                    // The negative button has no action of its own; the dialog closes by default
                    // and the form stays as it was.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();

            }
        });

        // Save runs in a fixed order. It serializes all fifty fields and stores them, then builds
        // the file path, removes any old file, makes sure the directory exists, writes the header
        // row, and exports the table rows. The header is written before the export so that it sits
        // above the table in the same file.
        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Keys are the field names "data1" to "data50", and each value is the field's
                    // current text, which is an empty string when nothing was typed. restoreData
                    // reads back exactly these keys.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("data1", data1.getText().toString());
                    jsonObject.put("data2", data2.getText().toString());
                    jsonObject.put("data3", data3.getText().toString());
                    jsonObject.put("data4", data4.getText().toString());
                    jsonObject.put("data5", data5.getText().toString());
                    jsonObject.put("data6", data6.getText().toString());
                    jsonObject.put("data7", data7.getText().toString());
                    jsonObject.put("data8", data8.getText().toString());
                    jsonObject.put("data9", data9.getText().toString());
                    jsonObject.put("data10", data10.getText().toString());
                    jsonObject.put("data11", data11.getText().toString());
                    jsonObject.put("data12", data12.getText().toString());
                    jsonObject.put("data13", data13.getText().toString());
                    jsonObject.put("data14", data14.getText().toString());
                    jsonObject.put("data15", data15.getText().toString());
                    jsonObject.put("data16", data16.getText().toString());
                    jsonObject.put("data17", data17.getText().toString());
                    jsonObject.put("data18", data18.getText().toString());
                    jsonObject.put("data19", data19.getText().toString());
                    jsonObject.put("data20", data20.getText().toString());
                    jsonObject.put("data21", data21.getText().toString());
                    jsonObject.put("data22", data22.getText().toString());
                    jsonObject.put("data23", data23.getText().toString());
                    jsonObject.put("data24", data24.getText().toString());
                    jsonObject.put("data25", data25.getText().toString());
                    jsonObject.put("data26", data26.getText().toString());
                    jsonObject.put("data27", data27.getText().toString());
                    jsonObject.put("data28", data28.getText().toString());
                    jsonObject.put("data29", data29.getText().toString());
                    jsonObject.put("data30", data30.getText().toString());
                    jsonObject.put("data31", data31.getText().toString());
                    jsonObject.put("data32", data32.getText().toString());
                    jsonObject.put("data33", data33.getText().toString());
                    jsonObject.put("data34", data34.getText().toString());
                    jsonObject.put("data35", data35.getText().toString());
                    jsonObject.put("data36", data36.getText().toString());
                    jsonObject.put("data37", data37.getText().toString());
                    jsonObject.put("data38", data38.getText().toString());
                    jsonObject.put("data39", data39.getText().toString());
                    jsonObject.put("data40", data40.getText().toString());
                    jsonObject.put("data41", data41.getText().toString());
                    jsonObject.put("data42", data42.getText().toString());
                    jsonObject.put("data43", data43.getText().toString());
                    jsonObject.put("data44", data44.getText().toString());
                    jsonObject.put("data45", data45.getText().toString());
                    jsonObject.put("data46", data46.getText().toString());
                    jsonObject.put("data47", data47.getText().toString());
                    jsonObject.put("data48", data48.getText().toString());
                    jsonObject.put("data49", data49.getText().toString());
                    jsonObject.put("data50", data50.getText().toString());
                    // The store is updated before any file work, so the entered values are kept
                    // even if a later step throws.
                    ReportHgStore.setData(jsonObject.toString());


                    // The header passed to writeHeaderRow holds one cell, the data_hg string
                    // resource.
                    String[] headers = new String[1];
                    headers[0] = (String) getActivity().getApplicationContext().getResources().getText(R.string.data_hg);


                    // The file name and folder are fixed, so each save targets the same
                    // ReportHg.xls under the Download folder of the path returned by ExcelUtils.
                    String filePathHg = ExcelUtils.getExternalStoragePath(getActivity().getApplicationContext()) + "/Download/ReportHg.xls";
                    if (filePathHg == null) {
                        return;
                    }


                    // A file left by an earlier save is deleted first, so every save starts from a
                    // new file at the fixed path instead of adding to old contents.
                    if (ExcelUtils.fileExists(filePathHg)) {
                        ExcelUtils.deleteFile(filePathHg);
                    }

                    // The directory is the parent of filePathHg. It is rebuilt from a second call
                    // to getExternalStoragePath with the same context.
                    File directory = new File(ExcelUtils.getExternalStoragePath(getActivity()
                            .getApplicationContext())
                            + "/Download");


                    // The Download directory is created before anything is written, so the file's
                    // parent exists when writeHeaderRow opens the path.
                    ExcelUtils.createDirectories(directory);

                    // Write the header row to the file path.

                    ExcelUtils.writeHeaderRow(filePathHg, "Report", headers);

                    // buildReportRows reads the fields again at this moment, so the exported
                    // values match the ones just stored. The last argument, 2, is passed through
                    // to ExcelUtils unchanged.
                    ExcelUtils.exportListToExcel(buildReportRows(), filePathHg, getActivity().getApplicationContext(), 2);

                } catch (JSONException e) {
                    // Only the JSON puts can throw here. Because setData comes after all fifty
                    // puts, a failure skips both the store update and the export.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a 17-row table with five cells per row: one header row followed by sixteen data rows.
     * Each data row holds a level string, a label resource, and three consecutive fields. The
     * levels run "2", "1", "0", "-1", "-2", and the fields are used in order data1 to data50, each
     * exactly once. For example, the sixth data row has level "1", label row2 and fields data16 to
     * data18, because the four "2" rows use data1 to data12 and row "1"/row1 uses data13 to
     * data15.
     */
    public ArrayList<ArrayList<String>> buildReportRows() {

        ArrayList<ArrayList<String>> row = new ArrayList<>();
        ArrayList<String> header = new ArrayList<>();
        header.clear();
        // The header has five cells to match the data rows. The blank second cell sits over the
        // label column, and head2 to head4 label the three field columns.
        header.add((String) getActivity().getApplicationContext().getResources().getText(R.string.head1));
        header.add("");
        header.add((String) getActivity().getApplicationContext().getResources().getText(R.string.head2));
        header.add((String) getActivity().getApplicationContext().getResources().getText(R.string.head3));
        header.add((String) getActivity().getApplicationContext().getResources().getText(R.string.head4));
        row.add(header);

        // First "2" row: label row1 with data1 to data3. The four "2" rows use the label order
        // row1, row2, row4, row3.
        ArrayList<String> firstRow = new ArrayList<>();
        firstRow.add("2");
        firstRow.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row1));
        firstRow.add(data1.getText().toString());
        firstRow.add(data2.getText().toString());
        firstRow.add(data3.getText().toString());
        row.add(firstRow);


        ArrayList<String> row1 = new ArrayList<>();
        row1.clear();
        row1.add("2");
        row1.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row2));
        row1.add(data4.getText().toString());
        row1.add(data5.getText().toString());
        row1.add(data6.getText().toString());
        row.add(row1);


        ArrayList<String> row2 = new ArrayList<>();
        row2.clear();
        row2.add("2");
        row2.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row4));
        row2.add(data7.getText().toString());
        row2.add(data8.getText().toString());
        row2.add(data9.getText().toString());
        row.add(row2);


        ArrayList<String> row3 = new ArrayList<>();
        row3.clear();
        row3.add("2");
        row3.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row3));
        row3.add(data10.getText().toString());
        row3.add(data11.getText().toString());
        row3.add(data12.getText().toString());
        row.add(row3);


        // The "1" group repeats the label order of the "2" group (row1, row2, row4, row3) with the
        // next twelve fields, data13 to data24.
        ArrayList<String> row4 = new ArrayList<>();
        row4.clear();
        row4.add("1");
        row4.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row1));
        row4.add(data13.getText().toString());
        row4.add(data14.getText().toString());
        row4.add(data15.getText().toString());
        row.add(row4);


        ArrayList<String> row5 = new ArrayList<>();
        row5.clear();
        row5.add("1");
        row5.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row2));
        row5.add(data16.getText().toString());
        row5.add(data17.getText().toString());
        row5.add(data18.getText().toString());
        row.add(row5);


        ArrayList<String> row6 = new ArrayList<>();
        row6.clear();
        row6.add("1");
        row6.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row4));
        row6.add(data19.getText().toString());
        row6.add(data20.getText().toString());
        row6.add(data21.getText().toString());
        row.add(row6);


        ArrayList<String> row7 = new ArrayList<>();
        row7.clear();
        row7.add("1");
        row7.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row3));
        row7.add(data22.getText().toString());
        row7.add(data23.getText().toString());
        row7.add(data24.getText().toString());
        row.add(row7);


        // The single "0" row is the only row without a label and with just two fields. It uses
        // data25 and data26 and fills the third value cell with a literal "/", so it still has
        // five cells.
        ArrayList<String> row8 = new ArrayList<>();
        row8.clear();
        row8.add("0");
        row8.add("");
        row8.add(data25.getText().toString());
        row8.add(data26.getText().toString());
        row8.add("/");
        row.add(row8);


        // The "-1" group reverses the order used by the positive levels: row3, row4, row2, row1,
        // with fields data27 to data38.
        ArrayList<String> row9 = new ArrayList<>();
        row9.clear();
        row9.add("-1");
        row9.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row3));
        row9.add(data27.getText().toString());
        row9.add(data28.getText().toString());
        row9.add(data29.getText().toString());
        row.add(row9);


        ArrayList<String> row10 = new ArrayList<>();
        row10.clear();
        row10.add("-1");
        row10.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row4));
        row10.add(data30.getText().toString());
        row10.add(data31.getText().toString());
        row10.add(data32.getText().toString());
        row.add(row10);


        ArrayList<String> row11 = new ArrayList<>();
        row11.clear();
        row11.add("-1");
        row11.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row2));
        row11.add(data33.getText().toString());
        row11.add(data34.getText().toString());
        row11.add(data35.getText().toString());
        row.add(row11);


        ArrayList<String> row12 = new ArrayList<>();
        row12.clear();
        row12.add("-1");
        row12.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row1));
        row12.add(data36.getText().toString());
        row12.add(data37.getText().toString());
        row12.add(data38.getText().toString());
        row.add(row12);


        // The "-2" group keeps the reversed label order of the "-1" group and takes the last
        // twelve fields, data39 to data50.
        ArrayList<String> row13 = new ArrayList<>();
        row13.clear();
        row13.add("-2");
        row13.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row3));
        row13.add(data39.getText().toString());
        row13.add(data40.getText().toString());
        row13.add(data41.getText().toString());
        row.add(row13);


        ArrayList<String> row14 = new ArrayList<>();
        row14.clear();
        row14.add("-2");
        row14.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row4));
        row14.add(data42.getText().toString());
        row14.add(data43.getText().toString());
        row14.add(data44.getText().toString());
        row.add(row14);


        ArrayList<String> row15 = new ArrayList<>();
        row15.clear();
        row15.add("-2");
        row15.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row2));
        row15.add(data45.getText().toString());
        row15.add(data46.getText().toString());
        row15.add(data47.getText().toString());
        row.add(row15);


        ArrayList<String> row16 = new ArrayList<>();
        row16.clear();
        row16.add("-2");
        row16.add((String) getActivity().getApplicationContext().getResources().getText(R.string.row1));
        row16.add(data48.getText().toString());
        row16.add(data49.getText().toString());
        row16.add(data50.getText().toString());
        row.add(row16);
        // The returned list has 1 header row + 4 + 4 + 1 + 4 + 4 data rows = 17 rows.
        return row;
    }

    /**
     * Refills the fields from the JSON text last saved through ReportHgStore.setData, using the
     * same keys the save handler writes.
     */
    public void restoreData() {
        String json = ReportHgStore.getData();
        // When nothing has been stored yet, or the stored text is empty, the fields keep whatever
        // the layout gives them.
        if (json != null && !json.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                // getString throws JSONException when a key is missing. The fields set before that
                // point keep their restored values, and the remaining ones stay unchanged.
                data1.setText(jsonObject.getString("data1"));
                data2.setText(jsonObject.getString("data2"));
                data3.setText(jsonObject.getString("data3"));
                data4.setText(jsonObject.getString("data4"));
                data5.setText(jsonObject.getString("data5"));
                data6.setText(jsonObject.getString("data6"));
                data7.setText(jsonObject.getString("data7"));
                data8.setText(jsonObject.getString("data8"));
                data9.setText(jsonObject.getString("data9"));
                data10.setText(jsonObject.getString("data10"));
                data11.setText(jsonObject.getString("data11"));
                data12.setText(jsonObject.getString("data12"));
                data13.setText(jsonObject.getString("data13"));
                data14.setText(jsonObject.getString("data14"));
                data15.setText(jsonObject.getString("data15"));
                data16.setText(jsonObject.getString("data16"));
                data17.setText(jsonObject.getString("data17"));
                data18.setText(jsonObject.getString("data18"));
                data19.setText(jsonObject.getString("data19"));
                data20.setText(jsonObject.getString("data20"));
                data21.setText(jsonObject.getString("data21"));
                data22.setText(jsonObject.getString("data22"));
                data23.setText(jsonObject.getString("data23"));
                data24.setText(jsonObject.getString("data24"));
                data25.setText(jsonObject.getString("data25"));
                data26.setText(jsonObject.getString("data26"));
                data27.setText(jsonObject.getString("data27"));
                data28.setText(jsonObject.getString("data28"));
                data29.setText(jsonObject.getString("data29"));
                data30.setText(jsonObject.getString("data30"));
                data31.setText(jsonObject.getString("data31"));
                data32.setText(jsonObject.getString("data32"));
                data33.setText(jsonObject.getString("data33"));
                data34.setText(jsonObject.getString("data34"));
                data35.setText(jsonObject.getString("data35"));
                data36.setText(jsonObject.getString("data36"));
                data37.setText(jsonObject.getString("data37"));
                data38.setText(jsonObject.getString("data38"));
                data39.setText(jsonObject.getString("data39"));
                data40.setText(jsonObject.getString("data40"));
                data41.setText(jsonObject.getString("data41"));
                data42.setText(jsonObject.getString("data42"));
                data43.setText(jsonObject.getString("data43"));
                data44.setText(jsonObject.getString("data44"));
                data45.setText(jsonObject.getString("data45"));
                data46.setText(jsonObject.getString("data46"));
                data47.setText(jsonObject.getString("data47"));
                data48.setText(jsonObject.getString("data48"));
                data49.setText(jsonObject.getString("data49"));
                data50.setText(jsonObject.getString("data50"));
            } catch (JSONException e) {
                // A parse failure or missing key is only printed, so the screen still opens with
                // the fields that were filled in up to that point.
                e.printStackTrace();
            }


        }
    }

    /**
     * getView returns the inflated layout only after onCreateView has returned, which is why this
     * is called from onViewCreated. If the layout lacks one of the ids data1 to data50,
     * findViewById returns null for it, and the first getText or setText on that field throws.
     */
    public void bindViews() {
        data1 = getView().findViewById(R.id.data1);
        data2 = getView().findViewById(R.id.data2);
        data3 = getView().findViewById(R.id.data3);
        data4 = getView().findViewById(R.id.data4);
        data5 = getView().findViewById(R.id.data5);
        data6 = getView().findViewById(R.id.data6);
        data7 = getView().findViewById(R.id.data7);
        data8 = getView().findViewById(R.id.data8);
        data9 = getView().findViewById(R.id.data9);
        data10 = getView().findViewById(R.id.data10);
        data11 = getView().findViewById(R.id.data11);
        data12 = getView().findViewById(R.id.data12);
        data13 = getView().findViewById(R.id.data13);
        data14 = getView().findViewById(R.id.data14);
        data15 = getView().findViewById(R.id.data15);
        data16 = getView().findViewById(R.id.data16);
        data17 = getView().findViewById(R.id.data17);
        data18 = getView().findViewById(R.id.data18);
        data19 = getView().findViewById(R.id.data19);
        data20 = getView().findViewById(R.id.data20);
        data21 = getView().findViewById(R.id.data21);
        data22 = getView().findViewById(R.id.data22);
        data23 = getView().findViewById(R.id.data23);
        data24 = getView().findViewById(R.id.data24);
        data25 = getView().findViewById(R.id.data25);
        data26 = getView().findViewById(R.id.data26);
        data27 = getView().findViewById(R.id.data27);
        data28 = getView().findViewById(R.id.data28);
        data29 = getView().findViewById(R.id.data29);
        data30 = getView().findViewById(R.id.data30);
        data31 = getView().findViewById(R.id.data31);
        data32 = getView().findViewById(R.id.data32);
        data33 = getView().findViewById(R.id.data33);
        data34 = getView().findViewById(R.id.data34);
        data35 = getView().findViewById(R.id.data35);
        data36 = getView().findViewById(R.id.data36);
        data37 = getView().findViewById(R.id.data37);
        data38 = getView().findViewById(R.id.data38);
        data39 = getView().findViewById(R.id.data39);
        data40 = getView().findViewById(R.id.data40);
        data41 = getView().findViewById(R.id.data41);
        data42 = getView().findViewById(R.id.data42);
        data43 = getView().findViewById(R.id.data43);
        data44 = getView().findViewById(R.id.data44);
        data45 = getView().findViewById(R.id.data45);
        data46 = getView().findViewById(R.id.data46);
        data47 = getView().findViewById(R.id.data47);
        data48 = getView().findViewById(R.id.data48);
        data49 = getView().findViewById(R.id.data49);
        data50 = getView().findViewById(R.id.data50);
    }
}
