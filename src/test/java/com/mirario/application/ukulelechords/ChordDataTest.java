/*
 * Checks every row of both copied chord databases against the rules of music and of the diagram.
 * For each row the fretted pitches are worked out from TUNINGS. Their pitch classes must lie in
 * the type's allowed set plus the bass and must cover its required set, and the lowest note must
 * be the bass. Every fret must fit the diagram's five-fret window and have a sample asset, and a
 * barre must lie under fretted strings. Each database must also hold every tuning, root and type
 * combination.
 */
package com.mirario.application.ukulelechords;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Every row of the databases the app copies sounds its chord and fits the diagram. */
@RunWith(RobolectricTestRunner.class)
public class ChordDataTest {

    /** Open string pitches (MIDI) of tunings 1..3, left to right as in the diagram. */
    static final int[][] TUNINGS = {{67, 60, 64, 69}, {50, 55, 59, 64}, {69, 62, 66, 71}};

    /** Intervals each type may sound, then those it must sound. */
    static final Map<String, int[][]> TYPES = new HashMap<>();
    static {
        // Intervals are in semitones above the root; "" is the plain major triad.
        TYPES.put("", new int[][] {{0, 4, 7}, {0, 4, 7}});
        TYPES.put("5", new int[][] {{0, 7}, {0, 7}});
        TYPES.put("6", new int[][] {{0, 4, 7, 9}, {0, 4, 7, 9}});
        // From the seventh chords on, the fifth (7) may be left out.
        TYPES.put("7", new int[][] {{0, 4, 7, 10}, {0, 4, 10}});
        TYPES.put("maj7", new int[][] {{0, 4, 7, 11}, {0, 4, 11}});
        TYPES.put("9", new int[][] {{0, 4, 7, 10, 2}, {0, 4, 10, 2}});
        // The 11 may also drop the third (4) and the fifth.
        TYPES.put("11", new int[][] {{0, 4, 7, 10, 2, 5}, {0, 10, 5, 2}});
        // The 13 may drop the fifth, ninth and eleventh but must sound the thirteenth (9).
        TYPES.put("13", new int[][] {{0, 4, 7, 10, 2, 5, 9}, {0, 4, 10, 9}});
        TYPES.put("m", new int[][] {{0, 3, 7}, {0, 3, 7}});
        TYPES.put("m6", new int[][] {{0, 3, 7, 9}, {0, 3, 7, 9}});
        TYPES.put("m7", new int[][] {{0, 3, 7, 10}, {0, 3, 10}});
        TYPES.put("m9", new int[][] {{0, 3, 7, 10, 2}, {0, 3, 10, 2}});
        TYPES.put("sus2", new int[][] {{0, 2, 7}, {0, 2, 7}});
        TYPES.put("sus4", new int[][] {{0, 5, 7}, {0, 5, 7}});
        TYPES.put("dim", new int[][] {{0, 3, 6}, {0, 3, 6}});
        TYPES.put("dim7", new int[][] {{0, 3, 6, 9}, {0, 3, 6, 9}});
        TYPES.put("aug", new int[][] {{0, 4, 8}, {0, 4, 8}});
        TYPES.put("7sus4", new int[][] {{0, 5, 7, 10}, {0, 5, 10}});
        TYPES.put("m7b5", new int[][] {{0, 3, 6, 10}, {0, 3, 6, 10}});
        TYPES.put("add9", new int[][] {{0, 4, 7, 2}, {0, 4, 7, 2}});
    }

