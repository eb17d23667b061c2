/*
 * Carries the settings for opening a serial line on a USB device. Every value is set once in the
 * constructor and only read afterwards, since all fields are final. The numeric values are stored
 * exactly as given, with no range check, so each reader must accept whatever codes the caller
 * chose.
 */
package com.server.auditor.ssh.client.models.properties;

import android.hardware.usb.UsbDevice;

/**
 * A serial line's settings: the USB device and baud rate, data bits, parity, stop bits and flow
 * control.
 */
public class SerialProperties {

    private final UsbDevice device;
    private final int baudRate;
    private final int dataBits;
    private final int parity;
    private final int stopBits;
    private final int flowControl;

    public SerialProperties(UsbDevice device, int baudRate, int dataBits, int parity, int stopBits, int flowControl) {
        this.device = device;
        this.baudRate = baudRate;
        this.dataBits = dataBits;
        this.parity = parity;
        this.stopBits = stopBits;
        this.flowControl = flowControl;
    }

    public UsbDevice getDevice() {
        return device;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public int getDataBits() {
        return dataBits;
    }

    public int getParity() {
        return parity;
    }

    public int getStopBits() {
        return stopBits;
    }

    public int getFlowControl() {
        return flowControl;
    }
}
