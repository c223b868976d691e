/*
 * Wraps an inflated card view whose root is a CardRelativeLayout. bind casts the root, then finds
 * the image, the like button and the name text in that order. It returns a binding, or throws a
 * NullPointerException naming the first missing child.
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

public final class CardItemBinding implements ViewBinding {
  @NonNull
  private final CardRelativeLayout rootView;

  /**
   * Same object as the root returned by getRoot(), since bind passes the cast root for both.
   */
  @NonNull
  public final CardRelativeLayout card;

  @NonNull
  public final ImageView image;

  @NonNull
  public final ImageButtonView like;

  @NonNull
  public final TextView name;

  private CardItemBinding(@NonNull CardRelativeLayout rootView, @NonNull CardRelativeLayout card,
      @NonNull ImageView image, @NonNull ImageButtonView like, @NonNull TextView name) {
    this.rootView = rootView;
    this.card = card;
    this.image = image;
    this.like = like;
    this.name = name;
  }

  @Override
  @NonNull
  public CardRelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CardItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      // The cast comes first, so a root of the wrong type throws ClassCastException before any
      // child lookup.
      CardRelativeLayout card = (CardRelativeLayout) rootView;

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      // Example: with like and name both absent, the block breaks here with id equal to R.id.like,
      // so only like is named.
      id = R.id.like;
      ImageButtonView like = ViewBindings.findChildViewById(rootView, id);
      if (like == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      return new CardItemBinding((CardRelativeLayout) rootView, card, image, like, name);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
