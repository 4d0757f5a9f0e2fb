/*
 * Shows a chord finder for guitar or ukulele. The user picks a root, a chord type, an optional
 * bass note and, on ukulele builds, one of three tunings, and the screen draws every fingering
 * stored for that choice in an SQLite database copied from assets. Tapping a diagram plays its
 * strings. onCreate reads preferences, uses the package name to choose the instrument, layout and
 * drawables, makes sure both database files exist and match their expected versions, then builds
 * the scrollable selector columns. Each column's click handler updates a previous_* index and
 * calls My_Draw_Chords, which waits for a layout pass, queries the chosen database and lays out
 * rows of bitmaps that my_Chord_Diagram paints into the shared im_chord field. Changes made from
 * the bottom bar or settings come back through onSharedPreferenceChanged, which recreates the
 * screen, resizes the labels or redraws the diagrams.
 */
package com.mirario.application.ukulelechords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ChordActivity extends SherlockActivity implements OnSharedPreferenceChangeListener, ActionBar.TabListener {

    /**
     * Preference that selects the database and the note names. It is parsed as an int: 0 selects
     * the mysongs database and the _RU arrays, and any other value selects the _EN arrays. A
     * change to it recreates the whole screen.
     */
    public static final String KEY_PREF_NOTE_SYSTEM = "note_system";
    /**
     * Intent extra key under which the tuner button passes current_db to TuneActivity.
     */
    public static final String EXT_CURRENT_DB = "current_db";
    /**
     * Font size for the selector labels, stored as a float string such as "14.0". The zoom buttons
     * move it up or down by 1 and commit it, which triggers the font branch of
     * onSharedPreferenceChanged.
     */
    public static final String KEY_PREF_FONT_SIZE = "font_chord_lists";	
    /**
     * Diagram size level, stored as a string from "1" to "5". The chord plus and minus buttons
     * keep it in that range. My_Draw_Chords re-reads it, with "3" as the default.
     */
    public static final String KEY_PREF_CHORD_SIZE = "detect_chord_size";

    /**
     * Drawable ids for the five bottom-bar icons. onCreate looks them up by name with
     * theme_prefix, and my_Bottom_bar places them.
     */
    int guitar_tuner; 
    int zoom_minus;
    int zoom_plus;
    int chord_plus;
    int chord_minus; 

    // Переменные для спиннеров
    String[] array_spinner_root; 
    /**
     * Root column labels, one per semitone. A "\n" stacks two spellings in a single cell. Each
     * index must match array_spinner_main, which supplies the plain name used in queries. The _RU
     * set ends with "A#\nB" and "H", while the _EN set ends with "A#\nBb" and "B".
     */
    String[] array_spinner_root_RU={"C","C#\nDb","D","D#\nEb","E","F","F#\nGb","G","G#\nAb","A","A#\nB","H"};
    String[] array_spinner_root_EN={"C","C#\nDb","D","D#\nEb","E","F","F#\nGb","G","G#\nAb","A","A#\nBb","B"};
    /**
     * Points to the guitar or the ukulele type table. Only column 0 of each row is read: it is the
     * value matched against the type column in the database, and it is appended to the title. Row
     * 0 holds "" and is selected at start.
     */
    String[][] array_spinner_type;
    /**
     * Display labels, kept index for index with array_spinner_type. Each "~" is replaced with the
     * selected root name, so root "D" turns "~m\n~-\n~min" into the three lines "Dm", "D-" and
     * "Dmin".
     */
    String[][] array_spinner_type_labels;
    /**
     * 31 guitar chord types. A click on type label i reads row i here, so rows must stay in the
     * same order as array_spinner_type_guitar_labels.
     */
    String[][] array_spinner_type_guitar={{"","~maj"},
			                                                      {"5","~(no\u00a03rd)"},
			                                                      {"6","~maj6"},
			                                                      {"7","~dom, ~dom7"},
			                                                      {"maj7",""},
			                                                      {"9",""},
			                                                      {"maj9",""},
			                                                      {"11",""},
			                                                      {"13",""},
			                                                      {"maj13",""},
			                                                      {"m","~-, ~min"},
			                                                      {"m6",""},
			                                                      {"m7","~-7"},
			                                                      {"m9",""},
			                                                      {"m11",""},
			                                                      {"m13",""},
			                                                      {"m(maj7)","~m+7"},
			                                                      {"sus2",""},
			                                                      {"sus4",""},
			                                                      {"dim",""},
			                                                      {"aug","~+, ~+5, ~#5"},
			                                                      {"6/9","~6add9"},		                                                
			                                                      {"7sus4",""},
			                                                      {"7b5","~7-5"},
			                                                      {"7b9","~7-9"},
			                                                      {"7#9","~7+9"},
			                                                      {"9sus4",""},
			                                                      {"9b5","~9-5, ~9dim5"},
			                                                      {"add9",""},
			                                                      {"add11+",""},
			                                                      {"aug9","~+9"},
			                                                      };
    /**
     * 31 guitar labels in the same order as array_spinner_type_guitar. Row 0 gives the bare root
     * name followed by "maj" on a second line.
     */
    String[][] array_spinner_type_guitar_labels={{"","~\n~maj"},
			                                               {"5","~5\n~(no\u00a03rd)"},
			                                               {"6","~6\n~maj6"},
			                                               {"7","~7\n~dom\n~dom7"},
			                                               {"maj7","~maj7"},
			                                               {"9","~9"},
			                                               {"maj9","~maj9"},
			                                               {"11","~11"},
			                                               {"13","~13"},
			                                               {"maj13","~maj13"},
			                                               {"m","~m\n~-\n~min"},
			                                               {"m6","~m6"},
			                                               {"m7","~m7\n~-7"},
			                                               {"m9","~m9"},
			                                               {"m11","~m11"},
			                                               {"m13","~m13"},
			                                               {"m(maj7)","~m(maj7)\n~m+7"},
			                                               {"sus2","~sus2"},
			                                               {"sus4","~sus4"},
			                                               {"dim","~dim"},
			                                               {"aug","~aug\n~+\n~+5\n~#5"},
			                                               {"6/9","~6/9\n~6add9"},		                                                
			                                               {"7sus4","~7sus4"},
			                                               {"7b5","~7b5\n~7-5"},
			                                               {"7b9","~7b9\n~7-9"},
			                                               {"7#9","~7#9\n~7+9"},
			                                               {"9sus4","~9sus4"},
			                                               {"9b5","~9b5\n~9-5\n~9dim5"},
			                                               {"add9","~add9"},
			                                               {"add11+","~add11+"},
			                                               {"aug9","~aug9\n~+9"},
			                                               };
    /**
     * 20 ukulele chord types, used for every package that is not one of the two guitar names.
     * Column 0 is matched against the type column of uk_chords.
     */
    String[][] array_spinner_type_ukulele={{"","~maj"}, 
                                                      {"5","~(no\u00a03rd)"}, 
                                                      {"6","~maj6"},
                                                      {"7","~dom, ~dom7"},
                                                      {"maj7",""},
                                                      {"9",""},
                                                      {"11",""},
                                                      {"13",""},
                                                      {"m","~-, ~min"},
                                                      {"m6",""},
                                                      {"m7","~-7"},
                                                      {"m9",""},
                                                      {"sus2",""},
                                                      {"sus4",""},
                                                      {"dim",""},
                                                      {"dim7",""},
                                                      {"aug","~+, ~+5, ~#5"},
                                                      {"7sus4",""},
                                                      {"m7b5",""},
                                                      {"add9",""},
                                                      };
    /**
     * 20 ukulele labels, in the same order as array_spinner_type_ukulele.
     */
    String[][] array_spinner_type_ukulele_labels={{"","~\n~maj"},
                                                        {"5","~5\n~(no\u00a03rd)"},
                                                        {"6","~6\n~maj6"},
                                                        {"7","~7\n~dom\n~dom7"},
                                                        {"maj7","~maj7"},
                                                        {"9","~9"},
                                                        {"11","~11"},
                                                        {"13","~13"},
                                                        {"m","~m\n~-\n~min"},
                                                        {"m6","~m6"},
                                                        {"m7","~m7\n~-7"},                                                 
                                                        {"m9","~m9"},
                                                        {"sus2","~sus2"},
                                                        {"sus4","~sus4"},
                                                        {"dim","~dim"},
                                                        {"dim7","~dim7"},
                                                        {"aug","~aug\n~+\n~+5\n~#5"},
                                                        {"7sus4","~7sus4"},
                                                        {"m7b5","~m7b5"},
                                                        {"add9","~add9"},
                                                        };
    /**
     * Names of the three tunings, filled from string resources in onCreate and shown in the tuning
     * column.
     */
    String[] array_spinner_ukulele;
    /**
     * Bass choices, 13 rows. Row 0, with empty strings, means no bass note. Column 0 is the bass
     * value bound into the query and is compared with the root name to hide that row. Column 1 is
     * the "/X" text shown in the column and in the title. The names in rows 1 to 12 follow
     * array_spinner_main_RU.
     */
    String[][] array_spinner_bass_RU={ {"","" },
                                              {"C","/C"},
                                              {"C#","/C#"},
                                              {"D","/D"},
                                              {"D#","/D#"},
                                              {"E","/E"},
                                              {"F","/F"},
                                              {"F#","/F#"},
                                              {"G","/G"},
                                              {"G#","/G#"},
                                              {"A","/A"},
                                              {"B","/B"},
                                              {"H","/H"},
                                              };
    /**
     * The same 13 bass rows, with names that follow array_spinner_main_EN, so that hiding the bass
     * equal to the root still matches.
     */
    String[][] array_spinner_bass_EN={ {"","" },
        {"C","/C"},
        {"C#","/C#"},
        {"D","/D"},
        {"D#","/D#"},
        {"E","/E"},
        {"F","/F"},
        {"F#","/F#"},
        {"G","/G"},
        {"G#","/G#"},
        {"A","/A"},
        {"A#","/A#"},
        {"B","/B"},
        };
    /**
     * Set to the _RU or _EN bass table according to current_db.
     */
    String[][] array_spinner_bass;
    /**
     * Plain root names. They are used as the root query value, in the title, as the "~"
     * replacement in type labels and in the bass hiding test. They share their index with the root
     * column.
     */
    String[] array_spinner_main;
    String[] array_spinner_main_RU={"C","C#","D","D#","E","F","F#","G","G#","A","B","H"};
    String[] array_spinner_main_EN={"C","C#","D","D#","E","F","F#","G","G#","A","A#","B"};
    /**
     * "chords" for the two guitar package names and "uk_chords" otherwise. It is concatenated into
     * the SQL text, while the user selections are passed as bind arguments.
     */
    String table_name;
    /**
     * "_ukulele" or empty. It is appended to the neck drawable names so that each instrument gets
     * its own neck image.
     */
    String ending;
    /**
     * theme_prefix picks screen-level drawables for all six themes. theme_prefix_chord is only
     * ever "theme_dark_" or "theme_light_" and picks the diagram drawables and the column
     * backgrounds.
     */
    String theme_prefix;
    String theme_prefix_chord;
    /**
     * Three tunings of four strings each. Entry (ukulele_tuning-1)*4+string starts the ukulele
     * sound file name. For example, tuning 2 and string 1 give index 5, which holds "1".
     */
    String[] array_ukulele_tuning={"7","3","5","8","0","1","2","5","8","4","6","9"};
    
    /**
     * Root column labels and their clickable background cells, built once in onCreate.
     */
    TextView[] tv_chord;
    LinearLayout ll_chord;
    int count=0;
    /**
     * Type column views. They are rebuilt by the root and tuning handlers, because the labels
     * contain the root name.
     */
    TextView[] tv_type;
    LinearLayout ll_type;
    /**
     * Selected index in each column. A click moves the highlight background from the old index to
     * the new one and then stores the new one. previous_bass returns to 0 whenever the root or the
     * type changes.
     */
    int previous_chord=0;
    int previous_type=0;
    int previous_bass=0;
    int previous_ukulele=0;
    int root_pos=0;
    /**
     * Column count used for the last drawn grid. My_Draw_Chords rebuilds the images only when the
     * count it computes differs from this one, so every selection handler sets it to 0 first to
     * force a rebuild.
     */
    int global_columns=0;
    TextView[] tv_bass;
    LinearLayout ll_bass;
   
    TextView[] tv_ukulele;
    LinearLayout ll_ukulele;

    /**
     * Helpers for the ensongs and mysongs files. In My_Draw_Chords, myDb is reassigned to the
     * database chosen by current_db and closed again after each rebuild.
     */
    DataBaseHelperEN myDbHelperEN;
    DataBaseHelper myDbHelper;
    SQLiteDatabase myDbEN;
    SQLiteDatabase myDb;

    int chord_base; //Переменная хранит ссылку на картинку с грифом гитары без односторонних расстановок
    /**
     * Overlay drawn on top of chord_base when no fingering matches the selection.
     */
    int chord_base_unknown;
    int chord_sound; //ссылка на картинку со звуком
    int string_o; //ссылка на картинку с кругом, обозначающим непереведенную струну
    int string_x; //ссылка на картинку с крестом, обозначающим заглушенную струну
    int chord_background_type; //ссылка на фон для активного аккорда
    int chord_background_empty; //ссылка на фон для неактивного аккорда

    ImageView im_chord; //изображение результирующего аккорда

    /**
     * chord is reused first for the count query and then for the row query. env holds the version
     * row read by both database helpers.
     */
    Cursor chord;
    Cursor env;
    
    int numRows;
    /**
     * Parsed from KEY_PREF_NOTE_SYSTEM. My_Draw_Chords opens mysongs for 0 and ensongs for 1.
     */
    int current_db;
    int numRowsEN;
    /**
     * Label text size in sp, applied to every cell of every selector column.
     */
    public float listview_fontsize;
    int theme_id; 
    /**
     * Static copy of the running package name. Almost every instrument, layout, advertising and
     * sound decision compares it with fixed names.
     */
    public static String PACKAGE_NAME;
    /**
     * versionName comes from a string resource and db_version from the env table. createDataBase
     * recopies the file when the two differ.
     */
    String versionName;
    String db_version;

    /**
     * chord_base_width is 360 for guitar and 260 for ukulele, and the five size levels divide it
     * by 5, 4, 3, 2 or 1. chord_length is the number of strings: 6 or 4 characters are read from
     * each chord string.
     */
    int chord_base_width;
    int chord_length;
    /**
     * Current diagram size level, from 1 to 5.
     */
    int chord_size;
    int prev_chord_size;
    
	/**
	 * One player per string index. Ukulele diagrams use only m[0] to m[3]. All six are released in
	 * onDestroy.
	 */
	MediaPlayer[] m;
    
	/**
	 * Clickable background cells of the four selector columns, indexed like their label arrays.
	 */
	LinearLayout ll_ukulele_back[];
    LinearLayout ll_bass_back[];
	LinearLayout ll_type_back[];
    LinearLayout ll_chord_back[];
	
	/**
	 * Created and loaded only for the two package names that set up ads in onCreate. Diagram taps
	 * touch it only under the same check.
	 */
	private InterstitialAd interstitial;	

    /**
     * Set true by a helper's createDataBase when the stored version differs from the resource and
     * the file is recopied.
     */
    public boolean dbUpdate = false;
    boolean isAdLoaded = false;
    /**
     * Counts diagram taps in the ad builds. The interstitial is offered only when the count
     * reaches exactly 3.
     */
    int chord_press_counter = 0;
    /**
     * Selected ukulele tuning, from 1 to 3, saved as the int preference "ukulele_tuning".
     */
    int ukulele_tuning = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences are read before super.onCreate because setTheme has to be applied before the
        // activity creates its views.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        // A stored value that is not a number makes Float.parseFloat throw here.
        String listview_fontsize_str = prefs.getString("font_chord_lists","14.0");
        listview_fontsize = Float.parseFloat(listview_fontsize_str);  

        chord_size =  Integer.parseInt(prefs.getString("detect_chord_size", "3"));  
        prev_chord_size = chord_size;

        // The theme index is stored as a string "0" to "5". Any other number falls back to the
        // same look as 0.
        String theme_id_prefs = prefs.getString("theme", "0");
        theme_id = Integer.parseInt(theme_id_prefs);
        switch (theme_id) {
            case 0: {setTheme(R.style.Sherlock___Theme); theme_prefix="theme_dark_"; theme_prefix_chord="theme_dark_";}; break;
            case 1: {setTheme(R.style.Theme_MyAppTheme); theme_prefix="theme_light_"; theme_prefix_chord="theme_light_";}; break;
            case 2: {setTheme(R.style.Theme_Grunge_Paper); theme_prefix="theme_grungepaper_"; theme_prefix_chord="theme_light_";}; break;
            case 3: {setTheme(R.style.Theme_Music); theme_prefix="theme_music_"; theme_prefix_chord="theme_dark_";}; break;
            case 4: {setTheme(R.style.Theme_Rose); theme_prefix="theme_rose_"; theme_prefix_chord="theme_light_";}; break;
            case 5: {setTheme(R.style.Theme_Jeans); theme_prefix="theme_jeans_"; theme_prefix_chord="theme_dark_";}; break;
                default: {setTheme(R.style.Sherlock___Theme); theme_prefix="theme_dark_"; theme_prefix_chord="theme_dark_";}; 
            }; 

        // The default note system comes from the db_default string resource when the preference is
        // unset.
        current_db = Integer.parseInt(prefs.getString(KEY_PREF_NOTE_SYSTEM, 
        		this.getResources().getString(R.string.db_default)));

        PACKAGE_NAME = getApplicationContext().getPackageName();

        // The two guitar package names get 6 strings, the wider neck and the guitar type tables.
        // Every other name is treated as ukulele.
        if (PACKAGE_NAME.equals("com.mirario.application.guitarchords") 
        		|| PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {
	        table_name = "chords";
	        ending = "";
	        chord_length = 6;
	        chord_base_width = 360;
	        array_spinner_type = array_spinner_type_guitar;
            array_spinner_type_labels = array_spinner_type_guitar_labels;
        } else {
	        table_name = "uk_chords";
	        ending = "_ukulele";
	        chord_length = 4;
	        chord_base_width = 260;
	        array_spinner_type = array_spinner_type_ukulele;
            array_spinner_type_labels = array_spinner_type_ukulele_labels;
        };
             
        // Drawable ids are looked up by name at run time. For example, theme 3 on ukulele has
        // theme_prefix_chord "theme_dark_" and ending "_ukulele", so the name is
        // "theme_dark_chord_base_ukulele". getIdentifier returns 0 when no such drawable exists.
        chord_base = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"chord_base"+ending, null, null);
        chord_base_unknown = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"chord_base_unknown"+ending, null, null);      
        chord_sound = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"chord_sound", null, null); 
        string_o = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"o", null, null);
        string_x = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"x", null, null);
        chord_background_type = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix+"chordbackground_type", null, null);
        // This name puts "chord_" before the prefix, giving for example
        // "chord_theme_light_chordbackgroundempty".
        chord_background_empty = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/chord_"+theme_prefix_chord+"chordbackgroundempty", null, null); 
        guitar_tuner = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix+"guitar_tuner", null, null);
        zoom_plus = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix+"zoom_plus", null, null);
        zoom_minus = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix+"zoom_minus", null, null);
        chord_plus = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix+"chord_plus", null, null);
        chord_minus = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix+"chord_minus", null, null); 

        // Runs after setTheme so that the chosen style applies to the window and to the layout
        // inflated next.
        super.onCreate(savedInstanceState);

        // Four package names map to four layouts, and any other name gets chord_ukulele. Only the
        // layouts chosen for the two names tested below are given ll_adv and adView lookups.
        if (PACKAGE_NAME.equals("com.mirario.application.guitarchords")) {
        	setContentView(R.layout.chord_adv);  
        } else { 
        	if (PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {
                setContentView(R.layout.chord);          	
            } else {
                if (PACKAGE_NAME.equals("com.mirario.application.ukulelechords")) {
                    setContentView(R.layout.chord_adv_ukulele);          	
                } else {
                setContentView(R.layout.chord_ukulele);         	
                }
            }
        };  

        // Ad setup for one guitar and one ukulele package name. The banner container is styled by
        // theme, dark or light, and a banner request is loaded.
        if (PACKAGE_NAME.equals("com.mirario.application.guitarchords") || PACKAGE_NAME.equals("com.mirario.application.ukulelechords")) {
            LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
            LinearLayout ll_adv = (LinearLayout) findViewById(R.id.ll_adv);
            ll_adv.setLayoutParams(lp_bottom); 
            ll_adv.setGravity(Gravity.CENTER);
            ll_adv.setOrientation(LinearLayout.HORIZONTAL);

            switch (theme_id) {
                case 0: ll_adv.setBackgroundResource(R.drawable.bottom_transparent_dark_holo_ads); break; 
                case 1: ll_adv.setBackgroundResource(R.drawable.bottom_transparent_light_holo_ads); break; 
                case 2: ll_adv.setBackgroundResource(R.drawable.bottom_transparent_light_holo_ads); break; 
                case 3: ll_adv.setBackgroundResource(R.drawable.bottom_transparent_dark_holo_ads); break; 
                case 4: ll_adv.setBackgroundResource(R.drawable.bottom_transparent_light_holo_ads); break;
                case 5: ll_adv.setBackgroundResource(R.drawable.bottom_transparent_dark_holo_ads); break;
            }       	
            AdView adView = (AdView)this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // The interstitial is loaded once here. It is shown later from a diagram tap, only if
            // loading has finished by then.
            interstitial = new InterstitialAd(this);
            interstitial.setAdUnitId(getResources().getString(R.string.admob_publisher_id_2));
            
            AdRequest adRequest_2 = new AdRequest.Builder().build();
            interstitial.loadAd(adRequest_2);
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }
            });

        }

        // Both calls use findViewById, so they have to run after setContentView.
        my_Theme_Changer();
        my_Bottom_bar();   

        // Three tuning names. The tuning column builds exactly three cells from them.
        array_spinner_ukulele=new String[3];  
        array_spinner_ukulele[0]=getResources().getString(R.string.ukulele_1);
        array_spinner_ukulele[1]=getResources().getString(R.string.ukulele_2);
        array_spinner_ukulele[2]=getResources().getString(R.string.ukulele_3);

        getSupportActionBar().setDisplayShowTitleEnabled(true);

        // Players are created up front and stopped and reset before each use in the diagram tap
        // handler.
        m = new MediaPlayer[6];
        m[0] = new MediaPlayer();
        m[1] = new MediaPlayer();
        m[2] = new MediaPlayer();
        m[3] = new MediaPlayer();
        m[4] = new MediaPlayer();
        m[5] = new MediaPlayer();
            
        // Each helper's constructor already copies or opens its file. The steps that follow close
        // it, run the version check in createDataBase again, open it, then close every connection.
        // The result is that both files exist and are current, and no connection stays open;
        // My_Draw_Chords opens one again for each rebuild.
        try {
            myDbHelper = new DataBaseHelper(this);
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        myDbHelper.close();
        try { 
            myDbHelper.createDataBase();
        } catch (IOException ioe) {
            // A copy failure stops the activity with an Error instead of continuing without data.
            throw new Error("Unable to create database");
        }
        try {
            myDbHelper.openDataBase();
        }catch(SQLException sqle){
            throw sqle;
        }

        try {
            myDbHelperEN = new DataBaseHelperEN(this);
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        myDbHelperEN.close();
        
        try {
            myDbHelperEN.createDataBase();
        } catch (IOException ioe) {
            throw new Error("Unable to create database");
        }
        try {
            myDbHelperEN.openDataBase();
        }catch(SQLException sqle){
            throw sqle;
        }     

        // Both databases are opened and then immediately closed again, along with their helpers,
        // so no connection stays open after onCreate.
        myDb = myDbHelper.getReadableDatabase();
        myDbEN = myDbHelperEN.getReadableDatabase();
            
        myDbHelper.close();
        myDbHelperEN.close();
        myDb.close();
        myDbEN.close();

        // Picks the note name tables. Root, bass and main names must come from the same set so
        // that their indexes and the bass hiding test line up.
        if (current_db==0) { 
            array_spinner_root=array_spinner_root_RU;  
            array_spinner_bass=array_spinner_bass_RU;  
            array_spinner_main=array_spinner_main_RU;
        } else {
            array_spinner_root=array_spinner_root_EN;   
            array_spinner_bass=array_spinner_bass_EN;
            array_spinner_main=array_spinner_main_EN;
        };    

        count=0; 
        root_pos=0;
        // Root column: one cell per entry in array_spinner_root, which is 12.
        ll_chord_back = new LinearLayout[array_spinner_root.length];
        tv_chord = new TextView[array_spinner_root.length];
        LinearLayout.LayoutParams lp_chord = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ScrollView sv_chord = (ScrollView) findViewById(R.id.sv_chord);

        // Column backgrounds depend only on whether the diagram drawables are dark or light.
        if (theme_prefix_chord.equals("theme_dark_")) {
                sv_chord.setBackgroundResource(R.drawable.scrollback_dark_type);         		
        } else {
                sv_chord.setBackgroundResource(R.drawable.scrollback_light_type);        		
        };

        ll_chord = new LinearLayout(getApplicationContext());
        ll_chord.setOrientation(LinearLayout.VERTICAL);
        sv_chord.addView(ll_chord);
        sv_chord.setVerticalScrollBarEnabled(false);
        int max_width = 0;

        for(int i=0;i<array_spinner_root.length;i++) {

        	ll_chord_back[i] = new LinearLayout(this);
        	ll_chord_back[i].setOrientation(LinearLayout.VERTICAL);
            ll_chord.addView(ll_chord_back[i]);

            tv_chord[i] = new TextView(this);
            // Cell 0 starts highlighted, matching previous_chord's initial value of 0.
            if (i==0) {
                    ll_chord_back[i].setBackgroundResource(chord_background_type);
            } else {
                   ll_chord_back[i].setBackgroundResource(chord_background_empty);
            };

            tv_chord[i].setText(array_spinner_root[i]);
            tv_chord[i].setTextSize(listview_fontsize);

            // Tracks the widest label. After the loop, every label gets this width so that the
            // highlight backgrounds line up.
            if (max_width < getTextViewWidth(tv_chord[i])) { max_width = getTextViewWidth(tv_chord[i]); }

            // Copied into a final local so that the click listener keeps this cell's index.
            final int global_i = i;    
            ll_chord_back[i].addView(tv_chord[i], lp_chord);
            ll_chord_back[i].setOnClickListener(new OnClickListener() {

                    // При нажатии на ключевую ноту таблица типов аккордов пересоздается заново
                    @Override
                    public void onClick(View v) {
                        // A click on the root that is already selected does nothing.
                        if (previous_chord!=global_i) { 
                             global_columns=0; 
                             ll_chord_back[global_i].setBackgroundResource(chord_background_type);
                             ll_chord_back[previous_chord].setBackgroundResource(chord_background_empty);
                             previous_chord = global_i;  

						     // Changing the root clears the bass choice: the highlight moves back
						     // to row 0, the no-bass entry.
						     ll_bass_back[previous_bass].setBackgroundResource(chord_background_empty);
						     previous_bass = 0;
		                     ll_bass_back[previous_bass].setBackgroundResource(chord_background_type);
                                     
                             // Called before the type column is rebuilt. This works because
                             // My_Draw_Chords only reads the indexes here and does its work in a
                             // later layout callback.
                             My_Draw_Chords();  
                     

		                     // The type column is rebuilt from scratch, because every label embeds
		                     // the new root name.
		                     tv_type = new TextView[array_spinner_type.length]; 

		                     ll_type_back = new LinearLayout[array_spinner_type.length];  

		                     LinearLayout.LayoutParams lp_chord_type = new LinearLayout.LayoutParams(
		                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);   

		                     ll_type.removeAllViews();
		                     int max_width_type = 0;

		                     for(int i=0;i<array_spinner_type.length;i++) {

		                     	ll_type_back[i] = new LinearLayout(ChordActivity.this); 
 		                    	ll_type_back[i].setOrientation(LinearLayout.VERTICAL); 
		                        ll_type.addView(ll_type_back[i]); 

		                        tv_type[i] = new TextView(ChordActivity.this);

		                        // Keeps the current type highlighted across the rebuild.
		                        // previous_type itself does not change.
		                        if (i==previous_type) {
		                             ll_type_back[i].setBackgroundResource(chord_background_type);
		                        } else {
		                                ll_type_back[i].setBackgroundResource(chord_background_empty);
		                        };
		 
		                        // For example, with previous_chord 4 ("E"), "~7\n~dom\n~dom7"
		                        // becomes "E7", "Edom" and "Edom7".
		                        tv_type[i].setText(array_spinner_type_labels[i][1].replace("~",array_spinner_main[previous_chord]));
		                        tv_type[i].setTextSize(listview_fontsize);

		                        if (max_width_type < getTextViewWidth(tv_type[i])) { max_width_type = getTextViewWidth(tv_type[i]); }

		                        final int global_i = i; 
		                        ll_type_back[i].addView(tv_type[i], lp_chord_type);
      
			                    ll_type_back[i].setOnClickListener(new OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                            // Changing the type also resets the bass to row 0 before
		                            // redrawing.
		                            if (previous_type!=global_i) {
		                                global_columns=0; 
		                                ll_type_back[global_i].setBackgroundResource(chord_background_type);
		                                ll_type_back[previous_type].setBackgroundResource(chord_background_empty);
		                                previous_type = global_i;    

			                            ll_bass_back[previous_bass].setBackgroundResource(chord_background_empty);
			                            previous_bass = 0;
			                            ll_bass_back[previous_bass].setBackgroundResource(chord_background_type);

		                                My_Draw_Chords();
		                            }                   
		                       }
		                 }); }

		                 // Gives all rebuilt type labels the widest measured width.
		                 for(int i=0;i<array_spinner_type.length;i++) {      
		                    tv_type[i].setWidth(max_width_type);
		                 }

		                 // Shows every bass row except the one equal to the new root. For example,
		                 // root "E" hides "/E". Row 0 is never hidden, because its "" matches no
		                 // root name.
		                 for (int i=0;i<array_spinner_bass.length;i++) {
			                    if (!array_spinner_bass[i][0].equals(array_spinner_main[previous_chord])) {
			                       ll_bass_back[i].setVisibility(View.VISIBLE);
			                    } else {
			                       ll_bass_back[i].setVisibility(View.GONE);
			                    }
			     }

                   }                             
           }});
       }  

       // Makes every root cell the width of the widest root label.
       for(int i=0;i<array_spinner_root.length;i++) { tv_chord[i].setWidth(max_width); };
        
        // Initial type column, labelled with root index 0.
        tv_type = new TextView[array_spinner_type.length];  
        ll_type_back = new LinearLayout[array_spinner_type.length]; 
        		
        LinearLayout.LayoutParams lp_chord_type = new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);   	
		                   
        ScrollView sv_type = (ScrollView) findViewById(R.id.sv_chord_type);        
        ll_type = new LinearLayout(getApplicationContext());
        ll_type.setOrientation(LinearLayout.VERTICAL);
        sv_type.addView(ll_type); 
        sv_type.setVerticalScrollBarEnabled(false);

        if (theme_prefix_chord.equals("theme_dark_")) {
             sv_type.setBackgroundResource(R.drawable.scrollback_dark_type);         		
        } else {
             sv_type.setBackgroundResource(R.drawable.scrollback_light_type);        		
        };
        
         max_width = 0;

         for(int i=0;i<array_spinner_type.length;i++) {

            ll_type_back[i] = new LinearLayout(this); 
            ll_type_back[i].setOrientation(LinearLayout.VERTICAL); 
            ll_type.addView(ll_type_back[i]); 

            tv_type[i] = new TextView(this);

               if (i==0) {
                   ll_type_back[i].setBackgroundResource(chord_background_type);
               } else {
                    ll_type_back[i].setBackgroundResource(chord_background_empty);
               };

               // Uses array_spinner_main[0] because previous_chord is still 0 at this point.
               tv_type[i].setText(array_spinner_type_labels[i][1].replace("~",array_spinner_main[0]));
               tv_type[i].setTextSize(listview_fontsize);

               if (max_width < getTextViewWidth(tv_type[i])) { max_width = getTextViewWidth(tv_type[i]); }

               final int global_i = i; 
               ll_type_back[i].addView(tv_type[i], lp_chord_type);
   
                // Same behaviour as the type handler created in the root rebuild.
                ll_type_back[i].setOnClickListener(new OnClickListener() {
                        @Override public void onClick(View v) {
                                if (previous_type!=global_i) {               
                                    global_columns=0; 
                                    ll_type_back[global_i].setBackgroundResource(chord_background_type);
                                    ll_type_back[previous_type].setBackgroundResource(chord_background_empty);
                                    previous_type = global_i;    

                                    ll_bass_back[previous_bass].setBackgroundResource(chord_background_empty);
							        previous_bass = 0;
							        ll_bass_back[previous_bass].setBackgroundResource(chord_background_type);

                                    My_Draw_Chords();

                                }}});}

        for(int i=0;i<array_spinner_type.length;i++) { tv_type[i].setWidth(max_width); };

        // Bass column: 13 cells, with cell 0 being the no-bass choice.
        tv_bass = new TextView[array_spinner_bass.length]; 	
        ll_bass_back = new LinearLayout[array_spinner_bass.length]; 

        LinearLayout.LayoutParams lp_chord_bass = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
            
        ScrollView sv_chord_bass = (ScrollView) findViewById(R.id.sv_chord_bass);
        if (theme_prefix_chord.equals("theme_dark_")) {
        		sv_chord_bass.setBackgroundResource(R.drawable.scrollback_dark_type);         		
        } else {
        		sv_chord_bass.setBackgroundResource(R.drawable.scrollback_light_type);        		
        };

        ll_bass = new LinearLayout(getApplicationContext());
        ll_bass.setOrientation(LinearLayout.VERTICAL);
        sv_chord_bass.addView(ll_bass);
        sv_chord_bass.setVerticalScrollBarEnabled(false);

        max_width = 0;

        for(int i=0;i<array_spinner_bass.length;i++) {

             ll_bass_back[i] = new LinearLayout(this); 
             ll_bass_back[i].setOrientation(LinearLayout.VERTICAL);
             ll_bass.addView(ll_bass_back[i]);

             tv_bass[i] = new TextView(this);      

             if (i==0) { ll_bass_back[i].setBackgroundResource(chord_background_type); } 
             else { ll_bass_back[i].setBackgroundResource(chord_background_empty); };

             // Shows column 1, the "/X" form. Row 0 shows an empty label.
             tv_bass[i].setText(array_spinner_bass[i][1]);
             tv_bass[i].setTextSize(listview_fontsize);       

             if (max_width < getTextViewWidth(tv_bass[i])) { max_width = getTextViewWidth(tv_bass[i]); }

             final int global_i = i; 
             ll_bass_back[i].addView(tv_bass[i], lp_chord_bass);
        
            ll_bass_back[i].setOnClickListener(new OnClickListener() {
 
                    @Override
                    public void onClick(View v) {
                            // A bass click changes only the bass. Root and type stay selected.
                            if (previous_bass!=global_i) {
                              global_columns=0; 
                              ll_bass_back[global_i].setBackgroundResource(chord_background_type);
                              ll_bass_back[previous_bass].setBackgroundResource(chord_background_empty);
                              previous_bass = global_i;
                              My_Draw_Chords();          
                            }}});      

                       // Initial hiding test: with previous_chord 0, "C" hides row 1, "/C".
                       if (array_spinner_bass[i][0].equals(array_spinner_main[previous_chord]))
                        {ll_bass_back[i].setVisibility(View.GONE);}       

                       }

        for(int i=0;i<array_spinner_bass.length;i++) { tv_bass[i].setWidth(max_width); };      
	      	                           
        // Background of the area that holds the diagram rows.
        ScrollView sv_chords = (ScrollView) findViewById(R.id.sv_chords);
        if (theme_prefix_chord.equals("theme_dark_")) {
        		sv_chords.setBackgroundResource(R.drawable.scrollback_dark_type);         		
        } else {
        		sv_chords.setBackgroundResource(R.drawable.scrollback_light_type);        		
        };

        // Для укулеле: список строев
        
        if (PACKAGE_NAME.equals("com.mirario.application.ukulelechords") 
        		|| PACKAGE_NAME.equals("com.mirario.application.ukulelechordspro")) 
        {
	        // Tuning column for the two ukulele package names only: three cells from
	        // array_spinner_ukulele.
	        tv_ukulele = new TextView[array_spinner_root.length];	       
	        ScrollView sv_ukulele = (ScrollView) findViewById(R.id.sv_ukulele);
	        if (theme_prefix_chord.equals("theme_dark_")) {
	        		sv_ukulele.setBackgroundResource(R.drawable.scrollback_dark_type);         		
	        } else {
	        		sv_ukulele.setBackgroundResource(R.drawable.scrollback_light_type);        		
	        };
	        
	        ll_ukulele = new LinearLayout(getApplicationContext());
	        ll_ukulele.setOrientation(LinearLayout.VERTICAL);
	        sv_ukulele.addView(ll_ukulele);
	        sv_ukulele.setVerticalScrollBarEnabled(false);
	
	        ll_ukulele_back = new LinearLayout[3];
	        
	        for(int i=0;i<3;i++) {      
	        	ll_ukulele_back[i] = new LinearLayout(this); 
 		    	ll_ukulele_back[i].setOrientation(LinearLayout.VERTICAL);
	            ll_ukulele.addView(ll_ukulele_back[i]);

	            tv_ukulele[i] = new TextView(this);	
	            if (i==0) {
	                    ll_ukulele_back[i].setBackgroundResource(chord_background_type);
	            } else {
	                   ll_ukulele_back[i].setBackgroundResource(chord_background_empty);
	            };

	            tv_ukulele[i].setText(array_spinner_ukulele[i]);	         
	            tv_ukulele[i].setTextSize(listview_fontsize);       
	        
	            if (max_width < getTextViewWidth(tv_ukulele[i])) { max_width = getTextViewWidth(tv_ukulele[i]); }
	            
	            final int global_i = i; 
	            ll_ukulele_back[i].addView(tv_ukulele[i], lp_chord);
	            ll_ukulele_back[i].setOnClickListener(new OnClickListener() {

	                    @Override
	                    public void onClick(View v) {
	                       // A tuning click saves the tuning as an int from 1 to 3, redraws,
	                       // rebuilds the type column the same way as the root handler and
	                       // recomputes bass visibility. Unlike the root and type handlers, it
	                       // does not reset previous_bass.
	                       if (previous_ukulele!=global_i) {
	                            global_columns=0;
	                            ll_ukulele_back[global_i].setBackgroundResource(chord_background_type);
	                            ll_ukulele_back[previous_ukulele].setBackgroundResource(chord_background_empty);
	                            previous_ukulele = global_i;    

							    prefs.registerOnSharedPreferenceChangeListener(ChordActivity.this);

							    // Cell index 0, 1 or 2 becomes tuning 1, 2 or 3. This is also the
							    // value bound to the tuning column in the ukulele query.
							    ukulele_tuning = global_i+1; 
							    prefs.edit().putInt("ukulele_tuning", ukulele_tuning).commit();

							    My_Draw_Chords();

							    tv_type = new TextView[array_spinner_type.length]; 

		                     ll_type_back = new LinearLayout[array_spinner_type.length];  

		                     LinearLayout.LayoutParams lp_chord_type = new LinearLayout.LayoutParams(
		                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);   

		                     ll_type.removeAllViews();
		                     int max_width_type = 0;

		                     for(int i=0;i<array_spinner_type.length;i++) {

		                     	ll_type_back[i] = new LinearLayout(ChordActivity.this); 
 		                    	ll_type_back[i].setOrientation(LinearLayout.VERTICAL); 
		                        ll_type.addView(ll_type_back[i]); 

		                        tv_type[i] = new TextView(ChordActivity.this);

		                        if (i==previous_type) {
		                             ll_type_back[i].setBackgroundResource(chord_background_type);
		                        } else {
		                                ll_type_back[i].setBackgroundResource(chord_background_empty);
		                        };
		 
		                        tv_type[i].setText(array_spinner_type_labels[i][1].replace("~",array_spinner_main[previous_chord]));
		                        tv_type[i].setTextSize(listview_fontsize);

		                        if (max_width_type < getTextViewWidth(tv_type[i])) { max_width_type = getTextViewWidth(tv_type[i]); }

		                        final int global_i = i; 
		                        ll_type_back[i].addView(tv_type[i], lp_chord_type);
      
			                    ll_type_back[i].setOnClickListener(new OnClickListener() {
		                        @Override
		                        public void onClick(View v) {
		                            if (previous_type!=global_i) {
		                                global_columns=0; 
		                                ll_type_back[global_i].setBackgroundResource(chord_background_type);
		                                ll_type_back[previous_type].setBackgroundResource(chord_background_empty);
		                                previous_type = global_i;    

			                            ll_bass_back[previous_bass].setBackgroundResource(chord_background_empty);
			                            previous_bass = 0;
			                            ll_bass_back[previous_bass].setBackgroundResource(chord_background_type);

		                                My_Draw_Chords();
		                            }                   
		                       }
		                 }); }

		                 for(int i=0;i<array_spinner_type.length;i++) {      
		                    tv_type[i].setWidth(max_width_type);
		                 }

		                 for (int i=0;i<array_spinner_bass.length;i++) {
			                    if (!array_spinner_bass[i][0].equals(array_spinner_main[previous_chord])) {
			                       ll_bass_back[i].setVisibility(View.VISIBLE);
			                    } else {
			                       ll_bass_back[i].setVisibility(View.GONE);
			                    }
			     }

	                }                             
	            }});    
	       }         
	        
	        // Restores the saved tuning, defaulting to 1. The stored value has to be between 1 and
	        // 3, because it indexes the three cells after subtracting 1.
	        ukulele_tuning=prefs.getInt("ukulele_tuning", 1 );   	
	        ll_ukulele_back[0].setBackgroundResource(chord_background_empty);
	        ll_ukulele_back[ukulele_tuning-1].setBackgroundResource(chord_background_type);  	      	
	        previous_ukulele=ukulele_tuning-1;      	   

        }; 

        // First draw. Its layout callback finds global_columns at 0, so the grid is always built.
        My_Draw_Chords();  
    }

    /**
     * A finished screen stops hearing preference changes and frees its six players.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        for (int i = 0; i < m.length; i++) {
            m[i].release();
        }
    }

    /**
     * A configuration change rebuilds the screen. From Honeycomb on it uses recreate, and before
     * that it restarts the same intent and finishes this instance.
     */
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	super.recreate();
      	} else {
			startActivity(getIntent());
			finish();
		}
    }

    /**
     * Shrinks the text until it fits desiredWidth: it measures the text bounds with a Paint
     * carrying the view's typeface and size, then lowers the size by one pixel at a time.
     */
    public void correctWidth(final TextView textView, final int desiredWidth){
        Paint paint = new Paint();
        Rect bounds = new Rect();

        paint.setTypeface(textView.getTypeface());
        float textSize = textView.getTextSize();
        paint.setTextSize(textSize);
        String text = textView.getText().toString();
        paint.getTextBounds(text, 0, text.length(), bounds);

        // For example, a 48 px size whose text measures 130 px against a desired 120 steps down to
        // 47, 46 and so on until the bounds are 120 px or less.
        while (bounds.width() > desiredWidth)
        {
            textSize--;
            paint.setTextSize(textSize);
            paint.getTextBounds(text, 0, text.length(), bounds);
        }

        // The loop works in pixels, so the result is set with COMPLEX_UNIT_PX and is not converted
        // again as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }


    /**
     * Measures the height the view would take when wrapped to at most the screen width. It
     * measures an unattached view directly and returns the measured height.
     */
    public static int getTextViewHeight(TextView textView) {
        WindowManager wm =
                (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final int deviceWidth;

        // Display.getSize exists from HONEYCOMB_MR2 on. Older versions use the deprecated
        // getWidth.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            deviceWidth = size.x;
        } else {
            deviceWidth = display.getWidth();
        }

        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredHeight();
    }

    /**
     * Measures the natural width of the text with no width limit, and the height capped at the
     * screen height. For a two-line label such as "C#\nDb", the result is the width of the wider
     * line. Every selector column uses this to find its widest label.
     */
    public static int getTextViewWidth(TextView textView) {
        WindowManager wm =
                (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        final int deviceHeight;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            deviceHeight = size.y;
        } else {
            deviceHeight = display.getHeight();
        }

        int widthMeasureSpec =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int heightMeasureSpec =
        		View.MeasureSpec.makeMeasureSpec(deviceHeight, View.MeasureSpec.AT_MOST);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
        return textView.getMeasuredWidth();
    }

    /**
     * Paints one diagram into a new bitmap and puts it in im_chord. The arguments are: chord_root,
     * chord_length characters, each 'x' or a hex fret digit; fingers, one character per string
     * where '0' means no finger; barre, "0" or three hex characters; first, whose first hex
     * character is the top fret. The tap listener plays the strings, and the "000000" case draws
     * the unknown diagram instead.
     */
    public void my_Chord_Diagram(final String chord_root, final String fingers, String barre, String first) {

        BitmapFactory.Options o = new BitmapFactory.Options(); //хранит настройки для преобразования изображений
        Bitmap back1, dstBitmap;
        Canvas canvas;
        int density;

        // Bitmap size, decode subsampling and canvas density for each level. The widths and
        // heights must equal the ImageView sizes in My_Draw_Chords.
        switch (chord_size) {
            // Level 1 on guitar: 360/5 is 72, so the bitmap is 72 by 84. On ukulele, 260/5 is 52.
            // Math.round receives an int that integer division has already truncated.
            case 1: dstBitmap = Bitmap.createBitmap(Math.round(chord_base_width / 5), 84, Bitmap.Config.ARGB_8888); //8888 значит, что для каждого пикселя выделяется 32 бита на цвет                           
	                o.outWidth = Math.round(chord_base_width / 5); 
	                o.outHeight = 84;
	                // inSampleSize 3 decodes each drawable at one third of its width and height.
	                o.inSampleSize = 3;
	                density=80;  
                	break;  	
            case 2: dstBitmap = Bitmap.createBitmap(Math.round(chord_base_width / 4), 105, Bitmap.Config.ARGB_8888); //8888 значит, что для каждого пикселя выделяется 32 бита на цвет                         
	                o.outWidth = Math.round(chord_base_width / 4); 
	                o.outHeight = 105;
	                o.inSampleSize = 3;
	                density=120;  
                	break;  
            // Level 3: the guitar bitmap is 120 by 140 and the ukulele bitmap is 86 by 140, since
            // 260/3 truncates to 86. Offsets scale by 100/(2*160), which is 0.3125.
            case 3: dstBitmap = Bitmap.createBitmap(Math.round(chord_base_width / 3), 140, Bitmap.Config.ARGB_8888); //8888 значит, что для каждого пикселя выделяется 32 бита на цвет                           
	                o.inSampleSize = 2;
	                o.outWidth = Math.round(chord_base_width / 3); 
	                o.outHeight = 140;
	                density=100;  
                	break; 
            case 4: dstBitmap = Bitmap.createBitmap(Math.round(chord_base_width / 2), 210, Bitmap.Config.ARGB_8888); //8888 значит, что для каждого пикселя выделяется 32 бита на цвет
	                o.inSampleSize = 2;
	                o.outWidth = Math.round(chord_base_width / 2); 
	                o.outHeight = 210;
	                density=160;  
                	break;  
            // Level 5 draws the neck at full size: sample 1 and density 160 give a scale of
            // exactly 1.
            case 5: dstBitmap = Bitmap.createBitmap(chord_base_width, 420, Bitmap.Config.ARGB_8888); //8888 значит, что для каждого пикселя выделяется 32 бита на цвет            
	                o.inSampleSize = 1;
	                o.outWidth = chord_base_width; 
	                o.outHeight = 420;
	                density=160;  
                break;   
            // A level outside 1 to 5 is drawn like level 4, at 180 by 210 on guitar.
            default: dstBitmap = Bitmap.createBitmap(Math.round(chord_base_width / 2), 210, Bitmap.Config.ARGB_8888); //8888 значит, что для каждого пикселя выделяется 32 бита на цвет
	                o.inSampleSize = 2;
	                o.outWidth = Math.round(chord_base_width / 2); 
	                o.outHeight = 210;
	                density=160;    
                	break;               
        } //определяем размер картинки хранимого аккорда и ее разрешение

        // The canvas density, together with the sample size, scales all base-unit offsets
        // below.
        canvas = new Canvas(dstBitmap); //переходим к отрисовке аккорда
        //задаем разрешение холста в зависимости от размера аккорда
        canvas.setDensity(density);
        //если аккорд неопределен - рисуем гриф
        if (chord_root.equals("000000")) {
        	// No matching chord: draws the neck, then the unknown overlay, and the tap only shows
        	// a toast with no sound.
        	back1 = BitmapFactory.decodeResource(getResources(), chord_base, o);
            canvas.drawBitmap(back1, 0, 0, null);
            back1.recycle();
            back1 = BitmapFactory.decodeResource(getResources(), chord_base_unknown, o);
            canvas.drawBitmap(back1, 0, 0, null);
            back1.recycle();             
            im_chord.setImageBitmap(dstBitmap);
            im_chord.setSoundEffectsEnabled(false);
            im_chord.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.chord_no_chord), Toast.LENGTH_SHORT).show();
                } });
            
        } else {
	        //рисуем гриф
	        back1 = BitmapFactory.decodeResource(getResources(), chord_base, o);
	        canvas.drawBitmap(back1, 0, 0, null);
	        back1.recycle();        
	        //Добавляем обозначения для непереведенных и заглушенных струн    
	        for (int i = 0; i < chord_length; i++) {
	             System.out.println("chord_root = "+chord_root);                   	
	             // Each string gets a marker at the top: a cross for 'x', and the circle drawable
	             // for any other character.
	             if (chord_root.charAt(i)=='x') {
	              back1 = BitmapFactory.decodeResource(getResources(), string_x, o);
	             } else {
	              back1 = BitmapFactory.decodeResource(getResources(), string_o, o);
	             };
	             // Horizontal position of string i in base units is 300-(5-i)*50, scaled by
	             // density/(inSampleSize*160). The float cast keeps the division fractional. For a
	             // guitar at chord_size 4 (density 160, sample 2) the factor is 0.5, so string 0 sits
	             // at 25 px and string 5 at 150 px. A four-string ukulele uses base x 50, 100, 150
	             // and 200.
	             canvas.drawBitmap(back1, (float) (300-(5-i)*50)*density/(o.inSampleSize * 160),  0, null);
	             // The pixels are already painted into dstBitmap, so the decoded drawable is
	             // recycled to free its memory before the next decode.
	             back1.recycle(); //выгружаем изображение
	        };        
	        //формируем первый лад
	        int temp_first=Integer.parseInt(""+first.charAt(0),16); //определяем - какой лад будет верхним
	        // The fret label drawable is named from the raw character. For example, first "5"
	        // loads "<prefix>fret5" and sets temp_first to 5. A first character that is not a hex
	        // digit makes parseInt throw.
	        int res = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"fret"+first.charAt(0), null, null); //находим ссылку на соответствующую надпись с ладом
	        back1 = BitmapFactory.decodeResource(getResources(), res, o); //добавляем изображение
	        canvas.drawBitmap(back1, 0,  0, null);
	        back1.recycle(); //выгружаем лад из памяти
	        //Если это не свободная позиция рисуем баррэ             
	        if (!barre.equals("0")) {
	             // Barre row relative to the top fret. For example, barre "516" with first "3"
	             // gives 5 - 3 + 1 = 3, so it is drawn two rows, or 120 base units, down.
	             int temp_1_barre=Integer.parseInt(""+barre.charAt(0),16) - Integer.parseInt(""+first.charAt(0),16) + 1;
	             // The drawable name joins the decimal values of barre characters 1 and 2. "516"
	             // gives "barre16", and "3ab" gives "barre1011".
	             res = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"barre"+Integer.parseInt(""+barre.charAt(1),16)+Integer.parseInt(""+barre.charAt(2),16), null, null);
	             back1 = BitmapFactory.decodeResource(getResources(), res, o);             
	             
			     // Ukulele barres are shifted left by 100 base units. At level 4 that is
			     // -100*160/320, which is -50 px. Guitar barres start at x 0.
			     if (!PACKAGE_NAME.equals("com.mirario.application.guitarchords") 
			     		&& !PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {
		             canvas.drawBitmap(back1, -100.0f*density/(o.inSampleSize * 160), (temp_1_barre-1)*60*density/(o.inSampleSize * 160), null);			
				} else {
		             canvas.drawBitmap(back1, 0, (temp_1_barre-1)*60*density/(o.inSampleSize * 160), null);				
				};
	             back1.recycle(); //выгружаем изображение для баррэ
	        };        
	        //рисуем точки лада и пальцы
	        for (int i = 0; i < chord_length; i++) {
	             // Muted strings get no fret dot and no finger.
	             if (chord_root.charAt(i) != 'x') { // рисуем точки только для нажатых струн
	                 // Compares the string's character with the character code just below first's.
	                 // With first "1" this skips strings marked '0', and with first "3" it skips
	                 // strings marked '2'.
	                 if (chord_root.charAt(i) != first.charAt(0)-1) { // и только если это не бэйс нота
	                     // Row within the diagram. Fret 5 with first 3 gives temp1 3, which is the
	                     // third row from the top.
	                     int temp_fret = Integer.parseInt(""+chord_root.charAt(i),16); // парсим число обозначающее лад
	                     int temp1 = temp_fret - temp_first + 1;
	                     res = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"note", null, null); // рисуем точку лада
	                     back1 = BitmapFactory.decodeResource(getResources(), res, o);
	                     // The vertical offset uses integer division. With temp1 3, density 160 and
	                     // sample 2 this gives 120*160/320 = 60 px.
	                     canvas.drawBitmap(back1, (float) (300-(5-i)*50)*density/(o.inSampleSize * 160),  (temp1-1)*60*density/(o.inSampleSize * 160), null);
	                     back1.recycle(); //выгружаем изображение              
	                     // A finger digit picks the drawable "<prefix>finger" plus that digit,
	                     // drawn at the same spot as the dot.
	                     if (fingers.charAt(i) != '0') { //рисуем пальцы
	                         String temp_fingers = ""+fingers.charAt(i);
	                         res = this.getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"finger"+temp_fingers, null, null); // рисуем палец
	                         back1 = BitmapFactory.decodeResource(getResources(), res, o);
	                         canvas.drawBitmap(back1, (float) (300-(5-i)*50)*density/(o.inSampleSize * 160),  (temp1-1)*60*density/(o.inSampleSize * 160), null);
	                         back1.recycle(); //выгружаем изображение
	                     };
	                 };
	             };
	        };          
	
	        // The bitmap belongs to the ImageView that im_chord points to at this moment.
	        // My_Draw_Chords assigns a new one before each call.
	        im_chord.setImageBitmap(dstBitmap);   
	        
	        // Click sounds are turned off because a tap plays the chord itself.
	        im_chord.setSoundEffectsEnabled(false);       
	        im_chord.setOnClickListener(new OnClickListener() {
	
	          @Override
	          public void onClick(View arg0) {

                // Only the two ad builds count taps.
                if (PACKAGE_NAME.equals("com.mirario.application.guitarchords") 
		        		|| PACKAGE_NAME.equals("com.mirario.application.ukulelechords")) 
		        {	
		        	chord_press_counter++;

		        	// Shown only on the third tap since the activity was created, because the
		        	// counter only ever increases.
		        	if (chord_press_counter == 3) {
		        		if (interstitial.isLoaded()) { interstitial.show(); }
		        	}	
		        }

	            //Добавляем звук аккорда
	            for (int i = 0; i < chord_length ; i++) {
	              // reset returns the player to its idle state, which setDataSource requires. A
	              // player still sounding from the last tap is stopped first.
	              if (m[i].isPlaying()) {m[i].stop();m[i].reset(); } else {m[i].reset();}
	              // A muted string leaves its player reset and silent.
	              if (chord_root.charAt(i)!='x') {

		              // Fret plus 1. Fret '3' gives 4, and 'a' gives 11.
		              int note_int = Integer.parseInt(""+chord_root.charAt(i),16)+1;
		            
			          // Guitar strings 1 to 5 add 5, 10, 15, 19 and 24 to the asset number. String
			          // 0 at fret 3 plays "4.ogg", and string 5 open plays 1 + 24, which is
			          // "25.ogg".
			          if (PACKAGE_NAME.equals("com.mirario.application.guitarchords") 
			            		|| PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {
			              switch (i){
			                 case 1: note_int=note_int+5;break;
			                 case 2: note_int=note_int+10;break;
			                 case 3: note_int=note_int+15;break;    
			                 case 4: note_int=note_int+19;break;
			                 case 5: note_int=note_int+24;break;  
			              };    
			          } 

                      m[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
                                                          
                      // Через рефлексию подставляем MediaPlayer контроллер субтитров с обработчиком; ошибки игнорируются
                      try {
                        Class<?> cMediaTimeProvider = Class.forName( "android.media.MediaTimeProvider" );
                        Class<?> cSubtitleController = Class.forName( "android.media.SubtitleController" );
                        Class<?> iSubtitleControllerAnchor = Class.forName( "android.media.SubtitleController$Anchor" );
                        Class<?> iSubtitleControllerListener = Class.forName( "android.media.SubtitleController$Listener" );

                        Constructor<?> constructor = cSubtitleController.getConstructor( new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener });
                        Object subtitleInstance = constructor.newInstance( getBaseContext(), null, null );
                   
                        Field f = cSubtitleController.getDeclaredField( "mHandler" );
                    
                        f.setAccessible( true );
                        try {
                          f.set( subtitleInstance, new Handler() );
                        } catch ( IllegalAccessException e ) {
                          // Returning here leaves the whole click handler, so this string and
                          // every later one is not set up.
                          return;
                        } finally {
                           f.setAccessible( false );
                        }
                   
                        // The method is looked up on the player's run-time class. If any class,
                        // field or method in this block is missing, the exception is swallowed and
                        // playback continues without it.
                        Method setsubtitleanchor = m[i].getClass().getMethod( "setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor );
                   
                        setsubtitleanchor.invoke( m[i], subtitleInstance, null );
                
                      } catch(Exception e) { 
                      }                              

                   	  AssetFileDescriptor descriptor = null;
                      try {
						if (PACKAGE_NAME.equals("com.mirario.application.guitarchords") 
			            		|| PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {  
                             // openFd works only for assets stored uncompressed in the package. On
                             // failure, this string stays silent and the next one is played.
                             descriptor = ChordActivity.this.getAssets().openFd(note_int+".ogg");
                      	} else {
                      		// For example, tuning 1, string 0 at fret 2 uses index 0, which is
                      		// "7", so the file is "ukulele/7_2.ogg". The fret itself is recovered
                      		// as note_int-1.
                      		System.out.println("ukulele/"+array_ukulele_tuning[(ukulele_tuning-1)*4+i]+"_"+(note_int-1)+".ogg");
                      		descriptor = ChordActivity.this.getAssets().openFd("ukulele/"+array_ukulele_tuning[(ukulele_tuning-1)*4+i]+"_"+(note_int-1)+".ogg");
                      	}                        
                      } catch (IOException e) {
                        e.printStackTrace();
                        continue;
                      }
                      try {
                        // An asset descriptor points into the package file, so the start offset
                        // and length are needed to select just this sound.
                        m[i].setDataSource(
                          descriptor.getFileDescriptor(),
                          descriptor.getStartOffset(),
                          descriptor.getLength()
                        );
                        // Playback starts in the prepared listener set below. Preparation finishes
                        // later, so the listener is already attached when the callback arrives.
                        m[i].prepareAsync();
                      } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                      } catch (IllegalStateException e) {
                        e.printStackTrace();
                      } catch (IOException e) {
                        e.printStackTrace();
                      }
                   
                      try {
                        descriptor.close();
                      } catch (IOException e) {
                        e.printStackTrace();
                      }

                      // Используем текущую громкость, а не максимальную, как по умолчанию
                      AudioManager audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
                        
                      m[i].setVolume(audio.getStreamVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
                      m[i].setLooping(false);

                      m[i].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                      @Override 
                      public void onPrepared(MediaPlayer mp) { mp.start(); }});

                      // Stopping at completion means the next tap finds isPlaying false and goes
                      // straight to reset.
                      m[i].setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                      @Override 
                      public void onCompletion(MediaPlayer mp) { mp.stop(); }}); 

	              }; 

				};

	          }});
	        }          

    }

    // Применяем фон нижней панели и экрана для выбранной темы
    public void my_Theme_Changer (){		
		//находим лэйаут, содержащий иконки внизу и перекрашиваем его
		LinearLayout ll_bottom_bar = (LinearLayout) this.findViewById(R.id.ll_chord_bottom_bar); 

		// Root layout of the screen. Themes 2 to 5 give it a background image.
		LinearLayout ll_back = (LinearLayout) this.findViewById(R.id.ll_back);

        final int sdk = Build.VERSION.SDK_INT;

		// Themes 0 and 1 change only the bottom bar. Themes 2 to 5 also set a screen background
		// and add the action bar height as top padding.
		switch (theme_id) {
            case 0 : ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); break;
            case 1 : ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); break;
            case 2 : {
                	ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); 
                	if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    	// setBackground exists only from Jelly Bean on. Older versions use the
                    	// deprecated setBackgroundDrawable.
                    	ll_back.setBackgroundDrawable(getResources().getDrawable(R.drawable.theme_grungepaper_background));
                	} else {
                    	ll_back.setBackground(getResources().getDrawable(R.drawable.theme_grungepaper_background));		
                	};  
                	my_Fixed_height();
            	}; break;
            case 3 : {
                	ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); 
                 	// The background bitmap is tiled in both directions instead of being
                 	// stretched. Grunge paper uses its drawable as is.
                 	BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.theme_music_background));	
                 	d.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                    if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    	ll_back.setBackgroundDrawable(d);
                    } else {
                    	ll_back.setBackground(d);		
                    }; 
                    my_Fixed_height();
            	}; break;
			case 4 :  { 
 					ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); 		 				
 					BitmapDrawable d_rose = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.theme_rose_background));
 					d_rose.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT); 					
		            if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    	ll_back.setBackgroundDrawable(d_rose);
                    } else {
                    	ll_back.setBackground(d_rose);		
                    }; 	  
 					my_Fixed_height();          	  	
					}; break;	

            case 5 :  { 
             	ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); 		                  
                	BitmapDrawable d_jeans = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.theme_jeans_background));
                	d_jeans.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                	if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    	ll_back.setBackgroundDrawable(d_jeans);
                	} else {
                    	ll_back.setBackground(d_jeans);   
                	};          
 					my_Fixed_height();	      		 				
					}; break;

    		}  
    }


    // Фиксируем высоту нужным отступом        
    public void my_Fixed_height () {
		// Stays 0 if the attribute cannot be resolved, in which case no padding is added.
		int actionBarHeight = 0;
		TypedValue tv = new TypedValue();

		// From Honeycomb on, the platform action bar attribute is read. Earlier versions read the
		// attribute from the app's own R.attr, which is provided for the compatibility action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		  if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
		    actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		  }
		}
		else if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
		  actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}

		LinearLayout mLayout = (LinearLayout) findViewById(R.id.ll_back);
		// Only the top padding changes. The other three sides are set to 0.
		mLayout.setPadding(0, actionBarHeight, 0, 0);

    }             
    
    public void onPrepared(MediaPlayer player) {
        player.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
         this.getSupportMenuInflater().inflate(R.menu.menu_main, menu); 
                                                         
        // Theme sub-menu. Each item's id is the style resource id, so onOptionsItemSelected can
        // match it against R.style constants.
        SubMenu sub=menu.addSubMenu(this.getResources().getString(R.string.theme));
        sub.add(0, R.style.Theme_Sherlock, 0, this.getResources().getString(R.string.theme_dark));
        sub.add(0, R.style.Theme_Sherlock_Light, 0, this.getResources().getString(R.string.theme_light));
        sub.add(0, R.style.Theme_Grunge_Paper, 0, this.getResources().getString(R.string.theme_grungepaper));  
        sub.add(0, R.style.Theme_Music, 0, this.getResources().getString(R.string.theme_music)); 
        sub.add(0, R.style.Theme_Rose, 0, this.getResources().getString(R.string.theme_rose)); 
        sub.add(0, R.style.Theme_Jeans, 0, this.getResources().getString(R.string.theme_jeans)); 

        // Keeps the theme sub-menu on the action bar with its title text, instead of moving it to
        // overflow.
        sub.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);        

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {        
    	 Intent intent = new Intent();
    	 boolean clicked = false;
                
         switch (item.getItemId()) {

         // The home button behaves like the back button.
         case android.R.id.home: { this.onBackPressed(); clicked = true;}; break;
  
         // Opens settings with request code 14. Changes made there come back through the
         // preference listener.
         case R.id.menu_options: {  
              intent.setClass(this, SettingsActivity.class);
              startActivityForResult(intent, 14);                
              clicked = true;                              
              break;
              }

         default: {
         	
            // Item id 0 is excluded here, as well as home.
            if (!(item.getItemId() == android.R.id.home || item.getItemId() == 0)) {

            	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                
                    switch (item.getItemId()) {
                        // A theme item stores its index as the string that onCreate's switch
                        // reads, plus a chords_color value. It then finishes and starts a fresh
                        // ChordActivity so that onCreate applies the theme before any view is
                        // inflated.
                        case R.style.Theme_Sherlock: { 
                            prefs.registerOnSharedPreferenceChangeListener(this);
                            prefs.edit().putString("theme", "0").commit();
                            prefs.edit().putString("chords_color", "#FFFF00").commit(); 
                            finish();

                            Intent intent2 = new Intent(this, ChordActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);	
                        }; break;
                        case R.style.Theme_Sherlock_Light: { 
                            prefs.registerOnSharedPreferenceChangeListener(this);
                            prefs.edit().putString("theme", "1").commit();
                            prefs.edit().putString("chords_color", "#0099cc").commit();
                            finish();

                            Intent intent2 = new Intent(this, ChordActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);	
                        }; break;
                        case R.style.Theme_Grunge_Paper: { 
                            prefs.registerOnSharedPreferenceChangeListener(this);
                            prefs.edit().putString("theme", "2").commit();
                            prefs.edit().putString("chords_color", "#865038").commit(); 
                            finish();

                            Intent intent2 = new Intent(this, ChordActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }; break;
                        case R.style.Theme_Music: { 
                            prefs.registerOnSharedPreferenceChangeListener(this);
                            prefs.edit().putString("theme", "3").commit();
                            prefs.edit().putString("chords_color", "#b2a8e4").commit();
                            finish();

                            Intent intent2 = new Intent(this, ChordActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }; break;
                        case R.style.Theme_Rose: { 
                            prefs.registerOnSharedPreferenceChangeListener(this);
                            prefs.edit().putString("theme", "4").commit();
                            prefs.edit().putString("chords_color", "#9f6771").commit();
                            finish();

                            Intent intent2 = new Intent(this, ChordActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }; break; 
                        case R.style.Theme_Jeans: { 
                            prefs.registerOnSharedPreferenceChangeListener(this);
                            prefs.edit().putString("theme", "5").commit();
                            prefs.edit().putString("chords_color", "#e4a800").commit();
                            finish();

                            Intent intent2 = new Intent(this, ChordActivity.class);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent2);
                        }; break;
                    };
                    // The return value comes from the superclass, even after a theme item has been
                    // handled.
                    clicked = super.onOptionsItemSelected(item);                    
            }
         }
        }
       
        return clicked;
    }


	/**
	 * Updates the title, then schedules a one-time layout callback. Once the diagram area has a
	 * width, the callback works out how many diagrams fit in a row and, if that count changed,
	 * reloads the matching fingerings and rebuilds every row of images. Selection handlers reset
	 * global_columns to 0 before calling so that a rebuild happens.
	 */
	public void My_Draw_Chords() {	

	    	final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			prefs.registerOnSharedPreferenceChangeListener(this);

	        // Re-read on every call, so a size change committed from the bottom bar is already in
	        // effect when the callback below runs.
	        chord_size =  Integer.parseInt(prefs.getString("detect_chord_size", "3"));  

		    // Title text: the chord_chord string, a space, then root, type and bass suffix. For
		    // example, D, m7 and /A give "... Dm7/A", and the no-bass row adds nothing.
		    getSupportActionBar().setTitle(this.getResources().getString(R.string.chord_chord)+" "+array_spinner_main[previous_chord]+array_spinner_type[previous_type][0]+
                                                       array_spinner_bass[previous_bass][1].replace(" ",""));

	        // ll_place_for_chord - контейнер для картинок аккордов, по его ширине считается число колонок
            final LinearLayout ll_place_for_chord = (LinearLayout) findViewById(R.id.ll_place_for_chord);

            // The callback runs after the next layout pass, when the container has its measured
            // width. It removes itself at the end, so each call to this method produces one
            // rebuild check.
            ViewTreeObserver vto = ll_place_for_chord.getViewTreeObserver(); 
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() { 
                @Override
                public void onGlobalLayout() { 

                    // Width in pixels of the area that holds the diagram rows.
                    int width  = ll_place_for_chord.getMeasuredWidth(); 

					LinearLayout ll_chords = (LinearLayout) findViewById(R.id.ll_chords);	
					LinearLayout.LayoutParams imParams, imParams1;        
	        
	                imParams = new LinearLayout.LayoutParams(
	                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);                                                   
	                imParams.gravity = Gravity.CENTER_HORIZONTAL;

	                // These sizes must match the bitmap sizes in my_Chord_Diagram for each chord_size,
	                // so each ImageView holds its bitmap at one-to-one scale.
	                switch (chord_size) {
	                    case 1: imParams1 = new LinearLayout.LayoutParams(Math.round(chord_base_width / 5), 84); break;
			            case 2: imParams1 = new LinearLayout.LayoutParams(Math.round(chord_base_width / 4), 105); break;
			            case 3: imParams1 = new LinearLayout.LayoutParams(Math.round(chord_base_width / 3), 140); break;
			            case 4: imParams1 = new LinearLayout.LayoutParams(Math.round(chord_base_width / 2), 210); break;
			            case 5: imParams1 = new LinearLayout.LayoutParams(chord_base_width, 420); break;    
			            // A level outside 1 to 5 uses the level 3 size here.
			            default: imParams1 = new LinearLayout.LayoutParams(Math.round(chord_base_width / 3), 140); break;
			            } //определяем размер картинки хранимого аккорда

                    float scale = getResources().getDisplayMetrics().density;
                    // A 20 dp margin is converted to pixels and subtracted before dividing by the
                    // image width. For example, width 1080 at density 3 gives (1080 - 60) / 120,
                    // which is 8 columns for guitar level 3.
                    int columns = (width-(int) (20 * scale + 0.5f)) / imParams1.width;
	                // A container narrower than one image still gets one column.
	                if (columns ==0) columns=1;                	

	    			// When the column count has not changed, the grid is left as it is and only
	    			// the title above is updated.
	    			if (columns != global_columns) {


                            // Opens a new helper and a readable database for the selected note
                            // system. Both are closed after the rows are built.
                            switch (current_db) {
                                case 0: {
                                    try {
                                        myDbHelper = new DataBaseHelper(ChordActivity.this);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    myDb = myDbHelper.getReadableDatabase();
                                }; break;
                                case 1: {
                                    try {
                                        myDbHelperEN = new DataBaseHelperEN(ChordActivity.this);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    myDb = myDbHelperEN.getReadableDatabase();
                                }; break;
                            }; 

					// Ukulele builds also filter by tuning, passed as its decimal string from "1"
					// to "3". Guitar tables are filtered by root, type and bass only.
					if (!PACKAGE_NAME.equals("com.mirario.application.guitarchords") 
			            		&& !PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {  
									String[] bindArgsSongs = { array_spinner_main[previous_chord],
				            													array_spinner_type[previous_type][0],
				            													array_spinner_bass[previous_bass][0],
                                                                                    ukulele_tuning+""};
			                        // A count query returns exactly one row, which is read below
			                        // as total_chords.
			                        chord = myDb.rawQuery("SELECT count (*) FROM " + table_name + " WHERE root=? and type=? and bass=? and tuning=?",
			                        		bindArgsSongs);
	                } else {
									String[] bindArgsSongs = { array_spinner_main[previous_chord],
				            													array_spinner_type[previous_type][0],
				            													array_spinner_bass[previous_bass][0] };
			                        chord = myDb.rawQuery("SELECT count (*) FROM " + table_name + " WHERE root=? and type=? and bass=?",
			                        		bindArgsSongs);                	            
	                };		
	                	chord.moveToFirst();
	                	int total_chords = chord.getInt(0); 
	                	chord.close();  
	                	
				        if (!PACKAGE_NAME.equals("com.mirario.application.guitarchords") 
		        		&& !PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {  
		
									String[] bindArgsSongs = { array_spinner_main[previous_chord],
													array_spinner_type[previous_type][0],
													array_spinner_bass[previous_bass][0],
                                                    ukulele_tuning+""};
									
				                    // Each result row holds the four strings my_Chord_Diagram
				                    // expects, in that order: chord, fingers, barre, first.
				                    chord = myDb.rawQuery("SELECT chord, fingers, barre, first FROM " + table_name + 
			                			" WHERE root=? and type=? and bass=? and tuning=?",	bindArgsSongs);
				                	                	
			                } else {
									String[] bindArgsSongs = { array_spinner_main[previous_chord],
														                array_spinner_type[previous_type][0],
														                array_spinner_bass[previous_bass][0]};	
														                
									                chord = myDb.rawQuery("SELECT chord, fingers, barre, first FROM " + table_name + 
			                							" WHERE root=? and type=? and bass=?", bindArgsSongs);
	                };	     
	                                                                                                             

	                // Вычисляем количество рядов с картинками - по одному если одна картинка
	                chord.moveToFirst();                		                
	                // One row more than the number of full rows. For example, 5 chords in 3
	                // columns give 2 rows: cells 0 to 2, then 3 to 4. 6 chords in 3 columns give 3
	                // rows, and the third row's loop runs from 6 to 5, so it adds no images.
	                int rows = (total_chords / columns) + 1;
	                if (total_chords / columns == rows) {rows = total_chords / columns;};
	                // Recorded only after a rebuild, so the next layout callback with the same
	                // width skips the work.
	                global_columns = columns;               	                

                    ll_chords.setOrientation(LinearLayout.VERTICAL);
                    // Old rows are removed before new ones are added, so images from a previous
                    // selection never remain.
                    ll_chords.removeAllViews();

	                for (int i=0; i<rows; i++) {

	                	LinearLayout.LayoutParams lParams_select = new LinearLayout.LayoutParams(
	                	LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	                	
	                	LinearLayout ll_row = new LinearLayout(getApplicationContext());                	                	
	                	ll_chords.addView(ll_row, lParams_select);
	                	// Cell range for row i. The last row is clamped to total_chords - 1, so
	                	// with 0 results the loop does not run.
	                	int start_j = i * columns;
	                	int end_j = i*columns+(columns-1);
	                	if (end_j >= total_chords) { end_j = total_chords - 1; }
	                	
	                	for (int j=start_j;j<=end_j;j++) {	                	
	                	
	                	
							// my_Chord_Diagram draws into whatever im_chord refers to. A fresh
							// ImageView must be assigned before each call, or the previous image
							// would be overwritten.
							im_chord = new ImageView(getBaseContext());                               
	                               
							// Each call advances the cursor by one row, so images appear in query
							// order, left to right and row by row.
							my_Chord_Diagram(chord.getString(0),chord.getString(1),chord.getString(2),chord.getString(3));
							// Переходим к следующему аккорду
							if (j!=total_chords) chord.moveToNext(); 

							// Добавляем картинку аккорда в ряд
							ll_row.addView(im_chord,imParams1);
                                
							};	                	
						};											

						// Если нет аккордов ложим image view с незнакомым аккордом и говорим, что у нет вариантов расстановки
						if (total_chords ==0) {

							LinearLayout.LayoutParams lParams_select = new LinearLayout.LayoutParams(
	                		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	                	
	                		LinearLayout ll_row = new LinearLayout(getApplicationContext());                
							ll_chords.addView(ll_row, lParams_select);
							im_chord = new ImageView(getBaseContext());
							// "000000" is the sentinel my_Chord_Diagram checks for. With first "1" it
							// shows only the bare neck and the unknown overlay.
							my_Chord_Diagram("000000","000000","0","1");
							ll_row.addView(im_chord,imParams1);   
						};                   
						// Closes the cursor and then the helper and database opened at the start
						// of this rebuild.
						chord.close();


                        switch (current_db) {
                            case 0: {
                                myDbHelper.close();
                            }; break;
                            case 1: {
                                myDbHelperEN.close();
                            }; break;
                        };
                        myDb.close();

	                }                                   
                    // From Jelly Bean on the removal method is removeOnGlobalLayoutListener. Older
                    // versions use the deprecated name.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
	                    ll_place_for_chord.getViewTreeObserver().removeOnGlobalLayoutListener(this);
	                    else
	                ll_place_for_chord.getViewTreeObserver().removeGlobalOnLayoutListener(this); 

                    }  }); 

            };

	    /**
	     * Handles the keys that this screen and the settings screen write. The "ukulele_tuning"
	     * key written by tuning clicks matches none of the three branches and is ignored.
	     */
	    @Override
		@SuppressWarnings("deprecation")
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,String key) {	

            // A different note system changes the database and every label set, so the screen is
            // rebuilt from onCreate.
            if (key.equals(KEY_PREF_NOTE_SYSTEM)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                  super.recreate();
                } else {
                    startActivity(getIntent());
                    finish();
                }
            }

            // Applies the new font size to every label in each column, then sets each column's
            // labels to the widest width measured.
            if (key.equals(KEY_PREF_FONT_SIZE)) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                prefs.registerOnSharedPreferenceChangeListener(this);
                String listview_fontsize_str = prefs.getString(KEY_PREF_FONT_SIZE, "14.0");
                listview_fontsize = Float.parseFloat(listview_fontsize_str);  

                int max_width = 0; 
                for(int i=0;i<ll_chord.getChildCount();i++) { 
                    LinearLayout ll_chord_back1 = (LinearLayout) ll_chord.getChildAt(i);
                    TextView ll_chord_tv1 = (TextView) ll_chord_back1.getChildAt(0); 
                    ll_chord_tv1.setTextSize(listview_fontsize);
                    // A fresh TextView is measured instead of the label, because setWidth has
                    // already fixed the label's width and would return that old value.
                    TextView tv_for_size = new TextView(this);
                    tv_for_size.setText(ll_chord_tv1.getText().toString()); 
                    tv_for_size.setTextSize(listview_fontsize);                     
                    if (max_width < getTextViewWidth(tv_for_size)) { max_width = getTextViewWidth(tv_for_size); }}; 

                for(int i=0;i<ll_chord.getChildCount();i++) { 
                    LinearLayout ll_chord_back1 = (LinearLayout) ll_chord.getChildAt(i);
                    TextView ll_chord_tv1 = (TextView) ll_chord_back1.getChildAt(0); 
                    ll_chord_tv1.setWidth(max_width); 
                };

                max_width = 0; 
                for(int i=0;i<ll_type.getChildCount();i++) {             
                    LinearLayout ll_type_back1 = (LinearLayout) ll_type.getChildAt(i);
                    TextView ll_type_tv1 = (TextView) ll_type_back1.getChildAt(0); 
                    ll_type_tv1.setTextSize(listview_fontsize);                    
                    TextView tv_for_size = new TextView(this);
                    tv_for_size.setText(ll_type_tv1.getText().toString()); 
                    tv_for_size.setTextSize(listview_fontsize);                                            
                    if (max_width < getTextViewWidth(tv_for_size)) { max_width = getTextViewWidth(tv_for_size); }}; 

                for(int i=0;i<ll_type.getChildCount();i++) { 
                    LinearLayout ll_type_back1 = (LinearLayout) ll_type.getChildAt(i);
                    TextView ll_type_tv1 = (TextView) ll_type_back1.getChildAt(0); 
                    ll_type_tv1.setWidth(max_width); 
                };

                max_width = 0; 
		        for(int i=0;i<ll_bass.getChildCount();i++) {             
		            LinearLayout ll_bass_back1 = (LinearLayout) ll_bass.getChildAt(i);
		            TextView ll_bass_tv1 = (TextView) ll_bass_back1.getChildAt(0); 
		            ll_bass_tv1.setTextSize(listview_fontsize);                     
		            TextView tv_for_size = new TextView(this);
		            tv_for_size.setText(ll_bass_tv1.getText().toString()); 
		            tv_for_size.setTextSize(listview_fontsize);                             
		            if (max_width < getTextViewWidth(tv_for_size)) { max_width = getTextViewWidth(tv_for_size); }}; 

		        for(int i=0;i<ll_bass.getChildCount();i++) { 
		            LinearLayout ll_bass_back1 = (LinearLayout) ll_bass.getChildAt(i);
		            TextView ll_bass_tv1 = (TextView) ll_bass_back1.getChildAt(0); 
		            ll_bass_tv1.setWidth(max_width); 
		        };               

		        // The tuning column exists only in the two ukulele package names.
		        if (PACKAGE_NAME.equals("com.mirario.application.ukulelechords") 
		        		|| PACKAGE_NAME.equals("com.mirario.application.ukulelechordspro")) 
		        {
			        max_width = 0; 
			        for(int i=0;i<ll_ukulele.getChildCount();i++) {             
			            LinearLayout ll_ukulele_back1 = (LinearLayout) ll_ukulele.getChildAt(i);
			            TextView ll_ukulele_tv1 = (TextView) ll_ukulele_back1.getChildAt(0); 
			            ll_ukulele_tv1.setTextSize(listview_fontsize);                     
			            TextView tv_for_size = new TextView(this);
			            tv_for_size.setText(ll_ukulele_tv1.getText().toString()); 
			            tv_for_size.setTextSize(listview_fontsize);                             
			            if (max_width < getTextViewWidth(tv_for_size)) { max_width = getTextViewWidth(tv_for_size); }}; 
	
			        for(int i=0;i<ll_ukulele.getChildCount();i++) { 
			            LinearLayout ll_ukulele_back1 = (LinearLayout) ll_ukulele.getChildAt(i);
			            TextView ll_ukulele_tv1 = (TextView) ll_ukulele_back1.getChildAt(0); 
			            ll_ukulele_tv1.setWidth(max_width); 
			        }; 
		        }; 
                // Called without resetting global_columns, so the diagrams are rebuilt only if the
                // column count has changed. The title is always updated.
                My_Draw_Chords();
            } 	            
            // Chord size is re-read inside My_Draw_Chords. Clearing global_columns redraws the
            // images at the new size even when the column count stays the same.
            if (key.equals(KEY_PREF_CHORD_SIZE)) {
                global_columns=0;
                My_Draw_Chords();
            }
            		
	    }

        /**
         * Tab events have no effect on this screen.
         */
        @Override
            public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        @Override
            public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            }
        @Override
            public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            } 

    /**
     * Manages the mysongs file: checks whether it exists in the app's databases folder, copies it
     * from assets when it is missing or its stored version differs from the mysongs string
     * resource, and opens it directly with openDatabase. onCreate and onUpgrade are empty because
     * the schema comes with the copied file.
     */
    public class DataBaseHelper extends SQLiteOpenHelper{

            // Имя файла базы данных в assets и в папке databases
            private static final String DB_NAME = "mysongs"; 

            /**
             * Connection opened by openDataBase. The close override shuts it along with the
             * helper's own connection.
             */
            public SQLiteDatabase myDataBase; 

            private Context mycontext;

            /**
             * Builds the helper and immediately either opens the existing file or copies it. A
             * copy failure surfaces as an Error thrown from createDataBase.
             */
            public DataBaseHelper(Context context) throws IOException {

            super(context,DB_NAME,null,1);
            this.mycontext=context; 

            boolean dbexist = checkDataBase();
            if(dbexist){
               openDataBase();
            }else{
               createDataBase();
            };

            }  

        /**
         * Version check and copy. The file is recopied when its env version differs from the
         * mysongs string, and copied fresh when it does not exist. A matching version leaves the
         * file untouched.
         */
        public void createDataBase() throws IOException{

               boolean dbExist = checkDataBase(); 	
               if(dbExist){
            	   dbUpdate=false;                   
            	   SQLiteDatabase checkDb = this.getReadableDatabase(); 
                   // Reads the value column of the env row whose name is 'version' into
                   // db_version. This field is shared with the other helper.
                   env = checkDb.query("env", new String[] {"value"}, "name='version'", null, null, null, null);
                   env.moveToFirst();
                   int EnvValueColumn = env.getColumnIndex("value");
                   db_version=env.getString(EnvValueColumn);
                   env.close(); 
                   checkDb.close();                        
                   versionName=getResources().getString(R.string.mysongs);
                   if (!db_version.equals(versionName)) { 
                	   dbUpdate =true; 
                	   // Opening the database here creates the file and its folder, so the output
                	   // stream in copyDataBase has somewhere to write. close() then releases it
                	   // before the file is overwritten.
                	   this.getReadableDatabase(); 
                       try {
                           close();
                           copyDataBase();
                       } catch (IOException e) {
                           throw new Error("Error copying database");
                       }
                   } 
            } else{
                  this.getReadableDatabase();
                  try {
                    close();
                    copyDataBase();
                  } catch (IOException e) {
                    throw new Error("Error copying database");
               }
          }   
        }

        /**
         * Tests only whether the file exists; it does not open it. The catch block has nothing to
         * handle, since no SQLite call is made.
         */
        private boolean checkDataBase(){ 
             boolean checkDB = false;
                 String DB_PATH = ChordActivity.this.getFilesDir().getParent()+"/databases/";    
             // SDK_INT is compared with the double 4.2, so from level 5 upward the path comes from
             // the application's dataDir.
             if (Build.VERSION.SDK_INT >= 4.2){
                 DB_PATH = ChordActivity.this.getApplicationInfo().dataDir+"/databases/";
             }
             try{
               
                  String myPath = DB_PATH + DB_NAME;
                  File dbfile = new File(myPath);
                  checkDB = dbfile.exists();  

             }catch(SQLiteException e){

             }

             return checkDB;

        }

          // Копирует базу данных из assets в папку databases приложения
          private void copyDataBase() throws IOException{
             //Open your local db as the input stream
               InputStream myInput = mycontext.getAssets().open(DB_NAME); 

             // Path to the just created empty db
             String DB_PATH = ChordActivity.this.getFilesDir().getParent()+"/databases/";    
            if (Build.VERSION.SDK_INT >= 4.2){
                DB_PATH = ChordActivity.this.getApplicationInfo().dataDir+"/databases/";
            }
            String outFileName = DB_PATH + DB_NAME;

            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1. The file is fully replaced by the
            // asset's bytes.
            while ((length = myInput.read(buffer))>0){
              myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

         }

          /**
           * Opens read-write by full path, separately from the helper's own getReadableDatabase
           * connection.
           */
          public void openDataBase() throws SQLException{

          String DB_PATH = ChordActivity.this.getFilesDir().getParent()+"/databases/";    
          if (Build.VERSION.SDK_INT >= 4.2){
            DB_PATH = ChordActivity.this.getApplicationInfo().dataDir+"/databases/";
          }  

          //Open the database
            String myPath = DB_PATH + DB_NAME;
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

          }

          /**
           * Closes the directly opened connection first, then lets SQLiteOpenHelper close its own.
           */
          @Override
          public synchronized void close() {

              if(myDataBase != null){
                  myDataBase.close();
              }

              super.close();

          }   

            @Override
            public void onCreate(SQLiteDatabase db) { } 

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { }
        } 

        /**
         * Same existence check, version check and copy as DataBaseHelper, for the ensongs file and
         * the ensongs version string.
         */
        public class DataBaseHelperEN extends SQLiteOpenHelper{ 

            // Имя файла базы данных в assets и в папке databases
            private static final String DB_NAME = "ensongs"; 
 
            public SQLiteDatabase myDataBase; 

            private Context mycontext; 

            public DataBaseHelperEN(Context context) throws IOException {

             super(context,DB_NAME,null,1);
             this.mycontext=context;

             // If the file is missing, copying starts right here in the constructor.
             boolean dbexist = checkDataBase();
             if(dbexist){
                openDataBase();
             }else{
                 System.out.println("Database doesn't exist");
                 createDataBase();
             };

           } 

        /**
         * Compares the env version with the ensongs resource string. A mismatch sets dbUpdate and
         * recopies the asset over the existing file.
         */
        public void createDataBase() throws IOException{

               boolean dbExist = checkDataBase(); 	
               if(dbExist){
            	   dbUpdate=false;                   
            	   SQLiteDatabase checkDb = this.getReadableDatabase(); 
                   env = checkDb.query("env", new String[] {"value"}, "name='version'", null, null, null, null);
                   env.moveToFirst();
                   int EnvValueColumn = env.getColumnIndex("value");
                   db_version=env.getString(EnvValueColumn);
                   env.close(); 
                   checkDb.close();                        
                   versionName=getResources().getString(R.string.ensongs);
                   if (!db_version.equals(versionName)) { 
                	   dbUpdate =true; 
                	   // Creates the file and its folder before the copy, as in the other helper.
                	   this.getReadableDatabase(); 
                       try {
                           close();
                           copyDataBase();
                       } catch (IOException e) {
                           throw new Error("Error copying database");
                       }
                   } 
            } else{
                  this.getReadableDatabase();
                  try {
                    close();
                    copyDataBase();
                  } catch (IOException e) {
                    throw new Error("Error copying database");
               }
          }   
        }

        /**
         * Existence check on the ensongs file path. It uses the same SDK-dependent folder choice
         * as copyDataBase and openDataBase.
         */
        private boolean checkDataBase(){ 
             boolean checkDB = false;
             String DB_PATH = ChordActivity.this.getFilesDir().getParent()+"/databases/";    
             if (Build.VERSION.SDK_INT >= 4.2){
                 DB_PATH = ChordActivity.this.getApplicationInfo().dataDir+"/databases/";
             }
             try{
              
                String myPath = DB_PATH + DB_NAME;
                File dbfile = new File(myPath);
                checkDB = dbfile.exists(); 

             }catch(SQLiteException e){
             }

             return checkDB;

      }

        // Копирует базу данных из assets в папку databases приложения
        private void copyDataBase() throws IOException{
               //Open your local db as the input stream
               InputStream myInput = mycontext.getAssets().open(DB_NAME); 

               // Path to the just created empty db
             String DB_PATH = ChordActivity.this.getFilesDir().getParent()+"/databases/";    
            if (Build.VERSION.SDK_INT >= 4.2){
                DB_PATH = ChordActivity.this.getApplicationInfo().dataDir+"/databases/";
            }
            String outFileName = DB_PATH + DB_NAME;

            //Open the empty db as the output stream
            OutputStream myOutput = new FileOutputStream(outFileName);

            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // Copies the asset stream until read reports the end.
            while ((length = myInput.read(buffer))>0){
              myOutput.write(buffer, 0, length);
            }

            //Close the streams
            myOutput.flush();
            myOutput.close();
            myInput.close();

        }

          /**
           * Opens ensongs read-write by path and keeps it in myDataBase for close().
           */
          public void openDataBase() throws SQLException{

          String DB_PATH = ChordActivity.this.getFilesDir().getParent()+"/databases/";    
          if (Build.VERSION.SDK_INT >= 4.2){
            DB_PATH = ChordActivity.this.getApplicationInfo().dataDir+"/databases/";
          }  

          //Open the database
            String myPath = DB_PATH + DB_NAME;
            myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);

          }

          /**
           * Closes the direct connection, if any, and then the helper's own.
           */
          @Override
          public synchronized void close() {

              if(myDataBase != null)
              myDataBase.close();
              super.close();

          }   

            @Override
            public void onCreate(SQLiteDatabase db) {
            } 

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }

            
        }

        /**
         * Builds the themed bottom bar with five icon buttons: tuner, font larger, font smaller,
         * diagram larger and diagram smaller. Apart from the tuner, the buttons only write a
         * preference, and onSharedPreferenceChanged does the redraw.
         */
        public void my_Bottom_bar () {
            LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
            LinearLayout.LayoutParams lp_bottom_item = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);   

            LinearLayout ll_bottom_bar = (LinearLayout) findViewById(R.id.ll_chord_bottom_bar);
            ll_bottom_bar.setLayoutParams(lp_bottom); 
            ll_bottom_bar.setGravity(Gravity.CENTER);
            ll_bottom_bar.setOrientation(LinearLayout.HORIZONTAL);

            switch (theme_id) {
                case 0: ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); break; 
                case 1: ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); break; 
                case 2: ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); break; 
                case 3: ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); break; 
                case 4: ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_light_holo); break;
                case 5: ll_bottom_bar.setBackgroundResource(R.drawable.bottom_transparent_dark_holo); break;
            }   

            // Each button is an ImageView inside a LinearLayout cell with a shared background
            // drawable, and the click listener is attached to the cell.
            LinearLayout ll_bottom_item_guitar_tuner = new LinearLayout(getBaseContext());  
            ll_bottom_item_guitar_tuner.setBackgroundResource(R.drawable.bottom_transparent);
            ImageView im_item_guitar_tuner = new ImageView(getBaseContext());      
            im_item_guitar_tuner.setImageResource(guitar_tuner);
            ll_bottom_item_guitar_tuner.addView(im_item_guitar_tuner, lp_bottom_item); 
            ll_bottom_bar.addView(ll_bottom_item_guitar_tuner);

            LinearLayout ll_bottom_item_zoom_plus = new LinearLayout(getBaseContext());      
            ll_bottom_item_zoom_plus.setBackgroundResource(R.drawable.bottom_transparent); 
            ImageView im_item_zoom_plus = new ImageView(getBaseContext()); 
            im_item_zoom_plus.setImageResource(zoom_plus);
            ll_bottom_item_zoom_plus.addView(im_item_zoom_plus, lp_bottom_item); 
            ll_bottom_bar.addView(ll_bottom_item_zoom_plus);

            LinearLayout ll_bottom_item_zoom_minus = new LinearLayout(getBaseContext());      
            ll_bottom_item_zoom_minus.setBackgroundResource(R.drawable.bottom_transparent);                       
            ImageView im_item_zoom_minus = new ImageView(getBaseContext());
            im_item_zoom_minus.setImageResource(zoom_minus);
            ll_bottom_item_zoom_minus.addView(im_item_zoom_minus, lp_bottom_item); 
            ll_bottom_bar.addView(ll_bottom_item_zoom_minus);

            LinearLayout ll_bottom_item_chord_plus = new LinearLayout(getBaseContext());      
            ll_bottom_item_chord_plus.setBackgroundResource(R.drawable.bottom_transparent); 
            ImageView im_item_chord_plus = new ImageView(getBaseContext()); 
            im_item_chord_plus.setImageResource(chord_plus);
            ll_bottom_item_chord_plus.addView(im_item_chord_plus, lp_bottom_item); 
            ll_bottom_bar.addView(ll_bottom_item_chord_plus);

            LinearLayout ll_bottom_item_chord_minus = new LinearLayout(getBaseContext());      
            ll_bottom_item_chord_minus.setBackgroundResource(R.drawable.bottom_transparent);                       
            ImageView im_item_chord_minus = new ImageView(getBaseContext());
            im_item_chord_minus.setImageResource(chord_minus);
            ll_bottom_item_chord_minus.addView(im_item_chord_minus, lp_bottom_item); 
            ll_bottom_bar.addView(ll_bottom_item_chord_minus);

            // Opens the tuner with request code 14 and passes the current note system.
            ll_bottom_item_guitar_tuner.setOnClickListener(new View.OnClickListener() {
                
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(ChordActivity.this, TuneActivity.class);	
                    intent.putExtra(EXT_CURRENT_DB, current_db);
                    startActivityForResult(intent, 14);  
                    }
            }); 

            ll_bottom_item_zoom_plus.setOnClickListener(new View.OnClickListener() {
	            
                public void onClick(View v) {                                       

                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
		        	    prefs.registerOnSharedPreferenceChangeListener(ChordActivity.this);

                        // Raises the size by 1 sp. The commit triggers the font branch of the
                        // listener, which resizes every column.
                        listview_fontsize+=1 ;
                        prefs.edit().putString("font_chord_lists", Float.toString(listview_fontsize)).commit();
                    }
                    
            });



            ll_bottom_item_zoom_minus.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		        	SharedPreferences prefs_minus = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
	        	    prefs_minus.registerOnSharedPreferenceChangeListener(ChordActivity.this);

                    // Lowers the size by 1 sp. The commit triggers the same font branch as the
                    // plus button.
                    listview_fontsize-=1 ;
                    prefs_minus.edit().putString("font_chord_lists", Float.toString(listview_fontsize)).commit();
			    }
		            
	        });

            ll_bottom_item_chord_plus.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
		        	prefs.registerOnSharedPreferenceChangeListener(ChordActivity.this);
		        	// At level 5 nothing is written. Otherwise the new level is committed, and the
		        	// listener resets global_columns and redraws.
		        	if (chord_size !=5) {
			        	chord_size++;
			        	prefs.edit().putString(KEY_PREF_CHORD_SIZE, Integer.toString(chord_size)).commit();
		        	} 
		        } 
	        });

		    ll_bottom_item_chord_minus.setOnClickListener(new View.OnClickListener() {
		        
		        @Override
		        public void onClick(View v) {
		        	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ChordActivity.this);
		        	prefs.registerOnSharedPreferenceChangeListener(ChordActivity.this);
		        	// At level 1 nothing is written, so the size never drops below the smallest
		        	// bitmap size.
		        	if (chord_size !=1) {
				    	chord_size--;
				    	prefs.edit().putString(KEY_PREF_CHORD_SIZE, Integer.toString(chord_size)).commit();
			    	}     		        	
		        };
	        });

}
}
