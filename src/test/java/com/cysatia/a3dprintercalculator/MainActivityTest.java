/*
 * Robolectric tests that drive MainActivity through its public widgets, the way a user would.
 * calculateExample and start build fresh activities. latestPopup reads the popup the result is
 * shown in. The tests check the starting defaults, the currency label, the figures in the result
 * text, the refusal of missing input, that inputs are restored on the next start, and that
 * touching the popup closes it. Expected figures are the strings the activity must produce
 * exactly, so any change to rounding or wording breaks them.
 */
package com.cysatia.a3dprintercalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * setup() runs the activity through create, start and resume, so its views exist and are shown
     * before a test touches them.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    // PETG, 2.9 mm, 1000 cm at 20 per kg, 90 min at 2 per hour, 10 % mark-up, in GBP.
    private static MainActivity calculateExample() {
        MainActivity activity = start();
        activity.rbGroupType.check(R.id.rbPETG);
        activity.rbGroupDiameter.check(R.id.rb290mm);
        activity.inputFilamentUsed.setText("1000");
        activity.spinnerLength.setSelection(1);
        activity.inputFilamentCost.setText("20");
        activity.inputCostPerHour.setText("2");
        activity.inputJobTime.setText("90");
        activity.spinnerTime.setSelection(1);
        activity.inputMarkUp.setText("10");
        activity.spinnerCurrency.setSelection(2);
        activity.btnCalculate.performClick();
        return activity;
    }

    /**
     * Returns null when no popup has been shown since the application was created, which the
     * refusal test relies on.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensTheFormWithDefaults() {
        MainActivity activity = start();
        assertEquals(6, activity.rbGroupType.getChildCount());
        assertEquals(R.id.rbPLA, activity.rbGroupType.getCheckedRadioButtonId());
        assertEquals(R.id.rb175mm, activity.rbGroupDiameter.getCheckedRadioButtonId());
        assertEquals("mm", activity.spinnerLength.getSelectedItem());
        assertEquals("hour", activity.spinnerTime.getSelectedItem());
        assertEquals("0.0", activity.inputFilamentCost.getText().toString());
        assertTrue(activity.btnCalculate.isShown());
    }

    @Test
    public void pickedCurrencyShowsItsLabel() {
        MainActivity activity = start();
        activity.spinnerCurrency.setSelection(1);
        // Spinner selection callbacks are posted to the main looper, so it must run before the
        // label changes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("EUR", activity.txtCurrency.getText().toString());
    }

    @Test
    public void calculateShowsTheCostsInThePopup() {
        MainActivity activity = calculateExample();
        assertTrue(latestPopup().isShowing());
        assertEquals("Result\n"
                + "Filament used: 0.08124 kg 81.24395 g\n"
                + "Filament cost: 1.6 GBP\n"
                + "Job cost: 3.0 GBP\n"
                + "Mark-up: 0.5 GBP\n"
                + "Total: 5.1 GBP", activity.txtResult.getText().toString());
    }

    @Test
    public void inchesAndHoursConvertAndEmptyMarkUpAddsNothing() {
        MainActivity activity = start();
        activity.inputFilamentUsed.setText("1000");
        activity.spinnerLength.setSelection(3);
        activity.inputFilamentCost.setText("30");
        activity.inputCostPerHour.setText("3");
        activity.inputJobTime.setText("2");
        activity.inputMarkUp.setText("");
        activity.btnCalculate.performClick();
        assertEquals("Result\n"
                + "Filament used: 0.07576 kg 75.75676 g\n"
                + "Filament cost: 2.3 USD\n"
                + "Job cost: 6.0 USD\n"
                + "Mark-up: 0.0 USD\n"
                + "Total: 8.3 USD", activity.txtResult.getText().toString());

        // A lone "." in mark-up must count as no mark-up rather than fail, leaving the total
        // unchanged.
        activity.inputMarkUp.setText(".");
        activity.btnCalculate.performClick();
        assertTrue(activity.txtResult.getText().toString().endsWith("Total: 8.3 USD"));
    }

    @Test
    public void emptyFilamentUsedAndCostAreRefused() {
        MainActivity activity = start();
        activity.inputFilamentCost.setText("");
        activity.btnCalculate.performClick();
        assertEquals("Enter the filament used", activity.inputFilamentUsed.getError().toString());
        assertEquals("Enter the filament cost per kg", activity.inputFilamentCost.getError().toString());
        assertNull(latestPopup());

        // Filling only one field is still refused while the other stays empty.
        activity.inputFilamentUsed.setText("5");
        activity.btnCalculate.performClick();
        assertNull(latestPopup());

        // A lone "." in filament used counts as empty, unlike in mark-up where it is accepted as
        // zero.
        activity.inputFilamentUsed.setText(".");
        activity.inputFilamentCost.setText("20");
        activity.btnCalculate.performClick();
        assertEquals("Enter the filament used", activity.inputFilamentUsed.getError().toString());
        assertNull(latestPopup());
    }

    @Test
    public void inputsComeBackOnTheNextStart() {
        calculateExample();
        MainActivity next = start();
        assertEquals(R.id.rbPETG, next.rbGroupType.getCheckedRadioButtonId());
        assertEquals(R.id.rb290mm, next.rbGroupDiameter.getCheckedRadioButtonId());
        assertEquals("GBP", next.spinnerCurrency.getSelectedItem());
        assertEquals("cm", next.spinnerLength.getSelectedItem());
        assertEquals("20.0", next.inputFilamentCost.getText().toString());
        assertEquals("2.0", next.inputCostPerHour.getText().toString());
        assertEquals("10.0", next.inputMarkUp.getText().toString());
    }

    @Test
    public void touchOnThePopupClosesIt() {
        MainActivity activity = calculateExample();
        // The result text sits directly in the popup's content view, so its parent receives the
        // touch.
        View popupView = (View) activity.txtResult.getParent();
        popupView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertFalse(latestPopup().isShowing());
    }
}
