package app.dispatch3;

import app.ble.callback.BluetoothEngineImpl;
import app.device.tasks.DeviceTask;
import app.dispatch2.DispatchTask;
import app.headset.mma.MmaManager;
import app.protocol.CommandCodec;
import bluetooth.BleUuids;
import bluetooth.BluetoothDeviceExt;
import bluetooth.BluetoothDeviceInfo;
import common.Checks;
import protocol.BaseError;
import protocol.BasePacket;
import protocol.CommandBase;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Command thread of one device's data handler. Packets to send (DataInfo type 0) are written to
 * the device; those that expect a reply wait in haveResponseDataList until the reply arrives or
 * they time out. Received bytes (DataInfo type 1) are split into packets: replies are matched to
 * the waiting commands, device commands go to the engine's command handler.
 */
public final class CommandThread extends Thread {
    /** Resends of a packet that got no reply before it fails with a timeout. */
    private static final int MAX_RESEND = 3;
    private static final long TIMER_INTERVAL_MS = 500L;

    public final MmaManager manager;
    public final BluetoothEngineImpl engine;
    public final BluetoothDeviceInfo deviceInfo;
    public volatile boolean running;
    /** Sent packets waiting for their reply (at most 30). */
    public final CopyOnWriteArrayList<DataInfo> haveResponseDataList = new CopyOnWriteArrayList<>();
    /** Packets that expect no reply, waiting to be written (at most 60). */
    public final CopyOnWriteArrayList<DataInfo> noResponseDataList = new CopyOnWriteArrayList<>();
    /** Received byte blocks not yet parsed. */
    private final CopyOnWriteArrayList<DataInfo> receivedDataList = new CopyOnWriteArrayList<>();
    private final Object lock = new Object();
    private boolean waiting;
    private TimerThread timer;

    public CommandThread(MmaManager manager, BluetoothEngineImpl engine, BluetoothDeviceInfo deviceInfo) {
        super("DataHandlerThread");
        this.manager = manager;
        this.engine = engine;
        this.deviceInfo = deviceInfo;
    }

    @Override
    public synchronized void start() {
        this.running = true;
        super.start();
        this.timer = new TimerThread(this.manager, TIMER_INTERVAL_MS);
        this.timer.start();
        Checks.log(3, "M8DataHandler", "DataHandlerThread start....");
    }

    /** Takes one entry from the worker thread: received bytes or a packet to send. */
    public void handleData(DataInfo dataInfo) {
        if (dataInfo == null) {
            return;
        }
        if (dataInfo.type == 1) {
            this.receivedDataList.add(dataInfo);
        } else if (dataInfo.basePacket != null) {
            if (dataInfo.basePacket.hasResponse == 1) {
                if (this.haveResponseDataList.size() >= 30) {
                    Checks.log(5, "M8DataHandler", "-handlerQueue- haveResponseDataList is busy. drop data.");
                    reportError(this.deviceInfo.deviceInfo, new BaseError(3, "System is busy", 12291));
                    return;
                }
                this.haveResponseDataList.add(dataInfo);
            } else {
                if (this.noResponseDataList.size() >= 60) {
                    Checks.log(5, "M8DataHandler", "-handlerQueue- noResponseDataList is busy. drop data.");
                    reportError(this.deviceInfo.deviceInfo, new BaseError(3, "System is busy", 12291));
                    return;
                }
                this.noResponseDataList.add(dataInfo);
            }
        }
        wakeUp();
    }

    /** Wakes the thread when it waits for work. */
    public void wakeUp() {
        synchronized (this.lock) {
            if (this.waiting) {
                this.lock.notify();
            }
        }
    }

    /**
     * Timer tick: a sent packet whose reply is overdue is sent again, up to MAX_RESEND times, then
     * fails with a timeout.
     */
    public void onTimer() {
        long now = System.currentTimeMillis();
        boolean resend = false;
        for (DataInfo dataInfo : this.haveResponseDataList) {
            if (!dataInfo.isSend) {
                continue;
            }
            long timeout = Math.max(dataInfo.timeoutMs, 500);
            if (now - dataInfo.sendTime < timeout) {
                continue;
            }
            if (dataInfo.reSendCount >= MAX_RESEND) {
                Checks.log(5, "M8DataHandler", "command timeout : " + dataInfo);
                if (this.haveResponseDataList.remove(dataInfo)) {
                    Checks.mainHandler.post(new DispatchTask(22, this, dataInfo.callback));
                }
            } else {
                dataInfo.reSendCount++;
                dataInfo.isSend = false;
                resend = true;
            }
        }
        if (resend) {
            wakeUp();
        }
    }

