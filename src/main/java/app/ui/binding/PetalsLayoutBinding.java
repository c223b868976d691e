/*
 * Wraps an inflated view whose LinearLayout root holds an ImageButtonView, iconPetal, and a
 * CheckBoxView, petalsCheckBox. bind requires both and exposes the check box.
 * SettingsActivityBinding runs this bind on its petalsLayout child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.CheckBoxView;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

public final class PetalsLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBoxView petalsCheckBox;

  private PetalsLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageButtonView iconPetal,
      @NonNull CheckBoxView petalsCheckBox) {
    this.rootView = rootView;
    this.petalsCheckBox = petalsCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PetalsLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      // iconPetal is checked first, so when both children are absent the message names iconPetal,
      // not petalsCheckBox.
      id = R.id.iconPetal;
      ImageButtonView iconPetal = ViewBindings.findChildViewById(rootView, id);
      if (iconPetal == null) {
        break missingId;
      }

      // A view with this id but another class throws ClassCastException at this assignment.
      id = R.id.petalsCheckBox;
      CheckBoxView petalsCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (petalsCheckBox == null) {
        break missingId;
      }

      // Reached only after both lookups pass; a root that is not a LinearLayout then throws
      // ClassCastException.
      return new PetalsLayoutBinding((LinearLayout) rootView, iconPetal, petalsCheckBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
