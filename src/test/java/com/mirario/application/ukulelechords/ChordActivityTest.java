/*
 * Drives ChordActivity through Robolectric the way a user would. open() takes a fresh activity
 * through its lifecycle, tap() clicks a view and drains the main looper, and the other helpers
 * read back the drawn diagrams, the title and the SQLite files the activity copies into its
 * databases folder. knowSamples must run before any activity loads a sound, so the shadow
 * MediaPlayer accepts descriptors into the apk and names each by its offset. Preferences start
 * empty in every test, so each test begins at C major in tuning 1 unless it writes preferences
 * before open().
 */
package com.mirario.application.ukulelechords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Native graphics mode draws real pixels into the diagram bitmaps, which the bitmap comparisons
 * and width checks in these tests depend on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChordActivityTest {

    /** Lets MediaPlayer take the app's samples, each known by its place in the resource apk. */
    @Before
    public void setUp() {
        knowSamples();
    }

    static void knowSamples() {
        // Every file descriptor becomes "apk@" plus its start offset, so two descriptors into the
        // same asset give equal data sources however they were opened; sample() builds the same
        // key for a named asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "apk@" + offset);
        // Gives every source a 1000 ms length and no preparation delay; without a MediaInfo the
        // shadow player rejects a data source it does not know.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static DataSource sample(String path) throws IOException {
        // openFd gives the asset's place inside the apk; the descriptor is closed right after, and
        // only its offset is kept.
        try (AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets().openFd(path)) {
            return DataSource.toDataSource("apk@" + asset.getStartOffset());
        }
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static ChordActivity open() {
        // setup() runs create, start, resume and visible, so the lists, title and diagrams are
        // already built when the activity is returned.
        return Robolectric.buildActivity(ChordActivity.class).setup().get();
    }

    /** Taps a row or diagram and lets the layout pass that redraws the diagrams run. */
    static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<ImageView> diagrams(ChordActivity activity) {
        List<ImageView> found = new ArrayList<>();
        // ll_chords holds one row per line of diagrams; the result is flattened row by row, left
        // to right, so get(0) is the first diagram on screen.
        LinearLayout rows = (LinearLayout) activity.findViewById(R.id.ll_chords);
        for (int i = 0; i < rows.getChildCount(); i++) {
            LinearLayout row = (LinearLayout) rows.getChildAt(i);
            // Every child of a row is cast to ImageView; any other view there throws
            // ClassCastException.
            for (int j = 0; j < row.getChildCount(); j++) found.add((ImageView) row.getChildAt(j));
        }
        return found;
    }

    static Bitmap picture(ImageView diagram) {
        // Throws ClassCastException if the diagram holds another kind of drawable, and
        // NullPointerException if it holds none.
        return ((BitmapDrawable) diagram.getDrawable()).getBitmap();
    }

    static String title(ChordActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /** The first value a query gives on a database the app has stored. */
    static String firstValue(String file, String sql, String... args) {
        // The copy in the app's databases folder is opened read-only, so a query cannot change
        // what the activity reads next.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(file).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery(sql, args);
        // Only the first column of the first row is read; a query with no rows leaves the cursor
        // before the first row and getString throws.
        c.moveToFirst();
        String value = c.getString(0);
        c.close();
        db.close();
        return value;
    }

    /** Rows of the stored database the app reads for this selection. */
    static int rowsInDatabase(String file, String root, String type, String bass, int tuning) {
        // count(*) always gives exactly one row. The tuning is passed as text because rawQuery
        // takes only string arguments; ("ensongs", "C", "", "", 1) counts the C major shapes of
        // tuning 1 that have no bass.
        return Integer.parseInt(firstValue(file, "SELECT count(*) FROM uk_chords WHERE root=? and type=? and bass=? and tuning=?",
                root, type, bass, "" + tuning));
    }

    /** Runs one statement on a database the app has stored. */
    static void changeDatabase(String file, String sql, Object... args) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath(file).getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        // Bind arguments fill the ? marks in order.
        db.execSQL(sql, args);
        db.close();
    }

    static String storedVersion(String file) {
        // env keeps name/value pairs; the "version" row is what the activity compares when it
        // decides whether to copy the file again.
        return firstValue(file, "SELECT value FROM env WHERE name=?", "version");
    }

    @Test
    public void opensWithListsTitleAndCMajor() {
        ChordActivity activity = open();

        // There are 3 tunings, 12 roots, 20 types and 13 bass entries: the 12 notes after a
        // no-bass entry at index 0. So C/G is bass entry 8, because G is semitone 7 plus one for
        // that entry.
        assertEquals(3, activity.ll_ukulele.getChildCount());
        assertEquals(12, activity.ll_chord.getChildCount());
        assertEquals(20, activity.ll_type.getChildCount());
        assertEquals(13, activity.ll_bass.getChildCount());
        assertEquals("G C E A", activity.tv_ukulele[0].getText().toString());
        assertEquals("Chord C", title(activity));
        // The default selection is C, no type, no bass, tuning 1, and it shows one diagram per
        // stored row.
        assertEquals(rowsInDatabase("ensongs", "C", "", "", 1), diagrams(activity).size());
        assertTrue(diagrams(activity).size() > 1);
    }

    @Test
    public void pickingARootRelabelsTypesResetsAndHidesTheBass() {
        ChordActivity activity = open();
        // A bass is picked first so that the root change below can be seen clearing it.
        tap(activity.ll_bass_back[8]);
        tap(activity.ll_chord_back[2]);

        // The picked root takes the highlight and the old one goes back to the empty background.
        assertEquals(R.drawable.theme_dark_chordbackground_type,
                shadowOf(activity.ll_chord_back[2].getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.chord_theme_dark_chordbackgroundempty,
                shadowOf(activity.ll_chord_back[0].getBackground()).getCreatedFromResId());
        // The type labels are rebuilt with the new root, so the major entry shows the root and its
        // maj name on two lines.
        assertEquals("D\nDmaj", activity.tv_type[0].getText().toString());
        assertEquals(0, activity.previous_bass);
        // Bass entry 3 is D, the new root itself, so it is hidden; entry 1, C, stays.
        assertEquals(View.GONE, activity.ll_bass_back[3].getVisibility());
        assertEquals(View.VISIBLE, activity.ll_bass_back[1].getVisibility());
        assertEquals("Chord D", title(activity));
        assertEquals(rowsInDatabase("ensongs", "D", "", "", 1), diagrams(activity).size());
    }

    @Test
    public void pickingATypeShowsThatChordAndResetsTheBass() {
        ChordActivity activity = open();
        tap(activity.ll_chord_back[2]);
        tap(activity.ll_bass_back[6]);
        tap(activity.ll_type_back[10]);

        assertEquals("Chord Dm7", title(activity));
        // Picking a type also drops the bass chosen before it, so the title has no slash.
        assertEquals(0, activity.previous_bass);
        assertEquals(rowsInDatabase("ensongs", "D", "m7", "", 1), diagrams(activity).size());
    }

    @Test
    public void pickingABassShowsTheSlashChord() {
        ChordActivity activity = open();
        tap(activity.ll_bass_back[8]);

        assertEquals("Chord C/G", title(activity));
        // C/G has exactly one stored shape, and tapping it raises no toast, unlike the
        // no-fingering diagram.
        assertEquals(1, diagrams(activity).size());
        tap(diagrams(activity).get(0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void pickingATuningStoresItAndDrawsItsShapes() {
        ChordActivity activity = open();
        Bitmap tuning1 = picture(diagrams(activity).get(0));
        tap(activity.ll_ukulele_back[1]);

        // The tuning is kept as a 1-based int preference: list entry 1 stores 2, and 1 is the
        // default read when nothing is stored.
        assertEquals(2, prefs().getInt("ukulele_tuning", 1));
        assertEquals(rowsInDatabase("ensongs", "C", "", "", 2), diagrams(activity).size());
        // The first tuning-2 diagram differs in pixels from tuning 1's, so the drawing follows the
        // tuning's rows.
        assertFalse(tuning1.sameAs(picture(diagrams(activity).get(0))));

        // A new activity reads the stored tuning back and highlights its list entry.
        ChordActivity again = open();
        assertEquals(R.drawable.theme_dark_chordbackground_type,
                shadowOf(again.ll_ukulele_back[1].getBackground()).getCreatedFromResId());
        assertEquals(2, again.ukulele_tuning);
    }

    @Test
    public void aChordWithNoRowsShowsTheUnknownDiagramAndItsToast() {
        ChordActivity activity = open();
        // Entry 3 is D. C/D has no stored rows, so a single placeholder diagram takes their place.
        tap(activity.ll_bass_back[3]);

        assertEquals("Chord C/D", title(activity));
        assertEquals(1, diagrams(activity).size());
        tap(diagrams(activity).get(0));
        assertEquals("No fingering for this chord", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noteSystemZeroNamesHAndReadsMysongs() {
        // The note system is stored as a string. "0" selects the mysongs database, whose names put
        // B at index 10 and H at 11.
        prefs().edit().putString(ChordActivity.KEY_PREF_NOTE_SYSTEM, "0").commit();
        ChordActivity activity = open();
        tap(activity.ll_chord_back[11]);

        assertEquals("H", activity.tv_chord[11].getText().toString());
        assertEquals("A#\nB", activity.tv_chord[10].getText().toString());
        assertEquals("Chord H", title(activity));
        assertEquals(rowsInDatabase("mysongs", "H", "", "", 1), diagrams(activity).size());
        tap(diagrams(activity).get(0));
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * The first open copies both files, each with version 1. Lowering the stored version and
     * emptying the chord table shows that the next open sees the mismatch, sets dbUpdate and
     * copies the file again, which brings the rows back.
     */
    @Test
    public void databasesAreCopiedAndRecopiedWhenTheVersionChanges() {
        open();
        assertEquals("1", storedVersion("mysongs"));
        assertEquals("1", storedVersion("ensongs"));

        changeDatabase("ensongs", "UPDATE env SET value=? WHERE name=?", "0", "version");
        changeDatabase("ensongs", "DELETE FROM uk_chords");

        ChordActivity activity = open();
        assertTrue(activity.dbUpdate);
        assertEquals("1", storedVersion("ensongs"));
        assertEquals(rowsInDatabase("ensongs", "C", "", "", 1), diagrams(activity).size());
        assertTrue(diagrams(activity).size() > 1);
    }

    @Test
    public void tappingADiagramPlaysEachSoundingStringOfItsTuning() throws IOException {
        // Tuning 2 strings open at MIDI 50, 55, 59 and 64 (ChordDataTest.TUNINGS). Root entry 7 is
        // G and bass entry 3 is D.
        prefs().edit().putInt("ukulele_tuning", 2).commit();
        ChordActivity activity = open();
        tap(activity.ll_chord_back[7]);
        tap(activity.ll_bass_back[3]);
        assertEquals("Chord G/D", title(activity));

        ImageView diagram = diagrams(activity).get(0);
        tap(diagram);
        // String 0 is muted in this shape, so its player gets no source. The others trace as
        // 55+7=62 (D, the lowest, as the slash asks), 59+8=67 (G) and 64+7=71 (B). Each sample is
        // named by the tuning's string entry and the fret.
        assertNull(shadowOf(activity.m[0]).getDataSource());
        assertEquals(sample("ukulele/1_7.ogg"), shadowOf(activity.m[1]).getDataSource());
        assertEquals(sample("ukulele/2_8.ogg"), shadowOf(activity.m[2]).getDataSource());
        assertEquals(sample("ukulele/5_7.ogg"), shadowOf(activity.m[3]).getDataSource());
        assertTrue(activity.m[3].isPlaying());

        tap(diagram);
        tap(diagram);
        // The first tap above counts too, which gives 3.
        assertEquals(3, activity.chord_press_counter);
    }

    @Test
    public void aStringWithNoSampleStaysSilentAndTheOthersPlay() throws IOException {
        open();
        // The tuning-1 row with frets 0003 becomes frets 12, 12, 12 and 15 (hex c and f), with its
        // diagram starting at fret 12.
        changeDatabase("ensongs", "UPDATE uk_chords SET chord=?, fingers=?, first=? WHERE chord=? and tuning=?",
                "cccf", "1114", "c", "0003", 1);

        ChordActivity activity = open();
        tap(diagrams(activity).get(0));
        assertEquals(sample("ukulele/7_12.ogg"), shadowOf(activity.m[0]).getDataSource());
        assertEquals(sample("ukulele/5_12.ogg"), shadowOf(activity.m[2]).getDataSource());
        assertTrue(activity.m[2].isPlaying());
        // There is no sample for fret 15 on the last string, so that player gets no source, while
        // the other strings still load and play.
        assertNull(shadowOf(activity.m[3]).getDataSource());
    }
}
