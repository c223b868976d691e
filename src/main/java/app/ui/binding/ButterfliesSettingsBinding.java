/*
 * Gives typed access to the views of a settings layout whose root is a LinearLayout. A caller
 * passes an already inflated root to bind. bind looks up each required child id in a fixed order,
 * casts the root and builds the holder, so the public fields and getRoot refer to those same view
 * objects. Lookup stops at the first absent id, and the method throws rather than return a partial
 * binding. No inflate method is declared here, so the root must be inflated elsewhere before bind
 * is called.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

/**
 * Instances come only from bind because the constructor is private. Every field is final and set
 * once, so a binding never switches to a different view after it is created.
 */
public final class ButterfliesSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButtonView bfChoiceButton;

    @NonNull
    public final ImageButtonView flowersButton;

    @NonNull
    public final LinearLayout flowersLayout;

    @NonNull
    public final ImageButtonView petalsButton;

    @NonNull
    public final LinearLayout petalsLayout;

    @NonNull
    public final ImageButtonView resetAllButton;

    @NonNull
    public final ImageButtonView volumeButton;

    /**
     * Receives views that bind has already found and checked for null. It only stores references
     * and checks nothing itself.
     */
    private ButterfliesSettingsBinding(
            @NonNull LinearLayout rootView,
            @NonNull ImageButtonView bfChoiceButton,
            @NonNull LinearLayout bfLayout,
            @NonNull LinearLayout bfLayoutAd,
            @NonNull ImageButtonView flowersButton,
            @NonNull LinearLayout flowersLayout,
            @NonNull ImageButtonView petalsButton,
            @NonNull LinearLayout petalsLayout,
            @NonNull ImageButtonView resetAllButton,
            @NonNull LinearLayout resetAllLayout,
            @NonNull ImageButtonView volumeButton,
            @NonNull LinearLayout volumeLayout) {
        this.rootView = rootView;
        this.bfChoiceButton = bfChoiceButton;
        this.flowersButton = flowersButton;
        this.flowersLayout = flowersLayout;
        this.petalsButton = petalsButton;
        this.petalsLayout = petalsLayout;
        this.resetAllButton = resetAllButton;
        this.volumeButton = volumeButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Each lookup sets id first and then searches under rootView; a null result breaks out of the
     * missingId block with id still naming that view. For example, if every view down to
     * resetAllLayout is found but volume is absent, id is R.id.volume when control reaches the
     * throw.
     */
    @NonNull
    public static ButterfliesSettingsBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // The labeled block is a single exit for all failures. The block can only finish normally
        // through the return inside it, so the code after it runs only after a break.
        missingId: {
            id = R.id.bfChoice;
            ImageButtonView bfChoiceButton = ViewBindings.findChildViewById(rootView, id);
            if (bfChoiceButton == null) {
                break missingId;
            }

            id = R.id.bfLayout;
            LinearLayout bfLayout = ViewBindings.findChildViewById(rootView, id);
            if (bfLayout == null) {
                break missingId;
            }

            // The root itself is reused here and cast to LinearLayout. A root of any other type
            // makes bind fail with ClassCastException, after bfChoice and bfLayout have already
            // been found.
            LinearLayout bfLayoutAd = (LinearLayout) rootView;

            id = R.id.flowers;
            ImageButtonView flowersButton = ViewBindings.findChildViewById(rootView, id);
            if (flowersButton == null) {
                break missingId;
            }

            id = R.id.flowersLayout;
            LinearLayout flowersLayout = ViewBindings.findChildViewById(rootView, id);
            if (flowersLayout == null) {
                break missingId;
            }

            id = R.id.petals;
            ImageButtonView petalsButton = ViewBindings.findChildViewById(rootView, id);
            if (petalsButton == null) {
                break missingId;
            }

            id = R.id.petalsLayout;
            LinearLayout petalsLayout = ViewBindings.findChildViewById(rootView, id);
            if (petalsLayout == null) {
                break missingId;
            }

            id = R.id.resetAll;
            ImageButtonView resetAllButton = ViewBindings.findChildViewById(rootView, id);
            if (resetAllButton == null) {
                break missingId;
            }

            id = R.id.resetAllLayout;
            LinearLayout resetAllLayout = ViewBindings.findChildViewById(rootView, id);
            if (resetAllLayout == null) {
                break missingId;
            }

            id = R.id.volume;
            ImageButtonView volumeButton = ViewBindings.findChildViewById(rootView, id);
            if (volumeButton == null) {
                break missingId;
            }

            id = R.id.volumeLayout;
            LinearLayout volumeLayout = ViewBindings.findChildViewById(rootView, id);
            if (volumeLayout == null) {
                break missingId;
            }

            // Reached only when all ten lookups succeeded. The root is cast again for the stored
            // rootView, so getRoot returns the very view passed to bind.
            return new ButterfliesSettingsBinding((LinearLayout) rootView, bfChoiceButton, bfLayout, bfLayoutAd,
                    flowersButton, flowersLayout, petalsButton, petalsLayout, resetAllButton, resetAllLayout,
                    volumeButton, volumeLayout);
        }
        // getResourceName turns the numeric id into its full resource name (package, type and
        // entry, for example ending in :id/volume), so the message names the layout entry rather
        // than a number.
        String missingId = rootView.getResources().getResourceName(id);
        // A missing view is reported by throwing rather than by returning null, so bind never
        // hands back a binding with an absent field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
