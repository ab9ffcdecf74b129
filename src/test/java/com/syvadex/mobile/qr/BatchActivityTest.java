/*
 * Starts the batch list with a map from scanned content to code type under bts_map, the way the
 * batch scanner passes it. It checks that each code is saved to HISTORY once with its type, and
 * that only the EAN gets a country name. It also checks that clicking a row opens the detail
 * screen with that row's content and type. HISTORY is read back through
 * CodeDetailActivityTest.rows.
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;

import database.DatabaseInstaller;
import model.CodeData;

/** J3's list: the codes of a batch scan, saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class BatchActivityTest {
    @Test
    public void savesListsAndOpensEachBatchCode() {
        // The bundled database is copied before the activity is built, so the saves happen on the
        // installed tables.
        DatabaseInstaller.copyDatabase(RuntimeEnvironment.getApplication());
        HashMap<String, String> scanned = new HashMap<>();
        scanned.put("6901234567892", "EAN_13");
        scanned.put("batch text", "QR_CODE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BatchActivity.class).putExtra("bts_map", scanned);
        BatchActivity activity = Robolectric.buildActivity(BatchActivity.class, intent).setup().get();

        assertEquals("|EAN_13|;", CodeDetailActivityTest.rows("6901234567892"));
        assertEquals("|QR_CODE|;", CodeDetailActivityTest.rows("batch text"));
        // items is private and is read by reflection. The EAN with prefix 690 gets China, and the
        // QR text gets an empty name.
        List<CodeData> items = ReflectionHelpers.getField(activity, "items");
        for (CodeData item : items) {
            assertEquals(item.getContent().equals("6901234567892") ? "China" : "", item.getCountryName());
        }

        // The RecyclerView is measured and laid out by hand so it creates its row views, and 2000
        // px of height holds both rows.
        RecyclerView list = activity.findViewById(R.id.rv_list);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getChildCount());
        // HashMap order is not fixed, so row 0 may hold either code, and the started intent is
        // compared with whatever that row shows.
        TextView content = list.getChildAt(0).findViewById(R.id.tv_content);
        TextView type = list.getChildAt(0).findViewById(R.id.tv_type);
        content.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(content.getText().toString(), detail.getStringExtra("CODE_CONTENT"));
        assertEquals(type.getText().toString(), detail.getStringExtra("CODE_TYPE"));
    }
}
