/*
 * Estimates the cost of a 3D print from filament length, filament price, an hourly machine rate,
 * job time and a markup percentage. onCreate binds the views, restores earlier inputs from the
 * activity's private preferences and attaches two listeners: the currency spinner copies its label
 * into a text view, and the calculate button does the rest. On click it saves the current
 * selections, checks the two required fields, converts length to metres and time to hours, and
 * turns a filament cylinder's volume times material density into a mass. It then adds the time
 * cost and markup and shows the breakdown in a popup that closes on touch.
 */
package com.cysatia.a3dprintercalculator;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import static java.lang.Math.PI;
import static java.lang.Math.pow;

public class MainActivity extends AppCompatActivity {
    /**
     * Views are assigned in onCreate and read later by the listeners; txtResult is set only when a
     * result popup is built.
     */
    public Spinner spinnerCurrency;
    public Spinner spinnerLength;
    public Spinner spinnerTime;
    public TextView txtCurrency;
    public TextView txtResult;
    public EditText inputFilamentCost;
    public EditText inputFilamentUsed;
    public EditText inputCostPerHour;
    public EditText inputJobTime;
    public EditText inputMarkUp;
    public Button btnCalculate;
    public RadioGroup rbGroupType;
    public RadioGroup rbGroupDiameter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        btnCalculate = findViewById(R.id.btnCalculate);
        rbGroupType = findViewById(R.id.rbGroupType);
        rbGroupDiameter = findViewById(R.id.rbGroupDiameter);
        inputFilamentCost = findViewById(R.id.inputFilamentCost);
        inputFilamentUsed = findViewById(R.id.inputFilamentUsed);
        inputCostPerHour = findViewById(R.id.inputCostPerHour);
        inputJobTime = findViewById(R.id.inputJobTime);
        inputMarkUp = findViewById(R.id.inputMarkUp);
        spinnerCurrency = findViewById(R.id.spinnerCurrency);
        spinnerLength = findViewById(R.id.spinnerLength);
        spinnerTime = findViewById(R.id.spinnerTime);
        txtCurrency = findViewById(R.id.txtCurrency);
        //populating previous user inputs
        rbGroupType.check(getPreferences(Context.MODE_PRIVATE).getInt("prefs_filament_type", R.id.rbPLA));
        // Each read falls back to a default when nothing was saved: the 1.75 mm and PLA buttons, 0
        // for the numbers, and the first spinner item. Filament length, job time and the time unit
        // are never restored.
        rbGroupDiameter.check(getPreferences(Context.MODE_PRIVATE).getInt("prefs_filament_diameter", R.id.rb175mm));
        // Saved values are floats, so a stored 0 shows as "0.0" and 12 shows as "12.0".
        inputFilamentCost.setText(String.valueOf(getPreferences(Context.MODE_PRIVATE).getFloat("prefs_filament_cost", 0)));
        spinnerCurrency.setSelection(getPreferences(Context.MODE_PRIVATE).getInt("prefs_currency", 0));
        inputCostPerHour.setText(String.valueOf(getPreferences(Context.MODE_PRIVATE).getFloat("prefs_cost_per_hour", 0)));
        inputMarkUp.setText(String.valueOf(getPreferences(Context.MODE_PRIVATE).getFloat("prefs_mark_up", 0)));
        spinnerLength.setSelection(getPreferences(Context.MODE_PRIVATE).getInt("prefs_length", 0));
        //end of previous user inputs

