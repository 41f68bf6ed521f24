/*
 * At construction, computes HMAC-SHA256 over the UTF-8 bytes of the data, keyed by the hex-decoded
 * secret. The result is hex-encoded in upper case and only its first 8 characters, the first 4
 * bytes, are kept. matchesCode compares input against them ignoring case, so "ab12cd34" matches
 * "AB12CD34".
 */
package app.auth;

import com.zallador.casemobilesdk.core.crypto.algorithms.CMHashHelper;

import app.crypto.CryptoException;
import app.security2.SdkUtils;

import java.util.Locale;

public class HmacVerifier {

  private String key;
  private String expectedCode;

  public HmacVerifier(String data, String secretKey) throws CryptoException {
    key = secretKey;
    String hmac = computeHmac(data);
    expectedCode = truncateCode(hmac);
  }

  private String computeHmac(String data) throws CryptoException {
    byte[] keyBytes = SdkUtils.hexToBytes(key);
    byte[] dataArray = SdkUtils.stringToUtf8(data);

    String hmac = SdkUtils.bytesToHex(CMHashHelper.hmacWithRawKey("HmacSHA256", keyBytes, dataArray)).toUpperCase(Locale.ENGLISH);
    return hmac;
  }

  private String truncateCode(String hmac) {
    return hmac.substring(0, 8);
  }

  public boolean matchesCode(String inputCode) {
    return inputCode.equalsIgnoreCase(expectedCode);
  }
}
