/*
 * Shows the to-do items of one section, stored in a table named from the Intent's table_id, and
 * lets the user add, check off, rename and delete them. spisokDelLoading reads every row into
 * three parallel arrays indexed by list position. Each handler turns a tapped position into a row
 * _id through readDBdeloID, so each handler that adds, deletes or renames rows reloads the list to
 * keep the arrays aligned. Checking an item writes delostatus 1, and the delete button removes all
 * rows with that status. Each database action runs in its own transaction and closes the helper
 * afterwards.
 */
package ru.alberel.ToDoList;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.SparseBooleanArray;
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

public class SpisokDel extends AppCompatActivity {
    final DBHelper dbHelper = new DBHelper(this);
    /**
     * Maps list position to the row's _id; rebuilt on every load.
     */
    Integer[] readDBdeloID;
    /**
     * Item names without the number prefix, used to prefill the edit dialog.
     */
    String[] readDBdeloname;
    /**
     * Cursor from the latest spisokDelLoading; that method's finally block closes it, and the add
     * handler closes it again after reloading.
     */
    Cursor cursor;
    String tableID, glavaName, font_name;
    int fonid = 1, fontid = 1, titleid = 1, font_color = 1;
    /**
     * delostatus per position, 1 for checked; read once per load to restore checkmarks.
     */
    Integer[] readDBdeloStatus;
    ListView spisokDel;
    TextView tvHeaderDelo;
    ImageView titleImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //извлекаю данные из интента
        final Intent intent = getIntent();
        tableID = intent.getStringExtra("table_id");
        // Header text: the section name passed in, with an arrow prefix.
        glavaName = "--> " + intent.getStringExtra("glava_name");
        fonid = intent.getIntExtra("fon_name", 1);
        titleid = intent.getIntExtra("title_name", 1);
        fontid = intent.getIntExtra("font_id", 1);
        font_color = intent.getIntExtra("font_color", 1);

        // Here the appearance comes only from the Intent; each 1-based number minus one indexes
        // its array. The theme is set before setContentView so it applies to the inflated layout.
        setTheme(new ScrollingActivity().getTheme_number()[font_color - 1]);

        setContentView(R.layout.activity_spisok_del);

        //кусок кода для работы тулбара и тулбар лейаута в частности
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        CollapsingToolbarLayout appBar = findViewById(R.id.toolbar_layout);
        appBar.setExpandedTitleColor(Color.TRANSPARENT);
        appBar.setCollapsedTitleTextAppearance(R.style.CollapsedAppBar);

        FloatingActionButton fabAdd = findViewById(R.id.fabAddPunkt);
        FloatingActionButton fabDel = findViewById(R.id.fabDelPunkt);
        spisokDel = findViewById(R.id.spisokDel);
        // Multiple choice mode lets each row show its own checkmark, which mirrors delostatus.
        spisokDel.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        final CoordinatorLayout coordinatorLayout = findViewById(R.id.coord_layout_spisok_del);
        coordinatorLayout.setBackgroundResource(new ScrollingActivity().getFon()[fonid - 1]);
        titleImage = findViewById(R.id.titleImageSpisokDel);
        titleImage.setImageResource(new ScrollingActivity().getTitle_im()[titleid - 1]);
        font_name = "fonts/font" + fontid + ".ttf";
        Typeface typeface = Typeface.createFromAsset(getAssets(), font_name);
        appBar.setCollapsedTitleTypeface(typeface);
        appBar.setExpandedTitleTypeface(typeface);

        tvHeaderDelo = findViewById(R.id.tvHeaderDelo);
        tvHeaderDelo.setText(glavaName); //устанавливаю в текст заголовок

        // Fills the list once; later loads follow each change.
        spisokDelLoading(tableID);

