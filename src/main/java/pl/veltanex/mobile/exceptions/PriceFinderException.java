/*
 * A checked exception built only from a message; LockedPriceFinderException extends it.
 */
package pl.veltanex.mobile.exceptions;

public class PriceFinderException extends Exception {
    public PriceFinderException(String detailMessage) {
        super(detailMessage);
    }
}
