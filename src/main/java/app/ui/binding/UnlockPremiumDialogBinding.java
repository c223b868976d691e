/*
 * Inflates or binds a premium offer dialog whose root is a RelativeLayout with a CircularBar, two
 * text views, two GenericView answers and a LinearLayout. Callers either go through inflate, which
 * builds dialog_unlock_premium and optionally attaches it to parent, or call bind directly on an
 * existing root. bind resolves the six children in a fixed order and returns a holder only if
 * every one is found. The first absent child ends the call with an exception naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.CircularBar;
import com.sytenia.butterflies.live.wallpaper.customs.GenericView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class UnlockPremiumDialogBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    /**
     * Bound from id circularBarUnlock, the first lookup in bind.
     */
    @NonNull
    public final CircularBar circularBar;

    @NonNull
    public final AppCompatTextView dialogPremiumText;

    @NonNull
    public final GenericView noPremiumAnswer;

    @NonNull
    public final AppCompatTextView removeAdText;

    /**
     * A nested LinearLayout found under the root, not the root itself; getRoot returns the
     * RelativeLayout root.
     */
    @NonNull
    public final LinearLayout unlockLayout;

    @NonNull
    public final GenericView yesPremiumAnswer;

    private UnlockPremiumDialogBinding(@NonNull RelativeLayout rootView, @NonNull CircularBar circularBar,
            @NonNull AppCompatTextView dialogPremiumText, @NonNull GenericView noPremiumAnswer,
            @NonNull AppCompatTextView removeAdText, @NonNull LinearLayout unlockLayout,
            @NonNull GenericView yesPremiumAnswer) {
        this.rootView = rootView;
        this.circularBar = circularBar;
        this.dialogPremiumText = dialogPremiumText;
        this.noPremiumAnswer = noPremiumAnswer;
        this.removeAdText = removeAdText;
        this.unlockLayout = unlockLayout;
        this.yesPremiumAnswer = yesPremiumAnswer;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UnlockPremiumDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UnlockPremiumDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is false, so inflate returns the dialog root itself for bind to search.
        // parent, if given, only supplies layout params until the addView below.
        View root = inflater.inflate(R.layout.dialog_unlock_premium, parent, false);
        // attachToParent true with a null parent causes a NullPointerException from addView before
        // any binding is made.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UnlockPremiumDialogBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        // Lookup order is circularBarUnlock, dialogPremiumText, noPremiumAnswer, removeAd,
        // unlockLayout, yesPremiumAnswer. Only the first missing view is reported, even if several
        // are absent.
        missingId: {
            id = R.id.circularBarUnlock;
            CircularBar circularBar = ViewBindings.findChildViewById(rootView, id);
            if (circularBar == null) {
                break missingId;
            }

            id = R.id.dialogPremiumText;
            AppCompatTextView dialogPremiumText = ViewBindings.findChildViewById(rootView, id);
            if (dialogPremiumText == null) {
                break missingId;
            }

            id = R.id.noPremiumAnswer;
            GenericView noPremiumAnswer = ViewBindings.findChildViewById(rootView, id);
            if (noPremiumAnswer == null) {
                break missingId;
            }

            id = R.id.removeAd;
            AppCompatTextView removeAdText = ViewBindings.findChildViewById(rootView, id);
            if (removeAdText == null) {
                break missingId;
            }

            id = R.id.unlockLayout;
            LinearLayout unlockLayout = ViewBindings.findChildViewById(rootView, id);
            if (unlockLayout == null) {
                break missingId;
            }

            id = R.id.yesPremiumAnswer;
            GenericView yesPremiumAnswer = ViewBindings.findChildViewById(rootView, id);
            if (yesPremiumAnswer == null) {
                break missingId;
            }

            // The root cast comes last, after all six children exist; a root that is not a
            // RelativeLayout fails here with ClassCastException.
            return new UnlockPremiumDialogBinding((RelativeLayout) rootView, circularBar, dialogPremiumText,
                    noPremiumAnswer, removeAdText, unlockLayout, yesPremiumAnswer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
