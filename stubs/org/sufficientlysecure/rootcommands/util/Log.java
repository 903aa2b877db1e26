/*
 * Small replacement for the RootCommands library's log: hands on to android.util.Log.
 */
package org.sufficientlysecure.rootcommands.util;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, String.valueOf(msg));
    }
}
