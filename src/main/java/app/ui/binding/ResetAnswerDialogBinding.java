/*
 * Inflates or binds a reset confirmation dialog whose root is a LinearLayout with a no button, a
 * small toolbar and a yes button. Both inflate overloads lead into bind, which checks the three
 * ids in order. bind throws on the first one absent, or otherwise wraps the same root view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;
import com.sytenia.butterflies.live.wallpaper.customs.SmallToolbarView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ResetAnswerDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SimpleTextButton resetNoButton;

    @NonNull
    public final SmallToolbarView resetToolbar;

    @NonNull
    public final SimpleTextButton resetYesButton;

    private ResetAnswerDialogBinding(@NonNull LinearLayout rootView, @NonNull SimpleTextButton resetNoButton,
            @NonNull SmallToolbarView resetToolbar, @NonNull SimpleTextButton resetYesButton) {
        this.rootView = rootView;
        this.resetNoButton = resetNoButton;
        this.resetToolbar = resetToolbar;
        this.resetYesButton = resetYesButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ResetAnswerDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as inflating with a null parent and no attachment; the returned binding's root has
        // no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ResetAnswerDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is fixed at false so that bind always receives the inflated layout root
        // itself. With true, inflate would return parent instead, and the lookups would search
        // that view.
        View root = inflater.inflate(R.layout.dialog_reset_answer, parent, false);
        // With attachToParent true and parent null, addView is called on null and throws
        // NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResetAnswerDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.dialogResetNo;
            SimpleTextButton resetNoButton = ViewBindings.findChildViewById(rootView, id);
            if (resetNoButton == null) {
                break missingId;
            }

            id = R.id.dialogResetToolbar;
            SmallToolbarView resetToolbar = ViewBindings.findChildViewById(rootView, id);
            if (resetToolbar == null) {
                break missingId;
            }

            id = R.id.dialogResetYes;
            SimpleTextButton resetYesButton = ViewBindings.findChildViewById(rootView, id);
            if (resetYesButton == null) {
                break missingId;
            }

            // The root is cast here. The ids looked up are dialogResetNo, dialogResetToolbar and
            // dialogResetYes, so the message for a missing view shows those resource names, not
            // the field names.
            return new ResetAnswerDialogBinding((LinearLayout) rootView, resetNoButton, resetToolbar, resetYesButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
