/*
 * Stand-in for the JFT pay SDK (billing; no registry serves it): the listener that PayUtil calls.
 */
package sdk.pay;

public interface PayUtilListener {
    void onPayDataResult();

    void onPayException(int exceptionType, String exceptionContent);

    void onPayStatus(int payStatus);

    void onGetTokenResult();
}
