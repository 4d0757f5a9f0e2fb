/*
 * Tests the tuner screen that is reached from the chord screen. openTuner() clicks the chord
 * screen's first bottom-bar icon and builds TuneActivity from the intent this starts. The string
 * buttons switch one shared MediaPlayer, m, between looping open-string samples, and current_on
 * keeps the lit string, or -1 when none is lit. The tests check labels, backgrounds, the drawn
 * diagram and the player through pause, stop, restart, the up arrow and the settings item.
 * knowSamples runs before each test so the player accepts the asset sources.
 */
package com.mirario.application.ukulelechords;

import static com.mirario.application.ukulelechords.ChordActivityTest.open;
import static com.mirario.application.ukulelechords.ChordActivityTest.prefs;
import static com.mirario.application.ukulelechords.ChordActivityTest.sample;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuneActivityTest {

    @Before
    public void setUp() {
        ChordActivityTest.knowSamples();
    }

    /** Opens the tuner the way the user does: the first icon of the chord screen's bottom bar. */
    static ActivityController<TuneActivity> openTuner() {
        ChordActivity chords = open();
        LinearLayout bar = (LinearLayout) chords.findViewById(R.id.ll_chord_bottom_bar);
        bar.getChildAt(0).performClick();
        // performClick only records the start; the intent comes from the shadow and is checked to
        // point at TuneActivity.
        Intent started = shadowOf(chords).getNextStartedActivity();
        assertEquals(TuneActivity.class.getName(), started.getComponent().getClassName());
        // Building from that same intent keeps any extras the chord screen passed.
        return Robolectric.buildActivity(TuneActivity.class, started).setup();
    }

    static void tap(View view) {
        // This works the same as ChordActivityTest.tap.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Bitmap diagram(TuneActivity tuner) {
        // Throws ClassCastException if the drawable is not a BitmapDrawable.
        return ((BitmapDrawable) tuner.im_chord.getDrawable()).getBitmap();
    }

    @Test
    public void theTunerOpensWithUpArrowTuningsAndTheStoredTuningsStrings() {
        // Tuning 3 opens at MIDI 69, 62, 66 and 71 (ChordDataTest.TUNINGS), hence A, D, F# and B.
        prefs().edit().putInt("ukulele_tuning", 3).commit();
        TuneActivity tuner = openTuner().get();

        assertTrue((tuner.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(3, tuner.ll_ukulele.getChildCount());
        assertEquals(4, tuner.tv_string.length);
        assertEquals("A", tuner.tv_string[0].getText().toString());
        assertEquals("D", tuner.tv_string[1].getText().toString());
        assertEquals("F#", tuner.tv_string[2].getText().toString());
        assertEquals("B", tuner.tv_string[3].getText().toString());
    }

    @Test
    public void aStringButtonLightsDrawsAndLoopsItsSampleUntilTappedAgain() throws IOException {
        TuneActivity tuner = openTuner().get();
        Bitmap blank = diagram(tuner);

        // With the default tuning 1, string 1's open-string sample is 3_0; fret 0 is the open
        // string.
        tap(tuner.tv_string[1]);
        assertEquals(R.drawable.btn_keyboard_key_dark_normal_on_holo,
                shadowOf(tuner.tv_string[1].getBackground()).getCreatedFromResId());
        assertFalse(blank.sameAs(diagram(tuner)));
        assertEquals(sample("ukulele/3_0.ogg"), shadowOf(tuner.m).getDataSource());
        assertTrue(tuner.m.isLooping());
        assertTrue(tuner.m.isPlaying());

        // Pressing another string switches the one player and turns the first string's light off.
        tap(tuner.tv_string[2]);
        assertEquals(R.drawable.btn_keyboard_key_dark_normal_off_holo,
                shadowOf(tuner.tv_string[1].getBackground()).getCreatedFromResId());
        assertEquals(sample("ukulele/5_0.ogg"), shadowOf(tuner.m).getDataSource());
        assertTrue(tuner.m.isPlaying());

        // Pressing the lit string again turns it off: current_on goes to -1, the sound stops and
        // the diagram goes back to blank.
        tap(tuner.tv_string[2]);
        assertEquals(R.drawable.btn_keyboard_key_dark_normal_off_holo,
                shadowOf(tuner.tv_string[2].getBackground()).getCreatedFromResId());
        assertEquals(-1, tuner.current_on);
        assertFalse(tuner.m.isPlaying());
        assertTrue(blank.sameAs(diagram(tuner)));

        // Tuning 2 (50, 55, 59, 64) relabels the strings D G B E, and string 0's sample becomes
        // 0_0.
        tap(tuner.ll_ukulele_back[1]);
        assertEquals("D", tuner.tv_string[0].getText().toString());
        assertEquals("E", tuner.tv_string[3].getText().toString());
        tap(tuner.tv_string[0]);
        assertEquals(sample("ukulele/0_0.ogg"), shadowOf(tuner.m).getDataSource());
    }

    @Test
    public void leavingTheTunerStopsTheSound() {
        ActivityController<TuneActivity> controller = openTuner();
        TuneActivity tuner = controller.get();
        tap(tuner.tv_string[0]);
        assertTrue(tuner.m.isPlaying());
        // Stopping the screen stops the sound but keeps current_on, so a restart plays the same
        // string again.
        controller.pause().stop();
        assertFalse(tuner.m.isPlaying());

        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, tuner.current_on);
        assertTrue(tuner.m.isPlaying());
        // The up arrow stops the sound and finishes the tuner.
        shadowOf(tuner).clickMenuItem(android.R.id.home);
        assertFalse(tuner.m.isPlaying());
        assertTrue(tuner.isFinishing());
    }

    @Test
    public void theTunersSettingsItemOpensTheSettings() {
        TuneActivity tuner = openTuner().get();
        tap(tuner.tv_string[3]);
        // Opening the settings stops the sound first.
        shadowOf(tuner).clickMenuItem(R.id.menu_options);

        assertFalse(tuner.m.isPlaying());
        Intent started = shadowOf(tuner).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(SettingsActivity.class, started).setup();
    }
}
