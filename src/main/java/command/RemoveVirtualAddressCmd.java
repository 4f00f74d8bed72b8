package command;

import protocol.CommandWithResponse;

/**
 * Asks the device to forget the phone's virtual address (opcode 15), no parameter; the reply carries the status.
 */
public class RemoveVirtualAddressCmd extends CommandWithResponse {
    public RemoveVirtualAddressCmd() {
        super(15, "RemovePhoneVirtualAddressCmd");
    }
}
