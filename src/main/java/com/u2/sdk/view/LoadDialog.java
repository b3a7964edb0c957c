/*
 * Shows a loading dialog whose frame animation runs only while it is visible: onCreate sets the
 * layout, puts anim_loading as the image's background, and ties start and stop to the show and
 * dismiss listeners.
 */
package com.u2.sdk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.u2.sdk.util.MResource;

/**加载中对话框
 */
public class LoadDialog extends AlertDialog {
    public LoadDialog(Context context) {
        super(context, MResource.getIdByName(context,"style","customDialog"));
    }
    @Override
    protected void onCreate(Bundle savedInstance) {
        // The window feature is requested before super.onCreate and setContentView, as Android
        // requires.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstance);
        setContentView(MResource.getIdByName(getContext(),"layout","load_dialog"));
        ImageView view= findViewById(MResource.getIdByName(getContext(),"id","image"));
        view.setBackgroundResource(MResource.getIdByName(getContext(),"drawable","anim_loading"));
        AnimationDrawable animationDrawable =(AnimationDrawable) view.getBackground();
        setOnDismissListener(dialogInterface -> animationDrawable.stop());
        setOnShowListener(dialogInterface -> animationDrawable.start());
    }
}
