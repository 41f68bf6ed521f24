package app.config;

import app.auth.SpocUtils;
import app.base.ChecksummedPayload;
import app.qr2.UnsupportedQrVersionException;
import app.state.OnlineMode;

public class FinishOptionsParser extends ChecksummedPayload {
    private OnlineMode finishOption;
    private String finishUrl;
    private long finishDate;

    private OnlineMode parseFinishOption(String finishOption) throws RuntimeException {
        switch (finishOption) {
            case "1":
                return OnlineMode.ONLINE;
            case "2":
                return OnlineMode.OFFLINE;
            case "3":
                return OnlineMode.ONLINE_OFFLINE;
            default:
                throw new RuntimeException("Unexpected finish option value");
        }
    }

    @Override
    protected void parseBody(String body) throws RuntimeException {
        // Version 1 has no date field, so finishDate stays 0. Version 2 reads the date from field
        // 5. Any other version throws.
        switch (version) {
            case 1:
                break;
            case 2:
                finishDate = SpocUtils.parseDate(parts[5]).getTime();
                break;
            default:
                throw new UnsupportedQrVersionException(version, type);
        }

        // Field 3 must be "1", "2" or "3", or parsing throws. Field 4 is taken as the URL without
        // checks.
        finishOption = parseFinishOption(parts[3]);
        finishUrl = parts[4];
    }

    public FinishOptionsParser(String payload, String checksum) throws Exception {
        super(payload, checksum);
    }

    public String getFinishUrl() {
        return finishUrl;
    }
}
