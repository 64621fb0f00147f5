package com.mivorio.dev623845.app735618;

import android.content.Context;

public final class AppIdProvider {

    /**
     * The app's numeric id: the number at the end of its package name.
     */
    public static int getId(Context context) {
        // A package ending in app735618 gives 735618; a name without trailing digits, or too many,
        // throws NumberFormatException.
        return Integer.parseInt(context.getPackageName().replaceAll("^.*?(\\d+)$", "$1"));
    }
}
