/*
 * Main screen that lists the rows of the oglavlenie table and lets the user add, open, rename or
 * delete them. work() runs on both create and resume. It reads five integer settings, applies font
 * scale, theme, background, header image and typeface, inflates the layout, loads the list through
 * oglavlenieLoading() and wires the listeners. Adding a row also logs its name to historyThemes
 * and creates a per-row table named "table" plus the new _id; deleting a row drops that table. The
 * cursor field, the parallel arrays readDBID and readDBname, and the dbHelper connection are
 * shared across these steps.
 */
package ru.alberel.ToDoList;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class ScrollingActivity extends AppCompatActivity {

    /**
     * One helper serves the whole activity. Each block closes it after use, and the next
     * getWritableDatabase call reopens the database.
     */
    final DBHelper dbHelper = new DBHelper(this);
    /**
     * Shared by every query here and reassigned by each one, so a finally block closes only the
     * most recent cursor.
     */
    Cursor cursor;
    /**
     * Defaults used when a settings row is missing. All except font_size are one-based indexes
     * into the drawable and style arrays below.
     */
    int fonid = 1;
    int fontid = 1;
    int font_size = 25;
    int font_color = 1;
    int titleid = 1;
    /**
     * Font scale derived from font_size in work() and passed to the settings screen.
     */
    float zoom;
    ListView oglavlenie;
    ImageView titleImage;
    /**
     * Parallel to readDBID: index i holds the name and _id of the list entry at position i. Both
     * arrays are rebuilt on every load.
     */
    String[] readDBname;
    Integer readDBID[];
    String font_name;
    TextView tvHeaderMain;                          //текстовая надпись заголовка


    /**
     * Fifteen backgrounds, chosen with fonid - 1, so a stored fon value must lie in 1..15.
     */
    final Integer fon[]={
            R.drawable.bg1, R.drawable.bg2, R.drawable.bg3,R.drawable.bg4, R.drawable.bg5,
            R.drawable.bg6, R.drawable.bg7, R.drawable.bg8,R.drawable.bg9, R.drawable.bg10,
            R.drawable.bg11, R.drawable.bg12, R.drawable.bg13,R.drawable.bg14, R.drawable.bg15
    };

    /**
     * Twenty header images, indexed by titleid - 1.
     */
    final Integer title_im[]={
            R.drawable.title_im1, R.drawable.title_im2, R.drawable.title_im3,R.drawable.title_im4, R.drawable.title_im5,
            R.drawable.title_im6, R.drawable.title_im7, R.drawable.title_im8,R.drawable.title_im9, R.drawable.title_im10,
            R.drawable.title_im11, R.drawable.title_im12, R.drawable.title_im13,R.drawable.title_im14, R.drawable.title_im15,
            R.drawable.title_im16, R.drawable.title_im17, R.drawable.title_im18,R.drawable.title_im19, R.drawable.title_im20
    };

    final Integer font[]={
            R.drawable.font1, R.drawable.font2, R.drawable.font3,R.drawable.font4, R.drawable.font5,
            R.drawable.font6, R.drawable.font7, R.drawable.font8,R.drawable.font9, R.drawable.font10
    };

    final Integer font_theme[]={
            R.drawable.theme1, R.drawable.theme2, R.drawable.theme3,R.drawable.theme4, R.drawable.theme5,
            R.drawable.theme6, R.drawable.theme7, R.drawable.theme8,R.drawable.theme9, R.drawable.theme10
    };

    /**
     * Ten themes indexed by font_color - 1 in work(), so font_color must lie in 1..10.
     */
    final Integer theme_number[]={
            R.style.AppTheme_NoActionBar1,R.style.AppTheme_NoActionBar2,R.style.AppTheme_NoActionBar3,R.style.AppTheme_NoActionBar4,R.style.AppTheme_NoActionBar5,
            R.style.AppTheme_NoActionBar6,R.style.AppTheme_NoActionBar7,R.style.AppTheme_NoActionBar8,R.style.AppTheme_NoActionBar9,R.style.AppTheme_NoActionBar10
    };

    /**
     * The getters return the arrays themselves, not copies, so callers can change their elements.
     */
    public Integer[] getFon(){
        return fon;
    }
    public Integer[] getTitle_im(){
        return title_im;
    }
    public Integer[] getFont(){
        return font;
    }
    public Integer[] getFont_theme(){
        return font_theme;
    }
    public Integer[] getTheme_number(){
        return theme_number;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Builds the whole screen. Since onResume follows onCreate, the layout is built twice on
        // first launch.
        work();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading settings on every resume picks up values changed while another activity was
        // in front. The cost is re-inflating the layout and reloading the list.
        work();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_scrolling, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        AlertDialog.Builder ad = new AlertDialog.Builder(this);

        // Appends the highest _id of historyThemes and of historyData, joined by a dash, to the
        // about text; largest ids 12 and 0 show as "12-0".
        if (id==R.id.about){
            // Both values stay "0" if a query throws, so the dialog still opens.
            String theme_name="0";
            String data_name="0";
            try {
                SQLiteDatabase db = dbHelper.getWritableDatabase();



                cursor = db.rawQuery("select max(_id) from historyThemes", null);
                if (cursor.moveToFirst()) {
                    theme_name=Integer.toString(cursor.getInt(0));
                }
                else {
                    theme_name="0";
                }

                cursor.close();
                cursor = db.rawQuery("select max(_id) from historyData", null);
                if (cursor.moveToFirst()) {
                    data_name=Integer.toString(cursor.getInt(0));
                }
                else {
                    data_name="0";
                }
            }
            catch (Exception e){
                e.printStackTrace();
            }
            finally {
                cursor.close();
                dbHelper.close();
            }
            ad.setTitle(R.string.about_title);  // заголовок
            ad.setMessage(getString(R.string.about_text)+theme_name+"-"+data_name); // сообщение
            ad.setPositiveButton(R.string.about_button_text, null);
            ad.show();
        }

        if (id==R.id.settings){
            // Passes the current settings, including the derived zoom, under these extra keys.
            // Whatever is in the settings table when this activity resumes is applied by work().
            Intent intent = new Intent(this, Settings.class);
            intent.putExtra("fon_name", fonid);
            intent.putExtra("title_name", titleid);
            intent.putExtra("font_id", fontid);
            intent.putExtra("font_size", font_size);
            intent.putExtra("font_color", font_color);
            intent.putExtra("font_zoom", zoom);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the list from all oglavlenie rows in query order. Each entry shows its one-based
     * position, a colon and the name, so a third row named "Shopping" reads "3: Shopping".
     * readDBID and readDBname are refilled at the same indexes, which lets click handlers map a
     * list position back to a row _id.
     */
    public void oglavlenieLoading(){
        try {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("select * from oglavlenie", null);

            // All three arrays are sized from the row count; an empty table gives empty arrays and
            // an empty list.
            final String name[] = new String[cursor.getCount()];
            readDBID= new Integer[cursor.getCount()];
            readDBname = new String[cursor.getCount()];

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_view_custom, name);

            if (cursor.moveToFirst()) {
                int readDBIDColIndex = cursor.getColumnIndex("_id");
                int readDBnameColIndex = cursor.getColumnIndex("glava");
                int i=0;

                do {
                    name[i] = String.valueOf(i+1)+": "+cursor.getString(readDBnameColIndex);
                    readDBname[i]=cursor.getString(readDBnameColIndex);
                    readDBID[i]=cursor.getInt(readDBIDColIndex);
                    i++;
                } while (cursor.moveToNext());
            }

            oglavlenie.setAdapter(adapter);

        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            cursor.close();
            dbHelper.close();
        }
    }

    public void work() {
        try {
            // Each setting is a separate lookup of one text value, read with getInt. A missing row
            // leaves the field's default in place.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("select param_value from settings where param_name = 'fon'", null);
            if (cursor.moveToFirst())
                fonid = cursor.getInt(0);

            cursor.close();
            cursor = db.rawQuery("select param_value from settings where param_name = 'font'", null);
            if (cursor.moveToFirst())
                fontid = cursor.getInt(0);

            cursor.close();
            cursor = db.rawQuery("select param_value from settings where param_name = 'font_size'", null);
            if (cursor.moveToFirst())
                font_size = cursor.getInt(0);

            cursor.close();
            cursor = db.rawQuery("select param_value from settings where param_name = 'font_color'", null);
            if (cursor.moveToFirst())
                font_color = cursor.getInt(0);

            cursor.close();
            cursor = db.rawQuery("select param_value from settings where param_name = 'title'", null);
            if (cursor.moveToFirst())
                titleid = cursor.getInt(0);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        finally {
            cursor.close();
            dbHelper.close();
        }

        // This step needs the settings read above and must come before setContentView, because
        // fontScale and the theme only affect views inflated afterwards.
        Resources res = this.getResources();
        // Maps font_size to a scale: 25 gives 2.44 - 1.44 = 1.0, 36 gives 2.44 - 1.0 = 1.44, and
        // 18 gives 2.44 - 2.0 = 0.44.
        zoom = 2.44f - (36 / (float) font_size);
        Configuration config = new Configuration(res.getConfiguration());
        config.fontScale = zoom;
        // Updates the resources' configuration so text sized from these resources uses the new
        // fontScale.
        res.updateConfiguration(config, res.getDisplayMetrics());
        // setTheme has to precede setContentView for the inflated views to pick it up.
        setTheme(theme_number[font_color-1]);
        setContentView(R.layout.activity_scrolling);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        oglavlenie=findViewById(R.id.oglavlenie);
        oglavlenie.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        CollapsingToolbarLayout appBar = findViewById(R.id.toolbar_layout);
        // The expanded title is drawn transparent, so the title text shows only once the bar
        // collapses.
        appBar.setExpandedTitleColor(Color.TRANSPARENT);
        appBar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        CoordinatorLayout linLayout = findViewById(R.id.coordinator_layout_main);
        linLayout.setBackgroundResource(fon[fonid-1]);

        titleImage=findViewById(R.id.titleImageMain);
        titleImage.setImageResource(title_im[titleid-1]);

        // Font files are assets named by fontid; fontid 3 loads "fonts/font3.ttf". createFromAsset
        // throws if the file is absent.
        font_name ="fonts/font"+Integer.toString(fontid)+".ttf";
        // The same asset path goes to TypefaceUtil under "SANS_SERIF" and is applied directly to
        // the toolbar titles and header below.
        TypefaceUtil.overrideFont(getApplicationContext(), "SANS_SERIF", font_name);

        Typeface myFont = Typeface.createFromAsset(getAssets(), font_name);
        appBar.setCollapsedTitleTypeface(myFont);
        appBar.setExpandedTitleTypeface(myFont);

        FloatingActionButton fab = findViewById(R.id.fabAdd);

        tvHeaderMain=findViewById(R.id.tvHeaderMain);
        tvHeaderMain.setText(R.string.header_main);
        tvHeaderMain.setTypeface(myFont);

        // Runs before the listeners are attached; they read readDBID and readDBname as filled
        // here.
        oglavlenieLoading();

        // Add button: asks for a name in a dialog. Confirming an empty field only shows a toast.
        fab.setOnClickListener(v -> {
            try {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(R.string.new_glava_name);  // заголовок
                final EditText edittext = new EditText(this);
                edittext.setHint(R.string.new_glava_name);
                ad.setView(edittext);
                edittext.requestFocus();

                ad.setPositiveButton(R.string.about_button_text, (dialog, which) -> {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        // The two inserts and the table creation share one transaction, so the
                        // list row, its history entry and its table commit together.
                        db.beginTransaction();

                        if (edittext.length() != 0) {
                            db.execSQL("insert into oglavlenie " +
                                    "('glava') " + "values " + "(?)", new Object[]{edittext.getText().toString()});

                            // historyThemes receives a copy of every added name; the delete
                            // handler below leaves it in place.
                            db.execSQL("insert into historyThemes " +
                                    "('glava') " + "values " + "(?)", new Object[]{edittext.getText().toString()});

                            // Reads the id just assigned: AUTOINCREMENT makes it the largest. For
                            // id 7 this creates table7 with deloname and delostatus columns.
                            cursor = db.rawQuery("select max(_id) from oglavlenie", null);
                            int n = cursor.moveToFirst() ? cursor.getInt(0) : 0;
                            cursor.close();
                            db.execSQL("create table if  not exists table" + n + " (_id integer primary key autoincrement, deloname text, delostatus integer)");

                            db.setTransactionSuccessful();

                        } else {
                            Toast toast = Toast.makeText(this, R.string.null_lenght_glava_name, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    } finally {
                        // After the transaction ends, the list is reloaded with any new row. With
                        // an empty name no statement ran, so the unmarked transaction changes
                        // nothing.
                        db.endTransaction();
                        oglavlenieLoading();
                        cursor.close();
                        dbHelper.close();
                    }
                });
                ad.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
                    Toast toast = Toast.makeText(this, R.string.otmeneno, Toast.LENGTH_SHORT);
                    toast.show();
                });
                ad.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        });

        // Opens SpisokDel for the tapped row, passing its _id as a string, its name and the
        // display settings. The position matches readDBID because both come from the same load.
        oglavlenie.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(ScrollingActivity.this, SpisokDel.class);
            intent.putExtra("table_id", readDBID[position].toString());
            intent.putExtra("glava_name", readDBname[position]);
            intent.putExtra("fon_name", fonid);
            intent.putExtra("title_name", titleid);
            intent.putExtra("font_id", fontid);
            intent.putExtra("font_color", font_color);
            startActivity(intent);
        });

        // Long press marks the row checked and offers delete, edit or cancel. Returning true
        // consumes the event, so the short-click handler does not also run.
        oglavlenie.setOnItemLongClickListener((parent, view, position, id) -> {
            oglavlenie.setItemChecked(position, true);

            try {
                AlertDialog.Builder ad = new AlertDialog.Builder(this);
                ad.setTitle(R.string.read_or_delete_title);  // заголовок
                // Delete asks for a second confirmation before acting.
                ad.setPositiveButton(R.string.delete_button_text, (dialog, which) -> {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(this);
                    ad1.setTitle(R.string.del_confirm_title);  // заголовок
                    ad1.setMessage(R.string.del_confirm_text);
                    ad1.setPositiveButton(R.string.delete_button_text, (dialog1, which1) -> {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            db.beginTransaction();
                            // Removes the row and drops its table in one transaction; position 2
                            // holding _id 9 deletes row 9 and drops table9.
                            db.execSQL("delete from oglavlenie where _id = " + readDBID[position]);
                            db.execSQL("drop table if exists table" + readDBID[position]);
                            db.setTransactionSuccessful();
                        } finally {

                            db.endTransaction();
                            oglavlenieLoading();
                            dbHelper.close();
                        }
                    });
                    ad1.setNegativeButton(R.string.cancel_button_text, (dialog12, which12) -> {
                        Toast toast = Toast.makeText(this, R.string.otmeneno, Toast.LENGTH_SHORT);
                        toast.show();
                    });
                    ad1.show();
                });

                ad.setNegativeButton(R.string.cancel_button_text, (dialog, which) -> {
                    Toast toast = Toast.makeText(this, R.string.otmeneno, Toast.LENGTH_SHORT);
                    toast.show();
                });

                // Edit opens a dialog prefilled with the current name. An empty name is rejected
                // with a toast and nothing is written.
                ad.setNeutralButton(R.string.edit_button_text, (dialog, which) -> {
                    AlertDialog.Builder ad2 = new AlertDialog.Builder(this);
                    ad2.setTitle(R.string.edit_dlg_title);  // заголовок
                    ad2.setMessage(R.string.edit_dlg_text);
                    final EditText edittext1 = new EditText(this);
                    edittext1.setHint(R.string.edit_dlg_text);
                    ad2.setView(edittext1);
                    edittext1.requestFocus();
                    edittext1.setText(readDBname[position]);

                    ad2.setPositiveButton(R.string.about_button_text, (dialog13, which13) -> {
                        if (edittext1.length() != 0) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            try {
                                db.beginTransaction();
                                // Only the glava column changes. The _id, and with it the row's
                                // table name, stays the same.
                                db.execSQL("update oglavlenie " +
                                        "set glava" + " = ? where _id = '" + readDBID[position] + "'", new Object[]{edittext1.getText().toString()});
                                db.setTransactionSuccessful();

                            } finally {
                                db.endTransaction();
                                oglavlenieLoading();
                                dbHelper.close();
                            }
                        } else {
                            Toast toast = Toast.makeText(this, R.string.null_lenght_glava_name, Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                    ad2.setNegativeButton(R.string.cancel_button_text, (dialog14, which14) -> {
                        Toast toast = Toast.makeText(this, R.string.otmeneno, Toast.LENGTH_SHORT);
                        toast.show();
                    });
                    ad2.show();
                });
                ad.show();
            }
            catch (Exception e){
                e.printStackTrace();
            }
            return true;
        });
    }

}
