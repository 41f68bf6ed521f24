package security.biometric;

import app.input2.InputSubmitter;

public class TalsecBridge {
    /**
     * Passes the bytes straight to the submitter without checks.
     */
    public static void submitData(byte[] bytes) {
        InputSubmitter.submit(bytes);
    }
}
