/*
 * Wraps an inflated drawer view whose root is a MyDrawerLayout. bind casts the root, then checks
 * for six children in a fixed order. The mainToolbar, menuItems and tabBar views are each passed
 * to their own binding's bind, while nav_view, recyclerView and totalLayout are looked up
 * directly. The result keeps the three nested bindings, the RecyclerView and the root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.recyclerview.widget.RecyclerView;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.activities.MyDrawerLayout;
import com.google.android.material.navigation.NavigationView;

public final class DrawerLayoutBinding implements ViewBinding {
  @NonNull
  private final MyDrawerLayout rootView;

  @NonNull
  public final MenuBarBinding mainToolbar;

  @NonNull
  public final NavMenuBinding menuItems;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TabBarBinding tabBar;

  private DrawerLayoutBinding(@NonNull MyDrawerLayout rootView, @NonNull MyDrawerLayout myDrawer,
      @NonNull MenuBarBinding mainToolbar, @NonNull NavMenuBinding menuItems,
      @NonNull NavigationView navView, @NonNull RecyclerView recyclerView,
      @NonNull TabBarBinding tabBar, @NonNull RelativeLayout totalLayout) {
    this.rootView = rootView;
    this.mainToolbar = mainToolbar;
    this.menuItems = menuItems;
    this.recyclerView = recyclerView;
    this.tabBar = tabBar;
  }

  @Override
  @NonNull
  public MyDrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DrawerLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a MyDrawerLayout fails with
      // ClassCastException first.
      MyDrawerLayout myDrawer = (MyDrawerLayout) rootView;

      id = R.id.mainToolbar;
      View mainToolbar = ViewBindings.findChildViewById(rootView, id);
      if (mainToolbar == null) {
        break missingId;
      }
      // MenuBarBinding.bind runs on the toolbar view right away, before menuItems is even looked
      // up.
      MenuBarBinding binding_mainToolbar = MenuBarBinding.bind(mainToolbar);

      id = R.id.menuItems;
      View menuItems = ViewBindings.findChildViewById(rootView, id);
      if (menuItems == null) {
        break missingId;
      }
      NavMenuBinding binding_menuItems = NavMenuBinding.bind(menuItems);

      // Like every other id here, nav_view is required: if it is missing, bind ends with a
      // NullPointerException naming it.
      id = R.id.nav_view;
      NavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tabBar;
      View tabBar = ViewBindings.findChildViewById(rootView, id);
      if (tabBar == null) {
        break missingId;
      }
      // TabBarBinding.bind then requires basic and premium inside the tab bar view and casts it to
      // LinearLayout, throwing otherwise.
      TabBarBinding binding_tabBar = TabBarBinding.bind(tabBar);

      id = R.id.totalLayout;
      RelativeLayout totalLayout = ViewBindings.findChildViewById(rootView, id);
      if (totalLayout == null) {
        break missingId;
      }

      return new DrawerLayoutBinding((MyDrawerLayout) rootView, myDrawer, binding_mainToolbar,
          binding_menuItems, navView, recyclerView, binding_tabBar, totalLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
