/*
 * Inflates or binds a sound settings dialog whose root is a RelativeLayout holding an exit button
 * and a check box. The inflate overloads create dialog_sound and pass its root to bind. bind finds
 * exit, then sound, and either wraps them with the root or throws naming the first id not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.CheckBoxView;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class SoundDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButtonView exitButton;

    /**
     * Bound from id sound and typed CheckBoxView; a view of another type at that id makes bind
     * fail with ClassCastException.
     */
    @NonNull
    public final CheckBoxView soundCheckBox;

    private SoundDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageButtonView exitButton,
            @NonNull CheckBoxView soundCheckBox) {
        this.rootView = rootView;
        this.exitButton = exitButton;
        this.soundCheckBox = soundCheckBox;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SoundDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SoundDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent only supplies layout params here; when attachment is requested, it is done
        // afterwards by addView.
        View root = inflater.inflate(R.layout.dialog_sound, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SoundDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.exit;
            ImageButtonView exitButton = ViewBindings.findChildViewById(rootView, id);
            if (exitButton == null) {
                break missingId;
            }

            id = R.id.sound;
            CheckBoxView soundCheckBox = ViewBindings.findChildViewById(rootView, id);
            if (soundCheckBox == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout only after both children were found.
            return new SoundDialogBinding((RelativeLayout) rootView, exitButton, soundCheckBox);
        }
        // If exit is absent, the lookup of sound never runs, and the message names exit.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
