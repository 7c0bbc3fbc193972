/*
 * A PriceFinderException that always carries the fixed message "N.N." plus a cenaMin value, which
 * catchers read through getCenaMin.
 */
package pl.veltanex.mobile.exceptions;

public class LockedPriceFinderException extends PriceFinderException {
    private final double cenaMin;

    public LockedPriceFinderException(double cenaMin) {
        super("N.N.");
        this.cenaMin = cenaMin;
    }

    public double getCenaMin() {
        return cenaMin;
    }
}
