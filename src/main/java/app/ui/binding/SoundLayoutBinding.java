/*
 * Wraps an inflated view whose LinearLayout root holds an ImageButtonView, iconSound, and a
 * CheckBoxView, soundCheckBox. bind requires both and exposes only the check box.
 * SettingsActivityBinding calls this bind on its soundLayout child.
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

public final class SoundLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBoxView soundCheckBox;

  private SoundLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageButtonView iconSound,
      @NonNull CheckBoxView soundCheckBox) {
    this.rootView = rootView;
    this.soundCheckBox = soundCheckBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SoundLayoutBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      // Checked first, so with both children absent the message names iconSound.
      id = R.id.iconSound;
      ImageButtonView iconSound = ViewBindings.findChildViewById(rootView, id);
      if (iconSound == null) {
        break missingId;
      }

      // A view with this id but another class throws ClassCastException at this assignment.
      id = R.id.soundCheckBox;
      CheckBoxView soundCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (soundCheckBox == null) {
        break missingId;
      }

      // The root cast comes after both lookups, so missing children are reported before a wrong
      // root type raises ClassCastException.
      return new SoundLayoutBinding((LinearLayout) rootView, iconSound, soundCheckBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