        spinnerCurrency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Copies the chosen item's text, so the label always matches the currency the
                // result will print.
                txtCurrency.setText(parent.getItemAtPosition(position).toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        btnCalculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These four are saved before any check, so they persist even when a required
                // field is missing and no result is shown.
                getPreferences(MODE_PRIVATE).edit().putInt("prefs_filament_type", rbGroupType.getCheckedRadioButtonId()).apply();
                getPreferences(MODE_PRIVATE).edit().putInt("prefs_filament_diameter", rbGroupDiameter.getCheckedRadioButtonId()).apply();
                getPreferences(MODE_PRIVATE).edit().putInt("prefs_currency", spinnerCurrency.getSelectedItemPosition()).apply();
                getPreferences(MODE_PRIVATE).edit().putInt("prefs_length", spinnerLength.getSelectedItemPosition()).apply();

                // Set to 0 when either required field is empty or not a number. Both fields are
                // checked before returning, so both errors can show at once, and the popup opens
                // only when both have values.
                int state = 1;
                double filamentUsed = 0.0;
                double filamentCostPerKg = 0.0;

                if (isNumber(inputFilamentUsed)){
                    filamentUsed = Double.valueOf(inputFilamentUsed.getText().toString());
                } else {
                    state = 0;
                    inputFilamentUsed.setError(getResources().getString(R.string.filament_length_required));
                }

                if (isNumber(inputFilamentCost)){
                    filamentCostPerKg = Double.valueOf(inputFilamentCost.getText().toString());
                    // Stored only when the text parses, and as a float, so a very long decimal
                    // loses digits when restored.
                    getPreferences(MODE_PRIVATE).edit().putFloat("prefs_filament_cost", Float.valueOf(inputFilamentCost.getText().toString())).apply();
                }

                else {
                    state = 0;
                    inputFilamentCost.setError(getResources().getString(R.string.filament_cost_required));
                }

                // Stays at 1.75 when getCheckedRadioButtonId returns an id matching neither case,
                // such as -1 when nothing is checked.
                double filamentDiameter = 1.75;
                switch (rbGroupDiameter.getCheckedRadioButtonId()){
                    case R.id.rb175mm:{
                        filamentDiameter = 1.75;
                        break;
                    }
                    case R.id.rb290mm:{
                        filamentDiameter = 2.9f;
                        break;
                    }
                }

                // Millimetres to metres, e.g. 1.75 becomes 0.00175, so diameter and length share
                // one unit.
                filamentDiameter = filamentDiameter * pow(10, -3);

                // Converts the entered length to metres; any other label leaves the number
                // unchanged. For example 150 cm becomes 1.5 and 10 in becomes 0.254.
                switch (spinnerLength.getSelectedItem().toString()){
                    case "mm":{
                        filamentUsed = filamentUsed * pow(10, -3);
                        break;
                    }
                    case "cm":{
                        filamentUsed = filamentUsed * pow(10, -2);
                        break;
                    }
                    case "in":{
                        filamentUsed = filamentUsed * 0.0254;
                        break;
                    }
                }

                // Densities are in kg per cubic metre, which the metre-based volume below needs.
                // If the checked id matches no case, density stays 0 and the mass and filament
                // cost come out 0.
                double filamentDensity = 0.0;
                switch (rbGroupType.getCheckedRadioButtonId()){
                    case R.id.rbPETG:{
                        filamentDensity = 1230;
                        break;
                    }
                    case R.id.rbPETT:{
                        filamentDensity = 1450;
                        break;
                    }
                    case R.id.rbTPU:{
                        filamentDensity = 1300;
                        break;
                    }
                    case R.id.rbHIPS:{
                        filamentDensity = 1030;
                        break;
                    }
                    case R.id.rbABS:{
                        filamentDensity = 1040;
                        break;
                    }
                    case R.id.rbPLA:{
                        filamentDensity = 1240;
                        break;
                    }
                }


                double usedFilamentCost, totalCost, markUp;
                double printJobCost = 0.0;
                double costPerHour = 0.0;
                double jobTime = 0.0;

                // Runs only when both required fields parsed; otherwise only the field errors
                // show.
                if (state != 0){
                    // Mass is the cylinder volume pi r squared L times density. For 1 m of 1.75 mm
                    // PLA: r = 0.000875, r squared times pi is about 2.405e-6 m^3, times 1240
                    // gives about 0.002983 kg, or roughly 2.98 g.
                    double filamentUsedInKg = pow(filamentDiameter / 2, 2) * PI * filamentUsed * filamentDensity;

                    // Price per kg times mass, e.g. 20 per kg times 0.002983 kg gives about
                    // 0.0597.
                    usedFilamentCost = filamentCostPerKg * filamentUsedInKg;

                    // Cost per hour and job time are optional. Empty or not a number means 0, so
                    // the job cost becomes 0. Only cost per hour is stored for next time.
                    if (isNumber(inputCostPerHour)) {
                        costPerHour = Double.valueOf(inputCostPerHour.getText().toString());
                        getPreferences(MODE_PRIVATE).edit().putFloat("prefs_cost_per_hour", Float.valueOf(inputCostPerHour.getText().toString())).apply();
                    }
                        if (isNumber(inputJobTime)) {
                            jobTime = Double.valueOf(inputJobTime.getText().toString());
                    }
                        // Job time is turned into hours to match the hourly rate; "min" divides by
                        // 60, so 90 becomes 1.5, and any other label leaves the value as entered.
                        switch (spinnerTime.getSelectedItem().toString()){
                            case "hour":{
                                break;
                            }
                            case "min":{
                                jobTime = jobTime / 60.0f;
                                break;
                            }
                        }
                    // With a rate of 2 per hour and 1.5 hours this gives 3.
                    printJobCost = jobTime * costPerHour;

                    double initialCost = usedFilamentCost + printJobCost;

                    // Markup is optional and read as a percentage; empty or unparsable input means
                    // no markup.
                    if (isNumber(inputMarkUp)){
                        markUp = Double.valueOf(inputMarkUp.getText().toString());
                        getPreferences(MODE_PRIVATE).edit().putFloat("prefs_mark_up", Float.valueOf(inputMarkUp.getText().toString())).apply();
                    }
                    else {
                        markUp = 0.0f;
                    }

                    // The variable changes from a percentage to an amount here: with a filament
                    // plus job cost of 10 and a markup of 25, it becomes 2.5 and the total 12.5.
                    markUp = initialCost * (markUp / 100.0f);
                    totalCost = usedFilamentCost + printJobCost + markUp;

                    LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

                    // Inflated without a parent; the popup's size comes from the PopupWindow
                    // arguments instead.
                    View customView = inflater.inflate(R.layout.popup_window, null);
                    final PopupWindow popupWindow = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

                    txtResult = customView.findViewById(R.id.txtResult);
                    // String.format uses the default locale, so the decimal separator may be a
                    // comma. Money is rounded to one decimal, so 0.0597 prints as "0.1", while the
                    // mass keeps five decimals in kg and also shows grams.
                    txtResult.setText(
                            getResources().getString(R.string.result) + "\n" +
                            getResources().getString(R.string.used_filament) + ": " +
                                    String.format("%.5f", filamentUsedInKg) + " kg " +
                                    String.format("%.5f", filamentUsedInKg * 1000) + " g\n" +
                            getResources().getString(R.string.used_filament_cost) + " " +
                                    String.format("%.1f", usedFilamentCost) + " " +
                                    spinnerCurrency.getSelectedItem().toString() + "\n" +
                            getResources().getString(R.string.print_job_cost) + " " +
                                    String.format("%.1f", printJobCost) + " " +
                                    spinnerCurrency.getSelectedItem().toString() + "\n" +
                            getResources().getString(R.string.mark_up) + ": " +
                                    String.format("%.1f", markUp) + " " +
                                    spinnerCurrency.getSelectedItem().toString() + "\n" +
                            getResources().getString(R.string.total_cost) + " " +
                                    String.format("%.1f", totalCost) + " " +
                                    spinnerCurrency.getSelectedItem().toString()
                    );

                    popupWindow.setAnimationStyle(R.style.popup_window_animation);
                    // Widens the popup to the full screen width while its height still wraps its
                    // content, before it is shown.
                    popupWindow.update(0,0,WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
                    // The clicked button only supplies the window token; the popup is centred in
                    // that window.
                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                    // Any touch on the popup's content closes it, and returning true consumes the
                    // event.
                    customView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            popupWindow.dismiss();
                            return true;
                        }
                    });
                }
            }
        });
    }

    // False for an empty field and for a partial number such as a lone ".", which is then
    // treated as empty.
    private static boolean isNumber(EditText input) {
        // Double.valueOf also accepts surrounding spaces, exponent forms such as "1e3", and "NaN"
        // or "Infinity", so those count as numbers and flow into the arithmetic.
        try {
            Double.valueOf(input.getText().toString());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
