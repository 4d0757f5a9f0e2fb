package com.mirario.application.ukulelechords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChordActivityTest {

    private ChordActivity open() {
        return Robolectric.buildActivity(ChordActivity.class).setup().get();
    }

    private static ImageView diagram(ChordActivity activity, int row, int column) {
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.ll_chords);
        return (ImageView) ((LinearLayout) rows.getChildAt(row)).getChildAt(column);
    }

    @Test
    public void opensWithListsTitleAndCMajor() {
        ChordActivity activity = open();

        assertEquals(3, activity.ll_ukulele.getChildCount());
        assertEquals(12, activity.ll_chord.getChildCount());
        assertEquals(20, activity.ll_type.getChildCount());
        assertEquals(13, activity.ll_bass.getChildCount());
        assertEquals("G C E A", activity.tv_ukulele[0].getText().toString());
        assertEquals("Chord C", activity.getSupportActionBar().getTitle().toString());
        assertNotNull(((BitmapDrawable) diagram(activity, 0, 0).getDrawable()).getBitmap());
    }
}
