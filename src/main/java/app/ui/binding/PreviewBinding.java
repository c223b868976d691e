/*
 * Binds a preview screen with a RelativeLayout root and four buttons. bind resolves adFreePreview,
 * backPreview, sharePreview and showPreviewSet in that order and casts the root in between. It
 * either returns a holder whose getRoot is the view passed in, or throws naming the first missing
 * id. Three of the buttons are ImageButtonView and the back button is an AppCompatImageButton;
 * each lookup result is cast to its declared type.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class PreviewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButtonView adFreePreviewButton;

    /**
     * Typed as AppCompatImageButton, unlike the other buttons. The view at backPreview must be
     * that type or a subclass, or the assignment in bind fails with ClassCastException.
     */
    @NonNull
    public final AppCompatImageButton backPreviewButton;

    @NonNull
    public final ImageButtonView sharePreviewButton;

    @NonNull
    public final ImageButtonView showPreviewSetButton;

    private PreviewBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButtonView adFreePreviewButton,
            @NonNull AppCompatImageButton backPreviewButton,
            @NonNull RelativeLayout preview,
            @NonNull ImageButtonView sharePreviewButton,
            @NonNull ImageButtonView showPreviewSetButton) {
        this.rootView = rootView;
        this.adFreePreviewButton = adFreePreviewButton;
        this.backPreviewButton = backPreviewButton;
        this.sharePreviewButton = sharePreviewButton;
        this.showPreviewSetButton = showPreviewSetButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PreviewBinding bind(@NonNull View rootView) {
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.adFreePreview;
            ImageButtonView adFreePreviewButton = ViewBindings.findChildViewById(rootView, id);
            if (adFreePreviewButton == null) {
                break missingId;
            }

            id = R.id.backPreview;
            AppCompatImageButton backPreviewButton = ViewBindings.findChildViewById(rootView, id);
            if (backPreviewButton == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout at this point, so a wrong root type shows up only
            // after adFreePreview and backPreview have been found.
            RelativeLayout preview = (RelativeLayout) rootView;

            id = R.id.sharePreview;
            ImageButtonView sharePreviewButton = ViewBindings.findChildViewById(rootView, id);
            if (sharePreviewButton == null) {
                break missingId;
            }

            id = R.id.showPreviewSet;
            ImageButtonView showPreviewSetButton = ViewBindings.findChildViewById(rootView, id);
            if (showPreviewSetButton == null) {
                break missingId;
            }

            return new PreviewBinding((RelativeLayout) rootView, adFreePreviewButton, backPreviewButton, preview,
                    sharePreviewButton, showPreviewSetButton);
        }
        // For example, if sharePreview is absent, id was set to R.id.sharePreview just before the
        // break, and that name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
