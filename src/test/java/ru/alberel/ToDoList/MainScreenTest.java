/*
 * Checks the chapter list screen: its start-up defaults, adding, renaming, deleting and opening
 * chapters, the about dialog, the hand-off to settings and the upgrade of a version 1 database.
 * Each test launches ScrollingActivity afresh and drives it through its dialogs with the AppTest
 * helpers. It then checks both the list rows and the tables behind them.
 */
package ru.alberel.ToDoList;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

public class MainScreenTest extends AppTest {

    /**
     * For a font swapped in through TypefaceUtil, the family name Robolectric records is the asset
     * path, as the defaults test shows for SANS_SERIF.
     */
    static String font(Typeface typeface) {
        return ((ShadowTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
    }

    static ListView chapters(ScrollingActivity main) {
        return main.findViewById(R.id.oglavlenie);
    }

    static void addChapter(ScrollingActivity main, String name) {
        main.findViewById(R.id.fabAdd).performClick();
        answer(name, BUTTON_POSITIVE);
    }

    @Test
    public void startsOnTheChapterListWithTheDefaultSettings() {
        ScrollingActivity main = launch().get();
        TextView header = main.findViewById(R.id.tvHeaderMain);
        assertEquals(app.getString(R.string.header_main), header.getText().toString());
        assertEquals(0, chapters(main).getCount());
        // Defaults put into the settings table: every choice starts at 1 and the font size at 25.
        assertEquals("fon=1,font=1,font_color=1,font_size=25,title=1",
                query("select group_concat(param_name || '=' || param_value) from settings"));
        // Value 1 selects the first background, title image and font file, and size 25 gives a
        // font scale of 1.0.
        assertEquals(R.drawable.bg1, background(main, R.id.coordinator_layout_main));
        assertEquals(R.drawable.title_im1, drawn(main, R.id.titleImageMain));
        assertEquals(0xFF000000, header.getCurrentTextColor());
        assertEquals("fonts/font1.ttf", font(Typeface.SANS_SERIF));
        assertEquals(1.0f, main.getResources().getConfiguration().fontScale, 0.001f);
    }

    @Test
    public void addsAChapterWithItsTableButNoEmptyOne() {
        ScrollingActivity main = launch().get();
        addChapter(main, "Дом");
        // Rows show a 1-based number, a colon and the chapter name.
        assertEquals("1: Дом", row(chapters(main), 0));
        assertEquals("Дом", query("select glava from historyThemes"));
        // Adding a chapter also creates a table for its items, table1 for this first one.
        assertEquals("table1", query("select name from sqlite_master where name = ?", "table1"));

        // An empty name is refused with a toast, and Cancel on the next dialog shows another;
        // neither adds a row, so the count stays 1.
        addChapter(main, "");
        assertEquals(app.getString(R.string.null_lenght_glava_name), toast());
        main.findViewById(R.id.fabAdd).performClick();
        answer("Работа", BUTTON_NEGATIVE);
        assertEquals(app.getString(R.string.otmeneno), toast());
        assertEquals(1, chapters(main).getCount());
    }

    @Test
    public void renamesAChapterButNotToAnEmptyName() {
        ScrollingActivity main = launch().get();
        addChapter(main, "Дом");
        longPress(chapters(main), 0);
        // On the long-press dialog the neutral button opens the rename prompt, and the positive
        // one starts deletion.
        press(BUTTON_NEUTRAL);
        answer("Дача", BUTTON_POSITIVE);
        assertEquals("1: Дача", row(chapters(main), 0));

        longPress(chapters(main), 0);
        press(BUTTON_NEUTRAL);
        answer("", BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.null_lenght_glava_name), toast());
        // The refused empty rename leaves the stored name as it was.
        assertEquals("Дача", query("select glava from oglavlenie"));
    }

    @Test
    public void deletesAChapterWithItsTable() {
        ScrollingActivity main = launch().get();
        addChapter(main, "Дом");
        addChapter(main, "Работа");
        longPress(chapters(main), 0);
        // The first positive press chooses deletion and the second confirms it.
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        assertEquals(1, chapters(main).getCount());
        // The remaining chapter is shown as number 1, yet its table keeps the name table2, so
        // table names do not follow the displayed number.
        assertEquals("1: Работа", row(chapters(main), 0));
        assertNull(query("select name from sqlite_master where name = ?", "table1"));
        assertEquals("table2", query("select name from sqlite_master where name = ?", "table2"));
    }

    @Test
    public void opensAChapterOnATap() {
        ScrollingActivity main = launch().get();
        addChapter(main, "Дом");
        shadowOf(chapters(main)).performItemClick(0);
        SpisokDel chapter = next(main, SpisokDel.class);
        // The opened list's header is the chapter name after an arrow prefix.
        assertEquals("--> Дом", ((TextView) chapter.findViewById(R.id.tvHeaderDelo)).getText().toString());
    }

    @Test
    public void aboutShowsTheHistoryCounters() {
        ScrollingActivity main = launch().get();
        addChapter(main, "Дом");
        addChapter(main, "Работа");
        shadowOf(main).clickMenuItem(R.id.about);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The message ends with two counters joined by a dash: 2 for the two chapters added, and 0
        // for the second because no item was added.
        assertEquals(app.getString(R.string.about_text) + "2-0", message.getText().toString());
    }

    @Test
    public void settingsOpenWithTheCurrentValues() {
        // The value is changed before launch, so the 36 expected below must come from the
        // database.
        setSetting("font_size", 36);
        ScrollingActivity main = launch().get();
        shadowOf(main).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        assertEquals(36, intent.getIntExtra("font_size", 0));
        // 1.44 is 36 divided by 25, the size at which the defaults test sees a scale of 1.0.
        assertEquals(1.44f, intent.getFloatExtra("font_zoom", 0), 0.001f);
    }

    @Test
    public void upgradesAVersionOneDatabaseAndKeepsItsChapters() {
        // Builds a version 1 database by hand, with chapters and settings only and no history
        // tables; the background is set to 2.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("ToDoDB"), null);
        old.execSQL("create table oglavlenie (_id integer primary key autoincrement, glava text)");
        old.execSQL("create table settings (_id integer primary key autoincrement, param_name text, param_value text)");
        old.execSQL("insert into settings (param_name, param_value) values (?, ?), (?, ?), (?, ?), (?, ?), (?, ?)",
                new Object[]{"fon", 2, "font", 1, "font_color", 1, "font_size", 25, "title", 1});
        old.execSQL("insert into oglavlenie (glava) values (?)", new Object[]{"Старое"});
        old.setVersion(1);
        old.close();

        ScrollingActivity main = launch().get();
        // After launch the old chapter is still listed, the stored background 2 is used, and
        // adding a chapter writes to historyThemes, a table the hand-built file did not have.
        assertEquals("1: Старое", row(chapters(main), 0));
        assertEquals(R.drawable.bg2, background(main, R.id.coordinator_layout_main));
        addChapter(main, "Новое");
        assertEquals("2: Новое", row(chapters(main), 1));
        assertEquals("Новое", query("select glava from historyThemes"));
    }
}
