package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class DocumentScreensTest {

    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append('[').append(Touch.texts(list.getChildAt(i))).append(']');
        }
        return out.toString();
    }

    /** J12: document types with their counts; PDF lists the PDFs; a tapped PDF opens in a viewer. */
    @Test
    public void documentTypesCountAndListTheirFilesAndOpenOne() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(0, "Download/a.pdf", 100, "application/pdf", 100, null);
        media.add(0, "Download/b.pdf", 200, "application/pdf", 200, null);
        media.add(0, "Documents/c.docx", 300, "application/msword", 300, null);

        Activity types = Robolectric.buildActivity(DocumentActivity.class).setup().get();
        RecyclerView tiles = types.findViewById(R.id.recyleview);
        PhoneMedia.waitFor(() -> rows(tiles).contains("2 items") && rows(tiles).contains("1 item]"));
        int pdf = -1;
        for (int i = 0; i < tiles.getChildCount(); i++) {
            if (Touch.texts(tiles.getChildAt(i)).contains("PDF")) {
                pdf = tiles.getChildAdapterPosition(tiles.getChildAt(i));
                assertTrue(rows(tiles), Touch.texts(tiles.getChildAt(i)).contains("2 items"));
            }
        }
        Touch.tapRow(tiles, pdf);
        Intent open = Shadows.shadowOf(types).getNextStartedActivity();
        assertEquals("pdf", open.getStringExtra("document_category"));

        Activity detail = Robolectric.buildActivity(DocumentDetailActivity.class, open).setup().get();
        RecyclerView list = detail.findViewById(R.id.files_list_id);
        PhoneMedia.waitFor(() -> list.getChildCount() == 2);
        assertTrue(rows(list), rows(list).contains("a.pdf") && rows(list).contains("b.pdf"));
        assertFalse(rows(list), rows(list).contains("c.docx"));

        Touch.tapRow(list, 0);
        Intent view = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
    }
}
