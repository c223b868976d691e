/*
 * Wraps an inflated view whose LinearLayout root holds two GenericView children, basic and
 * premium. bind requires both and returns them with the root. DrawerLayoutBinding runs this bind
 * on its tabBar child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.GenericView;

public final class TabBarBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final GenericView basic;

  @NonNull
  public final GenericView premium;

  private TabBarBinding(@NonNull LinearLayout rootView, @NonNull GenericView basic,
      @NonNull GenericView premium, @NonNull LinearLayout tabBar) {
    this.rootView = rootView;
    this.basic = basic;
    this.premium = premium;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TabBarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      // Example: a root with premium but no basic breaks here with id equal to R.id.basic, so
      // premium is never searched.
      id = R.id.basic;
      GenericView basic = ViewBindings.findChildViewById(rootView, id);
      if (basic == null) {
        break missingId;
      }

      id = R.id.premium;
      GenericView premium = ViewBindings.findChildViewById(rootView, id);
      if (premium == null) {
        break missingId;
      }

      // The cast comes after both lookups, so a missing basic or premium is reported before a
      // wrong root type raises ClassCastException.
      LinearLayout tabBar = (LinearLayout) rootView;

      return new TabBarBinding((LinearLayout) rootView, basic, premium, tabBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
