/*
 * Checks the settings screen reached from the main screen's menu. It shows the stored values, and
 * each tap or seek-bar change is written both to the settings table and to the my_app_storage
 * preferences. Each change is then seen on the main screen once that screen resumes. openSettings
 * keeps the main screen's controller in a field, so that returnTo can bring that same instance
 * back.
 */
package ru.alberel.ToDoList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SettingsTest extends AppTest {

    /**
     * Set by openSettings; returnTo needs it to resume the same main screen that started Settings.
     */
    ActivityController<ScrollingActivity> main;

    Settings openSettings() {
        main = launch();
        shadowOf(main.get()).clickMenuItem(R.id.settings);
        return next(main.get(), Settings.class);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    int stored(String key) {
        // Returns 0 for a key that was never stored, a value none of the checks below expects.
        return app.getSharedPreferences("my_app_storage", Context.MODE_PRIVATE).getInt(key, 0);
    }

    @Test
    public void showsTheCurrentValues() {
        setSetting("fon", 4);
        setSetting("title", 5);
        setSetting("font", 2);
        setSetting("font_color", 3);
        setSetting("font_size", 30);
        Settings settings = openSettings();
        assertEquals(app.getString(R.string.tvFon) + 4, text(settings, R.id.tvFon));
        assertEquals(app.getString(R.string.tvTitle) + 5, text(settings, R.id.tvTitle));
        assertEquals(app.getString(R.string.tvFont) + 2, text(settings, R.id.tvFont));
        assertEquals(app.getString(R.string.tvFontColor) + 3, text(settings, R.id.tvFontColor));
        assertEquals(app.getString(R.string.tvFontSize) + 30, text(settings, R.id.tvFontSize));
        // Size 30 gives progress 5, and in the size-bar test progress 11 gives 36, so the bar's
        // progress runs 25 below the font size.
        assertEquals(5, ((SeekBar) settings.findViewById(R.id.sbFontSize)).getProgress());
        assertEquals(R.drawable.bg4, background(settings, R.id.coordinator_layout_settings));
        // The strips offer 15 background choices and 20 title-image choices.
        assertEquals(15, ((LinearLayout) settings.findViewById(R.id.fon_liner)).getChildCount());
        assertEquals(20, ((LinearLayout) settings.findViewById(R.id.title_liner)).getChildCount());
        // Started with no intent, the screen shows colour 1 although the table holds 3, so the
        // shown value comes from the intent, with 1 as the fallback.
        Settings plain = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(app.getString(R.string.tvFontColor) + 1, text(plain, R.id.tvFontColor));
    }

    @Test
    public void aBackgroundTapIsStoredAndShownOnTheMainScreen() {
        Settings settings = openSettings();
        LinearLayout strip = settings.findViewById(R.id.fon_liner);
        // Children are counted from 0 and choices from 1, so child 4 picks background 5.
        strip.getChildAt(4).performClick();
        // The picked child is dimmed to half opacity while the others stay fully opaque.
        assertEquals(0.5f, strip.getChildAt(4).getAlpha(), 0f);
        assertEquals(1f, strip.getChildAt(0).getAlpha(), 0f);
        assertEquals(R.drawable.bg5, background(settings, R.id.coordinator_layout_settings));
        assertEquals("5", setting("fon"));
        assertEquals(5, stored("fonid"));
        ScrollingActivity back = returnTo(main);
        assertEquals(R.drawable.bg5, background(back, R.id.coordinator_layout_main));
    }

    @Test
    public void aTitleImageTapIsStoredAndShownOnTheMainScreen() {
        Settings settings = openSettings();
        ((LinearLayout) settings.findViewById(R.id.title_liner)).getChildAt(6).performClick();
        assertEquals(R.drawable.title_im7, drawn(settings, R.id.titleImageSettings));
        assertEquals("7", setting("title"));
        assertEquals(7, stored("titleid"));
        assertEquals(R.drawable.title_im7, drawn(returnTo(main), R.id.titleImageMain));
    }

    @Test
    public void aFontTapRecreatesTheScreenInThatFont() {
        Settings settings = openSettings();
        // Picking a font rebuilds the screen, so its views must be read from the new instance that
        // recreatedBy returns, not from the old settings instance.
        Activity recreated = recreatedBy(() -> ((LinearLayout) settings.findViewById(R.id.font_liner)).getChildAt(2).performClick());
        assertEquals(app.getString(R.string.tvFont) + 3, text(recreated, R.id.tvFont));
        assertEquals("3", setting("font"));
        assertEquals(3, stored("font_num"));
        // The font is swapped into the SANS_SERIF default, and the main screen's header uses it
        // once that screen resumes.
        assertEquals("fonts/font3.ttf", MainScreenTest.font(Typeface.SANS_SERIF));
        TextView header = returnTo(main).findViewById(R.id.tvHeaderMain);
        assertEquals("fonts/font3.ttf", MainScreenTest.font(header.getTypeface()));
    }

    @Test
    public void aColourThemeTapRecreatesTheScreensInThatTheme() {
        Settings settings = openSettings();
        // Child 3 is colour theme 4; its text colour shows both on the recreated Settings screen
        // and on the resumed main screen.
        Activity recreated = recreatedBy(() -> ((LinearLayout) settings.findViewById(R.id.font_color_liner)).getChildAt(3).performClick());
        assertEquals(0xFFB71C1C, ((TextView) recreated.findViewById(R.id.tvFontColor)).getCurrentTextColor());
        assertEquals("4", setting("font_color"));
        assertEquals(4, stored("font_theme"));
        assertEquals(0xFFB71C1C, ((TextView) returnTo(main).findViewById(R.id.tvHeaderMain)).getCurrentTextColor());
    }

    @Test
    public void theSizeBarSetsTheFontScale() {
        Settings settings = openSettings();
        ((SeekBar) settings.findViewById(R.id.sbFontSize)).setProgress(11);
        assertEquals(app.getString(R.string.tvFontSize) + 36, text(settings, R.id.tvFontSize));
        assertEquals("36", setting("font_size"));
        assertEquals(36, stored("font_size"));
        // The stored size 36 becomes a font scale of 1.44 on the main screen after it resumes.
        assertEquals(1.44f, returnTo(main).getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void upGoesBackToTheMainScreen() {
        Settings settings = openSettings();
        assertEquals(ScrollingActivity.class.getName(), settings.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
