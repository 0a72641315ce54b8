/*
 * Lets the user pick a background, header image, font, color theme and font size, showing each
 * choice at once and saving it. onCreate first resolves each current value. It takes the value
 * from SharedPreferences when a nonzero one is stored there, and otherwise from the launching
 * Intent. It then applies font, theme and font scale before inflating the layout. Next it fills
 * four rows of thumbnails and a SeekBar. Each selection is written both to the settings table
 * through updateSettingsInDB and to SharedPreferences. Font and theme choices call recreate(),
 * because they only take effect in onCreate.
 */
package ru.alberel.ToDoList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.CollapsingToolbarLayout;

public class Settings extends AppCompatActivity {
    /**
     * Helper for the app database; updateSettingsInDB opens it for each write and closes it
     * afterwards.
     */
    final DBHelper dbHelper = new DBHelper(this);
    String font_name;
    /**
     * Choice numbers are 1-based and become array indexes by subtracting one; font_size starts at
     * 25, which the SeekBar maps to progress 0.
     */
    int fonid = 1, fontid = 1, font_size = 25, font_color = 1, titleid = 1;
    ImageView titleImage;
    float zoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //извлекаем данные из интента
        final Intent intent = getIntent();
        // These Intent extras are only defaults; a nonzero value stored in SharedPreferences
        // overrides each of them below.
        fonid = intent.getIntExtra("fon_name", 1);
        titleid = intent.getIntExtra("title_name", 1);
        fontid = intent.getIntExtra("font_id", 1);
        font_size = intent.getIntExtra("font_size", 25);
        font_color = intent.getIntExtra("font_color", 1);
        zoom = intent.getFloatExtra("font_zoom", 1.0f);

        //работа с настройками из SharedPreferences
        SharedPreferences prefs = getSharedPreferences("my_app_storage", Context.MODE_PRIVATE);
        //устанавливаю номер шрифта приложения
        font_name = "fonts/font" + (fontid = prefs.getInt("font_num", fontid) != 0 ? prefs.getInt("font_num", fontid) : fontid) + ".ttf";
        // font_name was built from font_num in SharedPreferences, or from the Intent's font_id
        // when none is stored or it is 0. For example, a stored 3 gives fonts/font3.ttf, which
        // then replaces the SANS_SERIF typeface for the application.
        TypefaceUtil.overrideFont(getApplicationContext(), "SANS_SERIF", font_name);
        //устанавливаю тему оформления в настройках
        setTheme(new ScrollingActivity().getTheme_number()[(font_color = prefs.getInt("font_theme", font_color) != 0 ? prefs.getInt("font_theme", font_color) : font_color) - 1]);
        //устанавливаю размер шрифта в настройках
        font_size = prefs.getInt("font_size", font_size) != 0 ? prefs.getInt("font_size", font_size) : font_size;
        //масштаб шрифта линейно зависит от размера
        final Resources res = getResources();
        // Worked values: font_size 25 gives 2.44 - 1.44 = 1.0, and 36 gives 2.44 - 1.0 = 1.44, so
        // larger sizes enlarge all scaled text.
        zoom = 2.44f - 36f / font_size;
        // The scale is pushed into the resources before setContentView, so the layout inflated
        // below already uses it; the change is made on a copy of the current configuration.
        Configuration conf = new Configuration(res.getConfiguration());
        conf.fontScale = zoom;
        res.updateConfiguration(conf, res.getDisplayMetrics());

        //логическая часть
        setContentView(R.layout.activity_settings);
        final CoordinatorLayout coordinatorLayout = findViewById(R.id.coordinator_layout_settings);
        // The resolved 1-based fonid picks a background from getFon(), so fonid 1 is element 0.
        // The inline assignment also leaves the resolved value in fonid for the label below.
        coordinatorLayout.setBackgroundResource(new ScrollingActivity().getFon()[(fonid = prefs.getInt("fonid", fonid) != 0 ? prefs.getInt("fonid", fonid) : fonid) - 1]);
        titleImage = findViewById(R.id.titleImageSettings);
        // Same resolution for the header image: the stored titleid, else the Intent value, minus
        // one indexes getTitle_im().
        titleImage.setImageResource(new ScrollingActivity().getTitle_im()[(titleid = prefs.getInt("titleid", titleid) != 0 ? prefs.getInt("titleid", titleid) : titleid) - 1]);

