/*
 * Binds the home ads dialog layout, whose root is a ScrollView holding an image and three text
 * buttons. The inflate methods build the layout and pass its root to bind. bind finds the image
 * and the later, no and yes buttons by id, in alphabetical order of the id names. A binding is
 * built only when all four exist; otherwise bind throws with the resource name of the first one
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.SimpleTextButton;

public final class HomeAdsDialogBinding implements ViewBinding {
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final AppCompatImageView adsImage;

  @NonNull
  public final SimpleTextButton laterButton;

  @NonNull
  public final SimpleTextButton noButton;

  @NonNull
  public final SimpleTextButton yesButton;

  private HomeAdsDialogBinding(@NonNull final ScrollView rootView,
      @NonNull final AppCompatImageView adsImage, @NonNull final SimpleTextButton laterButton,
      @NonNull final SimpleTextButton noButton, @NonNull final SimpleTextButton yesButton) {
    this.rootView = rootView;
    this.adsImage = adsImage;
    this.laterButton = laterButton;
    this.noButton = noButton;
    this.yesButton = yesButton;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static HomeAdsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: no parent layout params, and the root is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HomeAdsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false the call returns the ScrollView root rather than the parent, which is what
    // bind casts; attaching happens afterwards, so parent must be non-null when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.dialog_home_ads, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HomeAdsDialogBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // Because id is assigned before each lookup, a break leaves it naming the view that was not
    // found.
    missingId: {
      id = R.id.homeAdsImage;
      AppCompatImageView adsImage = ViewBindings.findChildViewById(rootView, id);
      if (adsImage == null) {
        break missingId;
      }

      id = R.id.laterHomeAds;
      SimpleTextButton laterButton = ViewBindings.findChildViewById(rootView, id);
      if (laterButton == null) {
        break missingId;
      }

      id = R.id.noHomeAds;
      SimpleTextButton noButton = ViewBindings.findChildViewById(rootView, id);
      if (noButton == null) {
        break missingId;
      }

      id = R.id.yesHomeAds;
      SimpleTextButton yesButton = ViewBindings.findChildViewById(rootView, id);
      if (yesButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a ScrollView; it runs only after all
      // four children were found.
      return new HomeAdsDialogBinding((ScrollView) rootView, adsImage, laterButton, noButton, yesButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
