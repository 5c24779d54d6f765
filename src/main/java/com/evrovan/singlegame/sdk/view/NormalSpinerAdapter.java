/*
 * Binds AbstractSpinerAdapter to String items and adds no behavior of its own.
 */
package com.evrovan.singlegame.sdk.view;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

    public NormalSpinerAdapter(Context context) {
        super(context);
    }
}
