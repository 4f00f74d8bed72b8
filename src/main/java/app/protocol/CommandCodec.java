package app.protocol;

import app.command.IntDataCommand;
import app.dispatch.Response;
import app.filter.Param;

import command.AuthCheckRequest;
import command.AuthResultCmd;
import command.DeviceNotifyCmd;
import command.LowPowerModeCmd;
import command.ModeCommand;
import command.RawCommand;

import custom.CustomCommand;

import packet.BytePacket;
import packet.IntArrayPacket;

import param.AuthResultParam;
import param.EdrStatusParam;
import param.LowPowerModeParam;

import payload.AuthPayload;

import protocol.BasePacket;
import protocol.CommandBase;
import protocol.CommandWithParam;
import protocol.CommandWithParamAndResponse;
import protocol.CommandWithResponse;
import protocol.payload.DeviceConfigResponse;
import protocol.payload.RunInfo;
import protocol.payload.TargetInfo;
import protocol.response.BlockResponse;
import protocol.response.UpdateInfoResponse;

import response.OpE6Response;

import s18param.CustomOpParam;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frame codec of the device command protocol. A frame is
 * <pre>
 * FE DC BA | flags | opcode | length (2 bytes, big-endian) | [status] | sequence | data | EF
 * </pre>
 * flags: bit 7 type (1 command, 0 reply), bit 6 a reply is wanted, bits 5-4 reserved, bits 3-0 the
 * target app. A reply carries the status byte before the sequence number. length counts the
 * bytes between itself and the end marker.
 */
public final class CommandCodec {
    public static final byte[] HEAD = {(byte) 0xFE, (byte) 0xDC, (byte) 0xBA};
    public static final byte END = (byte) 0xEF;

    private CommandCodec() {
    }

    /**
     * Packet for a command (type 1) or for the reply to a device command (type 0). The data is the
     * command's parameter, or for a reply the response data when the command has one. Returns null
     * for a null command.
     */
    public static BasePacket toPacket(CommandBase command, int type) {
        if (command == null) {
            return null;
        }
        BasePacket packet = new BasePacket();
        packet.command = command;
        packet.type = type;
        packet.opCode = command.opCode;
        packet.opCodeSn = command.opCodeSn;
        packet.targetApp = command.targetApp;
        packet.status = command.statusCode;
        packet.hasResponse = type == 1 && command instanceof CommandWithResponse ? 1 : 0;
        byte[] data = null;
        if (type == 0 && command instanceof CommandWithResponse) {
            Response response = ((CommandWithResponse) command).getResponse();
            if (response != null) {
                data = response.data;
            }
        }
        if (data == null) {
            Param param = paramOf(command);
            if (param != null) {
                data = param.getParamData();
            }
        }
        packet.paramData = data == null ? new byte[0] : data;
        packet.paramLen = packet.paramData.length;
        if (packet.opCode == 1 && packet.paramLen > 0) {
            packet.xmOpCode = packet.paramData[0] & 0xff;
        }
        return packet;
    }

    private static Param paramOf(CommandBase command) {
        if (command instanceof CommandWithParamAndResponse) {
            return ((CommandWithParamAndResponse) command).param;
        }
        if (command instanceof CommandWithParam) {
            return ((CommandWithParam) command).param;
        }
        return null;
    }

