/*
 * Runtime exception that carries an ErrorCode.
 */
package com.elbetix.common.exception;

import com.elbetix.common.exception.error.ErrorCode;

import lombok.Getter;

@Getter
public class ApiException extends RuntimeException {

    private final ErrorCode errorCode;

    public ApiException(ErrorCode errorCode, Object... args) {
        // With no args the message is the ErrorCode's. Otherwise the first arg sets the message: a
        // Throwable's message, or else its string form. A trailing Throwable becomes the cause, so
        // (code, "x", e) yields message "x" with cause e.
        super(args.length == 0 ? errorCode.getMsg() : args[0] instanceof Throwable first ? first.getMessage() : String.valueOf(args[0]),
                args.length > 0 && args[args.length - 1] instanceof Throwable cause ? cause : null);
        this.errorCode = errorCode;
    }
}
