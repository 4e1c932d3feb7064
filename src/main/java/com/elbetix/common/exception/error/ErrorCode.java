/*
 * Immutable pairs of numeric code and message used when raising API errors: 0 for success, 99999
 * for a generic failure, with nested classes grouping codes for invalid client input and internal
 * errors.
 */
package com.elbetix.common.exception.error;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class ErrorCode {

    public static final ErrorCode SUCCESS = new ErrorCode(0, "操作成功");

    public static final ErrorCode FAILED = new ErrorCode(99999, "操作失败");

    private final int code;

    private final String msg;

    public static class Client {
        public static final ErrorCode COMMON_REQUEST_PARAMETERS_INVALID = new ErrorCode(10101, "请求参数无效");
    }

    public static class Internal {
        public static final ErrorCode INTERNAL_ERROR = new ErrorCode(30001, "内部错误");
    }
}
