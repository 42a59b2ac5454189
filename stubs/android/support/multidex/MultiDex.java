// Stand-in for the support MultiDex installer. On a JVM every class is already on the class
// path, so there is nothing to install (the real one fails there).
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