    @Test
    public void everyRowSoundsItsChordFitsTheDiagramAndHasItsSamples() throws IOException {
        // Opening the activity copies both databases and loads array_ukulele_tuning, which gives
        // the sample name for each tuning and string.
        ChordActivity activity = ChordActivityTest.open();
        for (String file : new String[] {"ensongs", "mysongs"}) {
            // A name's index is its semitone above C; in mysongs B is index 10 and H is index 11.
            List<String> names = Arrays.asList(file.equals("ensongs")
                    ? new String[] {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"}
                    : new String[] {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "B", "H"});
            SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication()
                    .getDatabasePath(file).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            Cursor c = db.rawQuery("SELECT root, type, bass, tuning, chord, barre, first FROM uk_chords", null);
            // There must be at least one row per tuning, root and type: 3 × 12 × 20 = 720.
            assertTrue(c.getCount() >= 3 * 12 * TYPES.size());
            Set<String> chords = new HashSet<>();
            while (c.moveToNext()) {
                // Labels every assertion with file, chord name, tuning and frets, so a failure
                // names its row.
                String row = file + " " + c.getString(0) + c.getString(1) + "/" + c.getString(2) + " tuning "
                        + c.getInt(3) + " " + c.getString(4);
                int root = names.indexOf(c.getString(0));
                int[][] type = TYPES.get(c.getString(1));
                // An empty bass means a chord with no slash, marked -1.
                int bass = c.getString(2).isEmpty() ? -1 : names.indexOf(c.getString(2));
                String chord = c.getString(4);
                // first is the diagram's starting fret, one hex digit.
                int first = Integer.parseInt(c.getString(6), 16);
                // The key joins root, type and tuning, so several shapes of one combination count
                // once.
                chords.add(c.getString(0) + c.getString(1) + c.getInt(3));

                Set<Integer> allowed = new HashSet<>();
                // For example, root D (2) with m7 allows the pitch classes 2, 5, 9 and 0.
                for (int t : type[0]) allowed.add((root + t) % 12);
                Set<Integer> sounding = new HashSet<>();
                int lowest = Integer.MAX_VALUE;
                for (int i = 0; i < 4; i++) {
                    // 'x' is a muted string: it has no pitch and no sample.
                    if (chord.charAt(i) == 'x') continue;
                    int fret = Integer.parseInt("" + chord.charAt(i), 16);
                    // For example, tuning 1, string 3 at fret 3 is 69 + 3 = 72, pitch class 0,
                    // which is C.
                    int pitch = TUNINGS[c.getInt(3) - 1][i] + fret;
                    sounding.add(pitch % 12);
                    lowest = Math.min(lowest, pitch);
                    // A diagram starting at fret 1 shows the open strings through fret 5. Any
                    // other window covers first to first + 4, so an open string there fails.
                    assertTrue(row, first == 1 ? fret <= 5 : fret >= first && fret <= first + 4);
                    String sample = "ukulele/" + activity.array_ukulele_tuning[(c.getInt(3) - 1) * 4 + i] + "_" + fret + ".ogg";
                    // openFd throws when the sample is missing, which fails the test.
                    activity.getAssets().openFd(sample).close();
                }
                if (bass >= 0) {
                    allowed.add(bass);
                    // The lowest sounding pitch must be the bass note.
                    assertEquals(row, bass, lowest % 12);
                }
                assertTrue(row, allowed.containsAll(sounding));
                for (int t : type[1]) assertTrue(row, sounding.contains((root + t) % 12));

                String barre = c.getString(5);
                // A barre is "0" or three characters: its hex fret, then the first and last string
                // as digits 2 to 5. These map to strings 0 to 3, and the first must be lower than
                // the last.
                if (!barre.equals("0")) {
                    int fret = Integer.parseInt(barre.substring(0, 1), 16);
                    assertTrue(row, barre.charAt(1) >= '2' && barre.charAt(1) < barre.charAt(2) && barre.charAt(2) <= '5');
                    for (int k = barre.charAt(1) - '2'; k <= barre.charAt(2) - '2'; k++) {
                        // Each string under the barre must be fretted at or above it; an 'x' there
                        // fails to parse and fails the test.
                        assertTrue(row, Integer.parseInt("" + chord.charAt(k), 16) >= fret);
                    }
                }
            }
            c.close();
            db.close();
            // Exactly 720 distinct combinations, so none is missing.
            assertEquals(3 * 12 * TYPES.size(), chords.size());
        }
    }
}
