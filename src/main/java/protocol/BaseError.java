/*
 * Error value holding a code, a subCode and a message. It also has an opCode that is not final, so
 * it can be filled in after construction. toString appends text built from code and subCode
 * straight after the message.
 */
package protocol;

import app.util.CoroutineIntrinsics;

public final class BaseError {
    //异常命令
    public int opCode;

    //错误类型?
    public final int code;

    public final int subCode;

    //详细
    public final String message;

    /**
     * The argument order is code, message, subCode, which differs from the field order.
     */
    public BaseError(int code, String message, int subCode) {
        this.code = code;
        this.subCode = subCode;
        this.message = message;
    }

    @Override
    public String toString() {
        return "BaseError{" +
                "code=" + code +
                ", subCode=" + subCode +
                ", opCode=" + opCode +
                ", message='" + message + CoroutineIntrinsics.describeCodes(code, subCode) + '\'' +
                '}';
    }

}
