/*
 * Binds a menu bar layout whose root is a RelativeLayout holding two ImageButtonView children.
 * bind casts the root first, then finds menuMain and moreMain in that order. It either returns a
 * holder of both buttons or throws, naming the first id it did not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class MenuBarBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButtonView menuMainButton;

    @NonNull
    public final ImageButtonView moreMainButton;

    /**
     * When called from bind, rootView2 and rootView are the same object; only rootView2 is stored,
     * and getRoot returns it.
     */
    private MenuBarBinding(@NonNull RelativeLayout rootView2, @NonNull RelativeLayout rootView,
            @NonNull ImageButtonView menuMainButton, @NonNull ImageButtonView moreMainButton) {
        this.rootView = rootView2;
        this.menuMainButton = menuMainButton;
        this.moreMainButton = moreMainButton;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MenuBarBinding bind(@NonNull View rootView) {
        // The cast happens before any lookup, so a root that is not a RelativeLayout fails with
        // ClassCastException even if both buttons are present.
        RelativeLayout rootView2 = (RelativeLayout) rootView;
        // id holds the view being looked up so a missing one can be named in the error
        int id;
        missingId: {
            id = R.id.menuMain;
            ImageButtonView menuMainButton = ViewBindings.findChildViewById(rootView, id);
            if (menuMainButton == null) {
                break missingId;
            }

            id = R.id.moreMain;
            ImageButtonView moreMainButton = ViewBindings.findChildViewById(rootView, id);
            if (moreMainButton == null) {
                break missingId;
            }

            return new MenuBarBinding(rootView2, (RelativeLayout) rootView, menuMainButton, moreMainButton);
        }
        // Reached only by a break. id then holds R.id.menuMain if the first lookup failed, and
        // R.id.moreMain otherwise.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
