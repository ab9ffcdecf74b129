/*
 * Opens the create menu from the scanner's create button and clicks every grid cell in turn,
 * recording the label, the creator activity it starts and any BAR_TYPE extra. The expected string
 * fixes both the cell order and each mapping, so reordering the grid or changing a target fails
 * here.
 */
package com.syvadex.mobile.qr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J7: the create menu, as the scanner's create button opens it. */
@RunWith(RobolectricTestRunner.class)
public class NewCreateActivityTest {
    @Test
    public void eachOfTheThirteenCellsOpensItsCreator() {
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class).setup().get();
        scanner.findViewById(R.id.ivGenerate).performClick();
        Intent menu = shadowOf(scanner).getNextStartedActivity();
        NewCreateActivity activity = Robolectric.buildActivity(NewCreateActivity.class, menu).setup().get();
        RecyclerView grid = activity.findViewById(R.id.rv_list);
        // 5000 px of height lets the grid create all 13 cells.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 5000);
        assertEquals(13, grid.getChildCount());

        StringBuilder opened = new StringBuilder();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView label = grid.getChildAt(i).findViewById(R.id.tv_type);
            label.performClick();
            // Each click's intent is taken off the queue before the next click, so every entry
            // pairs with its own cell.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // The create-package prefix is stripped from the short class name, so a creator
            // appears by its remaining name, for example WifiActivity.
            opened.append(label.getText()).append('=').append(next.getComponent().getShortClassName().replace(".create.Create", ""));
            // When BAR_TYPE is present, its integer is appended directly after the class name with
            // no separator.
            if (next.hasExtra("BAR_TYPE")) {
                opened.append(next.getIntExtra("BAR_TYPE", 0));
            }
            opened.append(' ');
        }
        assertEquals("Wi-Fi=WifiActivity Website=WebsiteActivity Contact=ContactActivity E-mail=EmailActivity "
                + "Phone=PhoneActivity Event=ScheduleActivity SMS=SMSActivity Text=TextActivity "
                + "Code128=BarcodeActivity2 Code93=BarcodeActivity5 Code39=BarcodeActivity1 "
                + "EAN 8=BarcodeActivity3 EAN 13=BarcodeActivity4 ", opened.toString());
    }
}
