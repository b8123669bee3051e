/*
 * Keeps the user's chosen market index, whether a choice has been made, and the hot-news switch in
 * a private preferences file of its own, separate from the one Prefs uses; each setter commits at
 * once.
 */
package com.briletia.ibexcartera;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUser {
    
    private static String HA_SELECCIONADO_INDEX = "HA_SELECCIONADO_INDEX";
    private static String INDEX = "INDEX";
    private static String HOTNEWS = "HOTNEWS";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("PrefsUser", Context.MODE_PRIVATE);
    }
    
    static public boolean haSeleccionadoIndex (Context context){
        return getPrefs(context).getBoolean(HA_SELECCIONADO_INDEX, false);
    }
    
    static public void setHaSeleccionadoIndex(Context context){
        getPrefs(context).edit().putBoolean(HA_SELECCIONADO_INDEX, true).commit();
    }
    
    public static String getIndex (Context context){
        // Falls back to "IBEX-35" until setINDEX stores another value.
        return getPrefs(context).getString(INDEX, "IBEX-35");
    }
    
    static public void setINDEX(Context context, String valor){
        getPrefs(context).edit().putString(INDEX, valor).commit();
    }
    
    public static boolean isEnabledHotNews (Context context){
        // Hot news is off until setHotNews stores true.
        return getPrefs(context).getBoolean(HOTNEWS, false);
    }
    
    public static void setHotNews (Context context, boolean valor){
        getPrefs(context).edit().putBoolean(HOTNEWS, valor).commit();
    }

}
