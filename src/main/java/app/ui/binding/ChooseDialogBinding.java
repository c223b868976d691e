/*
 * Binds the dialog_choose_butterflies layout, whose LinearLayout root holds a back image and the
 * bffContainer RecyclerView. inflate builds the views and calls bind. bind looks up both children,
 * throwing with the name of the first absent one, and otherwise keeps them with the root.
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
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.sytenia.butterflies.live.wallpaper.R;

public final class ChooseDialogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AppCompatImageView back;

  @NonNull
  public final RecyclerView bffContainer;

  private ChooseDialogBinding(@NonNull LinearLayout rootView, @NonNull AppCompatImageView back,
      @NonNull RecyclerView bffContainer) {
    this.rootView = rootView;
    this.back = back;
    this.bffContainer = bffContainer;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChooseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root carries no container layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChooseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root itself, which bind expects.
    // Attaching, if asked, happens next and needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_choose_butterflies, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChooseDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named
    int id;
    missingId: {
      id = R.id.back;
      AppCompatImageView back = ViewBindings.findChildViewById(rootView, id);
      if (back == null) {
        break missingId;
      }

      id = R.id.bffContainer;
      RecyclerView bffContainer = ViewBindings.findChildViewById(rootView, id);
      if (bffContainer == null) {
        break missingId;
      }

      // Reached only when both lookups succeeded; the cast throws ClassCastException if the root
      // is not a LinearLayout.
      return new ChooseDialogBinding((LinearLayout) rootView, back, bffContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
