/*
 * Checks a chapter's item list: showing items with their check marks, and adding, checking,
 * deleting and renaming items. openChapter adds the chapter Дом on a fresh main screen and taps
 * it, so every test works on table1. The intent it saves lets a test build a second instance that
 * reads the table again.
 */
package ru.alberel.ToDoList;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SpisokDelTest extends AppTest {

    Intent opening;

    /** Adds the chapter "Дом" on the main screen and opens it with a tap. */
    SpisokDel openChapter() {
        ScrollingActivity main = launch().get();
        MainScreenTest.addChapter(main, "Дом");
        shadowOf(MainScreenTest.chapters(main)).performItemClick(0);
        // peek leaves the intent queued, so next can still take it below, while the saved copy
        // serves to rebuild the screen.
        opening = shadowOf(main).peekNextStartedActivity();
        return next(main, SpisokDel.class);
    }

    static ListView items(SpisokDel chapter) {
        return chapter.findViewById(R.id.spisokDel);
    }

    static void addItem(SpisokDel chapter, String text) {
        chapter.findViewById(R.id.fabAddPunkt).performClick();
        answer(text, BUTTON_POSITIVE);
    }

    @Test
    public void listsTheItemsWithTheirCheckmarks() {
        openChapter();
        // The rows are written straight into table1 after the screen opened, so only a new
        // instance built from the same intent shows them.
        exec("insert into table1 (deloname, delostatus) values (?, ?), (?, ?)", "Хлеб", 0, "Молоко", 1);
        SpisokDel chapter = Robolectric.buildActivity(SpisokDel.class, opening).setup().get();
        assertEquals("1: Хлеб", row(items(chapter), 0));
        assertEquals("2: Молоко", row(items(chapter), 1));
        assertFalse(items(chapter).isItemChecked(0));
        // A delostatus of 1 shows as a checked row and 0 as an unchecked one.
        assertTrue(items(chapter).isItemChecked(1));
    }

    @Test
    public void addsAnItemButNoEmptyOne() {
        SpisokDel chapter = openChapter();
        addItem(chapter, "Хлеб");
        assertEquals("1: Хлеб", row(items(chapter), 0));
        // Each added item is also recorded in historyData.
        assertEquals("Хлеб", query("select data from historyData"));
        addItem(chapter, "");
        assertEquals(app.getString(R.string.null_lenght_delo_name), toast());
        assertEquals(1, items(chapter).getCount());
    }

    @Test
    public void aTapChecksAnItemAndTheCheckStays() {
        SpisokDel chapter = openChapter();
        addItem(chapter, "Хлеб");
        // A tap toggles delostatus and stores it at once, which is why the fresh instance opens
        // with the row checked and a second tap sets it back to 0.
        shadowOf(items(chapter)).performItemClick(0);
        assertEquals("1", query("select delostatus from table1"));
        SpisokDel again = Robolectric.buildActivity(SpisokDel.class, opening).setup().get();
        assertTrue(items(again).isItemChecked(0));
        shadowOf(items(again)).performItemClick(0);
        assertEquals("0", query("select delostatus from table1"));
    }

    @Test
    public void deletesTheCheckedItems() {
        SpisokDel chapter = openChapter();
        // With no items, the delete button shows the empty-list toast.
        chapter.findViewById(R.id.fabDelPunkt).performClick();
        assertEquals(app.getString(R.string.spisok_pust), toast());
        addItem(chapter, "Хлеб");
        addItem(chapter, "Молоко");
        // Only the checked item, Молоко, is removed once the confirmation is accepted.
        shadowOf(items(chapter)).performItemClick(1);
        chapter.findViewById(R.id.fabDelPunkt).performClick();
        press(BUTTON_POSITIVE);
        assertEquals(1, items(chapter).getCount());
        assertEquals("1: Хлеб", row(items(chapter), 0));
    }

    @Test
    public void aLongPressDeletesOrRenamesAnItem() {
        SpisokDel chapter = openChapter();
        addItem(chapter, "Хлеб");
        addItem(chapter, "Молоко");
        longPress(items(chapter), 0);
        // The first positive press chooses deletion and the second confirms it; Молоко then moves
        // up to number 1.
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        assertEquals("1: Молоко", row(items(chapter), 0));

        longPress(items(chapter), 0);
        press(BUTTON_NEUTRAL);
        answer("Кефир", BUTTON_POSITIVE);
        assertEquals("1: Кефир", row(items(chapter), 0));
        longPress(items(chapter), 0);
        press(BUTTON_NEUTRAL);
        answer("", BUTTON_POSITIVE);
        // An empty rename is refused with a toast, and the stored name stays Кефир.
        assertEquals(app.getString(R.string.null_lenght_delo_name), toast());
        assertEquals("Кефир", query("select deloname from table1"));
    }

    @Test
    public void upGoesBackToTheMainScreen() {
        SpisokDel chapter = openChapter();
        assertEquals(ScrollingActivity.class.getName(), chapter.getSupportParentActivityIntent().getComponent().getClassName());
    }
}
