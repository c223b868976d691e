/*
 * Creates or binds a rate-the-app dialog layout with a LinearLayout root, two text buttons, a star
 * image and five star buttons. Callers either inflate dialog_rate_app through one of the inflate
 * overloads or pass an existing root to bind. Both routes end in bind, which resolves each child
 * in order and throws on the first missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class RateAppDialogBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final SimpleTextButton commentRateButton;

    @NonNull
    public final SimpleTextButton exitRateButton;

    @NonNull
    public final AppCompatImageView rateImageStar;

    /**
     * Bound from id s1; star2 to star5 match s2 to s5 in the same way.
     */
    @NonNull
    public final ImageButtonView star1;

    @NonNull
    public final ImageButtonView star2;

    @NonNull
    public final ImageButtonView star3;

    @NonNull
    public final ImageButtonView star4;

    @NonNull
    public final ImageButtonView star5;

    private RateAppDialogBinding(@NonNull LinearLayout rootView, @NonNull SimpleTextButton commentRateButton,
            @NonNull SimpleTextButton exitRateButton, @NonNull AppCompatImageView rateImageStar,
            @NonNull ImageButtonView star1, @NonNull ImageButtonView star2, @NonNull ImageButtonView star3,
            @NonNull ImageButtonView star4, @NonNull ImageButtonView star5) {
        this.rootView = rootView;
        this.commentRateButton = commentRateButton;
        this.exitRateButton = exitRateButton;
        this.rateImageStar = rateImageStar;
        this.star1 = star1;
        this.star2 = star2;
        this.star3 = star3;
        this.star4 = star4;
        this.star5 = star5;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Shortcut for inflating with no parent. The root then gets no layout params from a parent and
     * is not attached anywhere.
     */
    @NonNull
    public static RateAppDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RateAppDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflation always uses attachToRoot false, even when the caller asked to attach. parent
        // is still passed so the root's layout params are generated for that parent type.
        // Attaching is then done by hand with addView, which needs a non-null parent whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.dialog_rate_app, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // bind runs on the inflated root whether or not it was attached. A missing child therefore
        // still throws after the view has already been added to parent.
        return bind(root);
    }

    @NonNull
    public static RateAppDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // Eight lookups run in the order commentRate, exitRate, rateImageStar, then s1 to s5. The
        // first null breaks out with id still set to that view's id.
        missingId: {
            id = R.id.commentRate;
            SimpleTextButton commentRateButton = ViewBindings.findChildViewById(rootView, id);
            if (commentRateButton == null) {
                break missingId;
            }

            id = R.id.exitRate;
            SimpleTextButton exitRateButton = ViewBindings.findChildViewById(rootView, id);
            if (exitRateButton == null) {
                break missingId;
            }

            id = R.id.rateImageStar;
            AppCompatImageView rateImageStar = ViewBindings.findChildViewById(rootView, id);
            if (rateImageStar == null) {
                break missingId;
            }

            id = R.id.s1;
            ImageButtonView star1 = ViewBindings.findChildViewById(rootView, id);
            if (star1 == null) {
                break missingId;
            }

            id = R.id.s2;
            ImageButtonView star2 = ViewBindings.findChildViewById(rootView, id);
            if (star2 == null) {
                break missingId;
            }

            id = R.id.s3;
            ImageButtonView star3 = ViewBindings.findChildViewById(rootView, id);
            if (star3 == null) {
                break missingId;
            }

            id = R.id.s4;
            ImageButtonView star4 = ViewBindings.findChildViewById(rootView, id);
            if (star4 == null) {
                break missingId;
            }

            id = R.id.s5;
            ImageButtonView star5 = ViewBindings.findChildViewById(rootView, id);
            if (star5 == null) {
                break missingId;
            }

            // The root is cast only here, after all eight views were found. A root that is not a
            // LinearLayout therefore fails with ClassCastException rather than with the
            // missing-view message.
            return new RateAppDialogBinding((LinearLayout) rootView, commentRateButton, exitRateButton,
                    rateImageStar, star1, star2, star3, star4, star5);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