    /** Tells the engine's listeners about an error of the device. */
    public void reportError(BluetoothDeviceExt device, BaseError error) {
        this.engine.connectionBase.notifyDeviceAction(device, error);
    }

    @Override
    public void run() {
        while (this.running) {
            boolean worked = parseReceived();
            worked |= sendPending(this.noResponseDataList);
            worked |= sendPending(this.haveResponseDataList);
            if (!worked) {
                synchronized (this.lock) {
                    if (!this.running) {
                        break;
                    }
                    this.waiting = true;
                    try {
                        this.lock.wait(TIMER_INTERVAL_MS);
                    } catch (InterruptedException e) {
                        Checks.logWarn("M8DataHandler", "-DataHandlerThread- interrupted");
                    }
                    this.waiting = false;
                }
            }
        }
        TimerThread timerThread = this.timer;
        if (timerThread != null) {
            timerThread.running = false;
            this.timer = null;
        }
        this.haveResponseDataList.clear();
        this.noResponseDataList.clear();
        this.receivedDataList.clear();
        Checks.log(5, "M8DataHandler", "-DataHandlerThread- exit...");
    }

    /** Parses the received byte blocks; true when there was any. */
    private boolean parseReceived() {
        if (this.receivedDataList.isEmpty()) {
            return false;
        }
        List<DataInfo> blocks = new ArrayList<>(this.receivedDataList);
        this.receivedDataList.removeAll(blocks);
        for (DataInfo block : blocks) {
            for (BasePacket packet : CommandCodec.decode(block.recvData)) {
                if (packet.type == 1) {
                    // Handled on the main thread, as the replies' callbacks are, so that a command
                    // sent after a reply meets the state that reply left.
                    CommandBase command = CommandCodec.toCommand(packet);
                    Checks.mainHandler.post(() -> this.engine.rcspCmdHandler.handleReceiveCmd(this.deviceInfo, command, packet));
                } else {
                    DataInfo sent = findWaiting(packet);
                    if (sent == null) {
                        Checks.log(5, "M8DataHandler", "no command waits for reply : " + packet);
                        continue;
                    }
                    if (!this.haveResponseDataList.remove(sent)) {
                        continue;
                    }
                    CommandBase command = sent.basePacket.command;
                    if (command != null) {
                        CommandCodec.parseResponse(packet, command);
                    }
                    Checks.mainHandler.post(new DeviceTask(this, sent.callback, command, 9));
                }
            }
        }
        return true;
    }

    private DataInfo findWaiting(BasePacket reply) {
        for (DataInfo dataInfo : this.haveResponseDataList) {
            BasePacket sent = dataInfo.basePacket;
            if (sent != null && sent.opCode == reply.opCode && sent.opCodeSn == reply.opCodeSn) {
                return dataInfo;
            }
        }
        return null;
    }

    /** Writes the entries of list not yet sent; true when any was written. */
    private boolean sendPending(CopyOnWriteArrayList<DataInfo> list) {
        boolean worked = false;
        for (DataInfo dataInfo : list) {
            if (dataInfo.isSend || dataInfo.basePacket == null) {
                continue;
            }
            worked = true;
            BasePacket packet = dataInfo.basePacket;
            byte[] data = CommandCodec.encode(packet);
            boolean sent = false;
            for (int i = 0; i < 3 && !sent; i++) {
                sent = writeToDevice(this.engine, this.deviceInfo, data);
                if (!sent) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException ignored) {
                    }
                }
            }
            if (!sent) {
                list.remove(dataInfo);
                Checks.mainHandler.post(new DeviceTask(this, packet, dataInfo.callback, 8));
            } else if (packet.hasResponse != 1) {
                list.remove(dataInfo);
                if (dataInfo.callback != null) {
                    Checks.mainHandler.post(new DeviceTask(this, dataInfo.callback, packet.command, 9));
                }
            } else {
                dataInfo.sendTime = System.currentTimeMillis();
                dataInfo.isSend = true;
            }
        }
        return worked;
    }

    /**
     * Writes bytes over the device's open channel: SPP when it is connected, else the BLE write
     * characteristic (the auth one while the device authenticates by command).
     */
    public static boolean writeToDevice(BluetoothEngineImpl engine, BluetoothDeviceInfo info, byte[] data) {
        if (info.sppStatus == 2 || info.sppStatus == 4) {
            return engine.statusNotifier.writeData(info, data) == 0;
        }
        return engine.connectionManager.writeData(info, BleUuids.SERVICE_UUID,
                info.authCmd ? BleUuids.AUTH_WRITE_UUID : BleUuids.WRITE_UUID, data) == 0;
    }
}
