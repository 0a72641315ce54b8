/*
 * Loads a font file from the app's assets and writes it, by reflection, into a named static field
 * of Typeface, so that every later read of that field gets the loaded font.
 */
package ru.alberel.ToDoList;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Replaces one of the default typefaces with a font from the app's assets, so that text drawn in
 * that default (the themes ask for sans) shows the chosen font.
 */
public class TypefaceUtil {

    //подменяю статическое поле Typeface (например SANS_SERIF) шрифтом из assets
    public static void overrideFont(Context context, String fieldName, String assetPath) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            // The receiver is null because the field is static.
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
