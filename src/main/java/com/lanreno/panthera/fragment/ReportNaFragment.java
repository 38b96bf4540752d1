/*
 * Collects 26 text inputs for one report screen, keeps them between visits as a JSON string in
 * ReportNaStore, and exports them as a spreadsheet. After the layout is inflated, onViewCreated
 * binds the EditText fields and then refills them from the stored JSON, so the binding must come
 * first. Save writes every field back under the same JSON keys, then rebuilds
 * Download/ReportNa.xls from a header row plus the rows from buildReportRows. Next moves on
 * through the navigation graph, and Preview asks for confirmation before closing the whole
 * activity.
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

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportNaFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copies of the two argument strings; both stay null when the fragment was created without an
     * arguments bundle.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Each of data1 to data26 is null until bindViews runs. Each field's text goes to the JSON key
     * of the same name on save and to one fixed cell in buildReportRows, so adding a field means
     * changing bindViews, loadSavedData, the save handler and buildReportRows together.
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

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; any
     * inputs travel through the arguments bundle read in onCreate.
     */
    public ReportNaFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_report_na, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bindViews reads through getView(), which is set only once onCreateView has returned, and
        // loadSavedData writes into the bound fields, so this order must hold.
        bindViews();
        loadSavedData();

        // Navigates along the graph action to ReportHgFragment; the entered text is not stored on
        // the way, because in this screen only Save writes to ReportNaStore.
        view.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavHostFragment.findNavController(ReportNaFragment.this)
                        .navigate(R.id.action_ReportNaFragment_to_ReportHgFragment);
            }
        });

        // The positive button finishes the hosting activity, not just this screen; the negative
        // button does nothing beyond letting the dialog dismiss itself.
        view.findViewById(R.id.btnPreview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(getContext())
                        .setTitle(getResources().getText(R.string.tip))
                        .setMessage(getResources().getText(R.string.report_tip))
                        .setPositiveButton(getResources().getText(R.string.tip_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                requireActivity().finish();
                            }
                        })
                        .setNegativeButton(getResources().getText(R.string.tip_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                        .create()
                        .show();
            }
        });

        view.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Keys data1 to data26 match those loadSavedData reads with getString, which
                    // needs each key to be present; writing all 26 on every save keeps a later
                    // load from stopping partway.
                    JSONObject data = new JSONObject();
                    data.put("data1", data1.getText().toString());
                    data.put("data2", data2.getText().toString());
                    data.put("data3", data3.getText().toString());
                    data.put("data4", data4.getText().toString());
                    data.put("data5", data5.getText().toString());
                    data.put("data6", data6.getText().toString());
                    data.put("data7", data7.getText().toString());
                    data.put("data8", data8.getText().toString());
                    data.put("data9", data9.getText().toString());
                    data.put("data10", data10.getText().toString());
                    data.put("data11", data11.getText().toString());
                    data.put("data12", data12.getText().toString());
                    data.put("data13", data13.getText().toString());
                    data.put("data14", data14.getText().toString());
                    data.put("data15", data15.getText().toString());
                    data.put("data16", data16.getText().toString());
                    data.put("data17", data17.getText().toString());
                    data.put("data18", data18.getText().toString());
                    data.put("data19", data19.getText().toString());
                    data.put("data20", data20.getText().toString());
                    data.put("data21", data21.getText().toString());
                    data.put("data22", data22.getText().toString());
                    data.put("data23", data23.getText().toString());
                    data.put("data24", data24.getText().toString());
                    data.put("data25", data25.getText().toString());
                    data.put("data26", data26.getText().toString());
                    // The whole form is handed to ReportNaStore as one JSON string, which
                    // loadSavedData parses on the next visit.
                    com.lanreno.panthera.config.ReportNaStore.setData(data.toString());

                    // One-element header array from the data_na string. The cast needs that
                    // resource to be plain text, because getText returns a Spanned rather than a
                    // String for styled resources.
                    String[] headStr = {(String) requireActivity().getApplicationContext().getResources().getText(R.string.data_na)};
                    String externalStoragePath = com.lanreno.panthera.helper.ExcelUtils.getExternalStoragePath(requireActivity().getApplicationContext());
                    // For a storage root of /x the file is /x/Download/ReportNa.xls, inside the
                    // same Download folder created below.
                    final String path = externalStoragePath + "/Download/ReportNa.xls";
                    if (path == null) return;
                    // An earlier export at the same path is removed first, so each save starts
                    // from a fresh file.
                    if (com.lanreno.panthera.helper.ExcelUtils.fileExists(path)) {
                        // 如果存在该文件的话，直接删除
                        com.lanreno.panthera.helper.ExcelUtils.deleteFile(path);
                    }

                    // 创建文件夹
                    File dir = new File(com.lanreno.panthera.helper.ExcelUtils.getExternalStoragePath(requireActivity().getApplicationContext()) + "/Download");
                    // The Download folder is created before the header is written, since a file
                    // cannot be made in a missing directory.
                    com.lanreno.panthera.helper.ExcelUtils.createDirectories(dir);

                    // 写表头
                    com.lanreno.panthera.helper.ExcelUtils.writeHeaderRow(path, "Report", headStr);

                    // Rows are read from the current field text rather than from the JSON just
                    // stored, so the file and the store hold the same inputs.
                    ArrayList<ArrayList<String>> dataArrList = buildReportRows();
                    // Exports the rows into the file that already holds the header row.
                    com.lanreno.panthera.helper.ExcelUtils.exportListToExcel(dataArrList, path, requireActivity().getApplicationContext(), 1);
                } catch (JSONException e) {
                    // A failure while building the JSON skips both the store update and the
                    // export, since both come after the puts.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds a ten-row table of five columns each. The first is a heading row, followed by nine
     * rows whose first cell is a fixed level string (3, 3, 2, 2, 0, -2, -2, -3, -3), whose second
     * cell is a row1 or row2 label, and whose last three cells are field values. Fields are used
     * in order, three per row. The exception is the 0 row, which takes only data13 and data14 and
     * ends with a literal slash, giving 8 × 3 + 2 = 26 fields. It must run while the fragment is
     * attached, because it calls requireActivity().
     */
    public ArrayList<ArrayList<String>> buildReportRows() {
        ArrayList<ArrayList<String>> dataArrList = new ArrayList<>();
        ArrayList<String> dataArr = new ArrayList<>();
        // 表头
        dataArr.clear();
        // In the heading row the second cell is left blank, so head2 to head4 sit over the three
        // value columns of the data rows.
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.head1));
        dataArr.add("");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.head2));
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.head3));
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.head4));
        dataArrList.add(dataArr);

        // A new list is needed for each row; reusing one list would make every entry of
        // dataArrList the same object.
        dataArr = new ArrayList<>();
        dataArr.clear();
        dataArr.add("3");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row1));
        dataArr.add(data1.getText().toString());
        dataArr.add(data2.getText().toString());
        dataArr.add(data3.getText().toString());
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        dataArr.add("3");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row2));
        dataArr.add(data4.getText().toString());
        dataArr.add(data5.getText().toString());
        dataArr.add(data6.getText().toString());
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        dataArr.add("2");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row1));
        dataArr.add(data7.getText().toString());
        dataArr.add(data8.getText().toString());
        dataArr.add(data9.getText().toString());
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        dataArr.add("2");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row2));
        dataArr.add(data10.getText().toString());
        dataArr.add(data11.getText().toString());
        dataArr.add(data12.getText().toString());
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        // In the middle row the label cell is empty, and the third value cell is the literal slash
        // rather than a field.
        dataArr.add("0");
        dataArr.add("");
        dataArr.add(data13.getText().toString());
        dataArr.add(data14.getText().toString());
        dataArr.add("/");
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        // Below the 0 row the label order flips to row2 then row1, mirroring the rows above it.
        dataArr.add("-2");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row2));
        dataArr.add(data15.getText().toString());
        dataArr.add(data16.getText().toString());
        dataArr.add(data17.getText().toString());
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        dataArr.add("-2");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row1));
        dataArr.add(data18.getText().toString());
        dataArr.add(data19.getText().toString());
        dataArr.add(data20.getText().toString());
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        dataArr.add("-3");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row2));
        dataArr.add(data21.getText().toString());
        dataArr.add(data22.getText().toString());
        dataArr.add(data23.getText().toString());
        dataArrList.add(dataArr);

        dataArr = new ArrayList<>();
        dataArr.clear();
        dataArr.add("-3");
        dataArr.add((String) requireActivity().getApplicationContext().getResources().getText(R.string.row1));
        dataArr.add(data24.getText().toString());
        dataArr.add(data25.getText().toString());
        dataArr.add(data26.getText().toString());
        dataArrList.add(dataArr);

        return dataArrList;
    }

    /**
     * Refills the bound fields from the stored JSON; a null or empty string leaves them untouched.
     * getString throws on the first missing key, so fields before that key keep their restored
     * text, later fields keep what they held, and the exception is only printed.
     */
    public void loadSavedData() {
        String dataStr = com.lanreno.panthera.config.ReportNaStore.getData();
        if (dataStr != null && !dataStr.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(dataStr);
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
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks up all 26 inputs in the inflated view. getView() is null before onCreateView returns,
     * so this may only run from onViewCreated or later.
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
    }
}
