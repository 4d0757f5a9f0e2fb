/*
 * Shows a tuning screen that sounds one open string of a guitar or ukulele at a time: a row of
 * string buttons sits under a chord-diagram image, and pressing one draws that string as open,
 * lights the button and loops its sample from the app assets until it is pressed again or another
 * string is chosen. The package name picks guitar (six strings, row 0 of the note and sample
 * tables) or ukulele (four strings, rows 1 to 3 picked from a tuning list). The theme preference
 * picks the style and the prefixes used to look up drawables by name. onCreate resolves these
 * resources and calls my_Start, which builds the player, the blank diagram and the buttons; the
 * tuning list calls my_Start again after releasing the player. The single MediaPlayer m and
 * current_on, the index of the sounding string, are shared by the click handlers and the lifecycle
 * methods, which stop playback on pause, stop and destroy and replay it on resume.
 */
package com.mirario.application.ukulelechords;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TuneActivity extends SherlockActivity
{
	/**
	 * Drawable id of the empty neck for the current diagram prefix and instrument, resolved by
	 * name in onCreate; getIdentifier gives 0 when no drawable has that name.
	 */
	int chord_base;
	/**
	 * Strings on the instrument: 6 for the guitar packages, 4 otherwise; it sizes tv_string and
	 * bounds the per-string loops in my_Chord_Diagram.
	 */
	int chord_length;
	/**
	 * Full-size width of the diagram base in pixels (360 guitar, 260 ukulele); my_Chord_Diagram
	 * divides it by the size step, e.g. 260 / 2 = 130.
	 */
	int chord_base_width;
	int chord_base_unknown;
	/**
	 * string_o and string_x are the drawable ids of the open and muted markers drawn above each
	 * string.
	 */
	int string_o;
	int string_x;
	ImageView im_chord;
	TextView[] tv_ukulele;
	LinearLayout ll_ukulele;
	LinearLayout[] ll_ukulele_back;
	Cursor chord;
	Cursor author;
	Cursor songs;
	int current_db;
	String table_name;
	String ending;
	/**
	 * Row of array_notes and array_samples used by ukulele packages, 1 to 3; read from preferences
	 * with default 1 and changed by the tuning list.
	 */
	int ukulele_tuning;
	Object root1;
	int root_pos;
	
	TextView[] tv_string;
	/**
	 * Index of the string whose button is lit and whose sample is looping, or -1 when none is.
	 */
	int current_on = -1;
	/**
	 * The one player for the screen; my_Start assigns a new instance, so the previous one is
	 * released first, as the tuning list does.
	 */
	MediaPlayer m;
	int count = 0;
	/**
	 * Note names per row: row 0 holds the six guitar strings, rows 1 to 3 the four strings of each
	 * ukulele tuning padded with two empty entries; each name completes a string resource
	 * layout_desc_<name> used as a button label.
	 */
	String[][] array_notes = { {"E","A","D","G","B","E"},{"G","C","E","A","",""},{"D","G","B","E","",""}, {"A","D","Fis","B","",""} };
	/**
	 * Asset paths laid out like array_notes, so the sample for string i of row r is
	 * array_samples[r][i]; the playback handler opens it with openFd.
	 */
	String[][] array_samples = { {"1.ogg","6.ogg","11.ogg","16.ogg","20.ogg","25.ogg"},{"ukulele/7_0.ogg","ukulele/3_0.ogg","ukulele/5_0.ogg","ukulele/8_0.ogg","",""},{"ukulele/0_0.ogg","ukulele/1_0.ogg","ukulele/2_0.ogg","ukulele/5_0.ogg","",""},{"ukulele/8_0.ogg","ukulele/4_0.ogg","ukulele/6_0.ogg","ukulele/9_0.ogg","",""} };
	
	public static final String EXT_AUTHOR = "selected_author";
	public static final String EXT_SONGID = "selected_songid";
	public static final String EXT_CURRENT_DB = "current_db";
	/**
	 * Index, 0 to 2, of the tuning row shown as selected; for ukulele packages it equals
	 * ukulele_tuning - 1 after onCreate and after each selection.
	 */
	int previous_ukulele = 0;
	int chord_background_type;
	int chord_background_empty;
	int theme_id;
	String theme_prefix;
	String theme_prefix_chord;
    /**
     * Set in onCreate from the running package; it decides the guitar or ukulele layout, tables
     * and sample row, and prefixes every getIdentifier lookup.
     */
    public static String PACKAGE_NAME;
    /**
     * Text size for the tuning list entries, parsed from the font_chord_lists preference, default
     * 14.0.
     */
    public float listview_fontsize;
	
	public void onStop()
	{
	    super.onStop();
	    
	    // Stopping then resetting returns the player to the idle state so a later press can set a
	    // new data source; current_on is kept for onResume.
	    if( m.isPlaying() )
	    {
		m.stop();
		m.reset();
	    }
	}
	
	
	public void onPause()
	{
	    super.onPause();
	    
	    // onPause runs before onStop, so onStop usually finds the player already stopped and skips
	    // its block.
	    if( m.isPlaying() )
	    {
		m.stop();
		m.reset();
	    }
	}
	
	// A string that was sounding when the screen left is played again from its lit button.
	@Override
	protected void onResume()
	{
	    super.onResume();
	    
	    if( current_on != -1 )
	    {
		// current_on is cleared before the click; otherwise the handler would see current_on ==
		// on, take the toggle-off branch and leave the string silent. Cleared, it takes the play
		// branch and relights button on.
		int on = current_on;
		current_on = -1;
		tv_string[on].performClick();
	    }
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    
	    if( m.isPlaying() )
	    {
		m.stop();
		m.reset();
	    }
		
	    // After release this instance can't play again; my_Start is the only place that creates a
	    // new player.
	    m.release();
	    m = null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    // Preferences are read first because setTheme must run before super.onCreate and
	    // setContentView for the style to apply to this window.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    String theme_id_prefs = prefs.getString("theme", "0");
	    // parseInt throws NumberFormatException if the stored theme is not a number; an unknown
	    // number falls to the default dark case.
	    theme_id = Integer.parseInt(theme_id_prefs);
	    ukulele_tuning = prefs.getInt("ukulele_tuning", 1);
		String listview_fontsize_str = prefs.getString("font_chord_lists","14.0");
		listview_fontsize = Float.parseFloat( listview_fontsize_str );
	    
	    // Setting themes
	    switch (theme_id)
	    {
		// theme_prefix names screen drawables such as the selected-tuning background;
		// theme_prefix_chord, which is only ever dark or light, names the diagram parts and
		// markers.
		case 0:
		    setTheme(R.style.Sherlock___Theme);// Dark (Holo)
		    theme_prefix = "theme_dark_";
		    theme_prefix_chord = "theme_dark_";
		    break;
		case 1:
		    setTheme(R.style.Theme_MyAppTheme);// Light (Stone)
			theme_prefix = "theme_light_";
			theme_prefix_chord = "theme_light_";
		    break;
		case 2:
		    setTheme(R.style.Theme_Grunge_Paper);// Grunge Paper
			theme_prefix = "theme_grungepaper_";
			theme_prefix_chord = "theme_light_";
		    break;
		case 3:
		    setTheme(R.style.Theme_Music);// Music
			theme_prefix = "theme_music_";
			theme_prefix_chord = "theme_dark_";
		    break;
		case 4:
		    setTheme(R.style.Theme_Rose);// Rose
			theme_prefix = "theme_rose_";
			theme_prefix_chord = "theme_light_";
		    break;
		case 5:
		    setTheme(R.style.Theme_Jeans);// Jeans
			theme_prefix = "theme_jeans_";
			theme_prefix_chord = "theme_dark_";
		    break;
		default:
		    setTheme(R.style.Sherlock___Theme);// Dark (Holo)
		    theme_prefix = "theme_dark_";
		    theme_prefix_chord = "theme_dark_";
		    break;
	    }
	    
	    // Find which app this is
	    PACKAGE_NAME = getApplicationContext().getPackageName();

		// Only the two guitar package names get six strings; every other package, both ukulele
		// names included, takes the four-string values.
		if (PACKAGE_NAME.equals("com.mirario.application.guitarchords")
				|| PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {
			table_name="chords";
			ending="";
			chord_length=6;
			chord_base_width = 360;
			} else {
				table_name="uk_chords";
				ending="_ukulele";
				chord_length=4;
				chord_base_width = 260;
		}
		
		// Names are built as package:drawable/ + prefix + part + ending, e.g.
		// theme_dark_chord_base_ukulele for the dark theme on a ukulele package.
		chord_base  = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"chord_base"+ending, null, null);
		chord_base_unknown  = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"chord_base_unknown"+ending, null, null);
		string_o  = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"o", null, null);
		string_x  = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"x", null, null);
							
	    super.onCreate(savedInstanceState);
	    if (PACKAGE_NAME.equals("com.mirario.application.guitarchords")
				|| PACKAGE_NAME.equals("com.mirario.application.guitarchordspro")) {
			setContentView(R.layout.tune);
			} else {
				setContentView(R.layout.tune_ukulele);
		}
	    // my_Theme_Changer finds ll_back in the content view, so it has to follow setContentView.
	    my_Theme_Changer();
	    
	    // The ScrollView background follows the diagram prefix: dark diagram parts get the dark
	    // scroll background, the rest the light one.
	    if ( PACKAGE_NAME.equals("com.mirario.application.ukulelechords") || PACKAGE_NAME.equals("com.mirario.application.ukulelechordspro"))
	    {
			ScrollView sv_ukulele = (ScrollView)findViewById( R.id.sv_ukulele );
	    	if( theme_prefix_chord.equals("theme_dark_") )
	    	{
	    		sv_ukulele.setBackgroundResource( R.drawable.scrollback_dark_type );
	    	}
	    	else
	    	{
	    		sv_ukulele.setBackgroundResource( R.drawable.scrollback_light_type );
	    	}
	    }
	    
	    // my_Start needs the content view and chord_length, and fills ll_image and ll_tune before
	    // the tuning list is built.
	    my_Start();
		
		if( PACKAGE_NAME.equals("com.mirario.application.ukulelechords") || PACKAGE_NAME.equals("com.mirario.application.ukulelechordspro") )
		{
			// Three tuning labels; entry i selects row i + 1 of array_notes and array_samples.
			String[] array_spinner_ukulele = {getResources().getString(R.string.ukulele_1),getResources().getString(R.string.ukulele_2),getResources().getString(R.string.ukulele_3)};
			// chord_background_type highlights the selected tuning and chord_background_empty
			// marks the others.
			chord_background_type  = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix+"chordbackground_type", null, null);
			chord_background_empty  = getResources().getIdentifier(PACKAGE_NAME+":drawable/chord_"+theme_prefix_chord+"chordbackgroundempty", null, null);
			
			ll_ukulele_back = new LinearLayout[3];
			ll_ukulele = new LinearLayout( getApplicationContext() );
			ll_ukulele.setOrientation(LinearLayout.VERTICAL );
				ScrollView sv_ukulele = (ScrollView)findViewById( R.id.sv_ukulele );
				sv_ukulele.addView(ll_ukulele);
				sv_ukulele.setVerticalScrollBarEnabled(false);
							
							tv_ukulele	= new TextView[3];
							LinearLayout.LayoutParams lp_chord = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
							// With the default tuning 1, row 0 is highlighted.
							previous_ukulele = ukulele_tuning-1;
							for(int i=0;i<3;i++)
							{
								ll_ukulele_back[i] = new LinearLayout(this);
								ll_ukulele_back[i].setOrientation(LinearLayout.VERTICAL);
								ll_ukulele.addView(ll_ukulele_back[i]);
								
								tv_ukulele[i] = new TextView(this);
								if( i == (ukulele_tuning-1) )
								{
									ll_ukulele_back[i].setBackgroundResource( chord_background_type );
								}
								else
								{
									ll_ukulele_back[i].setBackgroundResource( chord_background_empty );
								}
								tv_ukulele[i].setText( array_spinner_ukulele[i] );
								tv_ukulele[i].setTextSize( listview_fontsize );
								ll_ukulele_back[i].addView( tv_ukulele[i], lp_chord );
								
								final int global_i=i;
								// Picking a different tuning moves the highlight, stores the new
								// row and rebuilds the buttons and player; a tap on the row
								// already selected does nothing.
								ll_ukulele_back[i].setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View v)
									{
										if( previous_ukulele != global_i )
										{
											ll_ukulele_back[global_i].setBackgroundResource( chord_background_type );
											ll_ukulele_back[previous_ukulele].setBackgroundResource( chord_background_empty );
											previous_ukulele=global_i;
											ukulele_tuning=global_i+1;
											
											// If a string is sounding, the diagram is blanked and
											// current_on cleared because my_Start replaces every
											// button; either branch leaves the player ready for
											// release.
											if( m.isPlaying() )
											{
												my_Chord_Diagram("xxxxxx","000000","0","1");
												current_on = -1;
												m.stop();
											}
											else
											{
												m.reset();
											}
											// Released here because my_Start overwrites m with a
											// new MediaPlayer.
											m.release();
											
											my_Start();
										}
									}
								});
							}
		}
	    

	    // Get back our Extras
	   	Bundle extras = getIntent().getExtras();
	   	// Without extras, current_db stays 0 and the up arrow stays off.
	   	if ( extras != null ) 
	   	{
	   		current_db = extras.getInt(EXT_CURRENT_DB);
	   		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	   	}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.menu_main, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		Intent intent = new Intent();
		switch (item.getItemId())
		{
			// Playback stops before Settings opens, but current_on keeps the string index, so
			// onResume replays it on return.
			case R.id.menu_options:
			{
			    if( m.isPlaying() )
			    {
				m.stop();
				m.reset();
			    }
			    
			    intent.setClass(this, SettingsActivity.class);
		    	startActivityForResult(intent, 14);
			}
			break;
	    // The up arrow stops playback and then behaves like Back.
	    case android.R.id.home:
	    	if( m.isPlaying() )
		    {
			m.stop();
			m.reset();
		    }
	    	onBackPressed();
	    	break;
		default:
		result = super.onOptionsItemSelected(item);
			break;
		}
		
		return result;
	}
	
	/**
	 * Draws a diagram into a new bitmap and sets it on im_chord, so im_chord must exist first.
	 * chord_root has one character per string, 'x' for muted or a hex fret; fingers has one finger
	 * digit per string, '0' for none; barre is "0" or three hex digits, the barre fret then two
	 * digits naming the barre drawable; first is the hex digit of the top fret shown. chord_root
	 * "000000" draws the unknown-chord overlay instead and makes a tap show a toast.
	 */
	public void my_Chord_Diagram(String chord_root, String fingers, String barre, String first)
	{
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // The diagram size is fixed; the other sizes stay selectable here
	    int chord_size = 4;
	    Bitmap drawnBitmap;
	    int density;
	    switch (chord_size)
	    {
		case 1:
		    drawnBitmap = Bitmap.createBitmap( Math.round(chord_base_width/5), 84, Bitmap.Config.ARGB_8888 );
		    o.outWidth = Math.round(chord_base_width/5);
		    o.outHeight = 84;
		    o.inSampleSize = 3;
		    density = 80;
			break;
		case 2:
			drawnBitmap = Bitmap.createBitmap( Math.round(chord_base_width/4), 105, Bitmap.Config.ARGB_8888 );
		    o.outWidth = Math.round(chord_base_width/4);
		    o.outHeight = 105;
		    o.inSampleSize = 3;
		    density = 120;
			break;
			
		case 3:
		    drawnBitmap = Bitmap.createBitmap( Math.round(chord_base_width/3), 140, Bitmap.Config.ARGB_8888 );
		    o.inSampleSize = 2;
		    o.outWidth = Math.round(chord_base_width/3);
		    o.outHeight = 140;
		    density = 100;
			break;
			
		// The active case: the bitmap is 130 by 210 for the ukulele and 180 by 210 for the guitar,
		// and every image is decoded at half size.
		case 4:
			drawnBitmap = Bitmap.createBitmap( Math.round(chord_base_width/2), 210, Bitmap.Config.ARGB_8888 );
		    o.inSampleSize = 2;
		    o.outWidth = Math.round(chord_base_width/2);
		    o.outHeight = 210;
		    density = 160;
			break;
			
		case 5:
			drawnBitmap = Bitmap.createBitmap( chord_base_width, 420, Bitmap.Config.ARGB_8888 );
		    o.inSampleSize = 1;
		    o.outWidth = chord_base_width;
		    o.outHeight = 420;
		    density = 160;
			break;
		default:	
			drawnBitmap = Bitmap.createBitmap( Math.round(chord_base_width/2), 210, Bitmap.Config.ARGB_8888 );
		    o.inSampleSize = 2;
		    o.outWidth = Math.round(chord_base_width/2);
		    o.outHeight = 210;
		    density = 160;
			break;
	    }
	    
	    Canvas canvas = new Canvas( drawnBitmap );
	    // With density 160 and inSampleSize 2, the factor density / (inSampleSize * 160) used for
	    // every offset below is 1/2, so offsets written for the full-size art are halved to match
	    // the half-size decode.
	    canvas.setDensity( density );
	    
	    if( chord_root.equals( "000000" ) )
	    {
	    	// Base first, then the unknown overlay on top; each decoded bitmap is recycled once
	    	// drawn because its pixels are already copied into drawnBitmap.
	    	Bitmap temp_bitmap = BitmapFactory.decodeResource(getResources(), chord_base, o);
			canvas.drawBitmap( temp_bitmap, 0, 0, null);
			canvas.drawBitmap( temp_bitmap, 0, 0, null);
		    temp_bitmap.recycle();
		    temp_bitmap = BitmapFactory.decodeResource(getResources(), chord_base_unknown, o);
		    canvas.drawBitmap( temp_bitmap, 0, 0, null);
		    temp_bitmap.recycle();
		   
		    im_chord.setImageBitmap( drawnBitmap );
		    	
		    im_chord.setOnClickListener(new View.OnClickListener()
		    {
				@Override
				public void onClick(View view)
				{
				    Toast.makeText( getApplicationContext(), getResources().getString(R.string.chord_no_chord), Toast.LENGTH_SHORT).show();
				}
		    });
	    }
	    else
	    {
	    	Bitmap temp_bitmap = BitmapFactory.decodeResource(getResources(), chord_base, o);
			canvas.drawBitmap( temp_bitmap, 0, 0, null);
			canvas.drawBitmap( temp_bitmap, 0, 0, null);
		    temp_bitmap.recycle();
		    // Each string gets a muted or open marker at x = (300 - (5 - i) * 50) / 2 at this
		    // size: string 0 at 25, string 3 at 100, string 5 at 150; chord_root must have at
		    // least chord_length characters.
		    for (int i=0;i<chord_length;i++)
		    {
		    	if( chord_root.charAt(i) == 'x')
		    	{
		    		temp_bitmap = BitmapFactory.decodeResource(getResources(),string_x, o);
		    	}
		    	else
		    	{
		    		temp_bitmap = BitmapFactory.decodeResource(getResources(),string_o, o);
		    	}
		    	
				canvas.drawBitmap( temp_bitmap, (float)(300-(5-i)*50)*density/(o.inSampleSize*160), 0, null);
				canvas.drawBitmap( temp_bitmap, (float)(300-(5-i)*50)*density/(o.inSampleSize*160), 0, null);
			    temp_bitmap.recycle();
		    }
		     
		    // first is one hex digit, so the top fret is 0 to 15; the same character names the
		    // fret-number drawable, e.g. theme_dark_fret1.
		    int temp_first = Integer.parseInt(""+first.charAt(0),16);
		    int res = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"fret"+first.charAt(0), null, null);
		    temp_bitmap = BitmapFactory.decodeResource(getResources(),res, o);
			canvas.drawBitmap( temp_bitmap, 0, 0, null);
			canvas.drawBitmap( temp_bitmap, 0, 0, null);
		    temp_bitmap.recycle();
		    
		    // Example: barre "315" with first "1" gives row 3 - 1 + 1 = 3, drawn at y = (3 - 1) *
		    // 60 / 2 = 60 with drawable barre15.
		    if( !barre.equals("0") )
		    {
			int temp_1_barre = Integer.parseInt(""+barre.charAt(0),16)-Integer.parseInt(""+first.charAt(0),16)+1;
			    res = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"barre"+Integer.parseInt(""+barre.charAt(1),16)+Integer.parseInt(""+barre.charAt(2),16), null, null);
			    temp_bitmap = BitmapFactory.decodeResource(getResources(),res, o);
				canvas.drawBitmap( temp_bitmap, 0, (temp_1_barre-1)*60*density/(o.inSampleSize*160), null);
			    temp_bitmap.recycle();
		    }
		   
		    
		    for (int i=0;i<chord_length;i++)
		    {
		    	// Muted strings get no dot, nor do strings whose character is one below first:
		    	// with first "1" that is '0', so open strings show only their marker. The
		    	// character minus 1 is compared as a number.
		    	if( chord_root.charAt(i) == 'x' || chord_root.charAt(i) == first.charAt(0)-1)
		    	{}
		    	else
		    	{
		    		// The fret's row below the top fret sets the dot's y in integer pixels: fret 3
		    		// with first "1" gives row 3, y = (3 - 1) * 60 / 2 = 60.
		    		int temp_fret =  Integer.parseInt(""+chord_root.charAt(i),16);
				    int temp1 = temp_fret - temp_first +1;
				    
				    res = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"note", null, null);
				    temp_bitmap = BitmapFactory.decodeResource(getResources(),res, o);
					
					canvas.drawBitmap( temp_bitmap, (float)(300-(5-i)*50)*density/(o.inSampleSize*160), (temp1-1)*60*density/(o.inSampleSize*160), null);
				    temp_bitmap.recycle();
		    		
				    // A finger number from drawable finger<digit> is drawn over the dot unless the
				    // fingers character is '0'; fingers must be at least chord_length long.
				    if( fingers.charAt(i) != '0')
				    {
				    	String temp_fingers = ""+fingers.charAt(i);
					    res = getResources().getIdentifier(PACKAGE_NAME+":drawable/"+theme_prefix_chord+"finger"+temp_fingers, null, null);
					    temp_bitmap = BitmapFactory.decodeResource(getResources(),res, o);
						canvas.drawBitmap( temp_bitmap, (float)(300-(5-i)*50)*density/(o.inSampleSize*160), (temp1-1)*60*density/(o.inSampleSize*160), null);
					    temp_bitmap.recycle();
				    }
		    	}
		    }
		    
		    im_chord.setImageBitmap( drawnBitmap );
	    }
	}
	
	/**
	 * Themes 2 to 5 paint ll_back with their own background, tiled for 3 to 5, and add top padding
	 * through my_Fixed_height; themes 0 and 1 keep the layout's background and padding.
	 */
	public void my_Theme_Changer()
	{
		LinearLayout ll_back = (LinearLayout)findViewById(R.id.ll_back);	
	    
		int sdk = Build.VERSION.SDK_INT;
	    switch( theme_id )
	    {
			case 0:
				//Holo dark
				break;
			case 2:
				// setBackground exists only from Jelly Bean on, so older systems take
				// setBackgroundDrawable.
				if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
				ll_back.setBackgroundDrawable( getResources().getDrawable( R.drawable.theme_grungepaper_background ) );
			    } else {
			    	ll_back.setBackground( getResources().getDrawable( R.drawable.theme_grungepaper_background ) );
			    }
				my_Fixed_height();
				break;
			case 3:
				BitmapDrawable background = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.theme_music_background));
				background.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
				if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
				ll_back.setBackgroundDrawable( background );
			    } else {
			    	ll_back.setBackground( background );
			    }
				my_Fixed_height();
				break;
			case 4:
				BitmapDrawable background_rose = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.theme_rose_background));
				background_rose.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
				if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
				ll_back.setBackgroundDrawable( background_rose );
			    } else {
			    	ll_back.setBackground( background_rose );
			    }
				my_Fixed_height();
				break;
			case 5:
				BitmapDrawable background_jeans = new BitmapDrawable(BitmapFactory.decodeResource(getResources(), R.drawable.theme_jeans_background));
				background_jeans.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);
				if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
					ll_back.setBackgroundDrawable( background_jeans );
				} else {
					ll_back.setBackground( background_jeans );
				}
				my_Fixed_height();
				break;
			default:
				break;
	    }
	}
	
	/**
	 * Builds the playing surface for the current chord_length and ukulele_tuning: a new player, a
	 * blank diagram in ll_image and one button per string in ll_tune, each container cleared first
	 * so a rebuild after a tuning change adds no duplicates.
	 */
	public void my_Start()
	{
		tv_string = new TextView[chord_length];
		m = new MediaPlayer();
		
		LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		LinearLayout.LayoutParams lp_bottom_item = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
			LinearLayout ll_image = (LinearLayout)findViewById( R.id.ll_image );
			ll_image.removeAllViews();
		    ll_image.setLayoutParams( lp_bottom );
		    ll_image.setGravity( Gravity.CENTER );
				im_chord = new ImageView(getBaseContext());	
		  		// my_Chord_Diagram draws into the new im_chord, so the ImageView must exist before
		  		// this call. The all-muted pattern shows a blank neck.
		  		my_Chord_Diagram("xxxxxx","000000","0","1");
		  		
		    ll_image.addView( im_chord, lp_bottom );
		    
		    LinearLayout ll_tune_bar = (LinearLayout)findViewById( R.id.ll_tune );
		    ll_tune_bar.removeAllViews();
		    ll_tune_bar.setLayoutParams( lp_bottom );
		    ll_tune_bar.setGravity( Gravity.CENTER );
		    ll_tune_bar.setOrientation( LinearLayout.HORIZONTAL );
		    for(int i=0; i<chord_length ;i++ )
			{
				tv_string[i] = new TextView( getBaseContext() );
				
				switch( theme_id )
			    {
					case 0:
						tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
						tv_string[i].setTextColor(Color.WHITE);
						break;
					case 1:
						tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
						tv_string[i].setTextColor(Color.BLACK);
						break;
					case 2:
						tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
						tv_string[i].setTextColor(Color.WHITE);
						break;
					case 3:
						tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
						tv_string[i].setTextColor(Color.WHITE);
						break;
					case 4:
						tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
						tv_string[i].setTextColor(Color.WHITE);
						break;
					case 5:
						tv_string[i].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
						tv_string[i].setTextColor(Color.WHITE);
						break;
					default:
						break;
			    }
				
				tv_string[i].setGravity( Gravity.CENTER );
				// Guitar buttons are labelled from row 0 of array_notes, ukulele buttons from the
				// ukulele_tuning row, e.g. tuning 3 labels the third button from layout_desc_Fis.
				if( PACKAGE_NAME.equals("com.mirario.application.guitarchords") || PACKAGE_NAME.equals("com.mirario.application.guitarchordspro"))
				{
					tv_string[i].setText( getResources().getIdentifier( PACKAGE_NAME+":string/layout_desc_"+array_notes[0][i] , null, null) );
					// Height is a multiple of the measured one-line height: twice it for guitar,
					// 1.75 times for ukulele, truncated to int.
					tv_string[i].setHeight( getTextViewHeight(tv_string[i])*2 );
				}
				else
				{
					tv_string[i].setText( getResources().getIdentifier( PACKAGE_NAME+":string/layout_desc_"+array_notes[ukulele_tuning][i] , null, null) );
					tv_string[i].setHeight( (int)(getTextViewHeight(tv_string[i])*1.75) );
				}
				
			ll_tune_bar.addView(tv_string[i],lp_bottom_item);
			
			final int global_i=i;
			// A press turns off whatever string is lit, then either leaves all off if the same
			// button was pressed, or lights this one and loops its sample.
			tv_string[i].setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					 // Clearing the lit string means a blank diagram, its button back to the off
					 // look, and the player stopped or reset.
					 if( current_on != -1 )
					 {
					 	LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
						LinearLayout ll_image = (LinearLayout)findViewById( R.id.ll_image );
						ll_image.removeAllViews();
					    ll_image.setLayoutParams( lp_bottom );
							im_chord = new ImageView(getBaseContext());	
					  		my_Chord_Diagram("xxxxxx","000000","0","1");	
					    ll_image.addView( im_chord, lp_bottom );
						
					    
					    switch( theme_id )
					    {
							case 0:
								tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 1:
								tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
								break;
							case 2:
								tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 3:
								tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 4:
								tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 5:
								tv_string[current_on].setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							default:
								break;
					    }
				    	
				    	// Stop alone leaves the player stopped; the next check below then finds it
				    	// not playing and resets it, so setDataSource later starts from the idle
				    	// state.
				    	if( m.isPlaying() )
				    	{
				    	    m.stop();
				    	}
				    	else
				    	{
					    	 m.reset();
				    	}
					 }
					 
					// Pressing the lit button again: current_on still equals global_i here because
					// the block above leaves it set.
					if( current_on == global_i )
					{
						LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
						LinearLayout ll_image = (LinearLayout)findViewById( R.id.ll_image );
						ll_image.removeAllViews();
					    ll_image.setLayoutParams( lp_bottom );
							im_chord = new ImageView(getBaseContext());	
					  		my_Chord_Diagram("xxxxxx","000000","0","1");	
					    ll_image.addView( im_chord, lp_bottom );
					    
					    switch( theme_id )
					    {
							case 0:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 1:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_normal_off_stone);
								break;
							case 2:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 3:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 4:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							case 5:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_off_holo);
								break;
							default:
								break;
					    }
				    	
				    	current_on = -1;
				    	
				    	if( m.isPlaying() )
				    	{
				    	    m.stop();
				    	}
				    	else
				    	{
					    	 m.reset();
				    	}
					}
					else
					{
						LinearLayout.LayoutParams lp_bottom = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT );
						LinearLayout ll_image = (LinearLayout)findViewById( R.id.ll_image );
						ll_image.removeAllViews();
					    ll_image.setLayoutParams( lp_bottom );
							im_chord = new ImageView(getBaseContext());	
							
							// The pattern has '0' only at the pressed string; cases 4 and 5 are
							// reached only with six strings.
							switch (global_i)
							{
							case 0:
								my_Chord_Diagram("0xxxxx","000000","0","1");	
								break;
							case 1:
								my_Chord_Diagram("x0xxxx","000000","0","1");
								break;
							case 2:
								my_Chord_Diagram("xx0xxx","000000","0","1");
								break;
							case 3:
								my_Chord_Diagram("xxx0xx","000000","0","1");
								break;
							case 4:
								my_Chord_Diagram("xxxx0x","000000","0","1");
								break;
							case 5:
								my_Chord_Diagram("xxxxx0","000000","0","1");
								break;
							default:
								break;
							}
					  			
					    ll_image.addView( im_chord, lp_bottom );
						
					    // Lit look for the pressed button: the on variant for the dark-key themes,
					    // the lock variant for theme 1.
					    switch( theme_id )
					    {
							case 0:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_on_holo);
								break;
							case 1:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_normal_lock_stone);
								break;
							case 2:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_on_holo);
								break;
							case 3:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_on_holo);
								break;
							case 4:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_on_holo);
								break;
							case 5:
								v.setBackgroundResource(R.drawable.btn_keyboard_key_dark_normal_on_holo);
								break;
							default:
								break;
					    }
					    current_on = global_i;

				    	if( m.isPlaying() )
				    	{
				    	    m.stop();
				    	}
				    	else
				    	{
					    	 m.reset();
				    	}
				    	// The player is idle after the reset above, which setAudioStreamType and
				    	// setDataSource need.
				    	m.setAudioStreamType( AudioManager.STREAM_MUSIC );
				    	
				    	// Attach a SubtitleController through reflection where the platform provides one
				    	try
				    	{
				    		// Class.forName throws on systems that lack these classes; the empty
				    		// catch below then skips the whole attachment and playback goes on.
				    		Class cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
				    	    Class cSubtitleController = Class.forName("android.media.SubtitleController");
				    	    Class iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
				    	    Class iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

				    	   Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

				    	   Object subtitleInstance = constructor.newInstance(getBaseContext(), null, null);

				    	   Field f = cSubtitleController.getDeclaredField("mHandler");

				    	   f.setAccessible(true);
				    	   // If mHandler can't be set, onClick returns here and no sample is
				    	   // loaded for this press, while finally still restores accessibility.
				    	   try {
				    	       f.set(subtitleInstance, new Handler());
				    	   }
				    	   catch (IllegalAccessException e)
				    	   {return;}
				    	   finally
				    	   {
				    	       f.setAccessible(false);
				    	   }

				    	   Method setsubtitleanchor = m.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

				    	   setsubtitleanchor.invoke(m, subtitleInstance, null);
				    	}
				    	catch (Exception e)
				    	{
				    	}
				    	
				    	AssetFileDescriptor descriptor = null;
						try
						{
							// Guitar packages read row 0 and ukulele packages the tuning row, e.g.
							// tuning 1, string 0 opens ukulele/7_0.ogg.
							if( PACKAGE_NAME.equals("com.mirario.application.guitarchords") || PACKAGE_NAME.equals("com.mirario.application.guitarchordspro"))
							{
								descriptor = getAssets().openFd(array_samples[0][global_i] );
							}
							else
							{
								descriptor = getAssets().openFd(array_samples[ukulele_tuning][global_i] );
							}
							
						}
						catch (IOException e1)
						{
							// On IOException the handler returns before any data source is set.
							e1.printStackTrace();
							return;
						}
					    try
					    {
							m.setDataSource( descriptor.getFileDescriptor(), descriptor.getStartOffset(),descriptor.getLength() );
						}
					    catch (IllegalArgumentException e)
					    {
							e.printStackTrace();
						}
					    catch (IllegalStateException e)
					    {
							e.printStackTrace();
						}
					    catch (IOException e)
					    {
					    	e.printStackTrace();
						}					           
					    try
					    {
							// Closed after setDataSource whether or not that call threw.
							descriptor.close();
						}
					    catch (IOException e)
					    {
							e.printStackTrace();
						}	
        
					    AudioManager audio=(AudioManager)TuneActivity.this.getSystemService(Context.AUDIO_SERVICE);
				        m.setVolume( audio.getStreamVolume( AudioManager.STREAM_MUSIC ) , audio.getStreamVolume( AudioManager.STREAM_MUSIC ) );
				        // Looping keeps the open string sounding until another press, a tuning
				        // change or a lifecycle stop.
				        m.setLooping( true );
				        // prepareAsync returns at once; the listener starts playback when
				        // preparation completes.
				        m.prepareAsync();
				        m.setOnPreparedListener( new MediaPlayer.OnPreparedListener()
				          {
				            @Override
							public void onPrepared(MediaPlayer mp)
				            {
				              mp.start();
				            }
				        });
					}
				}
			});
		 }
	}
	
	/**
	 * Sets the top padding of ll_back to the action bar height taken from the theme, or 0 when the
	 * attribute does not resolve; from Honeycomb the platform attribute is read, before it the
	 * library's own.
	 */
	public void my_Fixed_height()
	{
	    int actionBarHeight = 0;
	    TypedValue tv = new TypedValue();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
	    {
	        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
	        {
	            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	        }
	    }
	    else
	    {
	        if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
	        {
	            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
	        }
	    }
	    
	    LinearLayout mLayout = (LinearLayout)findViewById(R.id.ll_back);
		mLayout.setPadding(0, actionBarHeight, 0, 0);
	}
	
	/**
	 * Measures textView with the screen width as an upper bound and no height limit and returns
	 * the resulting height in pixels; the view does not have to be attached, as in my_Start.
	 */
	public static int getTextViewHeight(TextView textView)
	{
		WindowManager wm = (WindowManager) textView.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int deviceWidth; 
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			deviceWidth = size.x;
		} 
		else
		{
			deviceWidth = display.getWidth();
		}

		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST);
		int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		textView.measure(widthMeasureSpec, heightMeasureSpec);
		return textView.getMeasuredHeight();
	}
}
