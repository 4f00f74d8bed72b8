package app.util;

import android.text.Editable;

import bz.zaa.mibudsm8.ui.activities.SettingsActivity;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;

import provider.ValueProvider;
import toggle.ToggleListener;
import app.image.pipeline.ItemCallback;
import app.util2.AppUtils;

/**
 * One class serves several callback interfaces. The kind value only affects setBooleanSetting.
 */
public final class SettingsCallbacks implements ValueProvider, ToggleListener, ItemCallback,
        ShapeAppearanceModel.CornerSizeUnaryOperator, TextInputLayout.LengthCounter {
   public final int kind;


   public SettingsCallbacks(int kind) {
      super();
      this.kind = kind;
   }

   @Override
   public final Object getValue() {
      // Returns null for every kind.
      return null;
   }

   @Override
   public final CornerSize apply(CornerSize cornerSize) {
      return MaskableFrameLayout.a(cornerSize);
   }

   @Override
   public final void setBooleanSetting(boolean enabled) {
      switch(this.kind) {
      // Only kind 3 writes the alternative-server preference. Every other kind, including kinds
      // used for other interfaces, writes the earbuds-animation preference.
      case 3: {
         int marker = SettingsActivity.INIT_VALUE;
         AppUtils.putBooleanPref("key_alternative_server", enabled);
         return;
      }
      default: {
         int marker = SettingsActivity.INIT_VALUE;
         AppUtils.putBooleanPref("key_show_earbuds_animation", enabled);
         return;
      }
      }
   }

   @Override
   public final int countLength(Editable editable) {
      return TextInputLayout.b(editable);
   }
}
