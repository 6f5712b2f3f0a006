// Stand-in for Google Play in-app billing's IabException: an error from a billing operation.
// Not the real service.
package jp.obtator.lib.billing.util;

public class IabException extends Exception {

    private static final long serialVersionUID = 1L;

    public IabException(IabResult result) {
        super(result.getMessage());
    }

    public IabException(String message) {
        super(message);
    }
}
