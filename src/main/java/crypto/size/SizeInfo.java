package crypto.size;

/**
 * Byte sizes of the three secrets of a decrypted server response: the PIN-protected secret, the
 * encrypted secret and the biometric secret, in that order.
 */
public class SizeInfo {

    private final int firstSize;
    private final int secondSize;
    private final int thirdSize;

    public SizeInfo(int firstSize, int secondSize, int thirdSize) {
        this.firstSize = firstSize;
        this.secondSize = secondSize;
        this.thirdSize = thirdSize;
    }

    public int getFirstSize() {
        return firstSize;
    }

    public int getSecondSize() {
        return secondSize;
    }

    public int getThirdSize() {
        return thirdSize;
    }
}
