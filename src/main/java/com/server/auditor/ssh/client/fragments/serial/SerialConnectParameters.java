/*
 * Shows a form of serial line settings preloaded from shared preferences. Reset puts back the
 * defaults: 9600 baud, no flow control, 8 data bits, 1 stop bit and no parity. Connect reads the
 * form back, stores it under the same keys and starts a terminal session on the first attached USB
 * device. Device presence is checked in onResume to switch the no-cable notice and the Connect
 * button, and checked again on Connect because a device can be removed in between. The view
 * binding lives only from onCreateView to onDestroyView.
 */
package com.server.auditor.ssh.client.fragments.serial;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.crystalnix.termius.libtermius.wrappers.TerminalConnectionManager;
import com.github.clans.fab.FloatingActionMenu;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.app.AppSettings;
import com.server.auditor.ssh.client.binding.SerialConnectParametersBinding;
import com.server.auditor.ssh.client.fragments.base.BaseConnectionFragment;
import com.server.auditor.ssh.client.interfaces.ConnectionStateListener;
import com.server.auditor.ssh.client.models.Host;
import com.server.auditor.ssh.client.models.properties.SerialProperties;

import java.util.Arrays;
import java.util.Iterator;

/**
 * The serial line's parameters (baud rate, flow control, data bits, parity, stop bits), shown as
 * last used; Connect stores them and starts a serial session on the attached USB device. Without
 * a device the no-cable notice shows and Connect is off.
 */
public class SerialConnectParameters extends BaseConnectionFragment implements ConnectionStateListener {

    // The keys the main screen also reads when a USB device is attached.
    static final String BAUD_RATE = "serial_last_used_baud_rate";
    static final String FLOW_CONTROL = "serial_last_used_flow_control";
    static final String DATA_BITS = "serial_last_used_data_bits";
    static final String STOP_BITS = "serial_last_used_stop_bits";
    static final String PARITY = "serial_last_used_parity";

    /**
     * Used when a key has never been stored, and by Reset.
     */
    private static final int DEFAULT_BAUD_RATE = 9600;
    private static final int DEFAULT_DATA_BITS = 8;
    private static final int DEFAULT_STOP_BITS = 1;
    /**
     * Parity codes as stored in preferences and passed to SerialProperties. Any other stored value
     * shows as no parity.
     */
    private static final int PARITY_NONE = 0;
    private static final int PARITY_ODD = 1;
    private static final int PARITY_EVEN = 2;
    /**
     * Flow control is stored as the index of its name in serial_flow_control_names, where 0 is the
     * first name.
     */
    private static final int FLOW_CONTROL_NONE = 0;

    /**
     * Suggestions for the baud rate field. On Connect the number is parsed from the field's text,
     * not taken from a position in this list.
     */
    private static final String[] BAUD_RATES = {"300", "1200", "2400", "4800", "9600", "19200", "38400",
            "57600", "115200", "230400", "460800", "921600"};

    private SerialConnectParametersBinding binding;

