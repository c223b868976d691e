/*
 * Gives typed access to a butterfly card that carries a new sign as well as the image, like
 * button, name and premium star. The root itself is the card, so bind casts it first and then
 * finds the five children by id, in alphabetical order of the id names. Only bind is offered, and
 * it builds the binding only when every child is present, throwing with the first missing id
 * otherwise.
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

public final class NewButterflyCardBinding implements ViewBinding {
  @NonNull
  private final CardRelativeLayout rootView;

  /**
   * Same object as the root, so getRoot and this field return one view.
   */
  @NonNull
  public final CardRelativeLayout cardView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageButtonView likeButton;

  @NonNull
  public final TextView nameText;

  /**
   * Looked up by R.id.newSign.
   */
  @NonNull
  public final ImageView newSignIcon;

  @NonNull
  public final ImageView premiumIcon;

  private NewButterflyCardBinding(@NonNull final CardRelativeLayout rootView,
      @NonNull final CardRelativeLayout cardView, @NonNull final ImageView imageView,
      @NonNull final ImageButtonView likeButton, @NonNull final TextView nameText,
      @NonNull final ImageView newSignIcon, @NonNull final ImageView premiumIcon) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.imageView = imageView;
    this.likeButton = likeButton;
    this.nameText = nameText;
    this.newSignIcon = newSignIcon;
    this.premiumIcon = premiumIcon;
  }

  @Override
  @NonNull
  public CardRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NewButterflyCardBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    CardRelativeLayout cardView = (CardRelativeLayout) rootView;
    // The cast above happens before any lookup, so a root of another type fails with
    // ClassCastException before children are checked.
    int id;
    // id is set before each lookup, so a break leaves it on the child not found.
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

      id = R.id.newSign;
      ImageView newSignIcon = ViewBindings.findChildViewById(rootView, id);
      if (newSignIcon == null) {
        break missingId;
      }

      id = R.id.premiumStar;
      ImageView premiumIcon = ViewBindings.findChildViewById(rootView, id);
      if (premiumIcon == null) {
        break missingId;
      }

      return new NewButterflyCardBinding((CardRelativeLayout) rootView, cardView, imageView, likeButton, nameText, newSignIcon, premiumIcon);
    }
    // getResourceName turns the id into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
