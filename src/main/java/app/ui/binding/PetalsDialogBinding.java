/*
 * Binds the petals dialog layout, a RelativeLayout root with an exit button and a petals check
 * box. inflate builds the layout and passes its root to bind. bind looks up the exit button and
 * then the check box, and builds the binding only when both exist; otherwise it throws naming the
 * missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.sytenia.butterflies.live.wallpaper.R;
import com.sytenia.butterflies.live.wallpaper.customs.CheckBoxView;
import com.sytenia.butterflies.live.wallpaper.customs.ImageButtonView;

public final class PetalsDialogBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButtonView exitButton;

  @NonNull
  public final CheckBoxView petalsCheck;

  private PetalsDialogBinding(@NonNull final RelativeLayout rootView,
      @NonNull final ImageButtonView exitButton, @NonNull final CheckBoxView petalsCheck) {
    this.rootView = rootView;
    this.exitButton = exitButton;
    this.petalsCheck = petalsCheck;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PetalsDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // Null parent: no parent layout params and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PetalsDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the layout root, not the parent, comes back for bind; the manual addView
    // below needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_petals, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PetalsDialogBinding bind(@NonNull View rootView) {
    // Report the first view that is missing from the layout.
    int id;
    // Setting id before each lookup lets a break report the view that failed.
    missingId: {
      id = R.id.exit;
      ImageButtonView exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.petals;
      CheckBoxView petalsCheck = ViewBindings.findChildViewById(rootView, id);
      if (petalsCheck == null) {
        break missingId;
      }

      // The RelativeLayout cast runs only after both views were found.
      return new PetalsDialogBinding((RelativeLayout) rootView, exitButton, petalsCheck);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