    @Override
    public int getTitleResId() {
        return R.string.serial_title;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = SerialConnectParametersBinding.inflate(inflater, container, false);
        binding.baudRateInputField.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, BAUD_RATES));
        binding.controlFlowInput.setAdapter(new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.serial_flow_control_names)));
        SharedPreferences preferences = AppSettings.getInstance().getPreferences();
        // Missing keys fall back to the defaults, so a first visit shows 9600 baud, 8 data bits, 1
        // stop bit, no parity and the first flow control name.
        showParameters(preferences.getInt(BAUD_RATE, DEFAULT_BAUD_RATE), preferences.getInt(FLOW_CONTROL, FLOW_CONTROL_NONE),
                preferences.getInt(DATA_BITS, DEFAULT_DATA_BITS), preferences.getInt(STOP_BITS, DEFAULT_STOP_BITS),
                preferences.getInt(PARITY, PARITY_NONE));
        // Reset only changes the form; nothing is stored until Connect.
        binding.resetParametersButton.setOnClickListener(v -> showParameters(DEFAULT_BAUD_RATE, FLOW_CONTROL_NONE,
                DEFAULT_DATA_BITS, DEFAULT_STOP_BITS, PARITY_NONE));
        binding.connectViaSerialButton.setOnClickListener(v -> connect());
        // as the other screens of the main screen without floating actions: the menu hides
        FloatingActionMenu floatingActionMenu = requireActivity().findViewById(R.id.floating_action_menu);
        if (floatingActionMenu != null) {
            floatingActionMenu.hideMenuButton(false);
        }
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a device plugged in or removed while the screen was away is
        // picked up when it returns.
        boolean hasDevice = attachedDevice() != null;
        binding.noSerialCableStub.setVisibility(hasDevice ? View.GONE : View.VISIBLE);
        binding.connectViaSerialButton.setEnabled(hasDevice);
    }

    @Override
    public void onDestroyView() {
        // Dropped so the fragment does not keep the destroyed view. The binding cannot be used
        // again until the next onCreateView.
        binding = null;
        super.onDestroyView();
    }

    private void showParameters(int baudRate, int flowControl, int dataBits, int stopBits, int parity) {
        // The false argument sets the text without filtering the drop-down list.
        binding.baudRateInputField.setText(String.valueOf(baudRate), false);
        String[] flowControls = getResources().getStringArray(R.array.serial_flow_control_names);
        // The stored index is clamped into the array: with three names, -1 shows the first name
        // and 5 shows the third.
        binding.controlFlowInput.setText(flowControls[Math.max(0, Math.min(flowControl, flowControls.length - 1))], false);
        // Only 7 and 2 select their buttons; any other value shows 8 data bits or 1 stop bit.
        binding.dataBitsSegments.check(dataBits == 7 ? R.id.seven_data_bits : R.id.eight_data_bits);
        binding.stopBitsSegments.check(stopBits == 2 ? R.id.two_stop_data_bits : R.id.one_stop_data_bit);
        binding.paritySegments.check(parity == PARITY_ODD ? R.id.odd_parity : parity == PARITY_EVEN ? R.id.even_parity : R.id.no_parity);
    }

    private void connect() {
        UsbDevice device = attachedDevice();
        if (device == null) {
            return;
        }
        int baudRate;
        try {
            // Empty text, or text that is not an int, marks the field as required and stops the
            // connect.
            baudRate = Integer.parseInt(binding.baudRateInputField.getText().toString().trim());
        } catch (NumberFormatException e) {
            binding.baudRateInputLayout.setError(getString(R.string.required_field));
            return;
        }
        // Clears an error left by an earlier failed attempt.
        binding.baudRateInputLayout.setError(null);
        int flowControl = Arrays.asList(getResources().getStringArray(R.array.serial_flow_control_names))
                .indexOf(binding.controlFlowInput.getText().toString());
        // indexOf gives -1 for text that is not one of the names, and this turns it into 0.
        flowControl = Math.max(FLOW_CONTROL_NONE, flowControl);
        int dataBits = binding.dataBitsSegments.getCheckedRadioButtonId() == R.id.seven_data_bits ? 7 : 8;
        int stopBits = binding.stopBitsSegments.getCheckedRadioButtonId() == R.id.two_stop_data_bits ? 2 : 1;
        int checkedParity = binding.paritySegments.getCheckedRadioButtonId();
        int parity = checkedParity == R.id.odd_parity ? PARITY_ODD : checkedParity == R.id.even_parity ? PARITY_EVEN : PARITY_NONE;
        // Stored before the session starts, so the next visit and the main screen read these
        // values. apply writes to disk in the background.
        AppSettings.getInstance().getPreferences().edit()
                .putInt(BAUD_RATE, baudRate).putInt(FLOW_CONTROL, flowControl).putInt(DATA_BITS, dataBits)
                .putInt(STOP_BITS, stopBits).putInt(PARITY, parity).apply();
        TerminalConnectionManager.startHostTerminalSession(requireActivity(), new Host(device.getManufacturerName(),
                new SerialProperties(device, baudRate, dataBits, parity, stopBits, flowControl)));
    }

    /** The first USB device attached to the phone; null when there is none. */
    @Nullable
    private UsbDevice attachedDevice() {
        UsbManager usbManager = (UsbManager) requireContext().getSystemService(Context.USB_SERVICE);
        Iterator<UsbDevice> devices = usbManager.getDeviceList().values().iterator();
        // getDeviceList is a map, so the first device is whichever one its iteration yields first.
        return devices.hasNext() ? devices.next() : null;
    }
}
