/*
 * Wraps an already inflated item view. bind looks up the bfImage image and the nr text among the
 * root's descendants and returns them with the root, or throws a NullPointerException naming the
 * first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.sytenia.butterflies.live.wallpaper.R;

/**
 * Binds a list item with a LinearLayout root. container is that same root, so container and
 * getRoot() return one view.
 */
public final class ButterflyItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView bfImage;

  @NonNull
  public final LinearLayout container;

  @NonNull
  public final AppCompatTextView nr;

  private ButterflyItemBinding(@NonNull LinearLayout rootView,
      @NonNull AppCompatImageView bfImage, @NonNull LinearLayout container,
      @NonNull AppCompatTextView nr) {
    this.rootView = rootView;
    this.bfImage = bfImage;
    this.container = container;
    this.nr = nr;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButterflyItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      id = R.id.bfImage;
      AppCompatImageView bfImage = ViewBindings.findChildViewById(rootView, id);
      if (bfImage == null) {
        break missingId;
      }

      // A root that is not a LinearLayout throws ClassCastException here, but only if bfImage was
      // found; a missing bfImage is reported first.
      LinearLayout container = (LinearLayout) rootView;

      // Example: a root holding bfImage but no nr reaches the throw with id set to R.id.nr, so the
      // message names nr.
      id = R.id.nr;
      AppCompatTextView nr = ViewBindings.findChildViewById(rootView, id);
      if (nr == null) {
        break missingId;
      }

      return new ButterflyItemBinding((LinearLayout) rootView, bfImage, container, nr);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
