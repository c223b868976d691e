/*
 * Inflates or binds an update prompt dialog with a RelativeLayout root, two GenericView actions
 * and a text view. The inflate overloads create dialog_update_app, attach it to parent only on
 * request, and pass it to bind. bind finds exitUpdate, updateApp and updateText in that order and
 * throws naming the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.GenericView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UpdateAppDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final GenericView exitUpdateView;

    @NonNull
    public final GenericView updateAppView;

    /**
     * Bound from id updateText and typed AppCompatTextView; a different view type at that id makes
     * bind fail with ClassCastException.
     */
    @NonNull
    public final AppCompatTextView updateText;

    private UpdateAppDialogBinding(@NonNull RelativeLayout rootView, @NonNull GenericView exitUpdateView,
            @NonNull GenericView updateAppView, @NonNull AppCompatTextView updateText) {
        this.rootView = rootView;
        this.exitUpdateView = exitUpdateView;
        this.updateAppView = updateAppView;
        this.updateText = updateText;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpdateAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and no attachment; the returned root stays detached until the
        // caller adds it somewhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpdateAppDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_update_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpdateAppDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.exitUpdate;
            GenericView exitUpdateView = ViewBindings.findChildViewById(rootView, id);
            if (exitUpdateView == null) {
                break missingId;
            }

            id = R.id.updateApp;
            GenericView updateAppView = ViewBindings.findChildViewById(rootView, id);
            if (updateAppView == null) {
                break missingId;
            }

            id = R.id.updateText;
            AppCompatTextView updateText = ViewBindings.findChildViewById(rootView, id);
            if (updateText == null) {
                break missingId;
            }

            // Reached only after all three lookups found a view. The same rootView passed in is
            // what getRoot later returns.
            return new UpdateAppDialogBinding((RelativeLayout) rootView, exitUpdateView, updateAppView, updateText);
        }
        // If exitUpdate and updateApp exist but updateText does not, id is R.id.updateText and the
        // message names updateText.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