        //кнопка добавления пункта
        fabAdd.setOnClickListener(view -> {
            try {
                final AlertDialog.Builder ad = new AlertDialog.Builder(SpisokDel.this);
                ad.setTitle(R.string.new_delo_name); // заголовок
                final EditText etDelo = new EditText(SpisokDel.this);
                etDelo.setHint(R.string.new_delo_name);
                ad.setView(etDelo);

                etDelo.requestFocus(); //работает установка фокуса
                // An empty name only shows a toast and skips setTransactionSuccessful, so ending
                // the transaction commits nothing. Otherwise the item is inserted unchecked, and
                // the same text is added to historyData in the same transaction. The name is
                // passed as a bound parameter.
                ad.setPositiveButton(R.string.about_button_text, (dialogInterface, i) -> {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        db.beginTransaction();
                        if (etDelo.length() != 0) {
                            db.execSQL("insert into " + tableName(tableID) + " ('deloname','delostatus') values (?,'0')", new Object[]{etDelo.getText().toString()});
                            db.execSQL("insert into historyData('data') values (?)", new Object[]{etDelo.getText().toString()});
                            db.setTransactionSuccessful();
                        } else
                            Toast.makeText(SpisokDel.this, R.string.null_lenght_delo_name, Toast.LENGTH_SHORT).show();

                    } finally {
                        // The list is reloaded in finally whether or not anything was inserted.
                        db.endTransaction();
                        //питаюсь перезагрузить окно
                        spisokDelLoading(tableID);
                        cursor.close();
                        dbHelper.close();
                    }
                });
                ad.setNegativeButton(R.string.cancel_button_text, (dialogInterface, i) ->
                        Toast.makeText(SpisokDel.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                ad.show();
            } catch (Exception e) {
                //ловлю ошибку
                e.printStackTrace();
            }
        });
        fabDel.setOnClickListener(view -> {
            // The confirmation is offered only when the list has rows; otherwise a toast reports
            // that it is empty.
            if (spisokDel.getCount() > 0) {
                AlertDialog.Builder ad = new AlertDialog.Builder(SpisokDel.this);
                ad.setTitle(R.string.del_delo_confirm_text);
                ad.setPositiveButton(R.string.delete_button_text, (dialogInterface, i) -> {
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    try {
                        db.beginTransaction();
                        // Deletes every row with delostatus 1, that is, every checked item, then
                        // reloads so positions and ids line up again.
                        String str = "delete from " + tableName(tableID) + " where delostatus = '1'";
                        db.execSQL(str);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                        spisokDelLoading(tableID);
                        dbHelper.close();
                    }
                });
                ad.setNegativeButton(R.string.cancel_button_text, (dialogInterface, i) ->
                        Toast.makeText(SpisokDel.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                ad.show();
            } else
                Toast.makeText(SpisokDel.this, R.string.spisok_pust, Toast.LENGTH_SHORT).show();
        });

        spisokDel.setOnItemClickListener((adapterView, view, i, l) -> { //метод обновления таблицы по checkbox
            // In multiple choice mode the ListView has already toggled the tapped row when this
            // runs, so the sparse array holds the new states. Each stored position is written as 1
            // or 0 on the row that readDBdeloID gives for it. For example, position 2 flagged true
            // sets delostatus 1 on readDBdeloID[2]. No reload is needed because the list already
            // shows the change.
            SparseBooleanArray sbArray = spisokDel.getCheckedItemPositions();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            try {
                db.beginTransaction();
                for (int n = 0; n < sbArray.size(); n++) {
                    if (sbArray.valueAt(n))
                        db.execSQL("update " + tableName(tableID) + " set delostatus = '1' where _id = '" + readDBdeloID[sbArray.keyAt(n)] + "'");
                    else
                        db.execSQL("update " + tableName(tableID) + " set delostatus = '0' where _id = '" + readDBdeloID[sbArray.keyAt(n)] + "'");
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
                dbHelper.close();
            }
        });
        spisokDel.setOnItemLongClickListener((adapterView, view, i, l) -> {
            // Marks the long-pressed row checked on screen only; its status column is not written
            // here.
            spisokDel.setItemChecked(i, true);//слушаем удаление по долгому клику
            try {
                final AlertDialog.Builder ad = new AlertDialog.Builder(SpisokDel.this);
                ad.setTitle(R.string.read_or_delete_delo);
                // Delete asks for a second confirmation, then removes the row by the _id found at
                // position i and reloads.
                ad.setPositiveButton(R.string.delete_button_text, (dialogInterface, i1) -> {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(SpisokDel.this);
                    ad1.setTitle(R.string.del_confirm_delo);
                    ad1.setPositiveButton(R.string.delete_button_text, (dialogInterface1, i11) -> {
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        try {
                            db.beginTransaction();
                            String str = "delete from " + tableName(tableID) + " where _id = " + readDBdeloID[i];
                            db.execSQL(str);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                            spisokDelLoading(tableID);
                            dbHelper.close();
                        }
                    });
                    ad1.setNegativeButton(R.string.cancel_button_text, (dialogInterface12, i12) ->
                            Toast.makeText(SpisokDel.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                    ad1.show();
                });
                ad.setNegativeButton(R.string.cancel_button_text, (dialogInterface, i12) ->
                        Toast.makeText(SpisokDel.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                // The neutral button opens an edit dialog prefilled with the stored name. A
                // non-empty new name is written to that row's deloname as a bound parameter; an
                // empty one only shows a toast.
                ad.setNeutralButton(R.string.edit_button_text, (dialogInterface, i1) -> {
                    AlertDialog.Builder ad1 = new AlertDialog.Builder(SpisokDel.this);
                    ad1.setTitle(R.string.edit_dlg_title);
                    ad1.setMessage(R.string.edit_dlg_delo);
                    final EditText etDelo = new EditText(SpisokDel.this);
                    etDelo.setHint(R.string.edit_dlg_delo);
                    ad1.setView(etDelo);
                    etDelo.requestFocus(); //работает установка фокуса
                    etDelo.setText(readDBdeloname[i]);//устанавливаю текущий текст
                    ad1.setPositiveButton(R.string.about_button_text, (dialogInterface1, i13) -> {
                        if (etDelo.length() != 0) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            try {
                                db.beginTransaction();
                                db.execSQL("update " + tableName(tableID) + " set deloname = ? where _id = '" + readDBdeloID[i] + "'", new Object[]{etDelo.getText().toString()});
                                db.setTransactionSuccessful();
                            } finally {
                                db.endTransaction();
                                spisokDelLoading(tableID);
                                dbHelper.close();
                            }
                        } else
                            Toast.makeText(SpisokDel.this, R.string.null_lenght_delo_name, Toast.LENGTH_SHORT).show();
                    });
                    ad1.setNegativeButton(R.string.cancel_button_text, (dialogInterface12, i13) ->
                            Toast.makeText(SpisokDel.this, R.string.otmeneno, Toast.LENGTH_SHORT).show());
                    ad1.show();
                });
                ad.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the long press, so the ordinary click listener does not also
            // run and toggle the row.
            return true;
        });
    }

    //имя таблицы раздела в виде SQL-идентификатора в кавычках
    private static String tableName(String tableID) {
        // Builds a quoted identifier from "table" plus the id, doubling any double quote inside it
        // so the quote stays part of the name. For example, tableID 5 gives "table5".
        // String.valueOf turns a null id into the text null.
        return "\"table" + String.valueOf(tableID).replace("\"", "\"\"") + "\"";
    }

    //метод заполнения таблицы данными
    public void spisokDelLoading(String tableID) {
        try {
            //чтение из бд по имени раздела и заполенение массива
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            cursor = db.rawQuery("select * from " + tableName(tableID), null);
            String[] name = new String[cursor.getCount()];
            readDBdeloStatus = new Integer[cursor.getCount()];
            readDBdeloID = new Integer[cursor.getCount()];
            readDBdeloname = new String[cursor.getCount()];
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_view_custom, name);
            if (cursor.moveToFirst()) {
                // определяем, какой столбец по имени в выборке
                int idColIndex = cursor.getColumnIndex("_id");
                int nameColIndex = cursor.getColumnIndex("deloname");
                int statusColIndex = cursor.getColumnIndex("delostatus");
                int i = 0;
                do {
                    // i is pre-incremented inside the label, so labels are numbered from 1 while
                    // the arrays use i - 1; a first row named Milk becomes "1: Milk" at index 0.
                    name[i] = ++i + ": " + cursor.getString(nameColIndex);
                    readDBdeloStatus[i - 1] = cursor.getInt(statusColIndex);
                    readDBdeloID[i - 1] = cursor.getInt(idColIndex);
                    readDBdeloname[i - 1] = cursor.getString(nameColIndex);
                } while (cursor.moveToNext());
            }
            spisokDel.setAdapter(adapter);
            // setAdapter clears the list's check states, so checkmarks are restored from
            // readDBdeloStatus afterwards.
            for (int i = 0; i < readDBdeloStatus.length; i++) {
                if (readDBdeloStatus[i] == 1) spisokDel.setItemChecked(i, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
            dbHelper.close();
        }
    }
}
