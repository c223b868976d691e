/*
 * Holds typed references to the views of the butterfly details dialog layout, so callers reach its
 * controls without doing their own lookups. Both inflate methods build that layout and pass its
 * root to bind. bind finds each required child by id, in alphabetical order of the id names, and
 * hands them to the private constructor. Since bind is the only caller of that constructor, a
 * binding exists only when all six views were found, which is what lets every field be marked
 * non-null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;
import com.sytenia.butterflies.live.wallpaper.customs.SpaceBarView;
import com.sytenia.butterflies.live.wallpaper.customs.SpaceBarWithCheck;

public final class ButterfliesDetailsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButtonView backButton;

  /**
   * Looked up by R.id.bfQuantity; field names differ from the layout ids, so trace a field through
   * bind rather than by its name.
   */
  @NonNull
  public final SpaceBarView quantityBar;

  @NonNull
  public final SpaceBarWithCheck sizeBar;

  @NonNull
  public final AppCompatImageView previewImage;

  @NonNull
  public final ImageButtonView okButton;

  @NonNull
  public final AppCompatTextView quantityLabel;

  /**
   * Private, so bind is the only way to get an instance, and only after it has checked every
   * lookup.
   */
  private ButterfliesDetailsDialogBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageButtonView backButton, @NonNull final SpaceBarView quantityBar,
      @NonNull final SpaceBarWithCheck sizeBar, @NonNull final AppCompatImageView previewImage,
      @NonNull final ImageButtonView okButton, @NonNull final AppCompatTextView quantityLabel) {
    this.rootView = rootView;
    this.backButton = backButton;
    this.quantityBar = quantityBar;
    this.sizeBar = sizeBar;
    this.previewImage = previewImage;
    this.okButton = okButton;
    this.quantityLabel = quantityLabel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ButterfliesDetailsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no parent layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ButterfliesDetailsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the call returns the layout's own root, which bind needs, while parent
    // still supplies layout params; the view is attached by hand afterwards, so attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_choose_butterflies_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ButterfliesDetailsDialogBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // Each step stores id before its lookup, so a break leaves id on the first view not found.
    missingId: {
      id = R.id.back;
      ImageButtonView backButton = ViewBindings.findChildViewById(rootView, id);
      if (backButton == null) {
        break missingId;
      }

      id = R.id.bfQuantity;
      SpaceBarView quantityBar = ViewBindings.findChildViewById(rootView, id);
      if (quantityBar == null) {
        break missingId;
      }

      id = R.id.bfSize;
      SpaceBarWithCheck sizeBar = ViewBindings.findChildViewById(rootView, id);
      if (sizeBar == null) {
        break missingId;
      }

      id = R.id.image;
      AppCompatImageView previewImage = ViewBindings.findChildViewById(rootView, id);
      if (previewImage == null) {
        break missingId;
      }

      id = R.id.ok;
      ImageButtonView okButton = ViewBindings.findChildViewById(rootView, id);
      if (okButton == null) {
        break missingId;
      }

      id = R.id.quantityText;
      AppCompatTextView quantityLabel = ViewBindings.findChildViewById(rootView, id);
      if (quantityLabel == null) {
        break missingId;
      }

      // The cast runs only after all children were found, and throws ClassCastException if the
      // root is not a RelativeLayout.
      return new ButterfliesDetailsDialogBinding((RelativeLayout) rootView, backButton, quantityBar, sizeBar, previewImage, okButton, quantityLabel);
    }
    // getResourceName turns the numeric id into its full resource name, so the message names the
    // missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
