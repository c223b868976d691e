/*
 * Binds the activity_settings layout. inflate builds the views and calls bind. bind finds the
 * flowersLayout, petalsLayout and soundLayout views, binds each with its own class, finds the
 * SmallToolbarView, and returns them with the root. A missing required child, or one missing
 * inside those three views, ends in a NullPointerException naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.annotation.Nullable;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SmallToolbarView;

public final class SettingsActivityBinding implements ViewBinding {
  /**
   * Typed as a plain View, so bind does not cast the root and any view type is accepted.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final FlowersLayoutBinding flowersLayout;

  @NonNull
  public final PetalsLayoutBinding petalsLayout;

  @NonNull
  public final View settingsRoot;

  @NonNull
  public final SmallToolbarView settingsToolbar;

  @NonNull
  public final SoundLayoutBinding soundLayout;

  private SettingsActivityBinding(@NonNull View rootView, @Nullable LinearLayout buttonsLayout,
      @NonNull FlowersLayoutBinding flowersLayout, @NonNull PetalsLayoutBinding petalsLayout,
      @NonNull View settingsRoot, @NonNull SmallToolbarView settingsToolbar,
      @NonNull SoundLayoutBinding soundLayout) {
    this.rootView = rootView;
    this.flowersLayout = flowersLayout;
    this.petalsLayout = petalsLayout;
    this.settingsRoot = settingsRoot;
    this.settingsToolbar = settingsToolbar;
    this.soundLayout = soundLayout;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no container layout params and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false makes inflate return the layout root rather than the parent, which is
    // what bind must receive.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    // parent must be non-null when attachToParent is true, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      // buttonsLayout may be absent and is not checked
      LinearLayout buttonsLayout = ViewBindings.findChildViewById(rootView, R.id.buttonsLayout);

      id = R.id.flowersLayout;
      View flowersLayout = ViewBindings.findChildViewById(rootView, id);
      if (flowersLayout == null) {
        break missingId;
      }
      // FlowersLayoutBinding.bind then requires flowersSpeed and iconFlower inside that view and
      // casts it to LinearLayout. Its error therefore names the inner id before petalsLayout is
      // checked.
      FlowersLayoutBinding binding_flowersLayout = FlowersLayoutBinding.bind(flowersLayout);

      id = R.id.petalsLayout;
      View petalsLayout = ViewBindings.findChildViewById(rootView, id);
      if (petalsLayout == null) {
        break missingId;
      }
      // Example: if petalsLayout lacks petalsCheckBox, PetalsLayoutBinding.bind throws naming
      // petalsCheckBox, and settingsToolbar is never looked up.
      PetalsLayoutBinding binding_petalsLayout = PetalsLayoutBinding.bind(petalsLayout);

      id = R.id.settingsToolbar;
      SmallToolbarView settingsToolbar = ViewBindings.findChildViewById(rootView, id);
      if (settingsToolbar == null) {
        break missingId;
      }

      id = R.id.soundLayout;
      View soundLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundLayout == null) {
        break missingId;
      }
      SoundLayoutBinding binding_soundLayout = SoundLayoutBinding.bind(soundLayout);

      // rootView is passed twice, so settingsRoot and the root returned by getRoot() are the same view.
      return new SettingsActivityBinding(rootView, buttonsLayout, binding_flowersLayout,
          binding_petalsLayout, rootView, settingsToolbar, binding_soundLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