    /** Frame bytes of a packet. */
    public static byte[] encode(BasePacket packet) {
        byte[] data = packet.paramData == null ? new byte[0] : packet.paramData;
        int length = data.length + (packet.type == 0 ? 2 : 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream(length + 8);
        out.write(HEAD, 0, HEAD.length);
        out.write(((packet.type & 1) << 7) | ((packet.hasResponse & 1) << 6) | ((packet.reserved & 3) << 4) | (packet.targetApp & 0x0f));
        out.write(packet.opCode);
        out.write(length >> 8);
        out.write(length);
        if (packet.type == 0) {
            out.write(packet.status);
        }
        out.write(packet.opCodeSn);
        out.write(data, 0, data.length);
        out.write(END);
        packet.totalLen = out.size();
        return out.toByteArray();
    }

    /**
     * Packets of every complete frame in data, in order. Bytes before a frame head and an
     * incomplete or malformed trailing frame are skipped.
     */
    public static List<BasePacket> decode(byte[] data) {
        List<BasePacket> packets = new ArrayList<>();
        if (data == null) {
            return packets;
        }
        int pos = 0;
        while (pos + 8 <= data.length) {
            if (data[pos] != HEAD[0] || data[pos + 1] != HEAD[1] || data[pos + 2] != HEAD[2]) {
                pos++;
                continue;
            }
            int flags = data[pos + 3] & 0xff;
            int length = ((data[pos + 5] & 0xff) << 8) | (data[pos + 6] & 0xff);
            int end = pos + 7 + length;
            int type = (flags >> 7) & 1;
            if (length < (type == 0 ? 2 : 1) || end >= data.length || data[end] != END) {
                pos++;
                continue;
            }
            BasePacket packet = new BasePacket();
            packet.type = type;
            packet.hasResponse = (flags >> 6) & 1;
            packet.reserved = (flags >> 4) & 3;
            packet.targetApp = flags & 0x0f;
            packet.opCode = data[pos + 4] & 0xff;
            int body = pos + 7;
            if (type == 0) {
                packet.status = data[body++] & 0xff;
            }
            packet.opCodeSn = data[body++] & 0xff;
            packet.paramData = Arrays.copyOfRange(data, body, end);
            packet.paramLen = packet.paramData.length;
            packet.totalLen = end + 1 - pos;
            if (packet.opCode == 1 && packet.paramLen > 0) {
                packet.xmOpCode = packet.paramData[0] & 0xff;
            }
            packets.add(packet);
            pos = end + 1;
        }
        return packets;
    }

    /**
     * Fills the command that a reply packet answers: its status and sequence number, and the
     * response parsed from the reply data.
     */
    public static void parseResponse(BasePacket packet, CommandBase command) {
        command.statusCode = packet.status;
        command.opCodeSn = packet.opCodeSn;
        packet.command = command;
        if (command instanceof CommandWithResponse) {
            ((CommandWithResponse) command).setResponse(toResponse(packet.opCode, packet.paramData));
        }
    }

    private static Response toResponse(int opCode, byte[] data) {
        switch (opCode) {
            case 2:
                return new TargetInfo(data);
            case 9:
                return new RunInfo(data);
            case 225:
            case 229:
                return new BlockResponse(data);
            case 226:
                return new UpdateInfoResponse(data);
            case 230:
                return new OpE6Response(data);
            case 243:
                return new DeviceConfigResponse(data);
            default:
                return new Response(data);
        }
    }

    /**
     * Command object for a packet the device sent (type 1), with its parameter parsed; opcodes
     * without a parameter layout of their own carry their data as a BytePacket.
     */
    public static CommandBase toCommand(BasePacket packet) {
        byte[] data = packet.paramData == null ? new byte[0] : packet.paramData;
        CommandBase command;
        switch (packet.opCode) {
            case 7:
                command = new ModeCommand(new EdrStatusParam(byteAt(data, 0)));
                break;
            case 13:
                command = new LowPowerModeCmd(new LowPowerModeParam(byteAt(data, 0)));
                break;
            case 14: {
                // length, type, then one byte per value
                int[] values = new int[Math.max(0, data.length - 2)];
                for (int i = 0; i < values.length; i++) {
                    values[i] = data[i + 2] & 0xff;
                }
                command = new IntDataCommand(new IntArrayPacket(values));
                break;
            }
            case 80:
                command = new AuthCheckRequest(new AuthPayload(byteAt(data, 0), data.length > 1 ? Arrays.copyOfRange(data, 1, data.length) : new byte[0]));
                break;
            case 81:
                command = new AuthResultCmd(new AuthResultParam(byteAt(data, 0), byteAt(data, 1)));
                break;
            case 240:
            case 241: {
                CustomOpParam param = new CustomOpParam(byteAt(data, 0));
                param.data = data.length > 1 ? Arrays.copyOfRange(data, 1, data.length) : new byte[0];
                command = packet.opCode == 241 ? new CustomCommand(param) : new RawCommand(240, "CustomCmd", param);
                break;
            }
            case 244:
                command = new DeviceNotifyCmd(new BytePacket(data));
                break;
            default:
                command = new RawCommand(packet.opCode, "DeviceCmd", new BytePacket(data));
                break;
        }
        command.opCodeSn = packet.opCodeSn;
        command.targetApp = packet.targetApp;
        packet.command = command;
        return command;
    }

    private static int byteAt(byte[] data, int index) {
        return index < data.length ? data[index] & 0xff : 0;
    }
}
