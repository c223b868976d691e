/*
 * Wraps an inflated view whose LinearLayout root holds a SpaceBarView, flowersSpeed, and an
 * ImageButtonView, iconFlower. bind requires both and exposes the speed bar.
 * SettingsActivityBinding calls this bind on its flowersLayout child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;
import com.sytenia.butterflies.live.wallpaper.customs.SpaceBarView;

public final class FlowersLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SpaceBarView flowersSpeed;

  private FlowersLayoutBinding(@NonNull LinearLayout rootView,
      @NonNull SpaceBarView flowersSpeed, @NonNull ImageButtonView iconFlower) {
    this.rootView = rootView;
    this.flowersSpeed = flowersSpeed;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FlowersLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      id = R.id.flowersSpeed;
      SpaceBarView flowersSpeed = ViewBindings.findChildViewById(rootView, id);
      if (flowersSpeed == null) {
        break missingId;
      }

      // iconFlower is required too: if it is absent, bind throws a NullPointerException naming it,
      // even when flowersSpeed was found.
      id = R.id.iconFlower;
      ImageButtonView iconFlower = ViewBindings.findChildViewById(rootView, id);
      if (iconFlower == null) {
        break missingId;
      }

      // The root cast happens last, so missing children are reported before a wrong root type
      // raises ClassCastException.
      return new FlowersLayoutBinding((LinearLayout) rootView, flowersSpeed, iconFlower);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
