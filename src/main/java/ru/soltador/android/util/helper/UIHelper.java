package ru.soltador.android.util.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * View helpers shared by the screens.
 */
public class UIHelper {

    /**
     * Fades the view in or out. Its final visibility is set at once, so it holds even before the
     * fade ends.
     */
    public static void fade(final View view, final boolean show) {
        int shortAnimTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
        view.setVisibility(show ? View.VISIBLE : View.GONE);
        view.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

    public static void fadeIn(View view) {
        fade(view, true);
    }

    public static void fadeOut(View view) {
        fade(view, false);
    }

    public static void setDrawable(ImageView view, int resId, Context context) {
        view.setImageDrawable(ContextCompat.getDrawable(context, resId));
    }

    /** Colours the picker's numbers: the edited one and those drawn on the wheel. */
    public static void setNumberPickerTextColor(NumberPicker picker, int colorRes) {
        int color = ContextCompat.getColor(picker.getContext(), colorRes);
        for (int i = 0; i < picker.getChildCount(); i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(color);
        } else {
            try {
                Field paint = NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
                paint.setAccessible(true);
                ((Paint) paint.get(picker)).setColor(color);
            } catch (NoSuchFieldException | IllegalAccessException e) {
                // Only the edited number takes the colour then.
            }
        }
        picker.invalidate();
    }
}
