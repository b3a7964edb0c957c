/*
 * Builds an AlertDialog themed with the style looked up by name as "MyDialog". In onCreate it
 * inflates the "u2_dialog_permission" layout as its content. getView returns that view, which
 * stays null until onCreate has run on first show.
 */
package com.u2.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.u2.sdk.util.MResource;

public class PermissionDialog extends AlertDialog {
    private final Context context;
    private View view;

    public PermissionDialog(Context context) {
        super(context, MResource.getIdByName(context, "style", "MyDialog"));
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        view = LayoutInflater.from(context).inflate(MResource.getIdByName(context, "layout", "u2_dialog_permission"), null);
        setContentView(view);
    }
    public View getView(){
        return view;
    }
}
