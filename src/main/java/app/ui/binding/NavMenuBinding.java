/*
 * Gives typed access to the navigation menu items, which sit under a ScrollView root. Only bind is
 * offered, so the caller passes an already built menu view. bind finds seven items by id, in
 * alphabetical order of the id names; six are NavItemView and the premium item is a
 * PremiumNavItemView. The binding is built only when every item is present; otherwise bind throws
 * with the resource name of the first missing one.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.NavItemView;
import com.sytenia.butterflies.live.wallpaper.customs.PremiumNavItemView;

public final class NavMenuBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final NavItemView backItem;

  @NonNull
  public final NavItemView favoritesItem;

  @NonNull
  public final NavItemView infoItem;

  @NonNull
  public final NavItemView moreItem;

  /**
   * The one item of a different type, PremiumNavItemView, looked up by R.id.premiumNav.
   */
  @NonNull
  public final PremiumNavItemView premiumItem;

  @NonNull
  public final NavItemView rateItem;

  @NonNull
  public final NavItemView shareItem;

  private NavMenuBinding(@NonNull final ScrollView rootView, @NonNull final NavItemView backItem,
      @NonNull final NavItemView favoritesItem, @NonNull final NavItemView infoItem,
      @NonNull final NavItemView moreItem, @NonNull final PremiumNavItemView premiumItem,
      @NonNull final NavItemView rateItem, @NonNull final NavItemView shareItem) {
    this.rootView = rootView;
    this.backItem = backItem;
    this.favoritesItem = favoritesItem;
    this.infoItem = infoItem;
    this.moreItem = moreItem;
    this.premiumItem = premiumItem;
    this.rateItem = rateItem;
    this.shareItem = shareItem;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static NavMenuBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // Each id is stored before its lookup, so a break leaves id on the first item not found;
    // moving a step changes which item is reported when several are missing.
    missingId: {
      id = R.id.backNav;
      NavItemView backItem = ViewBindings.findChildViewById(rootView, id);
      if (backItem == null) {
        break missingId;
      }

      id = R.id.favoritesNav;
      NavItemView favoritesItem = ViewBindings.findChildViewById(rootView, id);
      if (favoritesItem == null) {
        break missingId;
      }

      id = R.id.infoNav;
      NavItemView infoItem = ViewBindings.findChildViewById(rootView, id);
      if (infoItem == null) {
        break missingId;
      }

      id = R.id.moreNav;
      NavItemView moreItem = ViewBindings.findChildViewById(rootView, id);
      if (moreItem == null) {
        break missingId;
      }

      id = R.id.premiumNav;
      PremiumNavItemView premiumItem = ViewBindings.findChildViewById(rootView, id);
      if (premiumItem == null) {
        break missingId;
      }

      id = R.id.rateNav;
      NavItemView rateItem = ViewBindings.findChildViewById(rootView, id);
      if (rateItem == null) {
        break missingId;
      }

      id = R.id.shareNav;
      NavItemView shareItem = ViewBindings.findChildViewById(rootView, id);
      if (shareItem == null) {
        break missingId;
      }

      // The ScrollView cast happens only after all seven items were found, and throws
      // ClassCastException for another root type.
      return new NavMenuBinding((ScrollView) rootView, backItem, favoritesItem, infoItem, moreItem, premiumItem, rateItem, shareItem);
    }
    // The numeric id becomes its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
