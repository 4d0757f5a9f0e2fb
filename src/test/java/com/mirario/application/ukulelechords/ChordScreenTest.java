/*
 * Exercises the controls on the chord screen that change preferences and layout: the bottom bar's
 * text and chord size buttons, the theme menu, the settings screen and a rotation. Each test opens
 * a fresh ChordActivity with ChordActivityTest's helpers and checks both the stored preference
 * string and the views it resizes, recolours or rebuilds. Size changes redraw in place. A theme,
 * note-system or orientation change gives a new activity instance, which the test picks up from
 * the started intent or the controller.
 */
package com.mirario.application.ukulelechords;

import static com.mirario.application.ukulelechords.ChordActivityTest.diagrams;
import static com.mirario.application.ukulelechords.ChordActivityTest.open;
import static com.mirario.application.ukulelechords.ChordActivityTest.picture;
import static com.mirario.application.ukulelechords.ChordActivityTest.prefs;
import static com.mirario.application.ukulelechords.ChordActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The chord screen's bottom bar, menu, settings, ads and rotation. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChordScreenTest {

    /**
     * In the children found by these tests, 0 holds the tuner icon, 1 and 2 raise and lower the
     * text size, and 3 and 4 raise and lower the chord size.
     */
    static LinearLayout bottomBar(ChordActivity activity) {
        return (LinearLayout) activity.findViewById(R.id.ll_chord_bottom_bar);
    }

    static void assertListsAt(ChordActivity activity, float size) {
        for (TextView label : new TextView[] {activity.tv_ukulele[0], activity.tv_chord[0], activity.tv_type[0], activity.tv_bass[0]}) {
            // getTextSize is in pixels; at Robolectric's default density one sp is one pixel, so a
            // stored "15.0" reads back as 15.
            assertEquals(size, label.getTextSize(), 0.01f);
        }
    }

    static void assertDiagramsAt(ChordActivity activity, int width) {
        for (ImageView diagram : diagrams(activity)) {
            // Both the layout width and the bitmap's own width must match, so a size change must
            // redraw the picture, not only stretch the view.
            assertEquals(width, diagram.getLayoutParams().width);
            assertEquals(width, picture(diagram).getWidth());
        }
    }

    @Test
    public void textButtonsStoreTheSizeAndResizeEveryList() {
        ChordActivity activity = open();
        tap(activity.ll_chord_back[4]);
        tap(bottomBar(activity).getChildAt(1));
        // One press up gives "15.0", and two down from there give "13.0". So each press moves the
        // size by 1, and the starting size is 14 if both buttons step alike.
        assertEquals("15.0", prefs().getString(ChordActivity.KEY_PREF_FONT_SIZE, null));
        assertListsAt(activity, 15f);

        tap(bottomBar(activity).getChildAt(2));
        tap(bottomBar(activity).getChildAt(2));
        assertEquals("13.0", prefs().getString(ChordActivity.KEY_PREF_FONT_SIZE, null));
        assertListsAt(activity, 13f);
    }

    @Test
    public void chordButtonsRedrawAtEachSizeAndStopAtTheEnds() {
        ChordActivity activity = open();
        tap(bottomBar(activity).getChildAt(3));
        // One press up from the default gives "4", so the default is 3.
        assertEquals("4", prefs().getString(ChordActivity.KEY_PREF_CHORD_SIZE, null));
        assertDiagramsAt(activity, 130);

        tap(bottomBar(activity).getChildAt(3));
        tap(bottomBar(activity).getChildAt(3));
        // Two more presses give 5, not 6: 5 is the top, and presses beyond it are ignored.
        assertEquals("5", prefs().getString(ChordActivity.KEY_PREF_CHORD_SIZE, null));
        assertDiagramsAt(activity, 260);

        for (int i = 0; i < 5; i++) tap(bottomBar(activity).getChildAt(4));
        // Five presses down from 5 end at 1 after four steps, because the fifth press is ignored
        // at the bottom.
        assertEquals("1", prefs().getString(ChordActivity.KEY_PREF_CHORD_SIZE, null));
        assertEquals(1, activity.chord_size);
        // At size 1 a diagram is 52 pixels wide; size 4 gives 130 and size 5 gives 260.
        assertDiagramsAt(activity, 52);
    }

    @Test
    public void diagramsFillRowsOfTheColumnsThatFit() {
        // Size 1 is written before open(), so the first layout already uses it.
        prefs().edit().putString(ChordActivity.KEY_PREF_CHORD_SIZE, "1").commit();
        ChordActivity activity = open();
        int columns = activity.global_columns;
        int width = activity.findViewById(R.id.ll_place_for_chord).getMeasuredWidth();
        // Columns are the place's width less 20, divided by the 52-pixel diagram and rounded down;
        // a 320-pixel place gives (320 - 20) / 52 = 5.
        assertEquals((width - 20) / 52, columns);
        assertTrue(diagrams(activity).size() > columns);

        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.ll_chords);
        int left = diagrams(activity).size();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Every row is full except the last, which holds the rest: 12 diagrams in 5 columns
            // give rows of 5, 5 and 2.
            assertEquals(Math.min(columns, left), ((LinearLayout) rows.getChildAt(i)).getChildCount());
            left -= ((LinearLayout) rows.getChildAt(i)).getChildCount();
        }
    }

    @Test
    public void aThemeFromTheMenuIsStoredAndTheScreenRestartsInIt() {
        ChordActivity activity = open();
        // The theme menu items use the theme's style resource as their id.
        shadowOf(activity).clickMenuItem(R.style.Theme_Music);

        // The theme is stored as a string index along with its chord colour, and the activity then
        // finishes and starts itself again.
        assertEquals("3", prefs().getString("theme", null));
        assertEquals("#b2a8e4", prefs().getString("chords_color", null));
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        ChordActivity themed = Robolectric.buildActivity(ChordActivity.class, restart).setup().get();

        LinearLayout back = (LinearLayout) themed.findViewById(R.id.ll_back);
        assertTrue(back.getBackground() instanceof BitmapDrawable);
        // The rebuilt screen has a bitmap background with top padding, plus the themed tuner and
        // chord-list drawables.
        assertTrue(back.getPaddingTop() > 0);
        ImageView tuner = (ImageView) ((LinearLayout) bottomBar(themed).getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.theme_music_guitar_tuner, shadowOf(tuner.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.theme_music_chordbackground_type,
                shadowOf(themed.ll_chord_back[0].getBackground()).getCreatedFromResId());
    }

    @Test
    public void theSettingsChangeSizesAndTheNoteSystemRebuildsTheScreen() {
        ActivityController<ChordActivity> controller = Robolectric.buildActivity(ChordActivity.class).setup();
        shadowOf(controller.get()).clickMenuItem(R.id.menu_options);
        Intent started = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // Stopping the chord screen matches what Android does while settings cover it, so the
        // changes below are seen when it comes back.
        controller.pause().stop();
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started).setup();

        ((ListPreference) settings.get().findPreference(ChordActivity.KEY_PREF_FONT_SIZE)).setValue("18.0");
        ((ListPreference) settings.get().findPreference(ChordActivity.KEY_PREF_CHORD_SIZE)).setValue("5");
        // ListPreference.setValue saves the value, so the chord screen reads 18.0 and 5 when it
        // restarts.
        settings.pause();
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        ChordActivity activity = controller.get();
        assertListsAt(activity, 18f);
        assertDiagramsAt(activity, 260);
        // The note system is not changed yet, so the flat names stay.
        assertEquals("A#\nBb", activity.tv_chord[10].getText().toString());

        ((ListPreference) settings.get().findPreference(ChordActivity.KEY_PREF_NOTE_SYSTEM)).setValue("0");
        // A note-system change while the chord screen runs makes it rebuild itself. The controller
        // then holds the new instance, which uses database 0 for note system 0.
        shadowOf(Looper.getMainLooper()).idle();
        ChordActivity rebuilt = controller.get();
        assertNotSame(activity, rebuilt);
        assertEquals("H", rebuilt.tv_chord[11].getText().toString());
        assertEquals(0, rebuilt.current_db);
    }

    @Test
    public void theAdStripHoldsTheBanner() {
        ChordActivity activity = open();
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.ll_adv);
        assertTrue(strip.getChildAt(0) instanceof AdView);
        // The banner is the strip's first child, over the dark ads background.
        assertEquals(R.drawable.bottom_transparent_dark_holo_ads, shadowOf(strip.getBackground()).getCreatedFromResId());
    }

    @Test
    public void turningTheDeviceRebuildsTheScreenWithNewColumns() {
        ActivityController<ChordActivity> controller = Robolectric.buildActivity(ChordActivity.class).setup();
        ChordActivity portrait = controller.get();
        // Landscape widens the screen, so configurationChange gives a new activity with more
        // columns and the same default title.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        shadowOf(Looper.getMainLooper()).idle();

        ChordActivity turned = controller.get();
        assertNotSame(portrait, turned);
        assertTrue(turned.global_columns > portrait.global_columns);
        assertEquals("Chord C", turned.getSupportActionBar().getTitle().toString());
    }
}
