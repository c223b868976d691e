/*
 * Inflates or binds a thank-you dialog with a LinearLayout root and one GenericView child found
 * under id okThankYou. Inflation follows the same inflate-then-bind path as the other dialogs, and
 * bind throws naming okThankYou when that child is absent.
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

public final class ThankYouDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final GenericView thankYouView;

    private ThankYouDialogBinding(@NonNull LinearLayout rootView, @NonNull GenericView thankYouView) {
        this.rootView = rootView;
        this.thankYouView = thankYouView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ThankYouDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ThankYouDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflated without attaching, so the returned view is the dialog root, which bind then
        // searches. parent gets the view only when attachToParent is true, and it must then be
        // non-null.
        View root = inflater.inflate(R.layout.dialog_thank_you, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ThankYouDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.okThankYou;
            GenericView thankYouView = ViewBindings.findChildViewById(rootView, id);
            if (thankYouView == null) {
                break missingId;
            }

            // There is only one lookup, so reaching this line means okThankYou was found. A root
            // that is not a LinearLayout fails here with ClassCastException.
            return new ThankYouDialogBinding((LinearLayout) rootView, thankYouView);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
