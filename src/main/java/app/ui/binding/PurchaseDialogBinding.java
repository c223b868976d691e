/*
 * Binds the purchase dialog layout, a RelativeLayout root holding a premium button of type
 * GenericView and a small toolbar. inflate builds the layout and passes its root to bind. bind
 * looks up the premium button and then the toolbar, and builds the binding only when both exist;
 * otherwise it throws with the missing id's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.GenericView;
import com.sytenia.butterflies.live.wallpaper.customs.SmallToolbarView;

public final class PurchaseDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final GenericView premiumButton;

  @NonNull
  public final SmallToolbarView toolbar;

  private PurchaseDialogBinding(@NonNull final RelativeLayout rootView,
      @NonNull final GenericView premiumButton, @NonNull final SmallToolbarView toolbar) {
    this.rootView = rootView;
    this.premiumButton = premiumButton;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout root comes back for bind; the addView below needs a non-null
    // parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_purchase, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PurchaseDialogBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // id is set before each lookup, so a break leaves it on the view that was not found.
    missingId: {
      id = R.id.goPremium;
      GenericView premiumButton = ViewBindings.findChildViewById(rootView, id);
      if (premiumButton == null) {
        break missingId;
      }

      id = R.id.toolbar;
      SmallToolbarView toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new PurchaseDialogBinding((RelativeLayout) rootView, premiumButton, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
