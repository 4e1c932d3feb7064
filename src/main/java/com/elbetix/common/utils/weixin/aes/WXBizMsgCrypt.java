/*
 * Checks and decrypts callback messages. A SHA-1 signature over token, timestamp, nonce and
 * ciphertext is verified first. The Base64 ciphertext is then AES-CBC decrypted with the
 * configured key, and the embedded receiver id must equal receiveId. VerifyURL handles a bare echo
 * string, and DecryptMsg takes the ciphertext from posted XML; both return the inner plaintext.
 */
package com.elbetix.common.utils.weixin.aes;

import cn.hutool.core.util.XmlUtil;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SignatureException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WXBizMsgCrypt {

    private final String token;

    private final byte[] aesKey;

    private final String receiveId;

    public WXBizMsgCrypt(String token, String encodingAesKey, String receiveId) {
        this.token = token;
        // Appending "=" completes the Base64 padding: a 43-character key becomes 44 characters and
        // decodes to 32 bytes.
        this.aesKey = Base64.getDecoder().decode(encodingAesKey + "=");
        this.receiveId = receiveId;
    }

    public String VerifyURL(String msgSignature, String timeStamp, String nonce, String echoStr) throws GeneralSecurityException {
        checkSignature(msgSignature, timeStamp, nonce, echoStr);
        return decrypt(echoStr);
    }

    public String DecryptMsg(String msgSignature, String timeStamp, String nonce, String postData) throws GeneralSecurityException {
        // Takes the first Encrypt element; if there is none, item(0) is null and a
        // NullPointerException follows.
        String encrypt = XmlUtil.parseXml(postData).getElementsByTagName("Encrypt").item(0).getTextContent();
        checkSignature(msgSignature, timeStamp, nonce, encrypt);
        return decrypt(encrypt);
    }

    private void checkSignature(String msgSignature, String timeStamp, String nonce, String encrypt) throws GeneralSecurityException {
        String[] parts = {token, timeStamp, nonce, encrypt};
        // Sorting the four strings before joining makes the digest independent of argument order.
        // The hex comparison is exact and lowercase.
        Arrays.sort(parts);
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join("", parts).getBytes(StandardCharsets.UTF_8));
        if (!HexFormat.of().formatHex(digest).equals(msgSignature)) {
            throw new SignatureException("签名验证错误");
        }
    }

    private String decrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        // The IV is the first 16 bytes of the key itself.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(aesKey, 0, 16));
        byte[] plain = cipher.doFinal(Base64.getDecoder().decode(text));
        // The last byte gives the padding length, and values outside 1–32 trim nothing. Example:
        // 64 bytes ending in 4 give end 60.
        int pad = plain[plain.length - 1];
        int end = plain.length - (pad < 1 || pad > 32 ? 0 : pad);
        // After 16 leading bytes, bytes 16–19 hold the big-endian message length. With length 10
        // the message is bytes 20–29, and bytes 30 up to end must equal receiveId.
        int length = ByteBuffer.wrap(plain, 16, 4).getInt();
        if (length < 0 || 20 + length > end
                || !new String(plain, 20 + length, end - 20 - length, StandardCharsets.UTF_8).equals(receiveId)) {
            throw new GeneralSecurityException("receiveId校验错误");
        }
        return new String(plain, 20, length, StandardCharsets.UTF_8);
    }
}
