/*
 * Abstracts anything that can start activities, with or without a result code, and supply a
 * Context.
 */
package com.engine.permission.target;

import android.content.Context;
import android.content.Intent;

public interface Target {
    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    Context getContext();
}
