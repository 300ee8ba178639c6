/*
 * Lazily loads one font from the app assets and shares it across the process.
 */
package eu.evmenia.updatetool.utils;

import android.content.Context;
import android.graphics.Typeface;

public class TypefaceProvider {

    private final static String TYPEFACE_PATH = "fonts/mr_eaves_xl_san_ot_reg.ttf";
    private static TypefaceProvider instance = null;
    private static Typeface typeface;

    /**
     * The class lock makes the first call create both the instance and the typeface; later calls
     * ignore their context and return the same objects.
     */
    public static TypefaceProvider getInstance(Context context) {
        synchronized (TypefaceProvider.class) {
            if (instance == null) {
                instance = new TypefaceProvider();
                typeface = Typeface.createFromAsset(context.getResources().getAssets(), TYPEFACE_PATH);
            }
            return instance;
        }
    }

    public Typeface getTypeface(){
        return typeface;
    }

}
