/*
 * Binds a no-connection screen whose root is a ConstraintLayout and exposes only the retry button
 * as a field. bind looks up the retry button, an image and two texts in that order. It stops at
 * the first one that is absent and throws an exception naming it. On success it wraps the same
 * root view that was passed in.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class NoInternetBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * The only child stored as a field after binding; bind still requires that the image and both
     * texts exist.
     */
    @NonNull
    public final SimpleTextButton noInternetRetryButton;

    private NoInternetBinding(@NonNull ConstraintLayout rootView,
            @NonNull SimpleTextButton noInternetRetryButton,
            @NonNull ConstraintLayout noNet,
            @NonNull ImageView noNetImage,
            @NonNull TextView noNetText,
            @NonNull TextView noNetText2) {
        this.rootView = rootView;
        this.noInternetRetryButton = noInternetRetryButton;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static NoInternetBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.noInternetRetryButton;
            SimpleTextButton noInternetRetryButton = ViewBindings.findChildViewById(rootView, id);
            if (noInternetRetryButton == null) {
                break missingId;
            }

            // The root itself is cast to ConstraintLayout here, after the retry button was found.
            // A root of another type ends bind with ClassCastException rather than the
            // missing-view error.
            ConstraintLayout noNet = (ConstraintLayout) rootView;

            id = R.id.noNetImage;
            ImageView noNetImage = ViewBindings.findChildViewById(rootView, id);
            if (noNetImage == null) {
                break missingId;
            }

            // If this lookup fails, the message names the resource entry noNetText1, not the
            // variable name.
            id = R.id.noNetText1;
            TextView noNetText = ViewBindings.findChildViewById(rootView, id);
            if (noNetText == null) {
                break missingId;
            }

            id = R.id.noNetText2;
            TextView noNetText2 = ViewBindings.findChildViewById(rootView, id);
            if (noNetText2 == null) {
                break missingId;
            }

            return new NoInternetBinding((ConstraintLayout) rootView, noInternetRetryButton, noNet,
                    noNetImage, noNetText, noNetText2);
        }
        // id still holds the last id assigned before the break, for example R.id.noNetText2 when
        // only the second text is absent.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
