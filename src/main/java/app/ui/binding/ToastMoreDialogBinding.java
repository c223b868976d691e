/*
 * Inflates or binds a small dialog layout with a LinearLayout root and one GenericView found under
 * id buttonMoreToast. The inflate overloads build dialog_toast_more and hand its root to bind.
 * bind either wraps the root and child or throws naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.GenericView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class ToastMoreDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GenericView moreToastView;

    private ToastMoreDialogBinding(@NonNull LinearLayout rootView, @NonNull GenericView moreToastView) {
        this.rootView = rootView;
        this.moreToastView = moreToastView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ToastMoreDialogBinding inflate(@NonNull LayoutInflater inflater) {
        // Passes a null parent and false, so no layout params from a parent are applied and
        // nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ToastMoreDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_toast_more, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ToastMoreDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.buttonMoreToast;
            GenericView moreToastView = ViewBindings.findChildViewById(rootView, id);
            if (moreToastView == null) {
                break missingId;
            }

            // The root cast happens after the child check, so a wrong root type gives
            // ClassCastException instead of this method's own message.
            return new ToastMoreDialogBinding((LinearLayout) rootView, moreToastView);
        }
        // Reachable only by the break, when buttonMoreToast is absent. id still holds
        // R.id.buttonMoreToast, whose resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
