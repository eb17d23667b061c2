/*
 * Holds typed, non-null references to the 23 child views of the serial_connect_parameters layout,
 * which has a RelativeLayout at its root. inflate builds the tree and defers to bind, and bind can
 * also be used on its own for a tree that is already inflated. bind looks every view up from the
 * root by ID, so where a radio button or label sits inside the hierarchy does not affect the
 * lookup, only that its ID is present somewhere below the root. Once built, the binding exposes
 * the views as final fields and the root through getRoot.
 */
package com.server.auditor.ssh.client.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.radiobutton.MaterialRadioButton;
import com.google.android.material.textfield.TextInputLayout;
import com.server.auditor.ssh.client.R;

/**
 * Construction goes only through bind, which guarantees that each of the 23 public fields was
 * found before the constructor runs.
 */
public final class SerialConnectParametersBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final AppCompatAutoCompleteTextView baudRateInputField;

  @NonNull
  public final TextInputLayout baudRateInputLayout;

  /**
   * Looked up with the ID connect_via_serial; the Button suffix exists only in the field name, so
   * a missing-view error shows the ID, not this name.
   */
  @NonNull
  public final MaterialButton connectViaSerialButton;

  @NonNull
  public final AppCompatAutoCompleteTextView controlFlowInput;

  @NonNull
  public final TextInputLayout controlFlowInputLayout;

  @NonNull
  public final AppCompatTextView dataBitsLabel;

  @NonNull
  public final RadioGroup dataBitsSegments;

  /**
   * Looked up with the ID eight_data_bits; the same pattern, where the ID has no Button suffix,
   * applies to the other data-bit, parity and stop-bit radio buttons.
   */
  @NonNull
  public final MaterialRadioButton eightDataBitsButton;

  @NonNull
  public final MaterialRadioButton evenParityButton;

  @NonNull
  public final MaterialRadioButton noParityButton;

  @NonNull
  public final FrameLayout noSerialCableStub;

  @NonNull
  public final MaterialRadioButton oddParityButton;

  @NonNull
  public final MaterialRadioButton oneStopDataBitButton;

  @NonNull
  public final AppCompatTextView parityLabel;

  @NonNull
  public final RadioGroup paritySegments;

  /**
   * Looked up with the ID reset_parameters, so a lookup failure reports reset_parameters rather
   * than this field name.
   */
  @NonNull
  public final MaterialButton resetParametersButton;

  @NonNull
  public final NestedScrollView scrollView;

  @NonNull
  public final MaterialCardView serialParametersCardView;

  @NonNull
  public final ConstraintLayout serialParametersLayout;

  @NonNull
  public final MaterialRadioButton sevenDataBitsButton;

  @NonNull
  public final AppCompatTextView stopBitsLabel;

  @NonNull
  public final RadioGroup stopBitsSegments;

  @NonNull
  public final MaterialRadioButton twoStopDataBitsButton;

  /**
   * Seven parameters share the type MaterialRadioButton, three share RadioGroup and three share
   * AppCompatTextView. Arguments passed in a different order would still compile and silently bind
   * the wrong views, so the call in bind must follow this exact order.
   */
  private SerialConnectParametersBinding(@NonNull RelativeLayout rootView,
      @NonNull AppCompatAutoCompleteTextView baudRateInputField,
      @NonNull TextInputLayout baudRateInputLayout,
      @NonNull MaterialButton connectViaSerialButton,
      @NonNull AppCompatAutoCompleteTextView controlFlowInput,
      @NonNull TextInputLayout controlFlowInputLayout, @NonNull AppCompatTextView dataBitsLabel,
      @NonNull RadioGroup dataBitsSegments, @NonNull MaterialRadioButton eightDataBitsButton,
      @NonNull MaterialRadioButton evenParityButton, @NonNull MaterialRadioButton noParityButton,
      @NonNull FrameLayout noSerialCableStub, @NonNull MaterialRadioButton oddParityButton,
      @NonNull MaterialRadioButton oneStopDataBitButton, @NonNull AppCompatTextView parityLabel,
      @NonNull RadioGroup paritySegments, @NonNull MaterialButton resetParametersButton,
      @NonNull NestedScrollView scrollView, @NonNull MaterialCardView serialParametersCardView,
      @NonNull ConstraintLayout serialParametersLayout,
      @NonNull MaterialRadioButton sevenDataBitsButton, @NonNull AppCompatTextView stopBitsLabel,
      @NonNull RadioGroup stopBitsSegments, @NonNull MaterialRadioButton twoStopDataBitsButton) {
    this.rootView = rootView;
    this.baudRateInputField = baudRateInputField;
    this.baudRateInputLayout = baudRateInputLayout;
    this.connectViaSerialButton = connectViaSerialButton;
    this.controlFlowInput = controlFlowInput;
    this.controlFlowInputLayout = controlFlowInputLayout;
    this.dataBitsLabel = dataBitsLabel;
    this.dataBitsSegments = dataBitsSegments;
    this.eightDataBitsButton = eightDataBitsButton;
    this.evenParityButton = evenParityButton;
    this.noParityButton = noParityButton;
    this.noSerialCableStub = noSerialCableStub;
    this.oddParityButton = oddParityButton;
    this.oneStopDataBitButton = oneStopDataBitButton;
    this.parityLabel = parityLabel;
    this.paritySegments = paritySegments;
    this.resetParametersButton = resetParametersButton;
    this.scrollView = scrollView;
    this.serialParametersCardView = serialParametersCardView;
    this.serialParametersLayout = serialParametersLayout;
    this.sevenDataBitsButton = sevenDataBitsButton;
    this.stopBitsLabel = stopBitsLabel;
    this.stopBitsSegments = stopBitsSegments;
    this.twoStopDataBitsButton = twoStopDataBitsButton;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SerialConnectParametersBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root gets no layout params from a container, and the caller must
    // add the returned root to a parent itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SerialConnectParametersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to create layout params for the root, and attaching is done
    // separately below. A true attachToParent with a null parent therefore throws at addView,
    // after inflation has already happened.
    View root = inflater.inflate(R.layout.serial_connect_parameters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SerialConnectParametersBinding bind(@NonNull View rootView) {
    // Looks up each child view; the first missing one breaks out and is reported by name.
    int id;
    // The lookups run in alphabetical order of their ID names, so when several views are absent
    // the error names the alphabetically first one, e.g. missing parity_label and
    // baud_rate_input_field reports baud_rate_input_field.
    missingId: {
      id = R.id.baud_rate_input_field;
      AppCompatAutoCompleteTextView baudRateInputField = rootView.findViewById(id);
      if (baudRateInputField == null) {
        break missingId;
      }

      id = R.id.baud_rate_input_layout;
      TextInputLayout baudRateInputLayout = rootView.findViewById(id);
      if (baudRateInputLayout == null) {
        break missingId;
      }

      id = R.id.connect_via_serial;
      MaterialButton connectViaSerialButton = rootView.findViewById(id);
      if (connectViaSerialButton == null) {
        break missingId;
      }

      id = R.id.control_flow_input;
      AppCompatAutoCompleteTextView controlFlowInput = rootView.findViewById(id);
      if (controlFlowInput == null) {
        break missingId;
      }

      id = R.id.control_flow_input_layout;
      TextInputLayout controlFlowInputLayout = rootView.findViewById(id);
      if (controlFlowInputLayout == null) {
        break missingId;
      }

      id = R.id.data_bits_label;
      AppCompatTextView dataBitsLabel = rootView.findViewById(id);
      if (dataBitsLabel == null) {
        break missingId;
      }

      id = R.id.data_bits_segments;
      RadioGroup dataBitsSegments = rootView.findViewById(id);
      if (dataBitsSegments == null) {
        break missingId;
      }

      id = R.id.eight_data_bits;
      MaterialRadioButton eightDataBitsButton = rootView.findViewById(id);
      if (eightDataBitsButton == null) {
        break missingId;
      }

      id = R.id.even_parity;
      MaterialRadioButton evenParityButton = rootView.findViewById(id);
      if (evenParityButton == null) {
        break missingId;
      }

      id = R.id.no_parity;
      MaterialRadioButton noParityButton = rootView.findViewById(id);
      if (noParityButton == null) {
        break missingId;
      }

      // A FrameLayout is required here like every other view; if the layout declares this ID on a
      // different view class, the assignment throws ClassCastException instead of the missing-view
      // error.
      id = R.id.no_serial_cable_stub;
      FrameLayout noSerialCableStub = rootView.findViewById(id);
      if (noSerialCableStub == null) {
        break missingId;
      }

      id = R.id.odd_parity;
      MaterialRadioButton oddParityButton = rootView.findViewById(id);
      if (oddParityButton == null) {
        break missingId;
      }

      id = R.id.one_stop_data_bit;
      MaterialRadioButton oneStopDataBitButton = rootView.findViewById(id);
      if (oneStopDataBitButton == null) {
        break missingId;
      }

      id = R.id.parity_label;
      AppCompatTextView parityLabel = rootView.findViewById(id);
      if (parityLabel == null) {
        break missingId;
      }

      id = R.id.parity_segments;
      RadioGroup paritySegments = rootView.findViewById(id);
      if (paritySegments == null) {
        break missingId;
      }

      id = R.id.reset_parameters;
      MaterialButton resetParametersButton = rootView.findViewById(id);
      if (resetParametersButton == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = rootView.findViewById(id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.serial_parameters_card_view;
      MaterialCardView serialParametersCardView = rootView.findViewById(id);
      if (serialParametersCardView == null) {
        break missingId;
      }

      // The type is checked only by the assignment, so a ConstraintLayout is required under this
      // ID even though the root itself is a RelativeLayout.
      id = R.id.serial_parameters_layout;
      ConstraintLayout serialParametersLayout = rootView.findViewById(id);
      if (serialParametersLayout == null) {
        break missingId;
      }

      id = R.id.seven_data_bits;
      MaterialRadioButton sevenDataBitsButton = rootView.findViewById(id);
      if (sevenDataBitsButton == null) {
        break missingId;
      }

      id = R.id.stop_bits_label;
      AppCompatTextView stopBitsLabel = rootView.findViewById(id);
      if (stopBitsLabel == null) {
        break missingId;
      }

      id = R.id.stop_bits_segments;
      RadioGroup stopBitsSegments = rootView.findViewById(id);
      if (stopBitsSegments == null) {
        break missingId;
      }

      id = R.id.two_stop_data_bits;
      MaterialRadioButton twoStopDataBitsButton = rootView.findViewById(id);
      if (twoStopDataBitsButton == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the given view is not a RelativeLayout, and
      // this is checked only after all 23 lookups have succeeded.
      return new SerialConnectParametersBinding((RelativeLayout) rootView, baudRateInputField,
          baudRateInputLayout, connectViaSerialButton, controlFlowInput, controlFlowInputLayout,
          dataBitsLabel, dataBitsSegments, eightDataBitsButton, evenParityButton, noParityButton,
          noSerialCableStub, oddParityButton, oneStopDataBitButton, parityLabel, paritySegments,
          resetParametersButton, scrollView, serialParametersCardView, serialParametersLayout,
          sevenDataBitsButton, stopBitsLabel, stopBitsSegments, twoStopDataBitsButton);
    }
    // Resolves the ID of the first failed lookup to its full resource name, such as one ending in
    // id/stop_bits_segments, so the message points at the layout entry to restore.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
