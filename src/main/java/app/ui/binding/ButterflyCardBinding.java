/*
 * Gives typed access to the children of a butterfly card whose root view is itself a
 * CardRelativeLayout. Only bind is offered, so the caller must supply an existing root. bind casts
 * that root, then finds the image, like button, name and premium star children in that order, and
 * throws an exception naming the first one it cannot find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.CardRelativeLayout;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

public final class ButterflyCardBinding implements ViewBinding {
  @NonNull
  private final CardRelativeLayout rootView;

  /**
   * The same object as the root, cast once in bind, so getRoot and this field return one view.
   */
  @NonNull
  public final CardRelativeLayout cardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButtonView likeButton;

  @NonNull
  public final TextView nameText;

  @NonNull
  public final ImageView premiumIcon;

  private ButterflyCardBinding(@NonNull final CardRelativeLayout rootView,
      @NonNull final CardRelativeLayout cardView, @NonNull final ImageView imageView,
      @NonNull final ImageButtonView likeButton, @NonNull final TextView nameText,
      @NonNull final ImageView premiumIcon) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageView = imageView;
    this.likeButton = likeButton;
    this.nameText = nameText;
    this.premiumIcon = premiumIcon;
  }

  @Override
  @NonNull
  public CardRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButterflyCardBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    CardRelativeLayout cardView = (CardRelativeLayout) rootView;
    // The cast above runs before any lookup, so a root of another type fails with
    // ClassCastException before missing children are checked.
    int id;
    // Setting id before each lookup means a break leaves it on the view that was not found.
    missingId: {
      id = R.id.image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.like;
      ImageButtonView likeButton = ViewBindings.findChildViewById(rootView, id);
      if (likeButton == null) {
        break missingId;
      }

      id = R.id.name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.premiumStar;
      ImageView premiumIcon = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon == null) {
        break missingId;
      }

      return new ButterflyCardBinding((CardRelativeLayout) rootView, cardView, imageView, likeButton, nameText, premiumIcon);
    }
    // The numeric id becomes its resource name, so the message names the view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
