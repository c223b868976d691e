/*
 * Inflates or binds a dialog layout with a LinearLayout root, two text buttons, a text view and a
 * small toolbar. Both inflate overloads create dialog_too_much_butterflies without attaching it,
 * optionally add it to parent, and pass the root to bind. bind looks up ok, remove15, text and
 * toolbar in that order and stops at the first absent one, throwing an exception that names it.
 * Otherwise it returns a holder over the same root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;
import com.sytenia.butterflies.live.wallpaper.customs.SmallToolbarView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TooMuchButterfliesDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SimpleTextButton okButton;

    @NonNull
    public final SimpleTextButton remove15Button;

    @NonNull
    public final AppCompatTextView textView;

    @NonNull
    public final SmallToolbarView toolbar;

    private TooMuchButterfliesDialogBinding(@NonNull LinearLayout rootView, @NonNull SimpleTextButton okButton,
            @NonNull SimpleTextButton remove15Button, @NonNull AppCompatTextView textView,
            @NonNull SmallToolbarView toolbar) {
        this.rootView = rootView;
        this.okButton = okButton;
        this.remove15Button = remove15Button;
        this.textView = textView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static TooMuchButterfliesDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static TooMuchButterfliesDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is always false, so the inflated root, not parent, is what bind searches.
        // Layout params still come from parent when it is non-null.
        View root = inflater.inflate(R.layout.dialog_too_much_butterflies, parent, false);
        // Adding happens before bind, so if a child is missing, the root is already in parent when
        // the exception is thrown.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static TooMuchButterfliesDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.ok;
            SimpleTextButton okButton = ViewBindings.findChildViewById(rootView, id);
            if (okButton == null) {
                break missingId;
            }

            id = R.id.remove15;
            SimpleTextButton remove15Button = ViewBindings.findChildViewById(rootView, id);
            if (remove15Button == null) {
                break missingId;
            }

            // findChildViewById searches only under rootView, so views with the ids text or
            // toolbar elsewhere on screen are never matched.
            id = R.id.text;
            AppCompatTextView textView = ViewBindings.findChildViewById(rootView, id);
            if (textView == null) {
                break missingId;
            }

            id = R.id.toolbar;
            SmallToolbarView toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            return new TooMuchButterfliesDialogBinding((LinearLayout) rootView, okButton, remove15Button, textView,
                    toolbar);
        }
        // For example, with ok and remove15 present but text absent, id is R.id.text here and the
        // message names it.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