        //toolbar settings
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        final CollapsingToolbarLayout appBar = findViewById(R.id.toolbar_layout);
        // A transparent expanded title keeps the text off the header image; the title shows only
        // once the toolbar collapses.
        appBar.setExpandedTitleColor(Color.TRANSPARENT);
        appBar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);
        // fontid already holds the resolved font number, so the toolbar uses the same asset file
        // that overrideFont installed.
        font_name = "fonts/font" + fontid + ".ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), font_name);
        appBar.setCollapsedTitleTypeface(typeface);
        appBar.setExpandedTitleTypeface(typeface);

        //настраиваю работу с текстовыми полями
        final TextView tvFon = findViewById(R.id.tvFon);
        final TextView tvTitle = findViewById(R.id.tvTitle);
        final TextView tvFont = findViewById(R.id.tvFont);
        final TextView tvFontColor = findViewById(R.id.tvFontColor);
        final TextView tvFontSize = findViewById(R.id.tvFontSize);
        //заполняю текстовку активити
        tvTitle.setText(getResources().getString(R.string.tvTitle) + titleid);
        tvFon.setText(getResources().getString(R.string.tvFon) + fonid);
        tvFont.setText(getResources().getString(R.string.tvFont) + fontid);
        tvFontColor.setText(getResources().getString(R.string.tvFontColor) + font_color);
        tvFontSize.setText(getResources().getString(R.string.tvFontSize) + font_size);
        //определяю линейки
        final LinearLayout fonLiner = findViewById(R.id.fon_liner);
        final LinearLayout titleLiner = findViewById(R.id.title_liner);
        final LinearLayout fontLiner = findViewById(R.id.font_liner);
        final LinearLayout fontColorLiner = findViewById(R.id.font_color_liner);

        //ширина элемента линейки — треть экрана за вычетом отступов
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: a 1080-pixel-wide screen gives (1080 - 100) / 3 = 326 pixels per square
        // thumbnail, so about three fit across.
        final int thumbnailSize = (metrics.widthPixels - 100) / 3;

        //заполняю линейку фонов
        for (int i = 0; i < new ScrollingActivity().getFon().length; i++) {
            final ImageView r = new ImageView(this);
            final int s = i;
            // The view id equals the index s, and children are added in the same order, so
            // getChildAt(s) in the click handler finds this view.
            r.setId(s);
            r.setPadding(10, 10, 0, 10);
            r.setImageResource(new ScrollingActivity().getFon()[s]);
            r.setScaleType(ImageView.ScaleType.FIT_XY);
            r.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            // Resets every thumbnail to full opacity, then dims the tapped one to 0.5 to mark the
            // selection. It saves s + 1 so the stored value keeps the 1-based numbering that
            // onCreate reads back.
            r.setOnClickListener(view -> {
                for (int n = 0; n < new ScrollingActivity().getFon().length; n++) {
                    fonLiner.getChildAt(n).setAlpha(1f);
                }
                fonLiner.getChildAt(s).setAlpha(0.5f);
                tvFon.setText(getResources().getString(R.string.tvFon) + (s + 1));
                coordinatorLayout.setBackgroundResource(new ScrollingActivity().getFon()[s]);
                updateSettingsInDB("fon", s + 1);
                //сохраняем номер активной настройки в настройках
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("fonid", s + 1);
                // commit writes synchronously, so the value is in place before a later recreate or
                // another screen reads it.
                editor.commit();
            });

            fonLiner.addView(r);
        }
        //заполняю линейку заголовков
        for (int i = 0; i < new ScrollingActivity().getTitle_im().length; i++) {
            final ImageView r = new ImageView(this);
            final int s = i;
            r.setId(s);
            r.setPadding(10, 10, 0, 10);
            r.setImageResource(new ScrollingActivity().getTitle_im()[s]);
            r.setScaleType(ImageView.ScaleType.FIT_XY);
            r.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            r.setOnClickListener(view -> {
                for (int n = 0; n < new ScrollingActivity().getTitle_im().length; n++) {
                    titleLiner.getChildAt(n).setAlpha(1f);
                }
                titleLiner.getChildAt(s).setAlpha(0.5f);
                tvTitle.setText(getResources().getString(R.string.tvTitle) + (s + 1));
                titleImage.setImageResource(new ScrollingActivity().getTitle_im()[s]);
                updateSettingsInDB("title", s + 1);
                //сохраняем номер активной настройки в настройках
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("titleid", s + 1);
                editor.commit();
            });

            titleLiner.addView(r);
        }
        //заполняю линейку списка шрифтов
        for (int i = 0; i < new ScrollingActivity().getFont().length; i++) {
            final ImageView r = new ImageView(this);
            final int s = i;
            r.setId(s);
            r.setPadding(10, 10, 0, 10);
            r.setImageResource(new ScrollingActivity().getFont()[s]);
            r.setScaleType(ImageView.ScaleType.FIT_XY);
            r.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            r.setOnClickListener(view -> {
                // здесь ковыряем настройки
                for (int n = 0; n < new ScrollingActivity().getFont().length; n++) {
                    fontLiner.getChildAt(n).setAlpha(1f);
                }
                fontLiner.getChildAt(s).setAlpha(0.5f);
                tvFont.setText(getResources().getString(R.string.tvFont) + (fontid = s + 1));
                updateSettingsInDB("font", s + 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("font_num", s + 1);
                // After the commit, recreate() reruns onCreate, which reads the new font_num and
                // reapplies the typeface; the new font only shows through that rerun.
                editor.commit();

                //пересоздаем активити
                recreate();
            });

            fontLiner.addView(r);
        }
        //заполняю линейку шрифтов-цветов
        for (int i = 0; i < new ScrollingActivity().getFont_theme().length; i++) {
            final ImageView r = new ImageView(this);
            final int s = i;
            r.setId(s);
            r.setPadding(10, 10, 0, 10);
            r.setImageResource(new ScrollingActivity().getFont_theme()[s]);
            r.setScaleType(ImageView.ScaleType.FIT_XY);
            r.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
            r.setOnClickListener(view -> {
                for (int n = 0; n < new ScrollingActivity().getFont_theme().length; n++) {
                    fontColorLiner.getChildAt(n).setAlpha(1f);
                }
                fontColorLiner.getChildAt(s).setAlpha(0.5f);
                tvFontColor.setText(getResources().getString(R.string.tvFontColor) + (font_color = s + 1));
                updateSettingsInDB("font_color", s + 1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("font_theme", s + 1);
                // Saved before recreate so the rerun onCreate passes the new theme to setTheme,
                // which must happen before the layout is inflated.
                editor.commit();

                //пересоздаем активити
                recreate();
            });

            fontColorLiner.addView(r);
        }
        final SeekBar sbFontSize = findViewById(R.id.sbFontSize);
        // The bar's progress is the size minus 25, so size 25 is progress 0 and a stored 40 shows
        // as 15. The listener is attached afterwards, so this call triggers no save.
        sbFontSize.setProgress(font_size - 25);
        sbFontSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { //прикован к seekbar
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts the bar position back into a size, e.g. progress 10 gives 35. That size
                // is stored in both the settings table and SharedPreferences on every step of a
                // drag.
                font_size = sbFontSize.getProgress() + 25;
                updateSettingsInDB("font_size", font_size);
                tvFontSize.setText(getResources().getString(R.string.tvFontSize) + font_size);
                // setTextSize takes scaled units that include the font scale set in onCreate, so
                // dividing by zoom previews the label at roughly font_size.
                tvFontSize.setTextSize(font_size / zoom);
                //прилипаю реализацию к настройкам
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("font_size", font_size);
                editor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    //обновление таблицы настроек
    public void updateSettingsInDB(String paramName, int paramValue) {
        // Sets param_value on the settings row whose param_name matches; if no row matches,
        // nothing changes. The transaction commits only when execSQL returns normally. The finally
        // block ends it and closes the helper even when the statement throws.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            db.execSQL("update settings set param_value = '" + paramValue + "' where param_name ='" + paramName + "'");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            dbHelper.close();
        }
    }
}
