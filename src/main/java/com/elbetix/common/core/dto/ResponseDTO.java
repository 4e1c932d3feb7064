/*
 * Uniform response envelope of code, message and payload. Static factories take the code and
 * message from ErrorCode or from an ApiException.
 */
package com.elbetix.common.core.dto;

import com.elbetix.common.exception.ApiException;
import com.elbetix.common.exception.error.ErrorCode;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class ResponseDTO<T> {

    private Integer code;

    private String msg;

    private T data;

    public static <T> ResponseDTO<T> ok() {
        return ok(null);
    }

    public static <T> ResponseDTO<T> ok(T data) {
        return new ResponseDTO<>(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getMsg(), data);
    }

    public static <T> ResponseDTO<T> fail() {
        // The cast selects the fail(T) overload; a bare null would match both fail(T) and
        // fail(ApiException) and not compile.
        return fail((T) null);
    }

    public static <T> ResponseDTO<T> fail(T data) {
        return new ResponseDTO<>(ErrorCode.FAILED.getCode(), ErrorCode.FAILED.getMsg(), data);
    }

    /**
     * Uses the exception's own message, which may differ from the ErrorCode default, and carries
     * no data.
     */
    public static <T> ResponseDTO<T> fail(ApiException exception) {
        return new ResponseDTO<>(exception.getErrorCode().getCode(), exception.getMessage(), null);
    }
}
