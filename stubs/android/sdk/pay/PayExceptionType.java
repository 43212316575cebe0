/*
 * Stand-in for the JFT pay SDK (billing; no registry serves it): PayUtil reports an exception
 * by the ordinal of one of these.
 */
package sdk.pay;

public enum PayExceptionType {
    DATA_EXCEPTION,
    ENCRYPT_EXCEPTION,
    GET_PAY_METHOD_FAILED,
    DECRYPT_EXCEPTION,
    RETURN_ERROR_DATA,
    PAY_SYSTEM_ID_EMPTY,
    SERVER_CONNECTION_EXCEPTION,
    GET_PAY_STATUS_FAILED,
    INVALID_TOKEN,
    GET_TOKEN_FAILURE,
    GET_SERVERS_FAILURE,
    NET_WORK_NOT_AVAILABLE
}
